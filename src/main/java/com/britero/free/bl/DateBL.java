/*
 * Keeps each day's point in an SQLite table keyed by the formatted day. Saving writes a whole
 * Date-to-point map in one transaction and overwrites days already stored. getDates reads every
 * row back as plain strings.
 */
package com.britero.free.bl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.britero.free.model.CalendarModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The app's store of day points: one row per day, the day as "dd/MM/yyyy", the pattern that
 * IntroFragment.initDB parses.
 */
public class DateBL extends SQLiteOpenHelper {

    private static final String DB_NAME = "calendar.db";
    private static final int DB_VERSION = 1;

    public DateBL(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The date key keeps one row per day, which INSERT OR REPLACE relies on to overwrite a row
        // rather than add one.
        db.execSQL("CREATE TABLE dates (date TEXT PRIMARY KEY, point TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores every day of the map; a day already stored takes its new point. */
    public void saveMapCollectionToDB(Map<Date, String> dates) {
        // Time of day is dropped, so two keys on the same day share one row: 5 March at 09:00 and
        // 5 March at 18:00 both become 05/03/2026, and the one iterated last keeps its point.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Map.Entry<Date, String> entry : dates.entrySet()) {
                db.execSQL("INSERT OR REPLACE INTO dates (date, point) VALUES (?, ?)",
                        new Object[]{format.format(entry.getKey()), entry.getValue()});
            }
            // This is skipped when a row throws, so endTransaction rolls back every row of this
            // call rather than keeping some of them.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<CalendarModel> getDates() {
        List<CalendarModel> dates = new ArrayList<CalendarModel>();
        // There is no ORDER BY, so row order isn't promised, and an empty table gives an empty
        // list.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT date, point FROM dates", null);
        try {
            while (cursor.moveToNext()) {
                dates.add(new CalendarModel(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return dates;
    }
}
