/*
 * Builds one Room database holding the contacts and duplicates tables on first request and hands
 * out its two DAOs.
 */
package com.example.ark.access.Database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

/**
 * One database per process. The services and screens query it on the main thread.
 */
@Database(entities = {Contacts.class, Duplicates.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    // Null until the first getAppDatabase call; every later call returns this same instance.
    private static AppDatabase INSTANCE;

    public abstract ContactsDao contactsDao();

    public abstract DuplicatesDao duplicatesDao();

    // Synchronized so two threads making the first call cannot build two databases. The
    // application context keeps the instance from holding an activity, and allowMainThreadQueries
    // lets DAO calls run on the main thread.
    public static synchronized AppDatabase getAppDatabase(Context context) {
        if (INSTANCE == null) {
            INSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "whatlock-database")
                    .allowMainThreadQueries()
                    .build();
        }
        return INSTANCE;
    }
}
