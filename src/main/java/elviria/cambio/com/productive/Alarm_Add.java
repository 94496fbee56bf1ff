/*
 * Builds a new alarm from a form with a title, a time picker and a repeat box that reveals seven
 * weekday boxes. The submit menu item calls addAlarm, which turns the ticked days into a numeric
 * weekday code in frequency_text. It stores one Database_Queries row per ticked day, or a single
 * row for a one-shot alarm, and hands the soonest time to alarm(). alarm() schedules a broadcast
 * to Alarm_Notification_BroadcastReceiver. onOptionsItemSelected reads frequency_text after
 * addAlarm returns to decide whether to stay on the form. Back and up return to Home with a
 * slide-down transition.
 */
package elviria.cambio.com.productive;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

public class Alarm_Add extends AppCompatActivity {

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
    /**
     * Row id read back after the latest insert; alarm() sends it as the alarm_id extra, so it must
     * be set before each alarm() call.
     */
    Integer id;

    /**
     * Weekday code as a number. Ticking Monday and Friday gives 42111211, 41111111 means repeat
     * with no day, and 4 means a one-shot.
     */
    Integer frequency_text = 0;
    /**
     * Scratch text that holds the Monday..Sunday digits first, then the same digits rotated to
     * start at today.
     */
    String frequency_permutation = "";
    // Leading "4", then one digit per day Monday..Sunday: "2" = selected, "1" = not
    String[] frequency_array = {"4", "1", "1", "1", "1", "1", "1", "1"};

    /**
     * Stores the alarm rows and looks up their ids by time string.
     */
    Database_Queries table_recurring_db = new Database_Queries(this);
    Database_Alarms_Queries table_alarms_db = new Database_Alarms_Queries(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_alarm);
        getSupportActionBar().setElevation(0);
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

        // The weekday row is shown only while repeat is ticked, and addAlarm reads the day boxes
        // only in that case too.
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
     * The up arrow opens Home with the slide-down transition and saves nothing.
     */
    public boolean onSupportNavigateUp() {
        Intent intent = new Intent(this, Home.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_to_down, R.anim.slide_from_down);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is routed to onBackPressed and consumed; other keys take the default path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Opens Home without calling super and without storing the form.
        Intent intent = new Intent(Alarm_Add.this, Home.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_to_down, R.anim.slide_from_down);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater m = getMenuInflater();
        // This menu supplies the submit item that onOptionsItemSelected checks for.
        m.inflate(R.menu.add_task_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home opens after addAlarm unless a repeating alarm with no day ticked was refused.
        if (id == R.id.submit) {
            addAlarm();
            if (repeat.isChecked() && frequency_text == 41111111) {
                return true;
            }
            Intent intent = new Intent(Alarm_Add.this, Home.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_to_down, R.anim.slide_from_down);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns nothing and reports a refused repeat only through frequency_text left at 41111111,
     * in which case no row is stored and no alarm set.
     */
    public void addAlarm() {
        long check = 0;
        Calendar calendar;
        String alarm_task = "";

        // An empty title is stored as the text "null", which Alarm_Edit treats as no title when it
        // loads the row.
        if (title.getText().toString().equals("")) {
            alarm_task = "null";
        } else {
            alarm_task = title.getText().toString();
        }
        if (repeat.isChecked() == true) {
            // Only the boxes ticked now count, not those of an earlier submit, and the code is
            // built afresh.
            for (int i = 1; i < frequency_array.length; i++) {
                frequency_array[i] = "1";
            }
            frequency_permutation = "";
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

            // The code has at most eight digits (the largest is 42222222), so it fits in an int.
            for (String f : frequency_array) {
                frequency_permutation = frequency_permutation + f;
            }
            frequency_text = Integer.parseInt(frequency_permutation);

            // Only ones after the leading 4 means no day was ticked, so the user is warned and
            // nothing is stored.
            if (frequency_text == 41111111) {
                Toast.makeText(getApplicationContext(), "Please select at least one day", Toast.LENGTH_SHORT).show();
                frequency_permutation = "";
            } else {
                frequency_permutation = "";
                // Rotate the week so that position 1 is today
                switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
                    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. On a Wednesday (4)
                    // with Monday ticked, the string is 4 then Wed Thu Fri Sat Sun Mon Tue, so
                    // Monday sits at position 6.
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

                // Position i is i-1 days after today. In the Wednesday case, i=6 adds 5 days and
                // lands on Monday. If today's own slot is ticked but its time has passed, the
                // 7-day bump moves it to next week.
                for (int i = 1; i < frequency_permutation.length(); i++) {
                    if (frequency_permutation.charAt(i) == '2') {
                        calendar = Calendar.getInstance();
                        calendar.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
                        calendar.set(Calendar.MINUTE, tp.getCurrentMinute());
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        calendar.add(Calendar.DAY_OF_YEAR, i - 1);
                        if (Calendar.getInstance().getTimeInMillis() > calendar.getTimeInMillis()) {
                            calendar.add(Calendar.DAY_OF_YEAR, 7);
                        }
                        // Each row stores its rotated position i together with the unrotated code,
                        // and apostrophes in the title are stored as |$.
                        table_recurring_db.addTask(new Database_Tasks(null, alarm_task.replace("'", "|$"), 1, tp.getCurrentHour() + ":" + tp.getCurrentMinute(), i, frequency_text));
                        id = table_recurring_db.getAlarm(tp.getCurrentHour() + ":" + tp.getCurrentMinute());
                        // Only the soonest ticked slot gets a system alarm; check holds its time.
                        // The other days exist only as rows.
                        if (check == 0 || calendar.getTimeInMillis() < check) {
                            // alarm() builds its request code from the time alone, so each call
                            // replaces the previous schedule. The last call made here is the one
                            // for the soonest time.
                            alarm(calendar.getTimeInMillis());
                            check = calendar.getTimeInMillis();
                        }
                    }
                }
            }
        } else {
            // rec_value is 1 when the time is still ahead today and 2 when it rolls to tomorrow.
            // Frequency 4 marks the one-shot.
            Integer rec_value = 1;
            frequency_text = 4;
            calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
            calendar.set(Calendar.MINUTE, tp.getCurrentMinute());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // A time already past today is moved to tomorrow; 08:00 picked at 09:15 fires the next
            // morning.
            if (Calendar.getInstance().getTimeInMillis() > calendar.getTimeInMillis()) {
                rec_value = 2;
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            // A single row holds the one-shot, with rec_value as its day value and 4 as its code.
            table_recurring_db.addTask(new Database_Tasks(null, alarm_task.replace("'", "|$"), 1, tp.getCurrentHour() + ":" + tp.getCurrentMinute(), rec_value, frequency_text));
            id = table_recurring_db.getAlarm(tp.getCurrentHour() + ":" + tp.getCurrentMinute());
            alarm(calendar.getTimeInMillis());
        }
    }

    /**
     * Schedules a wall-clock wake-up at l, in epoch milliseconds, carrying the picked time and the
     * current id as extras.
     */
    public void alarm(long l) {
        Intent alarmIntent;
        PendingIntent pendingIntent;
        alarmIntent = new Intent(getApplicationContext(), Alarm_Notification_BroadcastReceiver.class);
        alarmIntent.putExtra("alarm_time", tp.getCurrentHour() + ":" + tp.getCurrentMinute());
        alarmIntent.putExtra("alarm_id", id);
        // The request code is the hour, then 0, then the unpadded minute, so 14:30 gives 14030 and
        // 7:05 gives 705. Alarm_Edit rebuilds the same number from the stored time string to
        // cancel it. FLAG_UPDATE_CURRENT makes a matching pending intent take the new extras.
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

}
