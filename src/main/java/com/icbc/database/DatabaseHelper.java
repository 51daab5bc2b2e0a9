/*
 * Owns the single SQLite helper for the app database and builds or migrates its schema from SQL
 * scripts in assets. getDatabase creates the helper on first call under a class-wide lock and
 * returns the writable database; creation runs init.sql, and a version increase runs one step
 * script per version.
 */
package com.icbc.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.icbc.application.ICBCApplication;
import com.icbc.util.AppLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context, String name,
                           SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (instance == null) {
            instance = new DatabaseHelper(ICBCApplication.getInstance(), "icbcmobilebank.db", null, 4);

            // Write-ahead logging is switched on once, when the helper is first built, and only on
            // API level 11 or higher.
            if (Build.VERSION.SDK_INT >= 11) {
                instance.getWritableDatabase().enableWriteAheadLogging();
            }
        }

        return instance.getWritableDatabase();
    }

    // 执行assets中的SQL脚本，语句以分号结尾
    private void runScript(SQLiteDatabase db, String fileName) {
        BufferedReader fileReader = null;

        try {
            fileReader = new BufferedReader(new InputStreamReader(ICBCApplication.getInstance().getAssets().open("sqllite/" + fileName)));
            String line = "";
            String statement = "";

            // Lines are joined with no separator until one ends, after trimming, with a semicolon;
            // every semicolon in the gathered text is then removed and it runs as one statement.
            // Text after the last semicolon never runs, and an IOException is logged with the
            // remaining statements skipped.
            while ((statement = fileReader.readLine()) != null) {
                line += statement;

                if (statement.trim().endsWith(";")) {
                    db.execSQL(line.replace(";", ""));
                    line = "";
                }
            }
        } catch (IOException e) {
            AppLogger.log("db-error", e.toString());
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    AppLogger.log("db-error", e.toString());
                }
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        runScript(db, "init.sql");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            // Steps run in order: going from 2 to 4 runs update2_3.sql then update3_4.sql; if
            // newVersion is not larger, nothing runs.
            for (int newerVersion = oldVersion + 1; newerVersion <= newVersion; newerVersion++) {
                int olderVersion = newerVersion - 1;
                runScript(db, "update" + olderVersion + "_" + newerVersion + ".sql");
            }
        }
    }
}
