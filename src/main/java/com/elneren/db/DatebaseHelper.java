/*
 * Creates the record table for download rows, with the same columns as DownloadFile apart from id;
 * the caller supplies the database name, cursor factory and version.
 */
package com.elneren.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载记录库：表 record
 */
public class DatebaseHelper extends SQLiteOpenHelper {

    public DatebaseHelper(Context context, String name, CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table record(fileName text, downLoadAddress text, fileSize integer,"
                + " downloadState text, downloadSize integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
