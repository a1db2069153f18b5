package com.pelteno.insider.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelteno.insider.Insider;
import com.pelteno.insider.e.GeofenceRegion;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationDatabaseHelper extends SQLiteOpenHelper {
    private String tableName = "location";
    private final String enteredIndexSql = "CREATE INDEX isenteredindex ON " + tableName + "(is_entered)";
    private final String identifierIndexSql = "CREATE INDEX identifierindex ON " + tableName + "(identifier)";
    /**
     * Projection used only by hasLocation, which just counts the rows it returns.
     */
    private final String[] columns = new String[]{"identifier", "is_entered", "radius", "latitude", "longitude"};

    private String createTableSql = "create table if not exists " + tableName + " (id integer primary key autoincrement, identifier text,is_entered integer,active integer,radius integer,latitude real,longitude real)";

    /**
     * Changing the version from 1 triggers onUpgrade or onDowngrade, and both drop all stored
     * regions.
     */
    public LocationDatabaseHelper(Context context) {
        super(context, "insiderLocationDatabase", null, 1);
    }

    /**
     * Returns an empty list when there are no rows or an error occurs; the active column is not
     * read, so inactive rows are returned too.
     */
    public ArrayList<GeofenceRegion> getAllLocations() {
        ArrayList<GeofenceRegion> list = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + tableName, null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    GeofenceRegion region = new GeofenceRegion();
                    region.setIdentifier(cursor.getString(cursor.getColumnIndex("identifier")));
                    region.setEntered(cursor.getInt(cursor.getColumnIndex("is_entered")));
                    region.setRadius(cursor.getInt(cursor.getColumnIndex("radius")));
                    region.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                    region.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
                    list.add(region);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
        return list;
    }

    /**
     * Changes every row with this identifier, and none if the identifier is unknown.
     */
    public void setExited(String identifier) {
        try {
            String query = "UPDATE " + tableName + " SET is_entered = 0 WHERE identifier = ?";
            execSql(query, new Object[]{identifier});
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    public void setEntered(String identifier) {
        try {
            String query = "UPDATE " + tableName + " SET is_entered = 1 WHERE identifier = ?";
            execSql(query, new Object[]{identifier});
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * A new identifier is inserted as not entered and active; an existing one only gets active = 1
     * and keeps its stored radius, coordinates and entered flag.
     */
    public void saveLocation(String identifier, int radius, double latitude, double longitude) {
        try {
            if (!hasLocation(identifier)) {
                SQLiteDatabase db = getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("identifier", identifier);
                cv.put("is_entered", 0);
                cv.put("active", 1);
                cv.put("radius", radius);
                cv.put("latitude", latitude);
                cv.put("longitude", longitude);
                db.insert(tableName, null, cv);
                db.close();
            } else {
                String query = "UPDATE " + tableName + " SET active = 1 WHERE identifier = ?";
                execSql(query, new Object[]{identifier});
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Example: stored A and B, incoming B and C; all rows become inactive, B is reactivated, C is
     * inserted, and A is deleted. A null or empty array leaves the table untouched.
     */
    public void syncLocations(JSONArray locations) {
        try {
            if (locations != null) {
                int arrLen = locations.length();
                if (arrLen > 0) {
                    // Marking every row inactive first makes the final delete remove exactly the
                    // identifiers missing from the list.
                    execSql("UPDATE " + tableName + " SET active = 0 WHERE active = 1");
                    for (int i = 0; i < arrLen; i++) {
                        JSONObject obj = locations.getJSONObject(i);
                        saveLocation(obj.getString("identifier"), obj.getInt("radius"), obj.getDouble("latitude"), obj.getDouble("longitude"));
                    }
                    // If an entry lacks a key, the exception jumps past this delete, and rows not
                    // yet processed stay at active = 0.
                    execSql("DELETE FROM " + tableName + " WHERE active = 0");
                }
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    public void execSql(String query) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(query);
            db.close();
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Binds the arguments to the ? placeholders, so identifiers are never spliced into the SQL.
     */
    private void execSql(String query, Object[] args) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(query, args);
            db.close();
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    public boolean hasLocation(String identifier) {
        boolean hasLocation = false;
        try {
            SQLiteDatabase db = getReadableDatabase();
            // "LIMIT 1" is appended to the selection, so the count is 0 or 1; errors give false.
            Cursor cursor = db.query(tableName, columns, "identifier = ? LIMIT 1", new String[]{identifier}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                hasLocation = true;
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
        return hasLocation;
    }

    /**
     * Creates the table and then indexes on is_entered and identifier, which the updates and
     * lookups filter on.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(createTableSql);
            db.execSQL(enteredIndexSql);
            db.execSQL(identifierIndexSql);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        try {
            // Dropping and recreating discards every stored region on any version change.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + tableName);
            onCreate(sqLiteDatabase);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
            onCreate(db);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }
}
