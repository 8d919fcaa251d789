/*
 * Room entity for one contacts row, with the getters and setters Room uses to read and fill each
 * column.
 */
package com.example.ark.access.Database;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * A WhatsApp contact: its name, its number (or "group/unsaved"), whether it is locked and the
 * colour of its avatar.
 */
@Entity(tableName = "contacts")
public class Contacts {

    /**
     * Left at zero on a new object, so Room assigns the next id when the row is inserted.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    private String name;

    private String number;

    /**
     * Stored as 1 or 0, which the DAO's locked and unlocked queries compare against.
     */
    private boolean locked;

    /**
     * A colour int that the list row uses as the fill of the avatar circle.
     */
    private int color;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean getLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
