/*
 * Owns the Alarms_DB SQLite database and its one Alarms table, mapping rows to and from
 * Database_Alarms. Inserts take their values from the getters, and reads copy each cursor row into
 * a new object by column position. Deletes and single lookups match on the full_task_text column.
 * A database stored under a lower version is upgraded by dropping the table, so its alarms are
 * lost.
 */
package elviria.cambio.com.productive;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Database_Alarms_Queries extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which
     * empties the table.
     */
    private static final int DATABASE_VERSION = 2; //Alarms Database version
    private static final String DATABASE_NAME = "Alarms_DB"; //Database Name
    private static final String Table_Name = "Alarms"; //Table Name
    private static final String KEY_ID = "ID"; //Row ID
    private static final String KEY_TIME = "time";
    private static final String KEY_UNIQUE = "unique_pendingIntent";
    private static final String KEY_TASK_TEXT = "task_text";
    private static final String KEY_FULL_TASK_TEXT = "full_task_text";
    private static final String KEY_FREQUENCY = "frequency";
    private static final String TAG = "Productive";

    Database_Alarms_Queries(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order fixes the indexes 0 to 5 that both read methods pass to the cursor
        // getters; adding or moving a column means updating them.
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + Table_Name + "(" + KEY_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_TIME + " LONG, " + KEY_UNIQUE + " TEXT, "
                + KEY_TASK_TEXT + " TEXT, " + KEY_FULL_TASK_TEXT + " TEXT, " + KEY_FREQUENCY + " INTEGER" + ");";
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String DELETE_TABLE = "DROP TABLE IF EXISTS " + Table_Name;
        db.execSQL(DELETE_TABLE);
        onCreate(db);
    }

    /**
     * ID is not put, so AUTOINCREMENT assigns a new one and any ID on the object is ignored. The
     * database is closed afterwards, and the helper reopens it on the next get call.
     */
    void addAlarm(Database_Alarms alarm) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_TIME, alarm.getTime());
        values.put(KEY_UNIQUE, alarm.getUnique());
        values.put(KEY_TASK_TEXT, alarm.getTaskText());
        values.put(KEY_FULL_TASK_TEXT, alarm.getFullTaskText());
        values.put(KEY_FREQUENCY, alarm.getFrequency());
        db.insert(Table_Name, null, values);
        db.close();
    }

    //Delete obsolete alarms
    void delete_obsolete_alarms(String task_text) {
        SQLiteDatabase db = this.getWritableDatabase();
        // A plain = comparison on text is case-sensitive, so every alarm whose full_task_text
        // exactly equals the argument is removed.
        String whereClause = KEY_FULL_TASK_TEXT + "=?";
        String[] whereArgs = new String[]{task_text};
        Log.d(TAG, "Deleting Notification....");
        db.delete(Table_Name, whereClause, whereArgs);
        Log.d(TAG, "Notification Deleted....");
    }

    //Read Specific Alarm
    List<Database_Alarms> get_specific_alarm(String task_text) {
        List<Database_Alarms> alarms_list = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + Table_Name + " WHERE " + KEY_FULL_TASK_TEXT + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        // String.valueOf turns a null task_text into the text "null", which matches only a row
        // holding that literal.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(task_text)});
        // moveToFirst is false on an empty result, so the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                Database_Alarms alarms = new Database_Alarms();
                alarms.setID(cursor.getInt(0));
                alarms.setTime(cursor.getLong(1));
                alarms.setUnique(cursor.getString(2));
                alarms.setTaskText(cursor.getString(3));
                alarms.setFullTaskText(cursor.getString(4));
                alarms.setFrequency(cursor.getInt(5));
                alarms_list.add(alarms);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return alarms_list;
    }

    List<Database_Alarms> getAlarms() {
        List<Database_Alarms> alarms_list = new ArrayList<>();
        // Rows come back in ascending time; rows with equal times have no set order.
        String selectQuery = "SELECT * FROM " + Table_Name + " ORDER BY " + KEY_TIME + " ASC;";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Database_Alarms alarms = new Database_Alarms();
                alarms.setID(cursor.getInt(0));
                alarms.setTime(cursor.getLong(1));
                alarms.setUnique(cursor.getString(2));
                alarms.setTaskText(cursor.getString(3));
                alarms.setFullTaskText(cursor.getString(4));
                alarms.setFrequency(cursor.getInt(5));
                alarms_list.add(alarms);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return alarms_list;
    }
}
