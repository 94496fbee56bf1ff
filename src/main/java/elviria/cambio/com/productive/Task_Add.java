/*
 * Collects a task, lets the user tag a reminder time in its text as "@hour:minute", and saves it
 * either to the local task table or, when a subscription is checked, to a server. A text watcher
 * parses the time on every edit to tick the reminder choices and the portion of the day, while the
 * frequency spinner switches between one picked date and weekday boxes. On submit, ticked days
 * become an eight-digit frequency code, rows are added through Database_Queries, and
 * notification() sets one alarm. cal, frequency_permutation and frequency_text are shared fields,
 * so onDateSet and the submit steps must set them before notification() reads them.
 */
package elviria.cambio.com.productive;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own DatePickerDialog listener, so dates chosen in datePickerDialog arrive in
 * onDateSet below.
 */
public class Task_Add extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    // Task Text
    EditText task;
    /**
     * Copy of the task text taken in task_upload.onPreExecute on the UI thread, so the background
     * request never reads the view itself.
     */
    String task_string;

    // Text for tomorrow or today
    TextView date_text_view;

    // Days of the week checkbox
    CheckBox sabox, subox, mbox, tubox, wbox, thbox, fbox, habit_checkbox;

    // Time of the day spinner
    Spinner portion_of_day, frequency_spinner;
    /**
     * Selected portion-of-day label, captured on the UI thread in the same way before the upload
     * runs in the background.
     */
    String portion_string;

    // Subscription RadioGroup
    RadioGroup subscriptions_rg;

    // Reminder RadioGroup
    RadioGroup reminder_rg;

    // RadioButtons for Reminders
    RadioButton on, no, ten, thirty, hour;

    // Response from the PHP file
    String response = "";

    // LinearLayout for checkboxes
    LinearLayout linearlayout_checkbox, date_picker_ll;

    /**
     * Insert statement text built in task_upload.doInBackground and sent as the "query" form
     * field.
     */
    String query_insert;
    /**
     * View id of the checked subscription button, read in task_upload.onPreExecute to find its
     * position in the group.
     */
    Integer selected;
    /**
     * Subscription id taken from id_list_string at the checked button's position; sent as the
     * "subscription" form field.
     */
    String selected_sub;

    /**
     * Day pattern string built from frequency_array. For weekly local saves it is rotated so that
     * position 1 is today, and notification() scans it for the first '2' to find the alarm day.
     */
    String frequency_permutation = "";
    /**
     * Stored frequency code: 0 or 2 for the two date-based spinner choices, or the weekly pattern
     * parsed as a number, such as 12211111 for Monday and Tuesday without the habit box. Its first
     * digit tells notification() whether the task is weekly.
     */
    Integer frequency_text = null;
    /**
     * Day value for date-based tasks, where 1 is today and 2 is tomorrow; add_local_task counts
     * upward from it for later dates, and task_upload overwrites it before sending.
     */
    Integer rec_value = 1;

    /**
     * Local store for task rows; each row is built from the task text, a 0, the portion label, a
     * day number and frequency_text.
     */
    Database_Queries table_recurring_db = new Database_Queries(this);

    // Database ALarms
    Database_Alarms_Queries table_alarms_db = new Database_Alarms_Queries(this);

    // Shared Preferences
    SharedPreferences pref;
    /**
     * Editor on the "Task" preferences, used to record that the first-run info dialog has been
     * shown.
     */
    SharedPreferences.Editor editor;

    // Date picker
    DatePickerDialog datePickerDialog;
    /**
     * calendar is moved to tomorrow in onCreate only to build the tomorrow label; cal holds the
     * picked date and is later set to the alarm time by notification().
     */
    Calendar calendar, cal;
    /**
     * today and tomorrow are display labels (English weekday, day of month, short month) that
     * onDateSet compares against; date_of_task is the chosen date as dd-MM-yyyy and goes into the
     * upload.
     */
    String today, tomorrow, date_of_task;

    // Response JSONObject
    JSONObject obj = null;
    /**
     * objmain is the parsed subscription reply and obj is each element of its array in turn.
     */
    JSONObject objmain = null;

    // JsonArray
    JSONArray jsonArray;

    // Index of the subscription being added
    int index;

    // ArrayList
    ArrayList<String> id_list_string = new ArrayList<>();
    /**
     * Kept in step with id_list_string: entry n of each list comes from the same JSON element, and
     * the button at position n in subscriptions_rg shows name n.
     */
    ArrayList<String> name_list_string = new ArrayList<>();
    /**
     * Filled alongside the id and name lists from each element's "password" field.
     */
    ArrayList<String> password_list_string = new ArrayList<>();

    /**
     * Weekly pattern slots: index 0 is "1", or "3" when the habit box is ticked, and indexes 1 to
     * 7 are Monday to Sunday, set to "2" when that day's box is ticked. Joined, they form an
     * eight-digit string whose largest value, 32222222, still fits in an int.
     */
    String[] frequency_array = {"1", "1", "1", "1", "1", "1", "1", "1"};

    /**
     * Builds the screen: finds views, wires the reminder and frequency listeners, prepares the
     * date picker on today's date, computes the today and tomorrow labels, and starts the
     * subscription pull in the background.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_task);

        getSupportActionBar().setElevation(0);

        cal = Calendar.getInstance();
        calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // The activity serves as both context and listener, so picks land in onDateSet; the dialog
        // opens on today's date.
        datePickerDialog = new DatePickerDialog(this, this, year, month, day);

        // Shared prefs and editor
        pref = getSharedPreferences("Task", MODE_PRIVATE);
        editor = pref.edit();
        editor.apply();

        // First-run hint: the flag is written before the dialog shows, so it appears once until
        // the preferences are cleared, however the dialog is dismissed.
        if (pref.getInt("Service3", 0) != 1) {
            editor.putInt("Service3",1);
            editor.apply();
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(this);
            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
            View view = layoutInflaterAndroid.inflate(R.layout.set_time_info_layout, null);
            builder.setView(view);
            // The button only closes the dialog; it has no other effect.
            builder.setNeutralButton("Okay!", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }

        task = findViewById(R.id.task_edit_text);
        date_text_view = findViewById(R.id.date_textview);
        habit_checkbox = findViewById(R.id.habit_checkbox);
        portion_of_day = findViewById(R.id.time_spinner);
        frequency_spinner = findViewById(R.id.frequency_spinner);
        subscriptions_rg = findViewById(R.id.add_task_radiogroup);
        reminder_rg = findViewById(R.id.reminder_radioGroup);
        linearlayout_checkbox = findViewById(R.id.checkbox_linearlayout);
        date_picker_ll = findViewById(R.id.date_picker_add_task_linearlayout);

        // Position 4 is the default portion, kept unless a time in the text maps its hour to
        // positions 0 to 3.
        portion_of_day.setSelection(4);

        no = findViewById(R.id.reminder_radioButton_no);
        on = findViewById(R.id.reminder_radioButton_onTime);
        ten = findViewById(R.id.reminder_radioButton_10Mins);
        thirty = findViewById(R.id.reminder_radioButton_30Mins);
        hour = findViewById(R.id.reminder_radioButton_1Hour);

        // Both methods use the reminder radio views, so they are attached only after all five are
        // found.
        Reminder_ClickListener();
        task_edit_text_textWatcher();

        // Spinner positions 0 and 2 ask for a single date, so the picker row shows and the weekday
        // and habit boxes hide; position 1 is weekly and does the reverse. Other positions leave
        // visibility unchanged.
        frequency_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (frequency_spinner.getSelectedItemPosition()) {
                    case 0: linearlayout_checkbox.setVisibility(View.GONE);
                        habit_checkbox.setVisibility(View.GONE);
                        date_picker_ll.setVisibility(View.VISIBLE);
                        break;
                    case 1: linearlayout_checkbox.setVisibility(View.VISIBLE);
                        habit_checkbox.setVisibility(View.VISIBLE);
                        date_picker_ll.setVisibility(View.GONE);
                        break;
                    case 2: linearlayout_checkbox.setVisibility(View.GONE);
                        habit_checkbox.setVisibility(View.GONE);
                        date_picker_ll.setVisibility(View.VISIBLE);
                        break;
                }
            }

            // Same mapping as onItemSelected, applied when the selection is cleared.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                switch (frequency_spinner.getSelectedItemPosition()) {
                    case 0: linearlayout_checkbox.setVisibility(View.GONE);
                        habit_checkbox.setVisibility(View.GONE);
                        date_picker_ll.setVisibility(View.VISIBLE);
                        break;
                    case 1: linearlayout_checkbox.setVisibility(View.VISIBLE);
                        habit_checkbox.setVisibility(View.VISIBLE);
                        date_picker_ll.setVisibility(View.GONE);
                        break;
                    case 2: linearlayout_checkbox.setVisibility(View.GONE);
                        habit_checkbox.setVisibility(View.GONE);
                        date_picker_ll.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // Days checkboxes
        mbox = findViewById(R.id.checkbox_m);
        tubox = findViewById(R.id.checkbox_tu);
        wbox = findViewById(R.id.checkbox_w);
        thbox = findViewById(R.id.checkbox_th);
        fbox = findViewById(R.id.checkbox_f);
        sabox = findViewById(R.id.checkbox_sa);
        subox = findViewById(R.id.checkbox_su);

        Date today_date = new Date();
        // Built in the same format as in onDateSet, so a picked date equal to today compares equal
        // to this string.
        today = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(today_date) + ", " + calendar.get(Calendar.DAY_OF_MONTH) + " " + new SimpleDateFormat("MMM", Locale.ENGLISH).format(calendar.getTime());
        // The task date defaults to today until onDateSet changes it.
        date_of_task = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(today_date);

        // Move the calendar forward by one day
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        // From here calendar holds tomorrow; it is used only to build the tomorrow label.
        Date tomorrow_date = calendar.getTime();
        tomorrow = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(tomorrow_date) + ", " + calendar.get(Calendar.DAY_OF_MONTH) + " " + new SimpleDateFormat("MMM", Locale.ENGLISH).format(tomorrow_date);
        // Starts on "Today"; add_local_task reads this label to choose day value 1.
        date_text_view.setText("Today");

        // Fills the subscription lists off the UI thread; the buttons appear only in its
        // onPostExecute, so a submit before then finds no pulled subscription to check.
        subscriptions_pull subscription_pull = new subscriptions_pull();
        subscription_pull.execute("Pulling_Subscriptions");
    }

    public void Reminder_ClickListener()
    {
        on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // time_catcher reads only up to the first space after the last '@', so the added
                // trailing space still ends a tag placed at the very end.
                String time_string = time_catcher(task.getText().toString() + " ");
                if (time_string.equals("error"))
                {
                    on.setChecked(false);
                    no.setChecked(true);
                    timePickerDialog();
                }
            }
        });
        ten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String time_string = time_catcher(task.getText().toString() + " ");
                if (time_string.equals("error"))
                {
                    ten.setChecked(false);
                    no.setChecked(true);
                    timePickerDialog();
                }
            }
        });
        thirty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String time_string = time_catcher(task.getText().toString() + " ");
                if (time_string.equals("error"))
                {
                    thirty.setChecked(false);
                    no.setChecked(true);
                    timePickerDialog();
                }
            }
        });
        hour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String time_string = time_catcher(task.getText().toString() + " ");
                if (time_string.equals("error"))
                {
                    hour.setChecked(false);
                    no.setChecked(true);
                    timePickerDialog();
                }
            }
        });
    }

    /**
     * Keeps the reminder radios and portion spinner in step with the text. All three callbacks run
     * the same steps: reset to no reminder with bare labels, then, if time_catcher finds a time,
     * tick on-time, put the time into each label and select the portion for its hour. So any edit
     * turns a chosen 10, 30 or 60 minute offset back to on time.
     */
    private void task_edit_text_textWatcher()
    {
        task.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: "Gym @18:30" gives "18:30", hour 18, which lies in 17 to 20 and selects
                // portion 2.
                String time_string = time_catcher(task.getText().toString() + " ");
                no.setChecked(true);
                on.setChecked(false);
                on.setText("Remind me at ");
                ten.setText("Remind me 10 minutes before ");
                thirty.setText("Remind me 30 minutes before ");
                hour.setText("Remind me 1 hour before ");
                if (!time_string.equals("error"))
                {
                    String[] timearr = time_string.split(":");
                    String hour_string = timearr[0];
                    no.setChecked(false);
                    on.setChecked(true);
                    on.setText("Remind me at " + time_string);
                    ten.setText("Remind me 10 minutes before " + time_string);
                    thirty.setText("Remind me 30 minutes before " + time_string);
                    hour.setText("Remind me 1 hour before " + time_string);
                    // Hours 0 to 11 map to position 0, 12 to 16 to 1, 17 to 20 to 2 and 21 to 23
                    // to 3; any larger hour leaves the selection as it was.
                    if (isBetween(Integer.parseInt(hour_string), 5, 11) || isBetween(Integer.parseInt(hour_string), 0, 4)) {
                        portion_of_day.setSelection(0);
                    } else if (isBetween(Integer.parseInt(hour_string), 12, 16)) {
                        portion_of_day.setSelection(1);
                    } else if (isBetween(Integer.parseInt(hour_string), 17, 20)) {
                        portion_of_day.setSelection(2);
                    } else if (isBetween(Integer.parseInt(hour_string), 21, 23)) {
                        portion_of_day.setSelection(3);
                    }
                }
                else
                {
                    no.setChecked(true);
                    on.setChecked(false);
                    on.setText("Remind me at ");
                    ten.setText("Remind me 10 minutes before ");
                    thirty.setText("Remind me 30 minutes before ");
                    hour.setText("Remind me 1 hour before ");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // beforeTextChanged sees the text as it was before the edit, so this pass reflects
                // the old text; the two later callbacks redo it for the new text.
                String time_string = time_catcher(task.getText().toString() + " ");
                no.setChecked(true);
                on.setChecked(false);
                on.setText("Remind me at ");
                ten.setText("Remind me 10 minutes before ");
                thirty.setText("Remind me 30 minutes before ");
                hour.setText("Remind me 1 hour before ");
                if (!time_string.equals("error"))
                {
                    String[] timearr = time_string.split(":");
                    String hour_string = timearr[0];
                    no.setChecked(false);
                    on.setChecked(true);
                    on.setText("Remind me at " + time_string);
                    ten.setText("Remind me 10 minutes before " + time_string);
                    thirty.setText("Remind me 30 minutes before " + time_string);
                    hour.setText("Remind me 1 hour before " + time_string);
                    if (isBetween(Integer.parseInt(hour_string), 5, 11) || isBetween(Integer.parseInt(hour_string), 0, 4)) {
                        portion_of_day.setSelection(0);
                    } else if (isBetween(Integer.parseInt(hour_string), 12, 16)) {
                        portion_of_day.setSelection(1);
                    } else if (isBetween(Integer.parseInt(hour_string), 17, 20)) {
                        portion_of_day.setSelection(2);
                    } else if (isBetween(Integer.parseInt(hour_string), 21, 23)) {
                        portion_of_day.setSelection(3);
                    }
                }
                else
                {
                    no.setChecked(true);
                    on.setChecked(false);
                    on.setText("Remind me at ");
                    ten.setText("Remind me 10 minutes before ");
                    thirty.setText("Remind me 30 minutes before ");
                    hour.setText("Remind me 1 hour before ");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Last of the three passes, so its result is what stays on screen.
                String time_string = time_catcher(task.getText().toString() + " ");
                no.setChecked(true);
                on.setChecked(false);
                on.setText("Remind me at ");
                ten.setText("Remind me 10 minutes before ");
                thirty.setText("Remind me 30 minutes before ");
                hour.setText("Remind me 1 hour before ");
                if (!time_string.equals("error"))
                {
                    String[] timearr = time_string.split(":");
                    String hour_string = timearr[0];
                    no.setChecked(false);
                    on.setChecked(true);
                    on.setText("Remind me at " + time_string);
                    ten.setText("Remind me 10 minutes before " + time_string);
                    thirty.setText("Remind me 30 minutes before " + time_string);
                    hour.setText("Remind me 1 hour before " + time_string);
                    if (isBetween(Integer.parseInt(hour_string), 5, 11) || isBetween(Integer.parseInt(hour_string), 0, 4)) {
                        portion_of_day.setSelection(0);
                    } else if (isBetween(Integer.parseInt(hour_string), 12, 16)) {
                        portion_of_day.setSelection(1);
                    } else if (isBetween(Integer.parseInt(hour_string), 17, 20)) {
                        portion_of_day.setSelection(2);
                    } else if (isBetween(Integer.parseInt(hour_string), 21, 23)) {
                        portion_of_day.setSelection(3);
                    }
                }
                else
                {
                    no.setChecked(true);
                    on.setChecked(false);
                    on.setText("Remind me at ");
                    ten.setText("Remind me 10 minutes before ");
                    thirty.setText("Remind me 30 minutes before ");
                    hour.setText("Remind me 1 hour before ");
                }
            }
        });
    }

    /**
     * Shows the subscription group; once a button in it is checked, submit uploads instead of
     * saving only locally.
     */
    public void share_fab_onClick(View view)
    {
        subscriptions_rg.setVisibility(View.VISIBLE);
    }

    // This method is called when the reminder info button is clicked
    public void reminder_info_onClick(View view)
    {
        timePickerDialog();
    }

    /*
        Shows a time picker and appends the chosen time to the
        task text as an "@hour:minute" tag, replacing any time
        tag that is already present.
    */
    public void timePickerDialog() {
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        // The picker opens at the current time; the false argument asks for a 12-hour display,
        // while onTimeSet still receives hourOfDay from 0 to 23.
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and show it
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Replace any existing time tag with the chosen time
                if (checkIfTimeSet(task.getText().toString())) {
                    // Drops the old tag: the first word after the last '@' is taken, so "Gym
                    // @18:30 daily" gives "@18:30", and each occurrence of it is removed before
                    // the new tag is appended.
                    String task_string = task.getText().toString();
                    task_string = task_string.substring(task_string.lastIndexOf("@") + 1) + " ";
                    String time_string = "@" + task_string.split(" ")[0];
                    task_string = task.getText().toString().replace(time_string, "");
                    // Minutes are not zero-padded: 7:05 becomes "@7:5", which time_catcher still
                    // accepts. setText fires the text watcher, which ticks the on-time reminder.
                    task_string = task_string + " @" + hourOfDay + ":" + minute;
                    task.setText(task_string);
                    Toast.makeText(getApplicationContext(), "Time set for " + hourOfDay + ":" + minute, Toast.LENGTH_SHORT).show();
                } else {
                    // No tag yet, so the new one is appended after a space.
                    task.setText(task.getText().toString() + " @" + hourOfDay + ":" + minute);
                    Toast.makeText(getApplicationContext(), "Time set for " + hourOfDay + ":" + minute, Toast.LENGTH_SHORT).show();
                }
            }
        }, hour, minute, false);
        timePickerDialog.setTitle("Set Event Time");
        timePickerDialog.show();
    }

    public boolean checkIfTimeSet(String task_text) {
        if (task_text.contains("@")) {
            if (task_text.contains(":"))
                if (task_text.indexOf("@") < task_text.indexOf(":"))
                    if (task_text.indexOf("@") != task_text.length())
                        if (task_text.indexOf(":") != task_text.length())
                            return true;
        }
        return false;
    }

    /**
     * Creates one subscription button labelled with name_list_string at the current index field,
     * which the loop in subscriptions_pull.onPostExecute sets before each call.
     */
    private View NewSubscriptionLayout(String string) {

        RadioButton r1 = new RadioButton(this);
        r1.setText(name_list_string.get(index));
        return r1;
    }

    /**
     * Routes the first back press, not key repeats, to onBackPressed; Build.VERSION.SDK is the API
     * level as a string. Returning true keeps the default back handling from also running.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (Integer.parseInt(Build.VERSION.SDK) > 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Task_Add.this.onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Up starts Home with a slide animation instead of finishing, so this activity stays below
     * Home in the back stack.
     */
    @Override
    public boolean onSupportNavigateUp() {
        Intent goToMain = new Intent(this, Home.class);
        startActivity(goToMain);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        return true;
    }

    /**
     * Back also starts Home and does not call super, so the activity is not finished here.
     */
    @Override
    public void onBackPressed()
    {
        Intent goToMain = new Intent(this, Home.class);
        startActivity(goToMain);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Reuses the single dialog built in onCreate.
     */
    public void date_picker_add_task (View v)
    {
        datePickerDialog.show();
    }

    /**
     * Stores the picked date in cal and date_of_task, then labels it: a match with the today or
     * tomorrow label shows "Today" or "Tomorrow", a past date shows "Today" with an error toast,
     * and any later date shows its own label.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        cal = Calendar.getInstance();
        // Only the date changes; the time of day stays the current one until notification()
        // overwrites it with the task time.
        cal.set(year, month, dayOfMonth);
        Date date_set_by_user = cal.getTime();
        date_of_task = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(date_set_by_user);

        if ((new SimpleDateFormat("EEEE", Locale.ENGLISH).format(date_set_by_user) + ", " + dayOfMonth + " " + new SimpleDateFormat("MMM", Locale.ENGLISH).format(date_set_by_user)).equals(today)) {
            date_text_view.setText("Today");
        } else if ((new SimpleDateFormat("EEEE", Locale.ENGLISH).format(date_set_by_user) + ", " + dayOfMonth + " " + new SimpleDateFormat("MMM", Locale.ENGLISH).format(date_set_by_user)).equals(tomorrow)) {
            date_text_view.setText("Tomorrow");
        } else if (date_set_by_user.before(new Date())) {
            date_text_view.setText("Today");
            Toast.makeText(getApplicationContext(), "Invalid date", Toast.LENGTH_SHORT).show();
        } else {
            date_text_view.setText(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(date_set_by_user) + ", " + dayOfMonth + " " + new SimpleDateFormat("MMM", Locale.ENGLISH).format(date_set_by_user));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.add_task_menu, menu);
        return true;
    }

    /**
     * Submit saves or uploads the task; the time item opens the time picker.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {

            case R.id.submit: {
                // -1 is RadioGroup's value for no checked button, which means a local save.
                if (subscriptions_rg.getCheckedRadioButtonId() == -1) {
                    switch (frequency_spinner.getSelectedItemPosition()) {
                        case 0:
                            // The date-based choices go through add_local_task with frequency 0 or
                            // 2.
                            frequency_text = 0;
                            add_local_task();
                            break;
                        case 1:
                            // Only the boxes ticked now count, not those of a refused submit, and
                            // the code is built afresh, as an upload leaves it set.
                            for (int i = 1; i < frequency_array.length; i++) {
                                frequency_array[i] = "1";
                            }
                            frequency_permutation = "";
                            if (habit_checkbox.isChecked()) {
                                frequency_array[0] = "3";
                            } else {
                                frequency_array[0] = "1";
                            }
                            if (mbox.isChecked())
                                frequency_array[1] = "2";
                            if (tubox.isChecked())
                                frequency_array[2] = "2";
                            if (wbox.isChecked())
                                frequency_array[3] = "2";
                            if (thbox.isChecked())
                                frequency_array[4] = "2";
                            if (fbox.isChecked())
                                frequency_array[5] = "2";
                            if (sabox.isChecked())
                                frequency_array[6] = "2";
                            if (subox.isChecked())
                                frequency_array[7] = "2";

                            // Example: habit box with Monday and Wednesday ticked gives
                            // "32121111".
                            for (String s : frequency_array) {
                                frequency_permutation = frequency_permutation + s;
                            }

                            try {
                                // The string holds eight digits of 1, 2 or 3, so it fits in an
                                // int.
                                frequency_text = Integer.parseInt(frequency_permutation);
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), "Frequency Integer Parse Error. Kindly help us fix this issue and contact us at support@tasks.example.", Toast.LENGTH_LONG).show();
                                Intent contact_support = new Intent(Task_Add.this, Home.class);
                                startActivity(contact_support);
                            }

                            if (task.getText().toString().equals("")) {
                                Toast.makeText(getApplicationContext(), "Please enter a task", Toast.LENGTH_SHORT).show();
                                frequency_permutation = "";
                            } else if ((frequency_text == 11111111) || (frequency_text == 31111111)) {
                                Toast.makeText(getApplicationContext(), "Please select at least one day", Toast.LENGTH_SHORT).show();
                                frequency_permutation = "";
                            } else {
                                // Cleared so the rotated pattern below replaces the Monday-first
                                // one; frequency_text keeps the Monday-first order and the habit
                                // digit.
                                frequency_permutation = "";

                                // Rotate the selected days so that the permutation starts with today
                                Calendar cal = Calendar.getInstance();
                                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Example on
                                // a Wednesday (4) with Monday and Wednesday ticked: Wednesday
                                // through Tuesday read 2,1,1,1,1,2,1, giving "12111121", so
                                // position 1 is today and position 6 the coming Monday.
                                int day_of_week = cal.get(Calendar.DAY_OF_WEEK);
                                switch (day_of_week) {
                                    case 1:
                                        // The leading "1" takes the place of the habit digit,
                                        // which lives on only in frequency_text.
                                        frequency_permutation = "1" + frequency_array[7] + frequency_array[1] + frequency_array[2] + frequency_array[3] + frequency_array[4] + frequency_array[5] + frequency_array[6];
                                        break;
                                    case 2:
                                        frequency_permutation = "1" + frequency_array[1] + frequency_array[2] + frequency_array[3] + frequency_array[4] + frequency_array[5] + frequency_array[6] + frequency_array[7];
                                        break;
                                    case 3:
                                        frequency_permutation = "1" + frequency_array[2] + frequency_array[3] + frequency_array[4] + frequency_array[5] + frequency_array[6] + frequency_array[7] + frequency_array[1];
                                        break;
                                    case 4:
                                        frequency_permutation = "1" + frequency_array[3] + frequency_array[4] + frequency_array[5] + frequency_array[6] + frequency_array[7] + frequency_array[1] + frequency_array[2];
                                        break;
                                    case 5:
                                        frequency_permutation = "1" + frequency_array[4] + frequency_array[5] + frequency_array[6] + frequency_array[7] + frequency_array[1] + frequency_array[2] + frequency_array[3];
                                        break;
                                    case 6:
                                        frequency_permutation = "1" + frequency_array[5] + frequency_array[6] + frequency_array[7] + frequency_array[1] + frequency_array[2] + frequency_array[3] + frequency_array[4];
                                        break;
                                    case 7:
                                        frequency_permutation = "1" + frequency_array[6] + frequency_array[7] + frequency_array[1] + frequency_array[2] + frequency_array[3] + frequency_array[4] + frequency_array[5];
                                        break;
                                }
                                // flag makes only the first saved day schedule an alarm.
                                boolean flag = false;

                                int i = 1;

                                // Sets the portion spinner from the tagged time before any row
                                // reads it, using the same hour ranges as the text watcher.
                                String time_string = time_catcher(task.getText().toString());
                                if (!time_string.equals("error")) {
                                    String[] timearr = time_string.split(":");
                                    String hour_string = timearr[0];
                                    if (isBetween(Integer.parseInt(hour_string), 5, 11) || isBetween(Integer.parseInt(hour_string), 0, 4)) {
                                        portion_of_day.setSelection(0);
                                    } else if (isBetween(Integer.parseInt(hour_string), 12, 16)) {
                                        portion_of_day.setSelection(1);
                                    } else if (isBetween(Integer.parseInt(hour_string), 17, 20)) {
                                        portion_of_day.setSelection(2);
                                    } else if (isBetween(Integer.parseInt(hour_string), 21, 23)) {
                                        portion_of_day.setSelection(3);
                                    }
                                }

                                // One row per ticked day, with its position in the rotated string
                                // as the day value, so 1 and 6 in the Wednesday example; all rows
                                // share the same frequency_text.
                                while (i < frequency_permutation.length()) {
                                    if (frequency_permutation.charAt(i) == '2') {
                                        // Apostrophes in the text are stored as "|$".
                                        table_recurring_db.addTask(new Database_Tasks(null, task.getText().toString().replace("'", "|$"), 0, portion_of_day.getSelectedItem().toString(), i, frequency_text));
                                        if (!flag) {
                                            // Same tag test as add_local_task: an '@' other than
                                            // the last character plus a ':' somewhere;
                                            // notification() itself does nothing when no reminder
                                            // is ticked.
                                            if (task.getText().toString().contains("@")) {
                                                if (task.getText().toString().contains(":")) {
                                                    if (task.getText().toString().indexOf("@") + 1 != task.getText().toString().length()) {
                                                        try {
                                                            // A scheduling error, such as a time part that does
                                                            // not parse as a number, is shown as a toast and
                                                            // does not stop the remaining rows.
                                                            notification();
                                                        } catch (Exception e) {
                                                            Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();
                                                        }
                                                        flag = true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    i++;
                                }
                                // Home starts once every ticked day has been saved.
                                Intent i_home = new Intent(Task_Add.this, Home.class);
                                startActivity(i_home);
                                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                            }
                            break;
                        case 2:
                            frequency_text = 2;
                            add_local_task();
                            break;
                    }
                } else {
                    // The upload path needs text too; task_upload saves date-based tasks locally
                    // as well, from its onPreExecute.
                    if (task.getText().toString().equals("")) {
                        Toast.makeText(getApplicationContext(), "Please enter the task.", Toast.LENGTH_SHORT).show();
                    } else {
                        task_upload tm = new task_upload();
                        tm.execute("Uploading_Task");
                    }
                }
                return true;
            }

            case R.id.time: {
                timePickerDialog();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Saves a date-based task as one row. frequency_text must be set first. The portion follows
     * the tagged time, and the day value is 1 for the "Today" label, 2 for "Tomorrow", or counted
     * from cal for later dates. A tagged time then schedules a reminder, and Home starts.
     */
    public void add_local_task()
    {
        String time_string = time_catcher(task.getText().toString());
        if (!time_string.equals("error"))
        {
            String[] timearr = time_string.split(":");
            String hour_string = timearr[0];
            if (isBetween(Integer.parseInt(hour_string), 5, 11) || isBetween(Integer.parseInt(hour_string), 0, 4))
            {
                portion_of_day.setSelection(0);
            }
            else if (isBetween(Integer.parseInt(hour_string), 12, 16))
            {
                portion_of_day.setSelection(1);
            }
            else if (isBetween(Integer.parseInt(hour_string), 17, 20))
            {
                portion_of_day.setSelection(2);
            }
            else if (isBetween(Integer.parseInt(hour_string), 21, 23))
            {
                portion_of_day.setSelection(3);
            }
        }
        if (task.getText().toString().equals(""))
        {
            Toast.makeText(getApplicationContext(), "Please enter a task", Toast.LENGTH_SHORT).show();
        }
        else
        {
            // The label, not cal, decides the day value for today and tomorrow.
            if (date_text_view.getText().toString().equals("Today"))
            {
                table_recurring_db.addTask(new Database_Tasks(null, task.getText().toString().replace("'", "|$"), 0, portion_of_day.getSelectedItem().toString(), 1, frequency_text));
            }
            else if (date_text_view.getText().toString().equals("Tomorrow"))
            {
                table_recurring_db.addTask(new Database_Tasks(null, task.getText().toString().replace("'", "|$"), 0, portion_of_day.getSelectedItem().toString(), 2, frequency_text));
            }
            else
            {
                // Count the days from today up to the chosen date
                Calendar today_calendar = Calendar.getInstance();
                // Example: cal three days ahead takes three steps, so starting from 1 the row gets
                // 4, in line with today as 1 and tomorrow as 2. Only the day of the year is
                // compared.
                while (today_calendar.get(Calendar.DAY_OF_YEAR) != cal.get(Calendar.DAY_OF_YEAR))
                {
                    today_calendar.add(Calendar.DAY_OF_YEAR, 1);
                    rec_value++;
                }
                table_recurring_db.addTask(new Database_Tasks(null, task.getText().toString().replace("'", "|$"), 0, portion_of_day.getSelectedItem().toString(), rec_value, frequency_text));
                // Debug log of the counted day value.
                Log.d("Productive", "DAY: " + rec_value);
            }
            // With no ':' or with '@' as the last character there is no time to schedule.
            if (task.getText().toString().contains("@"))
            {
                if (task.getText().toString().contains(":"))
                {
                    if (task.getText().toString().indexOf("@") + 1 != task.getText().toString().length())
                    {
                        try {
                            notification();
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            Intent i_home = new Intent(Task_Add.this, Home.class);
            startActivity(i_home);
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }

    /**
     * Schedules one exact alarm unless "no reminder" is ticked. It reads the time after the last
     * '@', sets it on cal (the picked date for date-based tasks), moves weekly tasks to today plus
     * the offset of the first ticked day, subtracts the chosen offset, and registers a broadcast
     * to Task_Notification_BroadcastReceiver, recording it in the alarms table.
     */
    public void notification()
    {
        if (!no.isChecked()) {
            // First word after the last '@', so "Gym @18:30 daily" gives "18:30". Callers wrap
            // this method in try/catch, so a malformed time ends as a toast.
            String time_string = (task.getText().toString().substring(task.getText().toString().lastIndexOf("@") + 1) + " ").split(" ")[0];
            String[] timearr = time_string.split(":");
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timearr[0]));
            cal.set(Calendar.MINUTE, Integer.parseInt(timearr[1]));
            cal.set(Calendar.SECOND, 0);
            // Codes 0 and 2 skip this and keep cal's picked date; weekly codes start with 1 or 3.
            if (String.valueOf(frequency_text).charAt(0) == '1' || String.valueOf(frequency_text).charAt(0) == '3') {
                int i = 1;
                int day;
                // Schedule the alarm on the first selected day
                while (i < frequency_permutation.length()) {
                    // For "12111121" the first '2' is at position 1, so the alarm is today at the
                    // task time; at position 6 it would be five days ahead.
                    if (frequency_permutation.charAt(i) == '2') {
                        day = i;
                        // A fresh calendar, so the base is today and not any date picked earlier.
                        cal = Calendar.getInstance();
                        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timearr[0]));
                        cal.set(Calendar.MINUTE, Integer.parseInt(timearr[1]));
                        cal.set(Calendar.SECOND, 0);
                        cal.add(Calendar.DAY_OF_YEAR, day - 1);
                        break;
                    } else {
                        i++;
                    }
                }
            }
            // Example: 18:30 with the 30 minute choice fires at 18:00; an offset that crosses
            // midnight moves cal back a day.
            if (ten.isChecked()) {
                cal.add(Calendar.MINUTE, -10);
            } else if (thirty.isChecked()) {
                cal.add(Calendar.MINUTE, -30);
            } else if (hour.isChecked()) {
                cal.add(Calendar.HOUR_OF_DAY, -1);
            }

            // time_string2 is the firing time, not the tagged time, and feeds both the request
            // code and the stored alarm.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            String time_string2 = sdf.format(cal.getTime());
            Intent intent = new Intent(this, Task_Notification_BroadcastReceiver.class);
            intent.putExtra("frequency_value", frequency_text);
            intent.putExtra("task_time", time_string2);
            intent.putExtra("task_full_text", task.getText().toString());
            // Display text without the tag: "Gym @18:30" becomes "Gym ".
            intent.putExtra("task_text", task.getText().toString().replace(time_string, "").replace("@", ""));

            // FLAG_UPDATE_CURRENT reuses an existing pending intent with the same request code and
            // replaces its extras, and setting an alarm with it replaces that intent's earlier
            // alarm.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(Task_Add.this, Task_Notification_BroadcastReceiver.request_code(time_string2, frequency_text, task.getText().toString()), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // API 23 and up use setExactAndAllowWhileIdle so the alarm also fires in Doze; API 19
            // to 22 need setExact because set is inexact from API 19; older versions use set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmIntent);
                table_alarms_db.addAlarm(new Database_Alarms(null, cal.getTimeInMillis(), time_string2, task.getText().toString().replace(time_string, "").replace("@", ""), task.getText().toString(), frequency_text));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmIntent);
                table_alarms_db.addAlarm(new Database_Alarms(null, cal.getTimeInMillis(), time_string2, task.getText().toString().replace(time_string, "").replace("@", ""), task.getText().toString(), frequency_text));
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmIntent);
                // This branch stores the firing time with frequency_text appended, unlike the two
                // above.
                table_alarms_db.addAlarm(new Database_Alarms(null, cal.getTimeInMillis(), time_string2 + frequency_text, task.getText().toString().replace(time_string, "").replace("@", ""), task.getText().toString(), frequency_text));
            }
        }
    }

    // Method to catch time string
    public static  String time_catcher(String task_text)
    {
        // Returns the first word after the last '@' when it is digits with optional colons and has
        // a non-empty part before the first ':'; otherwise "error". "Call @9:15 now" gives "9:15";
        // "@:30" fails on its empty hour part, and "@ 9:15" on the empty word after '@'. The
        // position test uses the first '@', the word comes from the last.
        if (task_text.contains("@"))
        {
            if (task_text.contains(":"))
            {
                if (task_text.indexOf("@") + 1 != task_text.length())
                {
                    task_text = task_text.substring(task_text.lastIndexOf("@") + 1);
                    task_text = task_text + " ";
                    String[] task_array = task_text.split(" ");
                    String timestamp_string = task_array[0];
                    String timestamp_string_remove_colon = timestamp_string.replace(":", "");
                    if (Pattern.matches("[0-9]+", timestamp_string_remove_colon))
                    {
                        String[] timearr = timestamp_string.split(":");
                        String hour_string = timearr[0];
                        if (hour_string.length() > 0)
                        {
                            return timestamp_string;
                        }
                        else
                        {
                            return "error";
                        }
                    }
                    else
                    {
                        return "error";
                    }
                }
                else
                {
                    return "error";
                }
            }
            else
            {
                return "error";
            }
        }
        else
        {
            return "error";
        }
    }

    // Method to check if int is between a certain range
    public static boolean isBetween(int x, int lower, int upper) {
        // Inclusive at both ends: isBetween(11, 5, 11) is true.
        return lower <= x && x <= upper;
    }

    /**
     * Uploads the task for the checked subscription. onPreExecute on the UI thread builds the
     * frequency values, saves date-based tasks locally and copies view values into fields;
     * doInBackground posts them; then onPostExecute or onCancelled runs on the UI thread.
     */
    class task_upload extends AsyncTask<String, Integer, Void> {

        @Override
        protected void onPreExecute() {

            // For positions 0 and 2, add_local_task also saves the row locally and starts Home
            // before the upload begins.
            switch (frequency_spinner.getSelectedItemPosition()) {
                case 0:
                    frequency_text = 0;
                    add_local_task();
                    break;
                case 1:
                    // Only the boxes ticked now count, and the code is built afresh each upload.
                    for (int i = 1; i < frequency_array.length; i++) {
                        frequency_array[i] = "1";
                    }
                    frequency_permutation = "";
                    if (habit_checkbox.isChecked()) {
                        frequency_array[0] = "3";
                    } else {
                        frequency_array[0] = "1";
                    }
                    if (mbox.isChecked())
                        frequency_array[1] = "2";
                    if (tubox.isChecked())
                        frequency_array[2] = "2";
                    if (wbox.isChecked())
                        frequency_array[3] = "2";
                    if (thbox.isChecked())
                        frequency_array[4] = "2";
                    if (fbox.isChecked())
                        frequency_array[5] = "2";
                    if (sabox.isChecked())
                        frequency_array[6] = "2";
                    if (subox.isChecked())
                        frequency_array[7] = "2";

                    // Unlike the local weekly path, this pattern is not rotated and keeps the
                    // habit digit, as in "32121111".
                    for (String s : frequency_array) {
                        frequency_permutation = frequency_permutation + s;
                    }
                    frequency_text = Integer.parseInt(frequency_permutation);
                    break;
                case 2:
                    frequency_text = 2;
                    add_local_task();
                    break;
            }

            task_string = task.getText().toString();
            portion_string = portion_of_day.getSelectedItem().toString();
            // The upload sends this fixed recurring value rather than a counted day.
            rec_value = 20011998;

            selected = subscriptions_rg.getCheckedRadioButtonId();
            View radioButton_selected = subscriptions_rg.findViewById(selected);
            // The checked button's position in the group picks the id, relying on the pull having
            // added buttons in list order.
            selected_sub = id_list_string.get(subscriptions_rg.indexOfChild(radioButton_selected));
        }

        @Override
        protected Void doInBackground(String... urls) {

            try {
                // Form-encoded POST with 5 second connect and read timeouts.
                URL url = new URL("http://tasks.example/upload_task.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setReadTimeout(5000);
                httpURLConnection.setConnectTimeout(5000);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                // Getting the output stream opens the connection, so the later connect() call has
                // no further effect.
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                // Values are wrapped in "|%" markers rather than quotes, and the whole statement
                // then has apostrophes replaced by "|$", the same substitution used for local
                // rows.
                query_insert = "INSERT INTO Recurring (task, completion, begin, recurring, frequency) " +
                        "VALUES (|%" + task_string + "|%, |%0|%, |%" + portion_string + "|%, |%" + rec_value + "|%, |%" + frequency_text + "|%);";
                query_insert = query_insert.replace("'", "|$");

                // Body fields are query, date (dd-MM-yyyy), frequency_permutation and
                // subscription, URL-encoded by Uri.Builder.
                String data = new Uri.Builder()
                        .appendQueryParameter("query", query_insert)
                        .appendQueryParameter("date", date_of_task)
                        .appendQueryParameter("frequency_permutation", frequency_permutation)
                        .appendQueryParameter("subscription", selected_sub)
                        .build().getEncodedQuery();
                bufferedWriter.write(data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                httpURLConnection.connect();
                // Reading the input stream waits for the reply; an HTTP error status makes it
                // throw IOException, which leads to the cancel below.
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));

                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    // The reply is appended to the shared response field, which also holds the
                    // subscription pull's reply.
                    response += line;
                }

                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();

            } catch (IOException e) {
                e.printStackTrace();
                // The task did not reach the server: onCancelled runs instead of onPostExecute.
                cancel(false);
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            Toast.makeText(getApplicationContext(), "Upload failed. Please try again.", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPostExecute(Void avoid) {
            // Runs only when doInBackground did not cancel, and returns to Home.
            Intent i_home = new Intent(Task_Add.this, Home.class);
            startActivity(i_home);
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }

    /**
     * Fetches the subscription list once at start: doInBackground posts an empty request and
     * parses the JSON reply into the three lists, and onPostExecute adds one radio button per id
     * to subscriptions_rg on the UI thread.
     */
    class subscriptions_pull extends AsyncTask<String, Integer, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... urls) {

            try {
                URL url = new URL("http://tasks.example/pull_subscriptions.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setReadTimeout(5000);
                httpURLConnection.setConnectTimeout(5000);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                // No body is written; the request carries only its headers.
                httpURLConnection.connect();
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));

                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    response += line;
                }

                try {
                    // Expected reply: an object whose "subscriptions_array" holds objects with
                    // "id", "name" and "password" strings.
                    objmain = new JSONObject(response);
                    jsonArray = objmain.getJSONArray("subscriptions_array");

                    // Each element adds one entry to each list in id, name, password order, so the
                    // lists line up by position; a JSONException stops the loop and keeps entries
                    // already added.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        obj = jsonArray.getJSONObject(i);
                        id_list_string.add(obj.getString("id"));
                        name_list_string.add(obj.getString("name"));
                        password_list_string.add(obj.getString("password"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();

            } catch (IOException e) {
                // After a network failure the lists stay empty, and onPostExecute adds no buttons.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void avoid) {
            // The loop runs on the index field because NewSubscriptionLayout reads the name at
            // that index.
            if (!id_list_string.isEmpty()) {
                for (index = 0; index < id_list_string.size(); index++) {
                    subscriptions_rg.addView(NewSubscriptionLayout(id_list_string.get(index)));
                }
            }
        }
    }
}
