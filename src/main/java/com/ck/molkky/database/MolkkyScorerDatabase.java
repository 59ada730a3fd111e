/*
 * Keeps one Room database in a static field, built lazily from the application context under the
 * file name "molkkyscorerdatabase". It also declares the game DAO accessor that the concrete
 * subclass supplies.
 */
package com.ck.molkky.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.ck.molkky.database.dao.GameDao;

public abstract class MolkkyScorerDatabase extends RoomDatabase {

    private static MolkkyScorerDatabase instance = null;

    public static MolkkyScorerDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), MolkkyScorerDatabase.class,
                    "molkkyscorerdatabase")
                    .build();
        }
        return instance;
    }

    public abstract GameDao getScorerDao();

}
