/*
 * Room DAO that reads every duplicates row and inserts rows one at a time.
 */
package com.example.ark.access.Database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface DuplicatesDao {

    @Query("SELECT * FROM duplicates")
    List<Duplicates> getAll();

    @Insert
    void insert(Duplicates duplicates);
}
