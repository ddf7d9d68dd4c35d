/*
 * An SQLiteOpenHelper whose onCreate and onUpgrade do nothing. The init methods therefore have to
 * run before a table is read or written. Every method reaches the database through
 * getWritableDatabase, which creates the file on first use. System rows are replaced on a key
 * clash, Log rows are timestamped text, and Web rows queue hit URLs that are read back in
 * insertion order by id.
 */
package it.shiny.appAnalytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The engine's SQLite store: System (key, value), Log (text) and Web (hits kept while offline).
 * The tables are made by the init methods, not by onCreate, so that existDB can tell a first
 * run. Every method opens the database itself, so a helper can be used again after close().
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "shinystat.db";
    /**
     * onUpgrade is empty, so raising this version would change no schema.
     */
    private static final int DB_VERSION = 1;

    /**
     * Kept only so that existDB can find the database file path.
     */
    private final Context context;

    public DbHelper(Context ctx) {
        super(ctx, DB_NAME, null, DB_VERSION);
        context = ctx;
    }

    /**
     * Nothing is created here, so a brand-new database file has no tables until an init method
     * runs.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Whether the database file exists; it is not created here. */
    public boolean existDB() {
        // Any other method creates the file through getWritableDatabase, so this must be checked
        // before them to detect a first run.
        return context.getDatabasePath(DB_NAME).exists();
    }

    public void initSystemTable() {
        // key is the primary key, so a second write with the same key replaces the value instead
        // of adding a row.
        getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS System (key TEXT PRIMARY KEY, value TEXT)");
    }

    public void initLogTable() {
        // ts holds milliseconds since the epoch, as written by insertLogRow.
        getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS Log (id INTEGER PRIMARY KEY AUTOINCREMENT, ts INTEGER, text TEXT)");
    }

    public void initWebTable() {
        // AUTOINCREMENT ids only grow, so ordering by id gives insertion order even after
        // deletions.
        getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS Web (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT)");
    }

    public boolean existSystemTable() {
        return existTable("System");
    }

    public boolean existLogTable() {
        return existTable("Log");
    }

    public boolean existWebTable() {
        return existTable("Web");
    }

    private boolean existTable(String name) {
        // The name is bound as a parameter, and the table counts as existing when sqlite_master
        // returns at least one row.
        Cursor c = getWritableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{name});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /** The value stored under key, or null. */
    public String getSystemValue(String key) {
        // Any error, such as a missing System table, also gives null, so a caller cannot tell a
        // failure from an absent key.
        try {
            Cursor c = getWritableDatabase().rawQuery("SELECT value FROM System WHERE key = ?", new String[]{key});
            try {
                return c.moveToFirst() ? c.getString(0) : null;
            } finally {
                c.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Inserts or replaces the row; false when it could not be written. */
    public boolean insertSystemRow(String key, String value) {
        try {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);
            // insertWithOnConflict returns -1 when the row is not written, and thrown exceptions
            // map to false as well.
            return getWritableDatabase().insertWithOnConflict("System", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } catch (Exception e) {
            return false;
        }
    }

    public void removeSystemRow(String key) {
        // Unlike the read and insert methods, this has no catch, so a missing System table throws.
        getWritableDatabase().delete("System", "key = ?", new String[]{key});
    }

    public void insertLogRow(String text) {
        ContentValues values = new ContentValues();
        values.put("ts", System.currentTimeMillis());
        values.put("text", text);
        // insert returns -1 on error instead of throwing, and that result is ignored here.
        getWritableDatabase().insert("Log", null, values);
    }

    public void insertWebRow(String url) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        getWritableDatabase().insert("Web", null, values);
    }

    /** Stored hits by id, oldest first. */
    public Map<Long, String> getWebRows() {
        // A LinkedHashMap keeps the query's id order when it is iterated.
        Map<Long, String> rows = new LinkedHashMap<Long, String>();
        Cursor c = getWritableDatabase().rawQuery("SELECT id, url FROM Web ORDER BY id", null);
        try {
            while (c.moveToNext()) {
                rows.put(c.getLong(0), c.getString(1));
            }
        } finally {
            c.close();
        }
        return rows;
    }

    public void removeWebRow(long id) {
        // A missing id deletes nothing and raises no error.
        getWritableDatabase().delete("Web", "id = ?", new String[]{Long.toString(id)});
    }

}
