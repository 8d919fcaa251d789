package com.example.ark.access.Database;

import android.app.Application;

/**
 * Gives the screens the contacts of the app database.
 */
public class ContactsRepository {

    private ContactsDao contactsDao;

    public ContactsRepository(Application application) {
        contactsDao = AppDatabase.getAppDatabase(application).contactsDao();
    }
}
