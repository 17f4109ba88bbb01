/*
 * Wraps one SQLiteOpenHelper over background_locations.db. persistLocation appends points,
 * getAllLocations reads them back in id order, and points are removed either by single id or as
 * everything up to an id. Because ids grow with each insert, a caller can delete all points up to
 * the last one it read without losing points added after that read.
 */
package com.dorrito.pos.office.pos.plugin.bgloc.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The stored tracking points (SQLite table "location" in background_locations.db), read and
 * deleted as they are uploaded.
 */
public class LocationDAO {

    private static final String TABLE_LOCATION = "location";

    private final SQLiteOpenHelper objHelper;

    LocationDAO(Context context) {
        // Version 1; the database opens on the first getReadableDatabase or getWritableDatabase
        // call, and onCreate runs only when the file does not exist yet.
        objHelper = new SQLiteOpenHelper(context.getApplicationContext(), "background_locations.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_LOCATION + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " latitude REAL, longitude REAL, speed REAL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** All points, oldest first. */
    public Collection<BackgroundLocation> getAllLocations() {
        Collection<BackgroundLocation> arrobjLocations = new ArrayList<>();
        // No selection or limit, so the whole table is loaded into memory in one pass.
        Cursor objCursor = objHelper.getReadableDatabase().query(TABLE_LOCATION,
                new String[]{"id", "latitude", "longitude", "speed"}, null, null, null, null, "id ASC");
        while (objCursor.moveToNext()) {
            // Column indexes 0 to 3 follow the order of the projection above.
            arrobjLocations.add(new BackgroundLocation(objCursor.getLong(0), objCursor.getDouble(1),
                    objCursor.getDouble(2), objCursor.getFloat(3)));
        }
        objCursor.close();
        return arrobjLocations;
    }

    public void persistLocation(double latitude, double longitude, float speed) {
        ContentValues objValues = new ContentValues();
        objValues.put("latitude", latitude);
        objValues.put("longitude", longitude);
        objValues.put("speed", speed);
        objHelper.getWritableDatabase().insert(TABLE_LOCATION, null, objValues);
    }

    public void deleteLocation(Long locationId) {
        objHelper.getWritableDatabase().delete(TABLE_LOCATION, "id = ?", new String[]{String.valueOf(locationId)});
    }

    /** Deletes every point up to and including the given one. */
    public void deleteUsingLastLocation(long locationId) {
        // Example: with ids 1 to 5 read and id 6 added since, passing 5 deletes 1 to 5 and keeps
        // 6. AUTOINCREMENT never reuses an id, so a new point cannot fall under the limit.
        objHelper.getWritableDatabase().delete(TABLE_LOCATION, "id <= ?", new String[]{String.valueOf(locationId)});
    }
}
