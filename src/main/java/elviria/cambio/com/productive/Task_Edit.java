/*
 * Loads one stored task into an edit screen and writes it back when the user leaves. onCreate
 * reads the task whose ID is in the "Task" preferences, then fills the text box, reminder radio
 * buttons, frequency spinner, weekday boxes and portion-of-day spinner from it. Back, the up arrow
 * and the home item all lead to onBackPressed. There, weekly tasks are checked and saved, while
 * one-off tasks go through add_local_task. Either path removes the old rows and alarm, writes
 * fresh rows and calls notification() to schedule a new alarm. The target date travels in cal
 * between set_date, onDateSet, add_local_task and notification, and the weekday code travels in
 * frequency_array and frequency_permutation.
 */
package elviria.cambio.com.productive;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own date listener, so the dialog built in onCreate reports the picked day to
 * onDateSet.
 */
public class Task_Edit extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
    EditText task;
    CheckBox habit_checkbox;
    CheckBox mbox;
    CheckBox tubox;
    CheckBox wbox;
    CheckBox thbox;
    CheckBox fbox;
    CheckBox sabox;
    CheckBox subox;
    /**
     * Target day of the task: set_date and onDateSet reset it, add_local_task counts days up to
     * it, and notification sets the alarm's hour and minute on it.
     */
    Calendar cal;
    /**
     * Only used to build the today and tomorrow labels; onCreate moves it one day ahead, so
     * afterwards it points at tomorrow.
     */
    Calendar calendar;
    SharedPreferences.Editor editor;
    /**
     * Task text as loaded; if the query returns several rows, the last one's values are kept.
     */
    String task_value;
    Integer completion_value;
    String begin_value;
    /**
     * Day offset of the loaded row, where 1 is today, 2 tomorrow and n is n−1 days ahead, as
     * set_date reads it.
     */
    Integer recurring_value;
    /**
     * 0 and 2 mark one-off tasks and match spinner positions 0 and 2; any other value is read as
     * the eight-digit weekly code described at frequency_array.
     */
    Integer frequency_value;
    Integer task_id;
    SharedPreferences pref;
    Spinner frequency_spinner;
    Spinner portion_of_day;
    DatePickerDialog datePickerDialog;
    TextView date_text_view;
    /**
     * Weekday code as a string: onBackPressed first joins frequency_array in Monday-first order,
     * then rebuilds it rotated so that index 1 is today; notification scans it for the first '2'.
     */
    String frequency_permutation = "";
    String task_value_unedited = "";
    /**
     * HH:mm of the task's existing alarm, taken from its alarm row; stays empty when no row
     * matched, which onCreate reads as no reminder and delete_old_notification as nothing to
     * cancel.
     */
    String unique_alarm_time = "";

    LinearLayout linearlayout_checkbox;
    LinearLayout date_picker_ll;

    RadioGroup reminder_rg;
    RadioButton no;
    RadioButton on;
    RadioButton ten;
    RadioButton thirty;
    RadioButton hour;

    /**
     * Frequency written with the new rows: 0 or 2 for the one-off spinner positions, or the
     * Monday-first weekday code as an integer, e.g. 12121111 for Monday and Wednesday.
     */
    Integer frequency_text = 0;
    /**
     * Day offset counted by add_local_task, starting at 1 for today.
     */
    Integer rec_value = 1;
    /**
     * Labels made of weekday name, day of month and short month name, built in English in onCreate
     * so onDateSet can compare its own label against them.
     */
    String today;
    String tomorrow;

    List<Database_Tasks> tasks_list = new ArrayList<>();
    List<Database_Alarms> alarms_list = new ArrayList<>();

    /**
     * Slot 0 holds "3" for a habit and "1" otherwise; slots 1 to 7 hold "2" for each selected day
     * from Monday to Sunday and "1" for the rest. Joined, they give the weekly code, e.g. a habit
     * on Tuesday only is 31211111.
     */
    String[] frequency_array = {"1", "1", "1", "1", "1", "1", "1", "1"};

    /**
     * Task rows are read and written through table_recurring_db and alarm rows through
     * table_alarms_db; both get the activity as context when it is constructed.
     */
    Database_Queries table_recurring_db = new Database_Queries(this);
    Database_Alarms_Queries table_alarms_db = new Database_Alarms_Queries(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_task);
        getSupportActionBar().setElevation(0);
        cal = Calendar.getInstance();
        calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // The dialog opens on today's date, and picks arrive in onDateSet.
        datePickerDialog = new DatePickerDialog(this, this, year, month, day);

        /*load the task being edited*/
        pref = getSharedPreferences("Task", MODE_PRIVATE);
        this.editor = pref.edit();
        editor.apply();
        // Falls back to 999 when the key is absent.
        task_id = pref.getInt("ID", 999);
        tasks_list = table_recurring_db.get_specific_task(task_id);
        // Only the last returned row's values survive the loop.
        for (Database_Tasks task_cn : tasks_list) {
            task_value = task_cn.getTask();
            completion_value = task_cn.getCompletion();
            begin_value = task_cn.getBegin();
            recurring_value = task_cn.getRecurring();
            frequency_value = task_cn.getFrequency();
        }
        // Stored texts carry single quotes as "|$". This escaped form is the key later used to
        // find and delete the task's rows; alarm rows keep the text as typed.
        task_value_unedited = task_value.replace("'", "|$");
        /*inputs that user will be editing*/
        task = findViewById(R.id.task_edit_text);
        date_text_view = findViewById(R.id.date_textview);
        habit_checkbox = findViewById(R.id.habit_checkbox);
        portion_of_day = findViewById(R.id.time_spinner);
        frequency_spinner = findViewById(R.id.frequency_spinner);
        linearlayout_checkbox = findViewById(R.id.checkbox_linearlayout);
        reminder_rg = findViewById(R.id.reminder_radioGroup);
        date_picker_ll = findViewById(R.id.date_picker_edit_task_linearlayout);

        no = findViewById(R.id.reminder_radioButton_no);
        on = findViewById(R.id.reminder_radioButton_onTime);
        ten = findViewById(R.id.reminder_radioButton_10Mins);
        thirty = findViewById(R.id.reminder_radioButton_30Mins);
        hour = findViewById(R.id.reminder_radioButton_1Hour);

        // The watcher and listeners are attached before task.setText further down, so setting the
        // loaded text already runs the watcher and fills in the reminder labels.
        task_edit_text_textWatcher();
        Reminder_ClickListener();

        // Alarms are looked up by the task text as typed; if several rows match, the last one wins.
        alarms_list = table_alarms_db.get_specific_alarm(task_value.replace("|$", "'"));
        for (Database_Alarms alarm_cn : alarms_list) {
            unique_alarm_time = alarm_cn.getUnique();
        }
        // An empty time means no alarm row matched, so "no" is checked. setChecked does not fire
        // the click listeners, so restoring any choice here opens no time picker.
        if (!unique_alarm_time.isEmpty() && !unique_alarm_time.equals("")) {
            Calendar alarm_calendar = Calendar.getInstance();
            // task_time gives the word after the last '@' of the loaded text, such as "9:05"; both
            // parts are zero-padded below so they can be compared with the stored "HH:mm".
            String task_final_time = task_time();
            String[] parts = task_final_time.split(":");
            // The calendar keeps today's date with the task's hour and minute, and each offset
            // below is measured back from it.
            alarm_calendar.set(Calendar.HOUR_OF_DAY, (Integer.parseInt(parts[0])));
            alarm_calendar.set(Calendar.MINUTE, (Integer.parseInt(parts[1])));
            if (parts[0].length() == 1) {
                parts[0] = "0" + parts[0];
                task_final_time = parts[0] + ":" + parts[1];
            }
            if (parts[1].length() == 1) {
                parts[1] = "0" + parts[1];
                task_final_time = parts[0] + ":" + parts[1];
            }
            if (!task_final_time.equals(null)) {
                if (task_final_time.equals(unique_alarm_time)) {
                    on.setChecked(true);
                }
                // The offsets accumulate: minus 10, then 20 more for 30, then 30 more for 60. For
                // a task at 9:05 the stored time is compared with 09:05, 08:55, 08:35 and 08:05,
                // and the matching button is checked.
                alarm_calendar.add(Calendar.MINUTE, -10);
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                if (sdf.format(alarm_calendar.getTime()).equals(unique_alarm_time)) {
                    ten.setChecked(true);
                }
                alarm_calendar.add(Calendar.MINUTE, -20);
                sdf = new SimpleDateFormat("HH:mm");
                if (sdf.format(alarm_calendar.getTime()).equals(unique_alarm_time)) {
                    thirty.setChecked(true);
                }
                alarm_calendar.add(Calendar.MINUTE, -30);
                sdf = new SimpleDateFormat("HH:mm");
                if (sdf.format(alarm_calendar.getTime()).equals(unique_alarm_time)) {
                    hour.setChecked(true);
                }
            } else {
                no.setChecked(true);
            }
        } else {
            no.setChecked(true);
        }

        /*weekday check boxes*/
        mbox = findViewById(R.id.checkbox_m);
        tubox = findViewById(R.id.checkbox_tu);
        wbox = findViewById(R.id.checkbox_w);
        thbox = findViewById(R.id.checkbox_th);
        fbox = findViewById(R.id.checkbox_f);
        sabox = findViewById(R.id.checkbox_sa);
        subox = findViewById(R.id.checkbox_su);
        /*labels for today and tomorrow, compared against the picked date*/
        Date today_date = new Date();
        // Built before calendar moves, so this label is today's; the next line advances calendar
        // by one day to build tomorrow's.
        today = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(today_date) + ", " + calendar.get(Calendar.DAY_OF_MONTH) + " " + new SimpleDateFormat("MMM", Locale.ENGLISH).format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        Date date_tom = calendar.getTime();
        tomorrow = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(date_tom) + ", " + calendar.get(Calendar.DAY_OF_MONTH) + " " + new SimpleDateFormat("MMM", Locale.ENGLISH).format(date_tom);
        date_text_view.setText("Today");   //preps today
        // Position 1 shows the weekday boxes and the habit box and hides the date row; positions 0
        // and 2 do the opposite. onNothingSelected repeats the same switch.
        frequency_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                switch (frequency_spinner.getSelectedItemPosition()) {
                    case 0:
                        linearlayout_checkbox.setVisibility(View.GONE);
                        habit_checkbox.setVisibility(View.GONE);
                        date_picker_ll.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        linearlayout_checkbox.setVisibility(View.VISIBLE);
                        habit_checkbox.setVisibility(View.VISIBLE);
                        date_picker_ll.setVisibility(View.GONE);
                        break;
                    case 2:
                        linearlayout_checkbox.setVisibility(View.GONE);
                        habit_checkbox.setVisibility(View.GONE);
                        date_picker_ll.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                switch (frequency_spinner.getSelectedItemPosition()) {
                    case 0:
                        linearlayout_checkbox.setVisibility(View.GONE);
                        habit_checkbox.setVisibility(View.GONE);
                        date_picker_ll.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        linearlayout_checkbox.setVisibility(View.VISIBLE);
                        habit_checkbox.setVisibility(View.VISIBLE);
                        date_picker_ll.setVisibility(View.GONE);
                        break;
                    case 2:
                        linearlayout_checkbox.setVisibility(View.GONE);
                        habit_checkbox.setVisibility(View.GONE);
                        date_picker_ll.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        /*Set the page as desired - checkboxes and sets date according to recurring value*/
        task.setText(task_value.replace("|$", "'"));
        // 0 and 2 show a date row through set_date; any other value is decoded digit by digit as
        // the weekly code. For 31211111 the habit box and the Tuesday box are ticked, and
        // frequency_array[2] becomes "2".
        switch (frequency_value) {
            case 0:
                frequency_spinner.setSelection(0);
                set_date();
                break;
            case 2:
                frequency_spinner.setSelection(2);
                set_date();
                break;
            default:
                frequency_spinner.setSelection(1);
                if (frequency_value.toString().charAt(0) == '3') {
                    habit_checkbox.setChecked(true);
                }
                if (frequency_value.toString().charAt(1) == '2') {
                    mbox.setChecked(true);
                    frequency_array[1] = "2";
                }
                if (frequency_value.toString().charAt(2) == '2') {
                    tubox.setChecked(true);
                    frequency_array[2] = "2";
                }
                if (frequency_value.toString().charAt(3) == '2') {
                    wbox.setChecked(true);
                    frequency_array[3] = "2";
                }
                if (frequency_value.toString().charAt(4) == '2') {
                    thbox.setChecked(true);
                    frequency_array[4] = "2";
                }
                if (frequency_value.toString().charAt(5) == '2') {
                    fbox.setChecked(true);
                    frequency_array[5] = "2";
                }
                if (frequency_value.toString().charAt(6) == '2') {
                    sabox.setChecked(true);
                    frequency_array[6] = "2";
                }
                if (frequency_value.toString().charAt(7) == '2') {
                    subox.setChecked(true);
                    frequency_array[7] = "2";
                }
                break;

        }
        // Picks the spinner entry for the stored portion-of-day name; an unknown name leaves the
        // spinner as it is.
        switch (begin_value) {
            case "Morning":
                portion_of_day.setSelection(0);
                break;
            case "Afternoon":
                portion_of_day.setSelection(1);
                break;
            case "Evening":
                portion_of_day.setSelection(2);
                break;
            case "Night":
                portion_of_day.setSelection(3);
                break;
            case "Always":
                portion_of_day.setSelection(4);
                break;
        }
    }

    public String task_time() {
        if ((task_value_unedited.contains("@") && task_value_unedited.contains(":") && (((task_value_unedited.indexOf("@") + 1) != task_value_unedited.length())))) {
            int start_cut_time = task_value_unedited.lastIndexOf("@") + 1;
            String temp = task_value_unedited.substring(start_cut_time);
            temp = temp + " ";
            String[] task_words = temp.split(" ");
            return task_words[0];
        } else {
            return null;
        }
    }

    /**
     * Each of the four timed reminder buttons checks the current text with Task_Add.time_catcher.
     * When that returns "error", the click is undone, "no" is checked and the time picker opens so
     * a time can be added.
     */
    public void Reminder_ClickListener() {
        on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String time_exists = Task_Add.time_catcher(task.getText().toString() + " ");
                if (time_exists.equals("error")) {
                    on.setChecked(false);
                    no.setChecked(true);
                    timePickerDialog();
                }
            }
        });
        ten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String time_exists = Task_Add.time_catcher(task.getText().toString() + " ");
                if (time_exists.equals("error")) {
                    ten.setChecked(false);
                    no.setChecked(true);
                    timePickerDialog();
                }
            }
        });
        thirty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String time_exists = Task_Add.time_catcher(task.getText().toString() + " ");
                if (time_exists.equals("error")) {
                    thirty.setChecked(false);
                    no.setChecked(true);
                    timePickerDialog();
                }
            }
        });
        hour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String time_exists = Task_Add.time_catcher(task.getText().toString() + " ");
                if (time_exists.equals("error")) {
                    hour.setChecked(false);
                    no.setChecked(true);
                    timePickerDialog();
                }
            }
        });
    }

    /**
     * Opens the time picker; the View parameter is the form Android's onClick handlers need.
     */
    public void reminder_info_onClick(View view) {
        timePickerDialog();
    }

    /**
     * The picker starts at the current hour and minute and uses 12-hour view, but the listener
     * still receives hours 0 to 23.
     */
    public void timePickerDialog() {
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                // If a time is already present, the "@word" after the last '@' is removed before
                // the new time is appended; otherwise the time is appended and the reminder
                // switches to "on". Minutes are not padded, so picking 9:05 appends " @9:5".
                if (checkIfTimeSet(task.getText().toString())) {
                    String time_existing_string = task.getText().toString();
                    int start_cut_time = time_existing_string.lastIndexOf("@") + 1;
                    String temp = time_existing_string.substring(start_cut_time);
                    temp = temp + " ";
                    String[] task_words = temp.split(" ");
                    time_existing_string = "@" + task_words[0];
                    task.setText(task.getText().toString().replace(time_existing_string, "") + " @" + selectedHour + ":" + selectedMinute);
                    Toast.makeText(getApplicationContext(), "Time set for " + selectedHour + ":" + selectedMinute, Toast.LENGTH_SHORT).show();
                } else {
                    task.setText(task.getText().toString() + " @" + selectedHour + ":" + selectedMinute);
                    Toast.makeText(getApplicationContext(), "Time set for " + selectedHour + ":" + selectedMinute, Toast.LENGTH_SHORT).show();
                    on.setChecked(true);
                }
            }
        }, hour, minute, false);
        mTimePicker.setTitle("Set Event Time");
        mTimePicker.show();
    }

    public boolean checkIfTimeSet(String toCheck) {
        if ((toCheck.contains("@") && toCheck.contains(":")) && (((toCheck.indexOf("@")) < (toCheck.indexOf(":"))) && (toCheck.indexOf("@") != toCheck.length()) && (toCheck.indexOf(":") != toCheck.length()))) {
            return true;
        }
        return false;
    }

    /**
     * Turns recurring_value into the date label and moves cal to that day. Below 1 shows Overdue
     * and 1 shows Today, both leaving cal on today; 2 shows Tomorrow with cal one day ahead. Any n
     * above 2 moves both calendars n−1 days ahead, so 5 shows the day four days from now.
     */
    public void set_date() {
        Calendar c = Calendar.getInstance();
        cal = Calendar.getInstance();
        int subtract = recurring_value;
        if (subtract < 1) {
            date_text_view.setText("Overdue");
        } else if (subtract == 1) {
            date_text_view.setText("Today");
        } else if (subtract == 2) {
            cal.add(Calendar.DAY_OF_YEAR, 1);
            date_text_view.setText("Tomorrow");
        } else {
            while (subtract != 1) {
                c.add(Calendar.DAY_OF_YEAR, 1);
                cal.add(Calendar.DAY_OF_YEAR, 1);
                subtract = subtract - 1;
            }
            Date date_local = c.getTime();
            date_text_view.setText(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(date_local) + ", " + c.get(Calendar.DAY_OF_MONTH) + " " + new SimpleDateFormat("MMM", Locale.ENGLISH).format(date_local));
        }
    }

    /*called on every keystroke; updates reminder labels and portion of day from the typed time*/
    private void task_edit_text_textWatcher() {
        // onTextChanged and afterTextChanged repeat the same work on the whole text, and
        // beforeTextChanged does nothing.
        task.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When time_catcher finds a time, the four labels show it and its hour picks the
                // portion of day. Hours 0 to 11 give Morning, 12 to 16 Afternoon, 17 to 20 Evening
                // and 21 to 23 Night, the positions used in onCreate. "Always" is never chosen
                // here.
                String time_exists = Task_Add.time_catcher(task.getText().toString() + " ");
                if (!time_exists.equals("error")) {
                    String[] hour_string = time_exists.split(":");
                    on.setText("Remind me at " + time_exists);
                    ten.setText("Remind me 10 minutes before " + time_exists);
                    thirty.setText("Remind me 30 minutes before " + time_exists);
                    hour.setText("Remind me 1 hour before " + time_exists);
                    // For "@18:30" the hour 18 falls in 17 to 20, so position 2, Evening, is
                    // selected.
                    if (isBetween(Integer.parseInt(hour_string[0]), 5, 11) || isBetween(Integer.parseInt(hour_string[0]), 0, 4)) {
                        portion_of_day.setSelection(0);
                    } else if (isBetween(Integer.parseInt(hour_string[0]), 12, 16)) {
                        portion_of_day.setSelection(1);
                    } else if (isBetween(Integer.parseInt(hour_string[0]), 17, 20)) {
                        portion_of_day.setSelection(2);
                    } else if (isBetween(Integer.parseInt(hour_string[0]), 21, 23)) {
                        portion_of_day.setSelection(3);
                    }
                } else {
                    on.setText("Remind me at ");
                    ten.setText("Remind me 10 minutes before ");
                    thirty.setText("Remind me 30 minutes before ");
                    hour.setText("Remind me 1 hour before ");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String time_exists = Task_Add.time_catcher(task.getText().toString() + " ");
                if (!time_exists.equals("error")) {
                    String[] hour_string = time_exists.split(":");
                    on.setText("Remind me at " + time_exists);
                    ten.setText("Remind me 10 minutes before " + time_exists);
                    thirty.setText("Remind me 30 minutes before " + time_exists);
                    hour.setText("Remind me 1 hour before " + time_exists);
                    if (isBetween(Integer.parseInt(hour_string[0]), 5, 11) || isBetween(Integer.parseInt(hour_string[0]), 0, 4)) {
                        portion_of_day.setSelection(0);
                    } else if (isBetween(Integer.parseInt(hour_string[0]), 12, 16)) {
                        portion_of_day.setSelection(1);
                    } else if (isBetween(Integer.parseInt(hour_string[0]), 17, 20)) {
                        portion_of_day.setSelection(2);
                    } else if (isBetween(Integer.parseInt(hour_string[0]), 21, 23)) {
                        portion_of_day.setSelection(3);
                    }
                } else {
                    on.setText("Remind me at ");
                    ten.setText("Remind me 10 minutes before ");
                    thirty.setText("Remind me 30 minutes before ");
                    hour.setText("Remind me 1 hour before ");
                }
            }

        });
    }

    /*Called when the hardware back button is pressed*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Build.VERSION.SDK is the API level as a string. Only the first press of back is taken,
        // not its key repeats.
        if ((Integer.parseInt(Build.VERSION.SDK) > 5)
                && (keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            // onBackPressed cancels the old alarm itself, once the form passes its check.
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cancels the alarm scheduled for the task as it was loaded, using its reminder's stored time,
     * frequency_value and text, and removes its alarm rows. Any failure is reported with a toast.
     */
    public void delete_old_notification() {
        // Alarm rows are matched by the text as typed, so escaped quotes are turned back first;
        // this runs even when no alarm was scheduled.
        table_alarms_db.delete_obsolete_alarms(task_value.replace("|$", "'"));
        try {
            // Cancelling needs both a stored alarm time and a time in the loaded text.
            if (!unique_alarm_time.isEmpty() && (task_value_unedited.contains("@") && task_value_unedited.contains(":") && (((task_value_unedited.indexOf("@") + 1) != task_value_unedited.length())))) {
                int start_cut_time = task_value_unedited.lastIndexOf("@") + 1;
                String temp = task_value_unedited.substring(start_cut_time);
                temp = temp + " ";
                String[] task_words = temp.split(" ");
                String task_final_time = task_words[0];
                Intent intent = new Intent(Task_Edit.this, Task_Notification_BroadcastReceiver.class);
                intent.putExtra("task_time", task_final_time);
                intent.putExtra("task_text", task_value_unedited.replace(task_final_time, "").replace("@", ""));
                // The request code must equal the one notification() used when scheduling, because
                // AlarmManager only cancels a PendingIntent that matches on target and request
                // code. It is the reminder's stored time with ':' replaced by '0', plus the old
                // frequency, plus the hash of the task's full text. For example, "09:30" with
                // frequency 0 gives 9030 + the hash, and "14:05" with frequency 32121111 gives
                // 14005 + 32121111 + the hash.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, Task_Notification_BroadcastReceiver.request_code(unique_alarm_time, frequency_value, task_value.replace("|$", "'")), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Notification Delete Error. Contact Developer.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        int i;
        // frequency_array still holds the days decoded in onCreate, so it is reset to "1" and
        // rebuilt from the boxes as they stand now.
        for (i = 0; i < frequency_array.length; i++) {
            frequency_array[i] = "1";
        }
        // Positions 0 and 2 save one dated row through add_local_task with frequency 0 or 2;
        // position 1 saves the weekly task here.
        switch (frequency_spinner.getSelectedItemPosition()) {
            case 0:
                frequency_text = 0;
                add_local_task();
                break;
            case 1:
                if (habit_checkbox.isChecked()) {
                    frequency_array[0] = "3";
                } else {
                    frequency_array[0] = "1";
                }
                if (mbox.isChecked()) {
                    frequency_array[1] = "2";
                }
                if (tubox.isChecked()) {
                    frequency_array[2] = "2";
                }
                if (wbox.isChecked()) {
                    frequency_array[3] = "2";
                }
                if (thbox.isChecked()) {
                    frequency_array[4] = "2";
                }
                if (fbox.isChecked()) {
                    frequency_array[5] = "2";
                }
                if (sabox.isChecked()) {
                    frequency_array[6] = "2";
                }
                if (subox.isChecked()) {
                    frequency_array[7] = "2";
                }
                // Joining gives the Monday-first code, e.g. 12121111 for Monday and Wednesday
                // without habit.
                for (String entry : frequency_array) {
                    frequency_permutation += entry;
                }
                // The first digit is always 1 or 3 here, so the integer keeps all eight digits.
                frequency_text = Integer.parseInt(frequency_permutation);

                /*a task text and at least one day are required*/
                if (task.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter a task", Toast.LENGTH_SHORT).show();
                    frequency_permutation = "";
                } else if ((frequency_text == 11111111) || (frequency_text == 31111111)) {
                    Toast.makeText(getApplicationContext(), "Please select at least one day", Toast.LENGTH_SHORT).show();
                    frequency_permutation = "";
                } else {
                    /*We use inputs from many fields so we delete all the relevant rows of recurring days and save them again freshly*/
                    delete_old_notification();
                    table_recurring_db.delete_tasks_multiple(task_value_unedited);
                    // rotate the days so that today is the first day digit
                    frequency_permutation = "";
                    // Calendar numbers Sunday as 1. For Monday and Wednesday on a Wednesday (4),
                    // the result is "1" + Wednesday to Sunday + Monday, Tuesday = 12111121, so
                    // index i means i−1 days from today.
                    switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
                        case 1:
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
                    // The portion of day is recomputed from the saved text's hour, with the same
                    // ranges as the text watcher, before rows are written.
                    String time_exists = Task_Add.time_catcher(task.getText().toString());
                    if (!time_exists.equals("error")) {
                        String[] hour_string = time_exists.split(":");
                        if (isBetween(Integer.parseInt(hour_string[0]), 5, 11) || isBetween(Integer.parseInt(hour_string[0]), 0, 4)) {
                            portion_of_day.setSelection(0);
                        } else if (isBetween(Integer.parseInt(hour_string[0]), 12, 16)) {
                            portion_of_day.setSelection(1);
                        } else if (isBetween(Integer.parseInt(hour_string[0]), 17, 20)) {
                            portion_of_day.setSelection(2);
                        } else if (isBetween(Integer.parseInt(hour_string[0]), 21, 23)) {
                            portion_of_day.setSelection(3);
                        }
                    }
                    boolean notification_done = false;
                    // Each '2' at index i writes a row with recurring value i and the unrotated
                    // frequency_text, with quotes escaped as "|$". With 12111121, rows get 1 and
                    // 6: today and the Monday five days on. notification_done lets only the first
                    // selected day schedule an alarm.
                    for (i = 1; i < frequency_permutation.length(); i++) {
                        if (frequency_permutation.charAt(i) == '2') {
                            table_recurring_db.addTask(new Database_Tasks(null, task.getText().toString().replace("'", "|$"), 0, portion_of_day.getSelectedItem().toString(), i, frequency_text));
                            if (!notification_done && task.getText().toString().contains("@") && task.getText().toString().contains(":") && (task.getText().toString().indexOf("@") + 1 != task.getText().toString().length())) {
                                try {
                                    notification();
                                } catch (Exception e) {
                                    Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();
                                }
                                notification_done = true;
                            }
                        }
                    }
                    startActivity(new Intent(this, Home.class));
                }
                break;
            case 2:
                frequency_text = 2;
                add_local_task();
                break;
        }
        // A saved form has started Home already; a refused one leaves the task as it was.
        finish();
    }

    /**
     * Saves a one-off task: a typed time's hour picks the portion of day, one row is written with
     * a day offset taken from the date label, an alarm is scheduled when the text holds a time,
     * and Home is started. An empty text only shows a toast.
     */
    public void add_local_task() {
        String time_exists = Task_Add.time_catcher(task.getText().toString());
        if (!time_exists.equals("error")) {
            String[] hour_string = time_exists.split(":");
            if (isBetween(Integer.parseInt(hour_string[0]), 5, 11) || isBetween(Integer.parseInt(hour_string[0]), 0, 4)) {
                portion_of_day.setSelection(0);
            } else if (isBetween(Integer.parseInt(hour_string[0]), 12, 16)) {
                portion_of_day.setSelection(1);
            } else if (isBetween(Integer.parseInt(hour_string[0]), 17, 20)) {
                portion_of_day.setSelection(2);
            } else if (isBetween(Integer.parseInt(hour_string[0]), 21, 23)) {
                portion_of_day.setSelection(3);
            }
        }
        if (task.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "Please enter a task", Toast.LENGTH_SHORT).show();
        } else {
            // The form is saved, so the task's old rows and alarm go first.
            delete_old_notification();
            table_recurring_db.delete_tasks_multiple(task_value_unedited);
            // The Today and Tomorrow labels store recurring values 1 and 2, the same values
            // set_date reads back; any other label counts days up to cal.
            if (date_text_view.getText().toString().equals("Today")) {
                table_recurring_db.addTask(new Database_Tasks(null, task.getText().toString().replace("'", "|$"), 0, portion_of_day.getSelectedItem().toString(), 1, frequency_text));
            } else if (date_text_view.getText().toString().equals("Tomorrow")) {
                table_recurring_db.addTask(new Database_Tasks(null, task.getText().toString().replace("'", "|$"), 0, portion_of_day.getSelectedItem().toString(), 2, frequency_text));
            } else if (date_text_view.getText().toString().equals("Today")) {
                Toast.makeText(getApplicationContext(), "Please select a date", Toast.LENGTH_SHORT).show();
            } else {        //count the days from today up to the picked date
                // Steps a day at a time from today until the day of year equals cal's; with cal
                // three days ahead, rec_value ends at 4.
                Calendar cal1 = Calendar.getInstance();
                while (cal1.get(Calendar.DAY_OF_YEAR) != cal.get(Calendar.DAY_OF_YEAR)) {
                    cal1.add(Calendar.DAY_OF_YEAR, 1);
                    rec_value += 1;
                }
                table_recurring_db.addTask(new Database_Tasks(null, task.getText().toString().replace("'", "|$"), 0, portion_of_day.getSelectedItem().toString(), rec_value, frequency_text));
                Log.d("Productive", "DAY: " + rec_value);
            }
            // Same time test as task_time: the text has '@' and ':', and its first '@' is not the
            // last character.
            if ((task.getText().toString().contains("@") && task.getText().toString().contains(":")) && (((task.getText().toString().indexOf("@") + 1) != task.getText().toString().length()))) {
                try {
                    notification();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();
                }
            }
            startActivity(new Intent(this, Home.class));
        }
    }

    /**
     * Schedules one alarm for the text in the box and records it in the alarms table. The time is
     * the first word after the last '@', split at ':' into hour and minute.
     */
    public void notification() {
        /*Code for Scheduling notifications*/
        // Nothing is scheduled while the "no reminder" choice is checked.
        if (!no.isChecked()) {
            String time_existing_string = task.getText().toString();
            int start_cut_time = time_existing_string.lastIndexOf("@") + 1;
            String temp = time_existing_string.substring(start_cut_time);
            temp = temp + " ";
            String[] task_words = temp.split(" ");
            time_existing_string = task_words[0];
            String[] parts = time_existing_string.split(":");
            String timeString = "";
            // cal keeps the day chosen earlier and only gets the time and zero seconds.
            cal.set(Calendar.HOUR_OF_DAY, (Integer.parseInt(parts[0])));
            cal.set(Calendar.MINUTE, (Integer.parseInt(parts[1])));
            cal.set(Calendar.SECOND, 0);
            // Weekly codes start with 1 or 3 and rebuild cal as today plus f−1 days, where f is
            // the first '2' in the rotated frequency_permutation. The one-off values 0 and 2 skip
            // this and keep cal's date. With 12111121, f is 1 and the alarm day is today.
            if (String.valueOf(frequency_text).charAt(0) == '1' || String.valueOf(frequency_text).charAt(0) == '3') {        //move the calendar to the first selected day's alarm time
                for (int f = 1; f < frequency_permutation.length(); f++) {
                    if (frequency_permutation.charAt(f) == '2') {
                        cal = Calendar.getInstance();
                        cal.set(Calendar.HOUR_OF_DAY, (Integer.parseInt(parts[0])));
                        cal.set(Calendar.MINUTE, (Integer.parseInt(parts[1])));
                        cal.set(Calendar.SECOND, 0);
                        cal.add(Calendar.DAY_OF_YEAR, f - 1);
                        break;
                    }
                }
            }
            // The chosen offset moves the alarm earlier, possibly into the previous day, while
            // "on" leaves it at the task time. With @9:5 and 30 minutes, the alarm is at 08:35.
            if (ten.isChecked()) {
                cal.add(Calendar.MINUTE, -10);
            } else if (thirty.isChecked()) {
                cal.add(Calendar.MINUTE, -30);
            } else if (hour.isChecked()) {
                cal.add(Calendar.HOUR_OF_DAY, -1);
            }
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Date resultdate = new Date(cal.getTimeInMillis());
            // timeString is the alarm's own HH:mm after the offset; it goes into the extras, the
            // request code and the alarm row.
            timeString = sdf.format(resultdate);
            Intent intent = new Intent(Task_Edit.this, Task_Notification_BroadcastReceiver.class);
            intent.putExtra("frequency_value", frequency_text);
            intent.putExtra("task_time", timeString);
            intent.putExtra("task_full_text", task.getText().toString());
            intent.putExtra("task_text", task.getText().toString().replace(time_existing_string, "").replace("@", ""));
            // FLAG_UPDATE_CURRENT makes a matching pending intent take the new extras instead of a
            // second one being created.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, Task_Notification_BroadcastReceiver.request_code(timeString, frequency_text, task.getText().toString()), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // API 23 and up uses setExactAndAllowWhileIdle so the alarm can fire in Doze, API 19
            // to 22 uses setExact, and older versions use set. Each branch stores the same alarm
            // row.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
                table_alarms_db.addAlarm(new Database_Alarms(null, cal.getTimeInMillis(), timeString, task.getText().toString().replace(time_existing_string, "").replace("@", ""), task.getText().toString(), frequency_text));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
                table_alarms_db.addAlarm(new Database_Alarms(null, cal.getTimeInMillis(), timeString, task.getText().toString().replace(time_existing_string, "").replace("@", ""), task.getText().toString(), frequency_text));
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
                table_alarms_db.addAlarm(new Database_Alarms(null, cal.getTimeInMillis(), timeString, task.getText().toString().replace(time_existing_string, "").replace("@", ""), task.getText().toString(), frequency_text));
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    // inflate the menu file
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.edit_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.time:        //open the time picker
                timePickerDialog();
                return true;
            case R.id.delete:
                delete_old_notification();
                // Values above 1000 are the eight-digit weekly codes, saved as one row per day and
                // so deleted by their text; the one-off values 0 and 2 delete the single row by
                // ID.
                if (frequency_value > 1000) { //repeated tasks
                    table_recurring_db.delete_tasks_multiple(task_value_unedited.replace("'", "|$"));
                } else {
                    table_recurring_db.delete_tasks(task_id);
                }
                startActivity(new Intent(this, Home.class));
                return true;
            // This item goes through the same save path as back.
            case R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Click handler that shows the dialog built in onCreate.
     */
    public void date_picker(View view) {
        datePickerDialog.show();
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // cal takes the picked day with the current time of day, and add_local_task later counts
        // days up to it.
        cal = Calendar.getInstance();
        cal.set(year, month, dayOfMonth);
        Date date = cal.getTime();
        String inFormat;
        // The picked day is labelled the way today and tomorrow were in onCreate. A match with
        // either gives the short label, and a day before now falls back to Today with a toast. Any
        // later day shows its full label.
        if (((inFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(date) + ", " + dayOfMonth + " " + new SimpleDateFormat("MMM", Locale.ENGLISH).format(date)).equals(today))) {
            date_text_view.setText("Today");
        } else if (((inFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(date) + ", " + dayOfMonth + " " + new SimpleDateFormat("MMM", Locale.ENGLISH).format(date)).equals(tomorrow))) {
            date_text_view.setText("Tomorrow");
        } else if (date.before(new Date())) {
            date_text_view.setText("Today");
            Toast.makeText(getApplicationContext(), "Invalid date", Toast.LENGTH_SHORT).show();
        } else {
            date_text_view.setText(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(date) + ", " + dayOfMonth + " " + new SimpleDateFormat("MMM", Locale.ENGLISH).format(date));
        }
    }

    /**
     * Inclusive at both ends: isBetween(11, 5, 11) is true.
     */
    public static boolean isBetween(int x, int lower, int upper) {
        return lower <= x && x <= upper;
    }
}
