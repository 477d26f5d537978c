/*
 * Stores favorite offers in a SQLite table that has one text column per offer field plus an
 * autoincrement key. open() must come before addRec, delRec or checkIsDataAlready, because they
 * use the dataBase field that open fills; close() comes after. Rows are matched by offer_id.
 */
package ru.cydato.low_prices.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

/**
 * Stored favorite offers, one row each in liked_tab. open() before use, close() after.
 */
public class FavoritesDataBase extends SQLiteOpenHelper {
    private static final String DB_NAME = "favorites.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "liked_tab";
    /**
     * addRec pairs these names with its arguments by position, so the two orders must stay the
     * same.
     */
    private static final String[] COLUMNS = {"offer_id", "offer_name", "offer_price", "offer_currcy",
            "offer_pid", "offer_descr", "offer_picture", "offer_comm_rate", "offer_url"};

    private SQLiteDatabase dataBase;

    public FavoritesDataBase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // join puts " TEXT, " between names and the trailing " TEXT" types the last one, giving
        // offer_id TEXT, … , offer_url TEXT.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TextUtils.join(" TEXT, ", COLUMNS) + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        dataBase = getWritableDatabase();
    }

    public SQLiteDatabase getDataBase() {
        return dataBase;
    }

    public void addRec(String id, String name, String price, String currcy, String pid,
                       String descr, String picture, String commRate, String url) {
        String[] values = {id, name, price, currcy, pid, descr, picture, commRate, url};
        ContentValues cv = new ContentValues();
        for (int i = 0; i < COLUMNS.length; i++) {
            cv.put(COLUMNS[i], values[i]);
        }
        // insert adds a row even for an id already stored; duplicates are avoided only when the
        // caller checks checkIsDataAlready first.
        dataBase.insert(TABLE, null, cv);
    }

    public void delRec(String id) {
        // Removes every row with this offer id.
        dataBase.delete(TABLE, "offer_id = ?", new String[]{id});
    }

    public boolean checkIsDataAlready(String id) {
        // True when at least one row holds the id.
        return DatabaseUtils.queryNumEntries(dataBase, TABLE, "offer_id = ?", new String[]{id}) > 0;
    }
}
