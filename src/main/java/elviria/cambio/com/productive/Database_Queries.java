/*
 * Owns the Tasks_DB SQLite database and its Recurring table, mapping rows to Database_Tasks. Each
 * row's recurring value works as a countdown: update_tasks_countdown lowers every row by one,
 * getTasks reads rows below 2, getUpcomingTasks reads rows above 1, and getTomorrowTasks reads
 * rows at exactly 2. The weekly and monthly updates reload rows that have reached 1, chosen by
 * their frequency, while other methods move, complete or delete single rows. Most writes go
 * through rawQuery followed by moveToFirst, and stepping the cursor is what makes SQLite run the
 * statement.
 */
package elviria.cambio.com.productive;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Database_Queries extends SQLiteOpenHelper {
    /**
     * Raising the version makes onUpgrade drop and recreate the table, losing every stored task.
     */
    private static final int DATABASE_VERSION = 1; //Tasks Database version
    private static final String DATABASE_NAME = "Tasks_DB"; //Database Name
    private static final String Table_Name = "Recurring"; //Table Name
    private static final String KEY_ID = "ID"; //Row ID
    private static final String KEY_TASK = "task";
    private static final String KEY_COMPLETION = "completion";
    private static final String KEY_BEGIN = "begin";
    private static final String KEY_RECURRING = "recurring";
    private static final String KEY_FREQUENCY = "frequency";
    private static final String TAG = "Productive";

    Database_Queries(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order fixes the cursor indexes 0 to 5 used by every read method below.
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + Table_Name + "(" + KEY_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_TASK + " TEXT, " + KEY_COMPLETION
                + " INTEGER, " + KEY_BEGIN + " TEXT, " + KEY_RECURRING + " INTEGER, " + KEY_FREQUENCY + " INTEGER )";
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String DELETE_TABLE = "DROP TABLE IF EXISTS " + Table_Name;
        db.execSQL(DELETE_TABLE);
        onCreate(db);
    }

    //Return the ID of the task with the given begin value, or 0 if none exists
    int getAlarm(String time) {
        String selectQuery = "SELECT " + KEY_ID + " FROM " + Table_Name + " WHERE " + KEY_BEGIN + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        // A null time becomes the text "null" here and matches only that literal.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(time)});
        int ID = 0;
        // When several rows share the begin value, only the first one the query returns is used,
        // and the query sets no order.
        if (cursor.moveToFirst()) {
            ID = cursor.getInt(0);
        }
        cursor.close();
        return ID;
    }

    //Add New Task to Tasks Table
    void addTask(Database_Tasks tasks) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // ID is left out so AUTOINCREMENT assigns it. The database is closed afterwards, and the
        // helper reopens it on the next getWritableDatabase.
        values.put(KEY_TASK, tasks.getTask());
        values.put(KEY_COMPLETION, tasks.getCompletion());
        values.put(KEY_BEGIN, tasks.getBegin());
        values.put(KEY_RECURRING, tasks.getRecurring());
        values.put(KEY_FREQUENCY, tasks.getFrequency());
        db.insert(Table_Name, null, values);
        db.close();
    }

    //Run the given SQL statement
    void addTask_online(String sql) {
            SQLiteDatabase db = this.getWritableDatabase();
            // The SQL runs exactly as given, with no bound arguments.
            Cursor cursor = db.rawQuery(sql, null);
            // rawQuery only prepares the statement; stepping the cursor runs it, so an INSERT or
            // UPDATE passed here takes effect only through this call.
            cursor.moveToFirst();
            cursor.close();
    }
    //Read Tasks
    List<Database_Tasks> getTasks() {
        List<Database_Tasks> tasks_list = new ArrayList<>();
        // Rows below 2 include those counted down to 0 or below, not only those at 1.
        String selectQuery = "SELECT * FROM " + Table_Name + " WHERE " + KEY_RECURRING + " < 2;";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Database_Tasks tasks = new Database_Tasks();
                tasks.setID(cursor.getInt(0));
                tasks.setTask(cursor.getString(1));
                tasks.setCompletion(cursor.getInt(2));
                tasks.setBegin(cursor.getString(3));
                tasks.setRecurring(cursor.getInt(4));
                tasks.setFrequency(cursor.getInt(5));
                tasks_list.add(tasks);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return tasks_list;
    }

    List<Database_Tasks> getUpcomingTasks() {
        List<Database_Tasks> tasks_list = new ArrayList<>();
        // Sorting by ascending recurring lists the nearest rows first; 2 is the smallest value
        // included.
        String selectQuery = "SELECT * FROM " + Table_Name + " WHERE " + KEY_RECURRING + " > 1 " + "ORDER BY " + KEY_RECURRING + " ASC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Database_Tasks tasks = new Database_Tasks();
                tasks.setID(cursor.getInt(0));
                tasks.setTask(cursor.getString(1));
                tasks.setCompletion(cursor.getInt(2));
                tasks.setBegin(cursor.getString(3));
                tasks.setRecurring(cursor.getInt(4));
                tasks.setFrequency(cursor.getInt(5));
                tasks_list.add(tasks);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return tasks_list;
    }

    List<Database_Tasks> getTomorrowTasks() {
        List<Database_Tasks> tasks_list = new ArrayList<>();
        // Only rows at exactly 2, the value moveTaskToTomorrow sets; one more countdown step makes
        // them 1, which getTasks then includes.
        String selectQuery = "SELECT * FROM " + Table_Name + " WHERE " + KEY_RECURRING + " = 2 " + "ORDER BY " + KEY_RECURRING + " ASC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Database_Tasks tasks = new Database_Tasks();
                tasks.setID(cursor.getInt(0));
                tasks.setTask(cursor.getString(1));
                tasks.setCompletion(cursor.getInt(2));
                tasks.setBegin(cursor.getString(3));
                tasks.setRecurring(cursor.getInt(4));
                tasks.setFrequency(cursor.getInt(5));
                tasks_list.add(tasks);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return tasks_list;
    }

    //Update completion status to complete
    void task_completed(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Besides setting completion, recurring is forced to 1 so getTasks reads the row. id is
        // concatenated, and a null id gives ID=null, which matches no row.
        String updateQuery = "UPDATE " + Table_Name + " SET " + KEY_COMPLETION + "=1, " + KEY_RECURRING + " = 1" + " WHERE " + KEY_ID + "=" + id;
        Cursor cursor = db.rawQuery(updateQuery, null);
        cursor.moveToFirst();
        cursor.close();
    }

    //Update completion status to incomplete
    void task_incomplete(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Only completion changes; recurring keeps its value.
        String updateQuery = "UPDATE " + Table_Name + " SET " + KEY_COMPLETION + "=0 " + " WHERE " + KEY_ID + "=" + id;
        Cursor cursor = db.rawQuery(updateQuery, null);
        cursor.moveToFirst();
        cursor.close();
    }

    //Read Specific Task
    List<Database_Tasks> get_specific_task(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // ID is the primary key, so the list has at most one entry, and it is empty when no row
        // has this id.
        String selectQuery = "SELECT * FROM " + Table_Name + " WHERE " + KEY_ID + "=" + id;
        Cursor cursor = db.rawQuery(selectQuery, null);
        List<Database_Tasks> tasks_list = new ArrayList<Database_Tasks>();
        if (cursor.moveToFirst()) {
            do {
                Database_Tasks tasks = new Database_Tasks();
                tasks.setID(cursor.getInt(0));
                tasks.setTask(cursor.getString(1));
                tasks.setCompletion(cursor.getInt(2));
                tasks.setBegin(cursor.getString(3));
                tasks.setRecurring(cursor.getInt(4));
                tasks.setFrequency(cursor.getInt(5));
                tasks_list.add(tasks);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return tasks_list;
    }

    //Delete completed tasks
    void delete_old_tasks() {
        SQLiteDatabase db = this.getWritableDatabase();
        // The arguments are bound as text, but these integer columns convert "1" and "0" to
        // numbers before comparing. Only rows at recurring 1 that are complete and have frequency
        // 0 are removed.
        String whereClause = KEY_RECURRING + "=? AND " + KEY_COMPLETION + "=? AND " + KEY_FREQUENCY + "=?";
        String[] whereArgs = new String[]{"1", "1", "0"};
        Log.d(TAG, "Deleting Task....");
        db.delete(Table_Name, whereClause, whereArgs);
        Log.d(TAG, "Task Deleted....");
    }

    //Delete complete alarms
    void delete_old_alarms() {
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = KEY_RECURRING + "=? AND " + KEY_FREQUENCY + "=?";
        // Removes rows at recurring 1 with frequency exactly 4, whatever their completion.
        String[] whereArgs = new String[]{"1", "4"};
        Log.d(TAG, "Deleting Alarm....");
        db.delete(Table_Name, whereClause, whereArgs);
        Log.d(TAG, "Alarm Deleted....");
    }

    //Updating Recurring Field
    void update_tasks_countdown() {
        SQLiteDatabase db = this.getWritableDatabase();
        // With no WHERE clause every row drops by one: a row at 2 becomes 1, one at 1 becomes 0,
        // and values keep falling below zero on later calls.
        String updateQuery = "UPDATE " + Table_Name + " SET " + KEY_RECURRING + " = " + KEY_RECURRING + " -  1";
        Log.d(TAG, "ATTEMPTING TASK DECREMENT....");
        Cursor cursor = db.rawQuery(updateQuery, null);
        cursor.moveToFirst();
        Log.d(TAG, "TASK DECREMENTED....");
        cursor.close();
    }

    //Updating Weekly Tasks
    void update_weekly_tasks() {
        SQLiteDatabase db = this.getWritableDatabase();
        // LIKE compares the integer frequency as text, so it tests the first digit; 31112111
        // matches '3%'. Only rows still at exactly 1 are reset to 8, and a row already counted
        // down to 0 is left alone.
        String updateQuery = "UPDATE " + Table_Name + " SET " + KEY_RECURRING + " =  8 " + " WHERE (" + KEY_FREQUENCY + " LIKE '1%' OR " + KEY_FREQUENCY + " LIKE '3%' OR " + KEY_FREQUENCY + " LIKE '4%') AND " + KEY_RECURRING + " = 1;";
        Log.d(TAG, "ATTEMPTING TASK WEEKLY UPDATE....");
        Cursor cursor = db.rawQuery(updateQuery, null);
        cursor.moveToFirst();
        Log.d(TAG, "TASK WEEKLY UPDATED....");
        cursor.close();
    }

    //Updating Monthly Tasks
    void update_monthly_tasks() {
        SQLiteDatabase db = this.getWritableDatabase();
        String updateQuery = "";
        Calendar cal = Calendar.getInstance();

        // Calendar.MONTH starts at 0, hence the +1. All twelve months have a case, so updateQuery
        // is never left empty.
        switch (cal.get(Calendar.MONTH) + 1) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                Log.d("" + cal.get(Calendar.MONTH), "###########");
                // Each value is the month's length plus one: 31 + 1 = 32 here, 30 + 1 = 31 below,
                // and 29 or 28 plus one for February. Only rows with frequency exactly 2 at
                // recurring 1 are reset.
                updateQuery = "UPDATE " + Table_Name + " SET " + KEY_RECURRING + " =  32 " + " WHERE " + KEY_FREQUENCY + " = 2 AND " + KEY_RECURRING + " = 1;";
                break;
            case 2:
                // A year of more than 365 days is a leap year, so February has 29 days and gets
                // 30.
                if (cal.getActualMaximum(Calendar.DAY_OF_YEAR) > 365) {
                    updateQuery = "UPDATE " + Table_Name + " SET " + KEY_RECURRING + " =  30 " + " WHERE " + KEY_FREQUENCY + " = 2 AND " + KEY_RECURRING + " = 1;";
                } else {
                    updateQuery = "UPDATE " + Table_Name + " SET " + KEY_RECURRING + " =  29 " + " WHERE " + KEY_FREQUENCY + " = 2 AND " + KEY_RECURRING + " = 1;";
                }
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                Log.d("" + cal.get(Calendar.MONTH), "###########");
                updateQuery = "UPDATE " + Table_Name + " SET " + KEY_RECURRING + " =  31 " + " WHERE " + KEY_FREQUENCY + " = 2 AND " + KEY_RECURRING + " = 1;";
                break;
        }

        Log.d(TAG, "ATTEMPTING TASK MONTHLY UPDATE....");
        Cursor cursor = db.rawQuery(updateQuery, null);
        cursor.moveToFirst();
        Log.d(TAG, "TASK MONTHLY UPDATED....");
        cursor.close();
    }

    //Reset completion for tasks whose frequency starts with 3
    void reset_completion() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Clears completion for every row whose frequency starts with the digit 3, whatever its
        // recurring value.
        String updateQuery = "UPDATE " + Table_Name + " SET " + KEY_COMPLETION + "=0 " + " WHERE " + KEY_FREQUENCY + " LIKE '3%'";
        Log.d(TAG, "RESETTING COMPLETION....");
        Cursor cursor = db.rawQuery(updateQuery, null);
        cursor.moveToFirst();
        Log.d(TAG, "COMPLETION RESET....");
        cursor.close();
    }


    void moveTaskToTomorrow(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // A value of 2 puts the row in getTomorrowTasks, and after one countdown step in getTasks.
        String updateQuery = "UPDATE " + Table_Name + " SET " + KEY_RECURRING + " = 2 WHERE " + KEY_ID + " = " + id;
        Log.d(TAG, "MOVING TASK " + id + " TO TOMORROW....");
        Cursor cursor = db.rawQuery(updateQuery, null);
        cursor.moveToFirst();
        Log.d(TAG, "MOVE COMPLETE....");
        cursor.close();
    }

    void markAsComplete(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Same update as task_completed, taking a primitive id.
        String updateQuery = "UPDATE " + Table_Name + " SET " + KEY_RECURRING + " = 1, " + KEY_COMPLETION + " = 1 WHERE " + KEY_ID + " = " + id;
        Log.d(TAG, "MARKING TASK " + id + " AS COMPLETE....");
        Cursor cursor = db.rawQuery(updateQuery, null);
        cursor.moveToFirst();
        Log.d(TAG, "TASK MARKED AS COMPLETE....");
        cursor.close();
    }

    void moveTaskToNow(int id, String time) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The new begin is bound as a parameter while id is concatenated; recurring 1 makes
        // getTasks include the row.
        String updateQuery = "UPDATE " + Table_Name + " SET " + KEY_BEGIN + " = ?, " + KEY_RECURRING + " = 1 WHERE " + KEY_ID + " = " + id;
        Log.d(TAG, "MOVING TASK " + id + " TO TOMORROW....");
        Cursor cursor = db.rawQuery(updateQuery, new String[]{String.valueOf(time)});
        cursor.moveToFirst();
        Log.d(TAG, "MOVE COMPLETE....");
        cursor.close();
    }

    void markAsCompleteFromNotification(String notification) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Matches the exact task text among rows at recurring 1, so every such row with that text
        // is marked complete.
        String updateQuery = "UPDATE " + Table_Name + " SET " + KEY_COMPLETION + " = 1 WHERE " + KEY_TASK + " = ? AND " + KEY_RECURRING + " = 1";
        Log.d(TAG, "MARKING TASK " + notification + " AS COMPLETE....");
        Cursor cursor = db.rawQuery(updateQuery, new String[]{String.valueOf(notification)});
        cursor.moveToFirst();
        Log.d(TAG, "TASK MARKED AS COMPLETE....");
        cursor.close();
    }

    void delete_tasks(Integer id){
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes the one row with this primary key; a null id matches nothing.
        String updateQuery = "DELETE FROM " + Table_Name + " WHERE " + KEY_ID+"="+id;
        Cursor cursor = db.rawQuery(updateQuery, null);
        cursor.moveToFirst();
        cursor.close();
    }

    void delete_tasks_multiple(String task_text){
        SQLiteDatabase db = this.getWritableDatabase();
        String updateQuery = "DELETE FROM " + Table_Name + " WHERE " + KEY_TASK+" LIKE ?";
        // The pattern is '%' followed by the text, so every task ending with task_text is deleted.
        // SQLite's LIKE ignores ASCII case by default, and any % or _ inside task_text acts as a
        // wildcard.
        Cursor cursor = db.rawQuery(updateQuery, new String[]{"%" + task_text});
        cursor.moveToFirst();
        cursor.close();
    }

    void delete_alarm(String time) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every row whose begin equals time, the same key getAlarm uses to find an id.
        String updateQuery = "DELETE FROM " + Table_Name + " WHERE " + KEY_BEGIN+"=?";
        Cursor cursor = db.rawQuery(updateQuery, new String[]{String.valueOf(time)});
        cursor.moveToFirst();
        cursor.close();
    }
}
