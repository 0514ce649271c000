// Replaces the step library com.today.step.lib (TodayStepCounter, not served): SQLite table of the steps of each day.
package com.today.step.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TodayStepDBHelper extends SQLiteOpenHelper implements ITodayStepDBHelper {
    private static final String TABLE = "TodayStepData";

    private TodayStepDBHelper(Context context) {
        super(context, "TodayStepDB.db", null, 1);
    }

    public static TodayStepDBHelper factory(Context context) {
        return new TodayStepDBHelper(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (date TEXT PRIMARY KEY, step INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public long getStepBydate(String date) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT step FROM " + TABLE + " WHERE date = ?", new String[]{date})) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    public void saveStep(String date, long step) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("step", step);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
