/*
 * Copies a bundled SQLite database out of the app's zipped assets on first use, then reads and
 * writes reminder rows in it. The constructor runs prepareDatabase, which checks a
 * shared-preferences flag and the file on disk. If either is missing, it lets SQLiteOpenHelper
 * create the file, closes it and unzips the asset over it. Each reminder method then opens the
 * file with openDatabase, runs one query or change, and closes it again, so the database field
 * holds a live connection only during a call. The path and name are static and shared by all
 * instances.
 */
package com.lannera.center.seven.minute.workout.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.lannera.center.seven.minute.workout.billing.AppUtils;
import com.lannera.center.seven.minute.workout.model.Reminder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Set by the constructor to the app's data folder plus "/databases/", and null until a helper
     * has been constructed.
     */
    public static String databasePath;
    public static String databaseName = "database.db";
    /**
     * Opened by openDatabase and closed by each reminder method before it returns.
     */
    private SQLiteDatabase database;
    private final Context context;


    public DatabaseHelper(Context context) {
        super(context, databaseName, null, 1);
        this.context = context;
        databasePath = context.getApplicationInfo().dataDir + "/databases/";

        // An IOException from preparing is printed and swallowed, so construction still completes.
        try {
            prepareDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the "save database" preference is true and the file also exists at
     * databasePath plus databaseName.
     */
    private boolean isDatabaseCopied() {
        boolean dbExist = false;

        try {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            boolean saved = prefs.getBoolean("save database", false);

            if (!saved) {
                return false;
            }

            String databaseFullPath = databasePath + databaseName;
            File file = new File(databaseFullPath);
            dbExist = file.exists();


        } catch (SQLiteException e) {
        }

        return dbExist;
    }


    /**
     * Reads "database.zip" from the assets and writes the contents of its entries to the database
     * path in chunks. It then sets the "save database" flag.
     */
    private void copyDatabaseFromAssets() throws IOException {
        try {

            //copy database from assets file
            InputStream assetsDB = context.getAssets().open("database.zip");

            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(assetsDB));
            ZipEntry ze = null;

            while ((ze = zis.getNextEntry()) != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count;

                // reading and writing
                String fullPath = databasePath + databaseName;
                // Each entry opens a new FileOutputStream on the database path, which replaces any
                // bytes already in the file.
                OutputStream myOutput = new FileOutputStream(fullPath);

                // Each read returns at most 1024 bytes. The chunk passes through baos and is
                // written out, and reset leaves baos holding one chunk at a time. A 2500-byte
                // entry needs at least three writes, for example 1024, 1024 and 452 bytes.
                while ((count = zis.read(buffer)) != -1) {
                    baos.write(buffer, 0, count);
                    byte[] bytes = baos.toByteArray();
                    myOutput.write(bytes);
                    baos.reset();
                }

                myOutput.close();
                zis.closeEntry();
            }

            zis.close();


            // The flag is set only after every entry has been written. An IOException jumps past
            // it, so the next construction tries the copy again.
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("save database", true);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public void prepareDatabase() throws IOException {
        boolean dbExist = isDatabaseCopied();

        if (!dbExist) {
            // Opening through SQLiteOpenHelper creates the database file and its folder if they
            // are absent, so the FileOutputStream in the copy has a directory to write into.
            this.getReadableDatabase();
            try {
                // The helper's connection is closed before the file is overwritten.
                this.close();

                copyDatabaseFromAssets();
            } catch (IOException e) {
                // The IOException is turned into an Error, which the constructor's IOException
                // catch does not handle.
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Deleting the file makes isDatabaseCopied return false, so the next construction copies the
     * asset again.
     */
    public void deleteDatabaseFile() {
        File dbFile = new File(databasePath + databaseName);
        if (dbFile.exists()) {
            dbFile.delete();
            System.out.println("delete database file.");
        }
    }

    /**
     * No schema is created here, so the reminder table must come from the copied asset.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            deleteDatabaseFile();
        }
    }

    /**
     * Opens the file by path, bypassing SQLiteOpenHelper. CREATE_IF_NECESSARY makes an empty
     * database if the file is missing.
     */
    public void openDatabase() {
        String dbPath = databasePath + databaseName;
        database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
    }

    public ArrayList<Reminder> getAllReminders() {
        openDatabase();
        ArrayList<Reminder> reminders = new ArrayList<>();
        // The cursor columns are read by index in this SELECT order: 0 id, 1 time, 2 active, 3
        // repeat, 4 sound, 5 sound_uri, 6 time_id.
        Cursor cursor = database.rawQuery("SELECT id,time,active,repeat,sound,sound_uri,time_id from reminder", null);


        // An empty table skips the loop and returns an empty list.
        if (cursor.moveToFirst()) {
            do {
                Reminder reminder = new Reminder();
                reminder.setId(cursor.getInt(0));
                reminder.setTime(cursor.getString(1));
                reminder.setActive(cursor.getInt(2));

                reminder.setRepeat(AppUtils.formatRepeatDays(cursor.getString(6), context));
                reminder.setSound(cursor.getString(4));
                reminder.setSoundUri(cursor.getString(5));
                reminder.setTimeId(cursor.getString(6));
                reminders.add(reminder);
            } while (cursor.moveToNext());
        }

        cursor.close();

        database.close();

        return reminders;
    }

    /**
     * Returns an empty string when no reminder has this id.
     */
    public String getSoundUri(int id) {
        openDatabase();
        String query = "SELECT sound_uri from reminder where id = " + id;

        Cursor cursor = database.rawQuery(query, null);

        String uri = "";

        if (cursor.moveToFirst()) {
            uri = cursor.getString(0);
        }

        cursor.close();

        database.close();

        return uri;
    }

    public void deleteReminder(int id) {
        openDatabase();
        // The id is passed as a bound argument to the "id = ?" clause.
        database.delete("reminder", "id = ?", new String[]{"" + id});
        database.close();
    }

    public int insertReminder(Reminder reminder) {
        openDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("time", reminder.getTime());
        contentValues.put("repeat", reminder.getRepeat());
        contentValues.put("active", reminder.getActive());
        contentValues.put("sound", reminder.getSound());
        contentValues.put("sound_uri", reminder.getSoundUri());
        contentValues.put("time_id", reminder.getTimeId());
        // SQLite's insert returns the new row ID as a long, or -1 on failure; it is narrowed to
        // int here.
        int reminderId = (int) database.insert("reminder", null, contentValues);

        database.close();

        return reminderId;
    }

    public void updateReminder(Reminder reminder) {
        openDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("time", reminder.getTime());
        contentValues.put("repeat", reminder.getRepeat());
        contentValues.put("active", reminder.getActive());
        contentValues.put("sound", reminder.getSound());
        contentValues.put("sound_uri", reminder.getSoundUri());
        contentValues.put("time_id", reminder.getTimeId());

        // The row is matched by the reminder's id, and all six value columns are overwritten.
        database.update("reminder", contentValues, "id = ?", new String[]{"" + reminder.getId()});

        database.close();
    }


}
