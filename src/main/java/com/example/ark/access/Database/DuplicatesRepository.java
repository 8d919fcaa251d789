package com.example.ark.access.Database;

import android.app.Application;

import java.util.List;

/**
 * Stores the notifications already seen, so the same one does not alert twice.
 */
public class DuplicatesRepository {

    private DuplicatesDao duplicatesDao;

    public DuplicatesRepository(Application application) {
        duplicatesDao = AppDatabase.getAppDatabase(application).duplicatesDao();
    }

    public void insert(Duplicates duplicates) {
        duplicatesDao.insert(duplicates);
    }

    public List<Duplicates> getNotifications() {
        return duplicatesDao.getAll();
    }
}
