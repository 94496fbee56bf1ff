/*
 * Edits or deletes a stored alarm, using the same form as Alarm_Add. onCreate reads the row id
 * from the Task preferences and loads that row's title, time and weekday code into the form. It
 * also keeps the original time string in begin_value_unedited. Saving happens in onBackPressed,
 * which up navigation and the home menu item also reach. Saving deletes every row at the original
 * time, cancels the system alarm through delete_old_alarm, and then stores and schedules the form
 * with the same rotation and soonest-slot logic Alarm_Add uses. The delete item removes the rows
 * and the alarm without storing anything.
 */
package elviria.cambio.com.productive;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Alarm_Edit extends AppCompatActivity {

    EditText title;
    TimePicker tp;
    CheckBox repeat;
    LinearLayout checkbox;
    CheckBox mbox;
    CheckBox tubox;
    CheckBox wbox;
    CheckBox thbox;
    CheckBox fbox;
    CheckBox sabox;
    CheckBox subox;
    List<Database_Tasks> tasks_list = new ArrayList<>();
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Row id from the Task preferences, or 999 when none is stored.
     */
    Integer task_id;
    /**
     * Values of the row being edited. When several rows come back, the last one wins.
     */
    String task_value;
    Integer completion_value;
    String begin_value;
    Integer recurring_value;
    Integer frequency_value;
    String frequency_permutation = "";
    /**
     * The time string the row was loaded with. Deleting rows and cancelling the system alarm both
     * go by this string, even after the picker has changed.
     */
    String begin_value_unedited = "";

    Integer id;
    /**
     * Weekday code in the same form Alarm_Add uses: 4 for a one-shot, eight digits for a repeat.
     */
    Integer frequency_text = 0;
    // Leading "4", then one digit per day Monday..Sunday: "2" = selected, "1" = not
    String[] frequency_array = {"4", "1", "1", "1", "1", "1", "1", "1"};

    Database_Queries table_recurring_db = new Database_Queries(this);
    Database_Alarms_Queries table_alarms_db = new Database_Alarms_Queries(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_alarm);
        getSupportActionBar().setElevation(0);

        // Reads the row id stored under key ID.
        pref = getSharedPreferences("Task", MODE_PRIVATE);
        editor = pref.edit();
        editor.apply();
        task_id = pref.getInt("ID", 999);

        repeat = findViewById(R.id.repeat_checkbox);
        checkbox = findViewById(R.id.checkbox_linearlayout);

        title = findViewById(R.id.task_edit_text);
        tp = findViewById(R.id.timePicker);
        mbox = findViewById(R.id.checkbox_m);
        tubox = findViewById(R.id.checkbox_tu);
        wbox = findViewById(R.id.checkbox_w);
        thbox = findViewById(R.id.checkbox_th);
        fbox = findViewById(R.id.checkbox_f);
        sabox = findViewById(R.id.checkbox_sa);
        subox = findViewById(R.id.checkbox_su);

        // Copies the fields of each returned row in turn, so the last row decides the form.
        tasks_list = table_recurring_db.get_specific_task(task_id);
        for (Database_Tasks td : tasks_list) {
            task_value = td.getTask();
            completion_value = td.getCompletion();
            begin_value = td.getBegin();
            recurring_value = td.getRecurring();
            frequency_value = td.getFrequency();
        }
        begin_value_unedited = begin_value;
        // The time is stored as hour:minute without padding, such as 7:5, and is split on the
        // colon to set the picker.
        tp.setCurrentHour(Integer.parseInt(begin_value.split("\\:")[0]));
        tp.setCurrentMinute(Integer.parseInt(begin_value.split("\\:")[1]));
        // The text "null" stands for no title and leaves the field empty.
        if (!task_value.equals("null")) {
            title.setText(task_value);
        }
        // A code other than 4 is read digit by digit: positions 1 to 7 are Monday to Sunday, and
        // each 2 ticks a box and seeds frequency_array.
        if (frequency_value != 4) {
            repeat.setChecked(true);
            checkbox.setVisibility(View.VISIBLE);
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
        }

        // The weekday row is shown only while repeat is ticked.
        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (repeat.isChecked()) {
                    checkbox.setVisibility(View.VISIBLE);
                } else {
                    checkbox.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Cancels the system alarm made for the original time. A cancel matches on the intent's target
     * and request code, not on extras, so the alarm_time extra from the current picker has no
     * effect. A stored 7:5 gives 705, the same code alarm() built from hour 7 and minute 5.
     */
    public void delete_old_alarm() {
        Intent alarmIntent = new Intent(getApplicationContext(), Alarm_Notification_BroadcastReceiver.class);
        alarmIntent.putExtra("alarm_time", tp.getCurrentHour() + ":" + tp.getCurrentMinute());
        PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), Integer.parseInt(begin_value_unedited.replace(":", "0")), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pi);
    }

    /**
     * This is the save path. Once the form passes its check, the rows at the original time and
     * their system alarm are removed, then re-added from the form the same way Alarm_Add does.
     */
    @Override
    public void onBackPressed() {
        Calendar calendar;
        long check = 0;
        String alarm_task = "";


        if (title.getText().toString().equals("")) {
            alarm_task = "null";
        } else {
            alarm_task = title.getText().toString();
        }
        if (repeat.isChecked() == true) {
            // Only the boxes ticked now count, not the days onCreate loaded.
            for (int i = 1; i < frequency_array.length; i++) {
                frequency_array[i] = "1";
            }
            if (mbox.isChecked() == true) {
                frequency_array[1] = "2";
            }
            if (tubox.isChecked() == true) {
                frequency_array[2] = "2";
            }
            if (wbox.isChecked() == true) {
                frequency_array[3] = "2";
            }
            if (thbox.isChecked() == true) {
                frequency_array[4] = "2";
            }
            if (fbox.isChecked() == true) {
                frequency_array[5] = "2";
            }
            if (sabox.isChecked() == true) {
                frequency_array[6] = "2";
            }
            if (subox.isChecked() == true) {
                frequency_array[7] = "2";
            }

            for (String f : frequency_array) {
                frequency_permutation = frequency_permutation + f;
            }
            // Parsed the same way as in Alarm_Add, such as 42111211 for Monday and Friday.
            frequency_text = Integer.parseInt(frequency_permutation);

            // No day ticked: the user is warned, and the old rows and alarm stay untouched, while
            // the code below still opens Home.
            if (frequency_text == 41111111) {
                Toast.makeText(getApplicationContext(), "Please select at least one day", Toast.LENGTH_SHORT).show();
                frequency_permutation = "";
            } else {
                frequency_permutation = "";
                // Only a form that is saved replaces the old rows and cancels the old system
                // alarm. delete_alarm takes the time string, so the rows for every ticked day at
                // that time go together.
                table_recurring_db.delete_alarm(begin_value_unedited);
                delete_old_alarm();
                // Rotate the week so that position 1 is today
                switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
                    // Same rotation as Alarm_Add. On a Sunday (1) the string is 4 then Sun Mon Tue
                    // Wed Thu Fri Sat, so Sunday is position 1 and lies 0 days ahead.
                    case 1:
                        frequency_permutation = "4" + frequency_array[7] + frequency_array[1] + frequency_array[2] + frequency_array[3] + frequency_array[4] + frequency_array[5] + frequency_array[6];
                        break;
                    case 2:
                        frequency_permutation = "4" + frequency_array[1] + frequency_array[2] + frequency_array[3] + frequency_array[4] + frequency_array[5] + frequency_array[6] + frequency_array[7];
                        break;
                    case 3:
                        frequency_permutation = "4" + frequency_array[2] + frequency_array[3] + frequency_array[4] + frequency_array[5] + frequency_array[6] + frequency_array[7] + frequency_array[1];
                        break;
                    case 4:
                        frequency_permutation = "4" + frequency_array[3] + frequency_array[4] + frequency_array[5] + frequency_array[6] + frequency_array[7] + frequency_array[1] + frequency_array[2];
                        break;
                    case 5:
                        frequency_permutation = "4" + frequency_array[4] + frequency_array[5] + frequency_array[6] + frequency_array[7] + frequency_array[1] + frequency_array[2] + frequency_array[3];
                        break;
                    case 6:
                        frequency_permutation = "4" + frequency_array[5] + frequency_array[6] + frequency_array[7] + frequency_array[1] + frequency_array[2] + frequency_array[3] + frequency_array[4];
                        break;
                    case 7:
                        frequency_permutation = "4" + frequency_array[6] + frequency_array[7] + frequency_array[1] + frequency_array[2] + frequency_array[3] + frequency_array[4] + frequency_array[5];
                        break;
                }

                // Position i is i-1 days ahead, and a week is added when that moment has already
                // passed.
                for (int i = 1; i < frequency_permutation.length(); i++) {
                    if (frequency_permutation.charAt(i) == '2') {
                        calendar = Calendar.getInstance();
                        calendar.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
                        calendar.set(Calendar.MINUTE, tp.getCurrentMinute());
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        calendar.add(Calendar.DATE, i - 1);
                        if (Calendar.getInstance().getTimeInMillis() > calendar.getTimeInMillis()) {
                            calendar.add(Calendar.DATE, 7);
                        }
                        // Each row gets the form's title with apostrophes stored as |$, its
                        // rotated position i and the unrotated code.
                        table_recurring_db.addTask(new Database_Tasks(null, alarm_task.replace("'", "|$"), 1, tp.getCurrentHour() + ":" + tp.getCurrentMinute(), i, frequency_text));
                        id = table_recurring_db.getAlarm(tp.getCurrentHour() + ":" + tp.getCurrentMinute());
                        // Only the soonest ticked slot is scheduled with AlarmManager.
                        if (check == 0 || calendar.getTimeInMillis() < check) {
                            // Every call uses the same request code for this time, so the last
                            // call, which is the soonest slot, is the one left scheduled.
                            alarm(calendar.getTimeInMillis());
                            check = calendar.getTimeInMillis();
                        }
                    }
                }
            }
        } else {
            // rec_value is 1 for today and 2 for tomorrow when the time has already passed.
            Integer rec_value = 1;
            frequency_text = 4;
            // The old rows and system alarm are removed before the one-shot row is written, so
            // saving an unchanged time leaves one row rather than two.
            table_recurring_db.delete_alarm(begin_value_unedited);
            delete_old_alarm();
            calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
            calendar.set(Calendar.MINUTE, tp.getCurrentMinute());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // If the time has passed today, the alarm moves to tomorrow and rec_value becomes 2;
            // 06:00 saved at 22:00 fires the next morning.
            if (Calendar.getInstance().getTimeInMillis() > calendar.getTimeInMillis()) {
                rec_value = 2;
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            table_recurring_db.addTask(new Database_Tasks(null, alarm_task.replace("'", "|$"), 1, tp.getCurrentHour() + ":" + tp.getCurrentMinute(), rec_value, frequency_text));
            id = table_recurring_db.getAlarm(tp.getCurrentHour() + ":" + tp.getCurrentMinute());
            alarm(calendar.getTimeInMillis());
        }
        // Runs on every save path, including after the no-day warning. finish() drops this screen
        // so back from Home does not return to it.
        Intent intent = new Intent(this, Home.class);
        startActivity(intent);
        finish();
    }

    /**
     * Identical to Alarm_Add.alarm. 23:59 gives request code 23059, which delete_old_alarm
     * rebuilds from the stored string 23:59.
     */
    public void alarm(long l) {
        Intent alarmIntent;
        PendingIntent pendingIntent;
        alarmIntent = new Intent(getApplicationContext(), Alarm_Notification_BroadcastReceiver.class);
        alarmIntent.putExtra("alarm_time", tp.getCurrentHour() + ":" + tp.getCurrentMinute());
        alarmIntent.putExtra("alarm_id", id);
        // FLAG_UPDATE_CURRENT lets a matching pending intent take the new time and id extras.
        pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), Integer.parseInt(tp.getCurrentHour() + "0" + tp.getCurrentMinute()), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Wakes up the device in Doze Mode
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, l, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Exact delivery from KitKat on
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, l, pendingIntent);
        } else {
            // Old APIs
            alarmManager.set(AlarmManager.RTC_WAKEUP, l, pendingIntent);
        }
    }

    /**
     * Up saves the form as well, through onBackPressed.
     */
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater m = getMenuInflater();
        m.inflate(R.menu.edit_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Removes every row at the original time and cancels its alarm, then opens Home without
        // saving the form.
        if (id == R.id.delete) {
            table_recurring_db.delete_alarm(begin_value_unedited);
            delete_old_alarm();
            Intent intent = new Intent(this, Home.class);
            startActivity(intent);
            return true;
        }
        // Cancels the original alarm and then saves through onBackPressed, which cancels it again
        // on its success paths.
        if (id == R.id.home) {
            delete_old_alarm();
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
