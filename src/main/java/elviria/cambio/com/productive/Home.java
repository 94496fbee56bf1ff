/*
 * Builds the main screen of a task and alarm list. On start it asks for exemption from battery
 * optimisation, runs daily upkeep queries through Database_Queries once for each day since the
 * last launch, and then fills a vertical list with rows for the current part of the day. Tasks
 * from the database are copied into index-aligned parallel lists, and BubbleSort reorders the
 * timed entries among them by their @HH:MM time before any row is built. The row builders read the
 * shared current_index field, so they depend on create_layout's loops pointing it at the entry
 * being drawn. Tapping a row stores the task id in the "Task" preferences and opens an edit
 * screen, while buttons and checkboxes write to the database and some of them rebuild the whole
 * list.
 */
package elviria.cambio.com.productive;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Home extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Created during field initialisation with the activity as context. Every database read and
     * write on this screen goes through this object.
     */
    Database_Queries table_recurring_db = new Database_Queries(this);
    Database_Alarms_Queries table_alarms_db;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Calendar calendar;
    DatePickerDialog datePickerDialog;
    LinearLayout home_layout;
    LinearLayout tasks_minimal_layout;
    LinearLayout navigation_layout;

    List<Database_Alarms> alarms_list = new ArrayList<>();
    ArrayList<Integer> id_list_string = new ArrayList<>();
    ArrayList<Long> time_list_string = new ArrayList<>();
    ArrayList<String> unique_list_string = new ArrayList<>();
    ArrayList<String> task_text_list_string = new ArrayList<>();
    ArrayList<String> full_task_text_list_string = new ArrayList<>();
    ArrayList<Integer> frequency_list_string = new ArrayList<>();

    List<Database_Tasks> tasks_list = new ArrayList<>();
    /**
     * Entry i of this list, completion_list, begin_list_string, recurring_list, frequency_list and
     * task_id all describe the same task. create_layout refills all six together and BubbleSort
     * swaps them together, so any new per-task list must be added in both places.
     */
    ArrayList<String> tasks_list_string = new ArrayList<>();
    ArrayList<String> tasks_online_list_string = new ArrayList<>();
    ArrayList<String> date_online_list_string = new ArrayList<>();
    ArrayList<Integer> frequency_online_list_string = new ArrayList<>();
    ArrayList<Integer> key_online_list_string = new ArrayList<>();
    ArrayList<Integer> completion_list = new ArrayList<>();
    ArrayList<String> begin_list_string = new ArrayList<>();
    ArrayList<Integer> recurring_list = new ArrayList<>();
    ArrayList<Integer> task_id = new ArrayList<>();
    ArrayList<Integer> frequency_list = new ArrayList<>();
    /**
     * Scratch lists shared by BubbleSort and BubbleSortTomorrow. Each method expects them to be
     * empty on entry and clears them before it returns.
     */
    ArrayList<String> tasks_list_string_edit = new ArrayList<>();
    ArrayList<Integer> time_list_string_edit = new ArrayList<>();
    ArrayList<Integer> time_list_string_minutes_edit = new ArrayList<>();
    /**
     * Positions in the source lists that hold timed tasks, in ascending order. Sorted entries are
     * written back into exactly these slots.
     */
    ArrayList<Integer> timed_task_positions = new ArrayList<>();
    ArrayList<Integer> completion_list_edit = new ArrayList<>();
    ArrayList<String> begin_list_string_edit = new ArrayList<>();
    ArrayList<Integer> recurring_list_edit = new ArrayList<>();
    ArrayList<Integer> task_id_edit = new ArrayList<>();
    ArrayList<Integer> frequency_list_edit = new ArrayList<>();

    /**
     * Uses the same per-index layout as the today lists. create_alarm_tomorrow_view fills these
     * lists and BubbleSortTomorrow sorts them.
     */
    List<Database_Tasks> tasks_list_tomorrow = new ArrayList<>();
    ArrayList<String> tasks_list_string_tomorrow = new ArrayList<>();
    ArrayList<Integer> completion_list_tomorrow = new ArrayList<>();
    ArrayList<String> begin_list_string_tomorrow = new ArrayList<>();
    ArrayList<Integer> recurring_list_tomorrow = new ArrayList<>();
    ArrayList<Integer> task_id_tomorrow = new ArrayList<>();
    ArrayList<Integer> frequency_list_tomorrow = new ArrayList<>();

    String[] frequency_array = {"1","1","1","1","1","1","1","1"};
    JSONArray jsonArray;
    JSONObject obj = null;
    JSONObject objmain = null;
    /**
     * The loop position in create_layout, which the row builders read to know which entry to draw.
     * Each builder copies it into a final local at once, because its listeners fire after the loop
     * has moved on.
     */
    int current_index;
    /**
     * Set by BubbleSortTomorrow to 1 when tomorrow has at least one timed task, and to 0
     * otherwise.
     */
    int alarm_check = 0;
    /**
     * Holds a position in the tomorrow lists, not a database id.
     */
    int tomorrow_alarm_task_id = 0;
    String response = "";
    String subs = "";
    String frequency_permutation = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // From API 23 on, if the app is not exempt from battery optimisation, this opens the
        // system request for the exemption. The request repeats on every creation until the
        // exemption is granted. If the screen fails to start, the exception text is shown as a
        // toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (pm != null && !pm.isIgnoringBatteryOptimizations(packageName)) {
                try {
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(),""+e,Toast.LENGTH_LONG).show();
                }
            }
        }

        // Must run before the preference read below, because pref is only assigned inside
        // updateApp. It may also call recreate() after the daily upkeep.
        updateApp();

        tasks_minimal_layout = findViewById(R.id.tasks_minimal_linearlayout);
        navigation_layout = findViewById(R.id.navigation_linearLayout);

        // An absent "Selected_Subs" key leaves subs as an empty string.
        subs = pref.getString("Selected_Subs","");

        // Relies on tasks_minimal_layout being looked up just above and on the calendar field that
        // updateApp set.
        create_layout();
    }

    /**
     * Sets up the shared calendar, date picker and preferences, seeds sample tasks on the first
     * run, and replays the daily upkeep for each missed day.
     */
    public void updateApp()
    {
        this.getSupportActionBar().setElevation(0);
        // This snapshot is what create_layout and NewTaskLayout treat as "now" until the
        // move-to-now button replaces it.
        calendar = Calendar.getInstance();
        int CurrentYear = calendar.get(Calendar.YEAR);
        int CurrentMonth = calendar.get(Calendar.MONTH);
        int CurrentDay = calendar.get(Calendar.DAY_OF_MONTH);
        datePickerDialog = new DatePickerDialog(Home.this, this, CurrentYear, CurrentMonth, CurrentDay);
        pref = getSharedPreferences("Task",MODE_PRIVATE);
        editor = pref.edit();
        editor.apply();

        // Runs only while the Service1 flag is absent or not 1. Because it sets Last_open to
        // today, the elapsed-day count below is 0 on this first launch.
        if(pref.getInt("Service1",0)!=1)
        {
            editor.putInt("online_task_queries",0);
            editor.putInt("Last_open", calendar.get(Calendar.DAY_OF_YEAR));
            editor.putInt("Service1",1);
            editor.apply();

            table_recurring_db.addTask(new Database_Tasks(null, "This is an event. It will disappear at the end of the day if completed.", 0, "Morning",1, 0));
            table_recurring_db.addTask(new Database_Tasks(null, "@10:00 - Use the at the rate of sign to schedule an event at a specific time (24 hour format)", 0, "Morning",1, 0));
            table_recurring_db.addTask(new Database_Tasks(null, "This is a repeating event, helps you keep track of your habits.", 0, "Afternoon",1, 12222222));
        }

        if(CurrentYear%4 == 0) {
            if (pref.getInt("Last Open", calendar.get(Calendar.DAY_OF_YEAR)) > 366) {
                editor.putInt("Last Open", pref.getInt("Last Open", calendar.get(Calendar.DAY_OF_YEAR)) - 367);
                editor.apply();
            }
        }
        else
        {
            if (pref.getInt("Last Open", calendar.get(Calendar.DAY_OF_YEAR)) > 365)
            {
                editor.putInt("Last Open", pref.getInt("Last Open", calendar.get(Calendar.DAY_OF_YEAR))-366);
                editor.apply();
            }
        }

        // Days elapsed since "Last_open", counted by day of year. The default is today, so a
        // missing key gives 0. Example: saved 40, today 43 gives 3, and the loop below runs three
        // passes. A saved day later than today is from last year, whose length is added: saved
        // 365, today 2 gives 2.
        int days_passed = calendar.get(Calendar.DAY_OF_YEAR) - pref.getInt("Last_open", calendar.get(Calendar.DAY_OF_YEAR));
        if(days_passed<0)
        {
            days_passed += (CurrentYear-1)%4 == 0 ? 366 : 365;
        }
        // Each pass runs the same six upkeep queries once, so the database steps through every
        // missed day in turn. A three-day gap runs them three times.
        if(days_passed>0)
        {
            while(days_passed!=0)
            {
                table_recurring_db.delete_old_tasks();
                table_recurring_db.delete_old_alarms();
                table_recurring_db.reset_completion();
                table_recurring_db.update_weekly_tasks();
                table_recurring_db.update_monthly_tasks();
                table_recurring_db.update_tasks_countdown();

                days_passed -= 1;
            }

            // Today is stored before recreate(), so the recreated activity computes zero elapsed
            // days and neither the loop nor the restart repeats.
            editor.putInt("Last_open", calendar.get(Calendar.DAY_OF_YEAR));
            editor.apply();
            // Execution of the current onCreate continues after this call, so create_layout still
            // runs in this instance.
            recreate();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Placeholder row that create_layout adds when no task or alarm row was added. It shows white
     * centred text that fills the list.
     */
    private TextView EmptyPage()
    {
        TextView tv = new TextView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(10,40,10,10);
        tv.setPadding(20,20,20,20);
        tv.setLayoutParams(lp);
        tv.setText("Free Time.");
        tv.setTextSize(14f);
        tv.setTextColor(Color.parseColor("#ffffff"));
        tv.setGravity(Gravity.CENTER);

        return tv;
    }

    /**
     * Row for an entry whose frequency starts with 3 and which create_layout found in an earlier
     * band. It keeps a completion checkbox and has none of the move or complete buttons that
     * NewIncompleteTaskLayout offers.
     */
    private LinearLayout NewIncompleteTaskRepeatLayout(final Integer id)
    {
        // Captured now because the listeners below run later, when current_index has moved past
        // this entry or past the end of the lists.
        final int index = current_index;
        LinearLayout tl = (LinearLayout) getLayoutInflater().inflate(R.layout.element_repeat_task_overdue, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(2, 2, 2, 2);
        tl.setLayoutParams(lp);

        final TextView task_textview = tl.findViewById(R.id.task_textview);
        final TextView date_textview = tl.findViewById(R.id.date_textview);

        final CheckBox checkBox = tl.findViewById(R.id.completion_checkbox);

        // The initial state comes from completion_list. A checked row shows both texts struck
        // through.
        if (completion_list.get(index) == 1) {
            checkBox.setChecked(true);
            task_textview.setPaintFlags(task_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // The date text's flags are derived from the task text's flags, so both views end up
            // with the same paint flags.
            date_textview.setPaintFlags(task_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            task_textview.setPaintFlags(task_textview.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            date_textview.setPaintFlags(date_textview.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles on the cached completion value rather than on the checkbox state, writes
                // the new value to the database, and updates the cache so the next tap flips it
                // back without a reload.
                if (completion_list.get(index) == 1) {
                    table_recurring_db.task_incomplete(task_id.get(index));
                    task_textview.setPaintFlags(task_textview.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                    date_textview.setPaintFlags(date_textview.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                    completion_list.set(index, 0);
                } else {
                    table_recurring_db.task_completed(task_id.get(index));
                    task_textview.setPaintFlags(task_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    date_textview.setPaintFlags(task_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    completion_list.set(index, 1);
                }
            }
        });

        // Timed-task test shared with the other task rows and BubbleSort: the text contains '@'
        // and ':', and the first '@' is followed by a digit. The time is then read after the last
        // '@'. For example, "Call @10:00 mum" shows 10:00 in the date view.
        if(tasks_list_string.get(index).contains("@")&&tasks_list_string.get(index).contains(":")&&(tasks_list_string.get(index).indexOf("@") + 1) != tasks_list_string.get(index).length()) {
            if (Character.isDigit(tasks_list_string.get(index).charAt(tasks_list_string.get(index).indexOf("@") + 1))) {

                date_textview.setVisibility(View.VISIBLE);

                String timestamp = tasks_list_string.get(index).substring(tasks_list_string.get(index).lastIndexOf("@") + 1) + " ";
                String[] words = timestamp.split(" ");
                String time = words[0];

                date_textview.setText(time);

                // Removing "@time" leaves a double space in mid-text, which is collapsed to one,
                // so "Call @10:00 mum" displays as "Call mum". The sequence |$ is displayed as an
                // apostrophe.
                task_textview.setText(tasks_list_string.get(index).replace("@" + time, "").replace("  "," ").replace("|$","'"));
            } else {
                task_textview.setText(tasks_list_string.get(index).replace("|$","'"));
            }
        }  else {
            task_textview.setText(tasks_list_string.get(index).replace("|$","'"));
        }

        // Hands the task id to Task_Edit through the "ID" key of the shared "Task" preferences
        // rather than through an intent extra.
        tl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.putInt("ID", id);
                editor.apply();
                startActivity(new Intent(Home.this, Task_Edit.class));
            }
        });

        return tl;
    }

    /**
     * Row with move-to-tomorrow, move-to-now and mark-complete buttons. Each button writes to the
     * database and then rebuilds the entire list.
     */
    private LinearLayout NewIncompleteTaskLayout(final Integer id)
    {
        final int index = current_index;
        LinearLayout tl = (LinearLayout) getLayoutInflater().inflate(R.layout.element_task_overdue, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(2, 2, 2, 2);
        tl.setLayoutParams(lp);

        final TextView task_textview = tl.findViewById(R.id.task_textview);
        final TextView date_textview = tl.findViewById(R.id.date_textview);

        Button moveToTomorrow_button = tl.findViewById(R.id.moveToTomorrow_button);
        Button moveToNow_button = tl.findViewById(R.id.moveToNow_button);
        Button markAsComplete_button = tl.findViewById(R.id.markAsComplete_button);

        moveToTomorrow_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                table_recurring_db.moveTaskToTomorrow(task_id.get(index));
                // create_layout discards every row, including this one, and rebuilds from the
                // database, so the moved task drops out or changes place.
                create_layout();

                Toast.makeText(getApplicationContext(),"Task moved to tomorrow",Toast.LENGTH_SHORT).show();
            }
        });
        moveToNow_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String new_begin = "";
                // Refreshes the shared calendar so the band chosen here and the create_layout call
                // below both use the current hour. Hours 0–11 give Morning, 12–16 Afternoon, 17–20
                // Evening and 21–23 Night, so 18:40 gives Evening; every hour maps to a band, so
                // new_begin is never left empty.
                calendar = Calendar.getInstance();
                if(isBetween(calendar.get(Calendar.HOUR_OF_DAY),0,11)){new_begin = "Morning";}
                else if(isBetween(calendar.get(Calendar.HOUR_OF_DAY),12,16)){new_begin = "Afternoon";}
                else if(isBetween(calendar.get(Calendar.HOUR_OF_DAY),17,20)){new_begin = "Evening";}
                else if(isBetween(calendar.get(Calendar.HOUR_OF_DAY),21,23)){new_begin = "Night";}

                table_recurring_db.moveTaskToNow(task_id.get(index), new_begin);
                create_layout();
            }
        });
        markAsComplete_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                table_recurring_db.markAsComplete(task_id.get(index));
                create_layout();

                Toast.makeText(getApplicationContext(),"Task marked as completed",Toast.LENGTH_SHORT).show();
            }
        });

        // Same time extraction and text cleanup as in NewIncompleteTaskRepeatLayout.
        if(tasks_list_string.get(index).contains("@")&&tasks_list_string.get(index).contains(":")&&(tasks_list_string.get(index).indexOf("@") + 1) != tasks_list_string.get(index).length()) {
            if (Character.isDigit(tasks_list_string.get(index).charAt(tasks_list_string.get(index).indexOf("@") + 1))) {

                date_textview.setVisibility(View.VISIBLE);

                String timestamp = tasks_list_string.get(index).substring(tasks_list_string.get(index).lastIndexOf("@") + 1) + " ";
                String[] words = timestamp.split(" ");
                String time = words[0];

                date_textview.setText(time);

                task_textview.setText(tasks_list_string.get(index).replace("@" + time, "").replace("  "," ").replace("|$","'"));
            } else {
                task_textview.setText(tasks_list_string.get(index).replace("|$","'"));
            }
        }  else {
            task_textview.setText(tasks_list_string.get(index).replace("|$","'"));
        }

        // Same id hand-off to Task_Edit as the other task rows.
        tl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.putInt("ID", id);
                editor.apply();
                startActivity(new Intent(Home.this, Task_Edit.class));
            }
        });

        return tl;
    }

    /**
     * Row for an entry whose frequency starts with 4. It shows a switch for the completion value,
     * the label, and the begin time as hour:minute.
     */
    private LinearLayout NewAlarmLayout(final Integer id)
    {
        final int index = current_index;
        LinearLayout tl = (LinearLayout) getLayoutInflater().inflate(R.layout.element_alarm, null);

        final TextView date_textview = tl.findViewById(R.id.date_textview);
        final TextView task_textview = tl.findViewById(R.id.task_textview);

        final SwitchCompat toggle = tl.findViewById(R.id.alarm_switchCompat);

        // A completion value other than 0 or 1 leaves the switch in its inflated default state.
        if(completion_list.get(index) == 1)
        {
            toggle.setChecked(true);
        }
        else if(completion_list.get(index) == 0)
        {
            toggle.setChecked(false);
        }

        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes the switch's new state straight to the database. completion_list is not
                // updated here, and this handler reads the switch rather than the cache.
                if (toggle.isChecked()) {
                    table_recurring_db.task_completed(task_id.get(index));
                } else {
                    table_recurring_db.task_incomplete(task_id.get(index));
                }
            }
        });

        // A label stored as the literal text "null" hides the label view.
        if(!tasks_list_string.get(index).equals("null"))
        {
            task_textview.setText(tasks_list_string.get(index));
        }
        else
        {
            task_textview.setVisibility(View.GONE);
        }

        // begin holds the alarm time as hour:minute. A one-digit minute is zero-padded, so "7:5"
        // shows as "7:05", while the hour is shown as stored.
        String[] units = begin_list_string.get(index).split(":");
        if(units[1].length() == 2)
        {
            date_textview.setText(begin_list_string.get(index));
        }
        else {
            date_textview.setText(units[0] + ":0" + units[1]);
        }

        // Alarm rows hand off the id through the same preference key but open Alarm_Edit.
        tl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.putInt("ID",id);
                editor.apply();
                startActivity(new Intent(Home.this, Alarm_Edit.class));
            }
        });

        return tl;
    }

    /**
     * Row for an entry in the current band or marked Always. A frequency starting with 1 uses the
     * repeat layout with no checkbox, and any other frequency uses the plain task layout, which
     * has one.
     */
    private LinearLayout NewTaskLayout(final Integer id) {

        final int index = current_index;
        LinearLayout tl;

        if (frequency_list.get(index).toString().charAt(0) == '1') {
            tl = (LinearLayout) getLayoutInflater().inflate(R.layout.element_repeat, null);
        } else {
            tl = (LinearLayout) getLayoutInflater().inflate(R.layout.element_task, null);
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(2, 2, 2, 2);
        tl.setLayoutParams(lp);

        final TextView task_textview = tl.findViewById(R.id.task_textview);
        final TextView date_textview = tl.findViewById(R.id.date_textview);

        // Same timed-task test and text cleanup as the other task rows. This row also keeps the
        // hour and minutes to compare with now.
        if(tasks_list_string.get(index).contains("@")&&tasks_list_string.get(index).contains(":")&&(tasks_list_string.get(index).indexOf("@") + 1) != tasks_list_string.get(index).length()) {

            if (Character.isDigit(tasks_list_string.get(index).charAt(tasks_list_string.get(index).indexOf("@") + 1)))
            {
                date_textview.setVisibility(View.VISIBLE);

                String timestamp = tasks_list_string.get(index).substring(tasks_list_string.get(index).lastIndexOf("@") + 1) + " ";
                String[] words = timestamp.split(" ");
                // The hour is the part before ':' and the minutes the part after it. With no ':'
                // in the time, minutes is empty and the strike-through check below is skipped.
                String[] units = words[0].split(":");

                String time = words[0];
                String task_hour = units[0];
                String task_minutes = units.length > 1 ? units[1] : "";

                date_textview.setText(time);

                // Non-digit characters are stripped from both parts before they are parsed.
                task_hour = task_hour.replaceAll("[^\\d]", "");
                task_minutes = task_minutes.replaceAll("[^\\d]", "");
                task_hour = task_hour.replaceAll("\\s+", "");
                task_textview.setText(tasks_list_string.get(index).replace("@"+time, "").replace("  "," ").replace("|$","'"));

                // Strike through timed tasks whose time has already passed today
                if(task_minutes.matches("[0-9]+"))
                {
                    // Compares against the calendar field, which holds the time it was last taken.
                    // At 10:05, @09:30 is struck (hour 9 < 10) and @10:05 is struck (same hour, 5
                    // <= 5), but @10:20 is not.
                    if(Integer.parseInt(task_hour) == calendar.get(Calendar.HOUR_OF_DAY))
                    {
                        if(Integer.parseInt(task_minutes.replace(" ","")) <= calendar.get(Calendar.MINUTE))
                        {
                            task_textview.setPaintFlags(task_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            date_textview.setPaintFlags(task_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                    }
                    else if(Integer.parseInt(task_hour) < calendar.get(Calendar.HOUR_OF_DAY))
                    {
                        task_textview.setPaintFlags(task_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        date_textview.setPaintFlags(task_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                }
            } else {
                task_textview.setText(tasks_list_string.get(index).replace("|$","'"));
            }
        }  else {
            task_textview.setText(tasks_list_string.get(index).replace("|$","'"));
        }

        // Only non-repeat rows get the checkbox. The incomplete branch removes the strike,
        // including one set by the time check above, so the time-based strike stays only on repeat
        // rows.
        if (frequency_list.get(index).toString().charAt(0) != '1') {

            final CheckBox checkBox = tl.findViewById(R.id.completion_checkbox);

            if (completion_list.get(index) == 1) {
                checkBox.setChecked(true);
                task_textview.setPaintFlags(task_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                date_textview.setPaintFlags(task_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                task_textview.setPaintFlags(task_textview.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                date_textview.setPaintFlags(date_textview.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (completion_list.get(index) == 1) {
                        table_recurring_db.task_incomplete(task_id.get(index));
                        task_textview.setPaintFlags(task_textview.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                        date_textview.setPaintFlags(date_textview.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                        completion_list.set(index, 0);
                    } else {
                        table_recurring_db.task_completed(task_id.get(index));
                        task_textview.setPaintFlags(task_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        date_textview.setPaintFlags(task_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        completion_list.set(index, 1);
                    }
                }
            });
        }

        tl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.putInt("ID", id);
                editor.apply();
                startActivity(new Intent(Home.this, Task_Edit.class));
            }
        });

        return tl;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each menu item opens another screen or an external page and reports the event as
        // handled. Other ids fall through to the default handler.
        if(id == R.id.notifications)
        {
            startActivity(new Intent(Home.this, Notifications.class));
            return true;
        }
        else if(id == R.id.subscriptions)
        {
            startActivity(new Intent(Home.this, Subscriptions.class));
            return true;
        }
        else if(id == R.id.rateUs)
        {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.productive&hl=en"));
            startActivity(browserIntent);
            return true;
        }
        else if(id == R.id.privacyPolicy)
        {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://termsfeed.com/privacy-policy/c18b7cf5738edddbd7807b22437b4b45"));
            startActivity(browserIntent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed is overridden with an empty body, so the Up button does nothing on this
        // screen either.
        onBackPressed();
        return true;
    }

    /**
     * Rebuilds the list from scratch: it clears the rows and the six parallel lists, reloads every
     * task, and sorts the timed entries. It then adds alarm rows followed by task rows for the
     * band given by the calendar field's hour.
     */
    public void create_layout()
    {
        tasks_minimal_layout.removeAllViews();
        tasks_list_string.clear();
        completion_list.clear();
        begin_list_string.clear();
        recurring_list.clear();
        frequency_list.clear();
        task_id.clear();

        // The getTasks order is the starting order, and BubbleSort only moves timed entries among
        // themselves.
        tasks_list = table_recurring_db.getTasks();
        for(Database_Tasks tasks:tasks_list) {
            tasks_list_string.add(tasks.getTask());
            completion_list.add(tasks.getCompletion());
            begin_list_string.add(tasks.getBegin());
            recurring_list.add(tasks.getRecurring());
            frequency_list.add(tasks.getFrequency());
            task_id.add(tasks.getID());
        }

        // Must run before any row is built, because rows read the lists by position.
        BubbleSort();

        // Counts the rows added across both passes. A count of zero leads to the placeholder.
        int number_tasks = 0;
        for(current_index=0;current_index<task_id.size();current_index++)
        {
            // Alarm pass: an entry whose frequency starts with 4 is shown only when its begin hour
            // falls in the same band as now (0–11, 12–16, 17–20 or 21–23). At 14:00, an alarm at
            // 15:30 is shown and one at 18:00 is not.
            if (String.valueOf(frequency_list.get(current_index)).charAt(0) == '4') {

                if(isBetween(calendar.get(Calendar.HOUR_OF_DAY),0,11)){
                    if(isBetween(Integer.parseInt(begin_list_string.get(current_index).split("\\:")[0]),0,11)) {
                        tasks_minimal_layout.addView(NewAlarmLayout(task_id.get(current_index)));
                        number_tasks++;
                    }
                }
                else if(isBetween(calendar.get(Calendar.HOUR_OF_DAY),12,16)){
                    if(isBetween(Integer.parseInt(begin_list_string.get(current_index).split("\\:")[0]),12,16)) {
                        tasks_minimal_layout.addView(NewAlarmLayout(task_id.get(current_index)));
                        number_tasks++;
                    }
                }
                else if(isBetween(calendar.get(Calendar.HOUR_OF_DAY),17,20)){
                    if(isBetween(Integer.parseInt(begin_list_string.get(current_index).split("\\:")[0]),17,20)) {
                        tasks_minimal_layout.addView(NewAlarmLayout(task_id.get(current_index)));
                        number_tasks++;
                    }
                }
                else if(isBetween(calendar.get(Calendar.HOUR_OF_DAY),21,23)){
                    if(isBetween(Integer.parseInt(begin_list_string.get(current_index).split("\\:")[0]),21,23)) {
                        tasks_minimal_layout.addView(NewAlarmLayout(task_id.get(current_index)));
                        number_tasks++;
                    }
                }

            }
        }

        // Task pass for the current band. The band also sets the action bar title.
        if(isBetween(calendar.get(Calendar.HOUR_OF_DAY),0,11)){
            this.getSupportActionBar().setTitle("Morning");

            for(current_index=0;current_index<task_id.size();current_index++)
            {
                // Incomplete entries with recurring equal to 1 appear when their begin is this
                // band's name or Always. Incomplete entries with recurring below 1 get the
                // move/complete row whatever their begin. The morning band has no earlier band to
                // carry over.
                if(recurring_list.get(current_index) == 1 && completion_list.get(current_index) == 0)
                {
                    if(begin_list_string.get(current_index).equals("Morning") || begin_list_string.get(current_index).equals("Always")) {
                        tasks_minimal_layout.addView(NewTaskLayout(task_id.get(current_index)));
                        number_tasks++;
                    }
                }
                else if(recurring_list.get(current_index)<1 && completion_list.get(current_index) == 0)
                {
                    tasks_minimal_layout.addView(NewIncompleteTaskLayout(task_id.get(current_index)));
                    number_tasks++;
                }
            }
        }
        else if(isBetween(calendar.get(Calendar.HOUR_OF_DAY),12,16)){
            this.getSupportActionBar().setTitle("Afternoon");

            for(current_index=0;current_index<task_id.size();current_index++)
            {
                if(recurring_list.get(current_index) == 1 && completion_list.get(current_index) == 0)
                {
                    if(begin_list_string.get(current_index).equals("Afternoon") || begin_list_string.get(current_index).equals("Always")) {
                        tasks_minimal_layout.addView(NewTaskLayout(task_id.get(current_index)));
                        number_tasks++;
                    }
                    // From the afternoon on, incomplete entries begun in an earlier band appear
                    // again. Frequency 0 uses the move/complete row and a frequency starting with
                    // 3 uses the checkbox-only row, while any other frequency is not shown.
                    if(begin_list_string.get(current_index).equals("Morning")) {
                        if (frequency_list.get(current_index) == 0) {
                            tasks_minimal_layout.addView(NewIncompleteTaskLayout(task_id.get(current_index)));
                            number_tasks++;
                        } else if (frequency_list.get(current_index).toString().charAt(0) == '3') {
                            tasks_minimal_layout.addView(NewIncompleteTaskRepeatLayout(task_id.get(current_index)));
                            number_tasks++;
                        }
                    }
                }
                else if(recurring_list.get(current_index)<1 && completion_list.get(current_index) == 0)
                {
                    tasks_minimal_layout.addView(NewIncompleteTaskLayout(task_id.get(current_index)));
                    number_tasks++;
                }
            }
        }
        else if(isBetween(calendar.get(Calendar.HOUR_OF_DAY),17,20)){
            this.getSupportActionBar().setTitle("Evening");

            for(current_index=0;current_index<task_id.size();current_index++)
            {
                if(recurring_list.get(current_index) == 1 && completion_list.get(current_index) == 0)
                {
                    if(begin_list_string.get(current_index).equals("Evening") || begin_list_string.get(current_index).equals("Always")) {
                        tasks_minimal_layout.addView(NewTaskLayout(task_id.get(current_index)));
                        number_tasks++;
                    }
                    // The evening band treats both Morning and Afternoon as earlier bands.
                    if((begin_list_string.get(current_index).equals("Morning") || begin_list_string.get(current_index).equals("Afternoon"))) {
                        if (frequency_list.get(current_index) == 0) {
                            tasks_minimal_layout.addView(NewIncompleteTaskLayout(task_id.get(current_index)));
                            number_tasks++;
                        } else if (frequency_list.get(current_index).toString().charAt(0) == '3') {
                            tasks_minimal_layout.addView(NewIncompleteTaskRepeatLayout(task_id.get(current_index)));
                            number_tasks++;
                        }
                    }
                }
                else if(recurring_list.get(current_index)<1 && completion_list.get(current_index) == 0)
                {
                    tasks_minimal_layout.addView(NewIncompleteTaskLayout(task_id.get(current_index)));
                    number_tasks++;
                }
            }
        }
        else if(isBetween(calendar.get(Calendar.HOUR_OF_DAY),21,23)){
            this.getSupportActionBar().setTitle("Night");

            for(current_index=0;current_index<task_id.size();current_index++)
            {
                if(recurring_list.get(current_index) == 1 && completion_list.get(current_index) == 0)
                {
                    if(begin_list_string.get(current_index).equals("Night") || begin_list_string.get(current_index).equals("Always")) {
                        tasks_minimal_layout.addView(NewTaskLayout(task_id.get(current_index)));
                        number_tasks++;
                    }
                    // The night band treats all three earlier bands as earlier.
                    if((begin_list_string.get(current_index).equals("Morning") || begin_list_string.get(current_index).equals("Afternoon") || begin_list_string.get(current_index).equals("Evening"))) {
                        if (frequency_list.get(current_index) == 0) {
                            tasks_minimal_layout.addView(NewIncompleteTaskLayout(task_id.get(current_index)));
                            number_tasks++;
                        } else if (frequency_list.get(current_index).toString().charAt(0) == '3') {
                            tasks_minimal_layout.addView(NewIncompleteTaskRepeatLayout(task_id.get(current_index)));
                            number_tasks++;
                        }
                    }
                }
                else if(recurring_list.get(current_index)<1 && completion_list.get(current_index) == 0)
                {
                    tasks_minimal_layout.addView(NewIncompleteTaskLayout(task_id.get(current_index)));
                    number_tasks++;
                }
            }
        }

        if(number_tasks==0)
        {
            tasks_minimal_layout.addView(EmptyPage());
        }
    }

    /**
     * Loads tomorrow's tasks into the tomorrow lists and sorts them by hour. The lists are
     * appended to without being cleared, so they are expected to be empty beforehand.
     */
    public void create_alarm_tomorrow_view()
    {
        tasks_list_tomorrow = table_recurring_db.getTomorrowTasks();
        for(Database_Tasks tasks:tasks_list_tomorrow) {
            tasks_list_string_tomorrow.add(tasks.getTask());
            completion_list_tomorrow.add(tasks.getCompletion());
            begin_list_string_tomorrow.add(tasks.getBegin());
            recurring_list_tomorrow.add(tasks.getRecurring());
            frequency_list_tomorrow.add(tasks.getFrequency());
            task_id_tomorrow.add(tasks.getID());
        }

        BubbleSortTomorrow();
    }

    /**
     * Has an empty body with no super call, so Back does not finish this activity.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
    }

    /**
     * Opens the add-task screen with a slide transition. The alarm and calendar handlers below
     * follow the same pattern with other slide directions.
     */
    public void fab_add_onClick(View view) {
        startActivity(new Intent(Home.this, Task_Add.class));
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    public void fab_alarm_onClick(View view) {
        startActivity(new Intent(Home.this, Alarm_Add.class));
        overridePendingTransition(R.anim.slide_from_up, R.anim.slide_to_up);
    }

    public void fab_calendar_onClick(View view) {
        startActivity(new Intent(Home.this, Upcoming.class));
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    public void BubbleSort()
    {
        for(int i=0;i<task_id.size();i++) {
            // Same timed-task test as the row builders. Text that ends in '@' falls into the empty
            // branch and is skipped.
            if (tasks_list_string.get(i).contains("@") && tasks_list_string.get(i).contains(":")) {
                if ((tasks_list_string.get(i).indexOf("@") + 1) == tasks_list_string.get(i).length()) {

                } else if (Character.isDigit(tasks_list_string.get(i).charAt(tasks_list_string.get(i).indexOf("@") + 1))) {
                    tasks_list_string_edit.add(tasks_list_string.get(i));
                    completion_list_edit.add(completion_list.get(i));
                    begin_list_string_edit.add(begin_list_string.get(i));
                    recurring_list_edit.add(recurring_list.get(i));
                    frequency_list_edit.add(frequency_list.get(i));
                    task_id_edit.add(task_id.get(i));
                    timed_task_positions.add(i);
                }
            }
        }

        for(int i=0;i<task_id_edit.size();i++)
        {
            // The hour is what lies between the last '@' and the first ':' after it, and the
            // minutes are what follow that colon, each stripped to digits. For example, "@09:30
            // gym" gives 9 and 30, because "30gym" becomes "30".
            String timestamp = tasks_list_string_edit.get(i).substring(tasks_list_string_edit.get(i).lastIndexOf("@") + 1) + " ";
            String[] units = timestamp.split(":");
            String time = units[0];
            String minutes = units.length > 1 ? units[1] : "";

            time = time.replaceAll("\\s+","");
            minutes = minutes.replaceAll("\\s+","");
            String final_time = time.replaceAll("[^\\d]", "");
            String final_minutes = minutes.replaceAll("[^\\d]", "");

            // A part that does not parse is logged and counts as 0, so each task keeps one hour and
            // one minute entry.
            try
            {
                time_list_string_edit.add(Integer.valueOf(final_time));
                time_list_string_minutes_edit.add(Integer.valueOf(final_minutes));
            }
            catch(Throwable t)
            {
                t.printStackTrace();
                // The hour list holds only i entries here when the hour itself failed to parse. If
                // the hour succeeded and only the minutes failed, no second hour is added.
                if (time_list_string_edit.size() == i) {
                    time_list_string_edit.add(0);
                }
                time_list_string_minutes_edit.add(0);
            }
        }

        // Exchange sort: slot i is compared with every later slot j and swapped when j is earlier,
        // so after pass i, slot i holds the earliest remaining time. All eight lists swap together
        // to stay aligned.
        for (int i = 0; i < task_id_edit.size(); i++)
        {
            for (int j = i + 1; j < task_id_edit.size(); j++)
            {
                if (time_list_string_edit.get(i) > time_list_string_edit.get(j))
                {
                    String temp_task = tasks_list_string_edit.get(i);
                    Integer temp_completion = completion_list_edit.get(i);
                    String temp_begin = begin_list_string_edit.get(i);
                    Integer temp_recurring = recurring_list_edit.get(i);
                    Integer temp_frequency = frequency_list_edit.get(i);
                    Integer temp_task_id = task_id_edit.get(i);
                    Integer temp_time = time_list_string_edit.get(i);
                    Integer temp_minutes = time_list_string_minutes_edit.get(i);

                    tasks_list_string_edit.set(i, tasks_list_string_edit.get(j));
                    completion_list_edit.set(i, completion_list_edit.get(j));
                    begin_list_string_edit.set(i, begin_list_string_edit.get(j));
                    recurring_list_edit.set(i, recurring_list_edit.get(j));
                    frequency_list_edit.set(i, frequency_list_edit.get(j));
                    task_id_edit.set(i, task_id_edit.get(j));
                    time_list_string_edit.set(i, time_list_string_edit.get(j));
                    time_list_string_minutes_edit.set(i, time_list_string_minutes_edit.get(j));

                    tasks_list_string_edit.set(j, temp_task);
                    completion_list_edit.set(j, temp_completion);
                    begin_list_string_edit.set(j, temp_begin);
                    recurring_list_edit.set(j, temp_recurring);
                    frequency_list_edit.set(j, temp_frequency);
                    task_id_edit.set(j, temp_task_id);
                    time_list_string_edit.set(j, temp_time);
                    time_list_string_minutes_edit.set(j, temp_minutes);
                }
                else if(time_list_string_edit.get(i).equals(time_list_string_edit.get(j))&&time_list_string_minutes_edit.get(i).toString().matches("[0-9]+")&& time_list_string_minutes_edit.get(j).toString().matches("[0-9]+"))
                {
                    if(time_list_string_minutes_edit.get(i) > time_list_string_minutes_edit.get(j)) {

                        String temp_task = tasks_list_string_edit.get(i);
                        Integer temp_completion = completion_list_edit.get(i);
                        String temp_begin = begin_list_string_edit.get(i);
                        Integer temp_recurring = recurring_list_edit.get(i);
                        Integer temp_frequency = frequency_list_edit.get(i);
                        Integer temp_task_id = task_id_edit.get(i);
                        Integer temp_time = time_list_string_edit.get(i);
                        Integer temp_minutes = time_list_string_minutes_edit.get(i);

                        tasks_list_string_edit.set(i, tasks_list_string_edit.get(j));
                        completion_list_edit.set(i, completion_list_edit.get(j));
                        begin_list_string_edit.set(i, begin_list_string_edit.get(j));
                        recurring_list_edit.set(i, recurring_list_edit.get(j));
                        frequency_list_edit.set(i, frequency_list_edit.get(j));
                        task_id_edit.set(i, task_id_edit.get(j));
                        time_list_string_edit.set(i, time_list_string_edit.get(j));
                        time_list_string_minutes_edit.set(i, time_list_string_minutes_edit.get(j));

                        tasks_list_string_edit.set(j, temp_task);
                        completion_list_edit.set(j, temp_completion);
                        begin_list_string_edit.set(j, temp_begin);
                        recurring_list_edit.set(j, temp_recurring);
                        frequency_list_edit.set(j, temp_frequency);
                        task_id_edit.set(j, temp_task_id);
                        time_list_string_edit.set(j, temp_time);
                        time_list_string_minutes_edit.set(j, temp_minutes);
                    }
                }
            }
        }

        // Writing back in list order puts the i-th earliest timed task into the i-th timed slot.
        for(int i=0;i<timed_task_positions.size();i++)
        {
            tasks_list_string.set(timed_task_positions.get(i), tasks_list_string_edit.get(i));
            completion_list.set(timed_task_positions.get(i), completion_list_edit.get(i));
            begin_list_string.set(timed_task_positions.get(i), begin_list_string_edit.get(i));
            recurring_list.set(timed_task_positions.get(i), recurring_list_edit.get(i));
            frequency_list.set(timed_task_positions.get(i), frequency_list_edit.get(i));
            task_id.set(timed_task_positions.get(i), task_id_edit.get(i));
        }

        // Empties the shared scratch lists so that BubbleSortTomorrow and the next call start
        // empty.
        timed_task_positions.clear();
        time_list_string_edit.clear();
        time_list_string_minutes_edit.clear();
        tasks_list_string_edit.clear();
        completion_list_edit.clear();
        begin_list_string_edit.clear();
        recurring_list_edit.clear();
        frequency_list_edit.clear();
        task_id_edit.clear();
    }

    /**
     * Same selection and write-back as BubbleSort, applied to the tomorrow lists. It orders by
     * hour only, so tasks that share an hour are not ordered by minute.
     */
    public void BubbleSortTomorrow()
    {
        for(int i=0;i<task_id_tomorrow.size();i++) {
            if (tasks_list_string_tomorrow.get(i).contains("@")&&tasks_list_string_tomorrow.get(i).contains(":")) {
                if ((tasks_list_string_tomorrow.get(i).indexOf("@") + 1) == tasks_list_string_tomorrow.get(i).length()) {

                } else if (Character.isDigit(tasks_list_string_tomorrow.get(i).charAt(tasks_list_string_tomorrow.get(i).indexOf("@") + 1))) {
                    tasks_list_string_edit.add(tasks_list_string_tomorrow.get(i));
                    completion_list_edit.add(completion_list_tomorrow.get(i));
                    begin_list_string_edit.add(begin_list_string_tomorrow.get(i));
                    recurring_list_edit.add(recurring_list_tomorrow.get(i));
                    frequency_list_edit.add(frequency_list_tomorrow.get(i));
                    task_id_edit.add(task_id_tomorrow.get(i));
                    timed_task_positions.add(i);
                }
            }
        }

        // Only the hour is parsed here. A failed parse is logged and adds no entry.
        for(int i=0;i<task_id_edit.size();i++)
        {
            String timestamp = tasks_list_string_edit.get(i).substring(tasks_list_string_edit.get(i).lastIndexOf("@") + 1) + " ";
            String[] units = timestamp.split(":");
            String time = units[0];

            time = time.replaceAll("\\s+","");
            String final_time = time.replaceAll("[^\\d]", "");

            try
            {
                time_list_string_edit.add(Integer.valueOf(final_time));
            }
            catch(Throwable t)
            {
                t.printStackTrace();
            }
        }

        for (int i = 0; i < task_id_edit.size(); i++)
        {
            for (int j = i + 1; j < task_id_edit.size(); j++)
            {
                if (time_list_string_edit.get(i) > time_list_string_edit.get(j))
                {
                    String temp_task = tasks_list_string_edit.get(i);
                    Integer temp_completion = completion_list_edit.get(i);
                    String temp_begin = begin_list_string_edit.get(i);
                    Integer temp_recurring = recurring_list_edit.get(i);
                    Integer temp_frequency = frequency_list_edit.get(i);
                    Integer temp_task_id = task_id_edit.get(i);
                    Integer temp_time = time_list_string_edit.get(i);

                    tasks_list_string_edit.set(i, tasks_list_string_edit.get(j));
                    completion_list_edit.set(i, completion_list_edit.get(j));
                    begin_list_string_edit.set(i, begin_list_string_edit.get(j));
                    recurring_list_edit.set(i, recurring_list_edit.get(j));
                    frequency_list_edit.set(i, frequency_list_edit.get(j));
                    task_id_edit.set(i, task_id_edit.get(j));
                    time_list_string_edit.set(i, time_list_string_edit.get(j));

                    tasks_list_string_edit.set(j, temp_task);
                    completion_list_edit.set(j, temp_completion);
                    begin_list_string_edit.set(j, temp_begin);
                    recurring_list_edit.set(j, temp_recurring);
                    frequency_list_edit.set(j, temp_frequency);
                    task_id_edit.set(j, temp_task_id);
                    time_list_string_edit.set(j, temp_time);
                }
            }
        }

        for(int i=0;i<timed_task_positions.size();i++)
        {
            tasks_list_string_tomorrow.set(timed_task_positions.get(i), tasks_list_string_edit.get(i));
            completion_list_tomorrow.set(timed_task_positions.get(i), completion_list_edit.get(i));
            begin_list_string_tomorrow.set(timed_task_positions.get(i), begin_list_string_edit.get(i));
            recurring_list_tomorrow.set(timed_task_positions.get(i), recurring_list_edit.get(i));
            frequency_list_tomorrow.set(timed_task_positions.get(i), frequency_list_edit.get(i));
            task_id_tomorrow.set(timed_task_positions.get(i), task_id_edit.get(i));
        }

        // When at least one timed task was found, this records the position of the first entry, in
        // list order, whose first '@' is followed by a digit.
        if(timed_task_positions.size()>=1)
        {
            alarm_check = 1;
            for(int i=0;i<task_id_tomorrow.size();i++)
            {
                if(tasks_list_string_tomorrow.get(i).contains("@"))
                {
                    if(((tasks_list_string_tomorrow.get(i).indexOf("@") + 1) != tasks_list_string_tomorrow.get(i).length()) && (Character.isDigit(tasks_list_string_tomorrow.get(i).charAt(tasks_list_string_tomorrow.get(i).indexOf("@") + 1))))
                    {
                        tomorrow_alarm_task_id = i;
                        break;
                    }
                }
            }
        }
        else
        {
            alarm_check = 0;
        }

        timed_task_positions.clear();
        time_list_string_edit.clear();
        tasks_list_string_edit.clear();
        completion_list_edit.clear();
        begin_list_string_edit.clear();
        recurring_list_edit.clear();
        frequency_list_edit.clear();
        task_id_edit.clear();
    }

    /**
     * Inclusive at both ends: isBetween(0, 0, 11) and isBetween(11, 0, 11) are true, and
     * isBetween(12, 0, 11) is false. The bands used above therefore cover hours 0 to 23 with no
     * gaps.
     */
    public static boolean isBetween(int i, int minValueInclusive, int maxValueInclusive) {
        return (i >= minValueInclusive && i <= maxValueInclusive);
    }
}
