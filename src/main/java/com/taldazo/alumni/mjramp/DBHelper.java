/*
 * Wraps an SQLite database named MY_DATABASE with one table, MYDB. The table has an auto-increment
 * idx and an integer auto column, seeded with a single 0 row on first creation. insert and select
 * build SQL from the table and column names they receive, log any SQLException and rethrow it. The
 * helper opens the database as soon as it is constructed, so creation happens then rather than at
 * the first query.
 */
package com.taldazo.alumni.mjramp;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "MY_DATABASE";
    public static final int DB_VERSION = 1;
    /**
     * Field initializers run right after super() in the constructor, so constructing a DBHelper
     * opens the database and, on the first run, triggers onCreate.
     */
    SQLiteDatabase db_write = getWritableDatabase();
    SQLiteDatabase db_read = getReadableDatabase();

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public DBHelper(Context context) {
        this(context, DB_NAME, null, DB_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        Log.i("DB Helper", "onCreate Call");
        try {
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS MYDB (" +
                            "idx INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "auto INTEGER NOT NULL" +
                            ")"
            );
            // Seeds the row that select reads; without it a fresh database would return an empty
            // string.
            db.execSQL("INSERT INTO MYDB(auto) VALUES (0)");
        } catch (SQLException e) {
            Log.e("DB Helper", "-------------------------------");
            Log.e("DB Helper", e.getLocalizedMessage());
            Log.e("DB Helper", "-------------------------------");
            e.printStackTrace();
            Log.e("DB Helper", "-------------------------------");
        }
        Log.i("DB Helper", "onCreate Exit");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(String tablename, String val) throws Exception {
        Log.i("insert", "Call");
        // The table name is concatenated into the statement, while the value is bound through the
        // placeholder; every insert targets the auto column.
        String sql = "INSERT INTO " + tablename + "(auto) VALUES(?)";
        SQLiteDatabase db = getWritableDatabase();
        Object[] args = {val};

        try {
            db.execSQL(sql, args);
        } catch(SQLException e){
            Log.e("DB Helper", "-------------------------------");
            Log.e("DB Helper", e.getLocalizedMessage());
            Log.e("DB Helper", "-------------------------------");
            e.printStackTrace();
            Log.e("DB Helper", "-------------------------------");
            // The new exception carries only the message; the original stack trace is printed just
            // above.
            throw new SQLException(e.getLocalizedMessage());
        }

    }

    public String select(String colName, String tablename) throws Exception {
        String query = "SELECT " + colName + " FROM " + tablename;
        Log.i("select", query);
        SQLiteDatabase db = getReadableDatabase();
        String result = "";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, null);
            // Concatenates the column value of every row with no separator. Rows 0 and 1 give
            // "01", the seeded single row gives "0", and an empty table gives "".
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                do{
                    result += cursor.getString(cursor.getColumnIndex(colName));
                } while (cursor.moveToNext());
            }
        } catch(SQLException e){
            Log.e("DB Helper", "-------------------------------");
            Log.e("DB Helper", e.getLocalizedMessage());
            Log.e("DB Helper", "-------------------------------");
            e.printStackTrace();
            Log.e("DB Helper", "-------------------------------");
            throw new SQLException(e.getLocalizedMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        Log.i("returnSQL", result);
        return result;
    }

}
