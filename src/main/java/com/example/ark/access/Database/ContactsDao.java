/*
 * Room generates the implementation of these contacts-table queries. Update and delete match the
 * row by its primary key, and insertAll takes any number of entities.
 */
package com.example.ark.access.Database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface ContactsDao {

    @Query("SELECT * FROM contacts")
    List<Contacts> getAll();

    @Query("SELECT * FROM contacts WHERE locked = 1")
    List<Contacts> getAllLocked();

    @Query("SELECT * FROM contacts WHERE locked = 0")
    List<Contacts> getAllUnlocked();

    /**
     * Returns a list because names need not be unique; the match is exact.
     */
    @Query("SELECT * FROM contacts WHERE name = :name")
    List<Contacts> findByName(String name);

    /**
     * LIMIT 1 gives a single row even if several share the number, and null when none does.
     */
    @Query("SELECT * FROM contacts WHERE number = :number LIMIT 1")
    Contacts findByNumber(String number);

    @Insert
    void insertAll(Contacts... contacts);

    @Update
    void update(Contacts contact);

    @Delete
    void delete(Contacts contact);
}
