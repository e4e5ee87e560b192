package com.obbemex.radio.models;

import android.database.Cursor;

/**
 * Base for rows persisted through DbAdapter. The subclasses here report failure only when the
 * adapter returns -1. load reads the cursor's current row and does not move the cursor.
 */
public abstract class DbObject {
    
    /**
     * Inserts this object into the database
     * 
     * @return True if this object was successfully inserted into the database or false if the
     * process failed.
     */
    public abstract boolean insert();
    
    /**
     * Updates this object in the database.
     * 
     * @return True if the update was successful or false if it failed.
     */
    public abstract boolean update();
    
    /**
     * Loads this object with the values stored in the database.
     */
    public abstract void load(Cursor cursor);
    
    /**
     * Deletes this object from the database.
     */
    public abstract boolean delete();
}
