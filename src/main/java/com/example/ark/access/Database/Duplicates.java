/*
 * Room entity for one duplicates row: a user name, a long time and an id Room assigns on insert.
 */
package com.example.ark.access.Database;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * A notification already seen: the contact's name and the notification's time.
 */
@Entity(tableName = "duplicates")
public class Duplicates {

    @PrimaryKey(autoGenerate = true)
    private int id;

    private String userName;

    private long time;

    /**
     * With no no-argument constructor, Room builds rows through this one, matching its parameters
     * to the fields by name.
     */
    public Duplicates(String userName, long time) {
        this.userName = userName;
        this.time = time;
    }

    public int getId() {
        return id;
    }

    /**
     * The generated id arrives through this setter, since the constructor does not take it.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public long getTime() {
        return time;
    }
}
