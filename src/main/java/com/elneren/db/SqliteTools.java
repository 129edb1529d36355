/*
 * Keeps download progress rows in the record table of happygz.db, looked up by fileName. Every
 * method opens a writable database through DatebaseHelper and stores it in the shared database
 * field. It then runs one statement and closes the database again through closeDatabase, so no
 * connection stays open between calls.
 */
package com.elneren.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.download.file.mode.DownloadFile;

import java.util.ArrayList;

public class SqliteTools {
    
        SQLiteDatabase database;
        DatebaseHelper dbhelp;

    public SqliteTools(Context context) {
        dbhelp = new DatebaseHelper(context,"happygz.db", null, 1);
    }
    
    
    
    /**
     * Closes whichever database the last method opened, and does nothing before the first call.
     */
    public void closeDatabase(){
        if(database!=null){
            database.close();
        }
    }
    
    /**
     * Does not check for an existing row with the same fileName, so two calls leave duplicate rows
     * unless the table forbids them; selectRecord can be called first to avoid that. Returns true
     * once execSQL has run.
     */
    public boolean insertRecord(String filename,String downloadaddress,int filesize,String state,int currsize) {
        boolean flag=false;
        database = dbhelp.getWritableDatabase();
        String sql = null;
        if (database == null){
            System.out.println("username db is null.....");
        } else {
            sql = "insert into record(fileName,downLoadAddress,fileSize,downloadState,downloadSize) values (?,?,?,?,?)";
            database.execSQL(sql,
                    new Object[] { filename, downloadaddress, filesize, state,currsize });
            closeDatabase();
            flag=true;
        }
        return flag;
    }
    
    /**
     * String.valueOf turns a null filename into the text "null", so a null only matches rows
     * literally named that. The result is true when at least one row matches.
     */
    public boolean selectRecord(String filename){
        boolean flag=false;
        database = dbhelp.getWritableDatabase();
        if(database!=null){
            String sql = "select * from record where fileName = ?";
            Cursor cursor = database.rawQuery(sql,new String[] { String.valueOf(filename) });
            if(cursor.moveToFirst()){
                flag=true;
            }
            cursor.close();
            closeDatabase();
        }
        
        return flag;
    }
    
    
    /**
     * Maps every matching row to a DownloadFile in cursor order. Returns an empty list when
     * nothing matches, and more than one entry when duplicates were inserted.
     */
    public  ArrayList<DownloadFile> selectRecordInfo(String filename){
        
        database = dbhelp.getWritableDatabase();
        ArrayList<DownloadFile> arrayList=new ArrayList<DownloadFile>();
        if(database!=null){
            String sql = "select * from record where fileName = ?";
            Cursor cursor = database.rawQuery(sql,new String[] { String.valueOf(filename) });
            DownloadFile downloadFile;
            while (cursor.moveToNext()) {
                downloadFile=new DownloadFile();
                downloadFile.setFileName(cursor.getString(cursor
                        .getColumnIndex("fileName")));
                downloadFile.setDownLoadAddress(cursor.getString(cursor
                        .getColumnIndex("downLoadAddress")));
                downloadFile.setFileSize(cursor
                        .getInt(cursor.getColumnIndex("fileSize")));
                downloadFile.setDownloadState(cursor.getString(cursor
                        .getColumnIndex("downloadState")));
                downloadFile.setDownloadSize(cursor.getInt(cursor
                        .getColumnIndex("downloadSize")));
                arrayList.add(downloadFile);
            }
            cursor.close();
            closeDatabase();
        }
        
        return arrayList;
    }
    
    
    /**
     * execSQL reports no count of affected rows, so true means the statement ran, not that a row
     * with this fileName existed.
     */
    public boolean updateRecord(String state,int currsize,String filename) {
        boolean flag=false;
        database = dbhelp.getWritableDatabase();
        if (database != null){
          String sql = "UPDATE record SET downloadState=?,downloadSize=? WHERE fileName=? ";
          database.execSQL(sql, new Object[] { state,currsize ,filename});
          closeDatabase();
          flag=true;
        }
        return flag;
    }
}
