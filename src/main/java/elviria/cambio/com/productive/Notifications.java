/*
 * Lists every stored alarm as a row and puts a date header before each run of alarms that share
 * the same day; each row can be deleted. onCreate copies each Database_Alarms field into parallel
 * lists that use the same index, then walks them with the field i. NewNotificationLayout reads i
 * to pick its row, so it must only be called while i points at the wanted alarm. Deleting a row
 * removes the alarm from the database, cancels its scheduled broadcast and recreates the activity,
 * so the list is rebuilt from the database.
 */
package elviria.cambio.com.productive;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Notifications extends AppCompatActivity {

    Integer[] day_sequence = new Integer[7];
    LinearLayout main_linearLayout;
    Database_Alarms_Queries table_alarms_db = new Database_Alarms_Queries(this);
    List<Database_Alarms> alarms_list = new ArrayList<Database_Alarms>();
    /**
     * Parallel lists: position n in each holds one field of the n-th alarm returned by getAlarms,
     * so all six must keep the same length and order.
     */
    ArrayList<Integer> id_list_string = new ArrayList<Integer>();
    ArrayList<Long> time_list_string = new ArrayList<Long>();
    ArrayList<String> unique_list_string = new ArrayList<String>();
    ArrayList<String> task_text_list_string = new ArrayList<String>();
    ArrayList<String> full_task_text_list_string = new ArrayList<String>();
    ArrayList<Integer> frequency_list_string = new ArrayList<Integer>();
    /**
     * Loop index shared by onCreate and NewNotificationLayout; it is the index of the row being
     * built.
     */
    int i;
    /**
     * Both hold dates formatted as "EEE, d MMM". last_cal is the date of the most recently added
     * header and is compared with each new alarm's date.
     */
    String current_cal ="";
    String last_cal="";
    /**
     * 0 until the first header has been added, then 1 for the rest of the loop.
     */
    int k = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        main_linearLayout = findViewById(R.id.notifications_linear_layout);

        // The order that getAlarms returns decides the row order. Headers group alarms by day only
        // when alarms of the same day come next to each other in that order.
        alarms_list = table_alarms_db.getAlarms();
        for (Database_Alarms alarm : alarms_list) {
            id_list_string.add(alarm.getID());
            time_list_string.add(alarm.getTime());
            unique_list_string.add(alarm.getUnique());
            task_text_list_string.add(alarm.getTaskText());
            full_task_text_list_string.add(alarm.getFullTaskText());
            frequency_list_string.add(alarm.getFrequency());
        }

        Calendar cal = Calendar.getInstance();

        for (i = 0; i < id_list_string.size(); i++) { //add_layouts

            cal.setTimeInMillis(time_list_string.get(i));
            // Only the weekday, day and month are formatted, so alarms on the same day of
            // different years share one header text.
            current_cal = new SimpleDateFormat("EEE, d MMM").format(cal.getTimeInMillis());
            // The first alarm always gets a header. Later alarms get one only when their date text
            // differs from the previous header's.
            if (k==0){
                last_cal = current_cal;
                main_linearLayout.addView(NewNotificationTimeStampLayout(current_cal));
                k=1;
            }
            else if(k==1 && !last_cal.equals(current_cal)){
                main_linearLayout.addView(NewNotificationTimeStampLayout(current_cal));
                last_cal = current_cal;
            }

            // Called while i still holds this alarm's index; the row reads its texts through i.
            main_linearLayout.addView(NewNotificationLayout());
        }
    }

    private LinearLayout NewNotificationTimeStampLayout(String timeStamp_string) {

        // Inflated with a null parent, so the XML root's layout params are not applied; the caller
        // adds the view to main_linearLayout.
        LinearLayout temp_timeStamp_linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.element_notification_timestamp, null);

        TextView temp_timeStamp = temp_timeStamp_linearLayout.findViewById(R.id.notif_timeStamp_textView);
        temp_timeStamp.setText(timeStamp_string);

        return temp_timeStamp_linearLayout;
    }

    private LinearLayout NewNotificationLayout() {
        // Index of this notification, captured for the delete listener
        final int j = i;

        LinearLayout temp_notification_linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.element_notification, null);

        TextView temp_notification_textview = temp_notification_linearLayout.findViewById(R.id.notification_textview);
        // The row shows the short task text and the stored time string, not the full task text.
        temp_notification_textview.setText(task_text_list_string.get(i));

        TextView temp_notification_time_textview = temp_notification_linearLayout.findViewById(R.id.time_textview);
        temp_notification_time_textview.setText(unique_list_string.get(i));

        final TextView temp_notification_repeat_status_textView = temp_notification_linearLayout.findViewById(R.id.notification_repeat_status);
        // A frequency with more than one decimal digit is read as a day mask. The digits at
        // positions 1 to 7 are shown as M to Su, and a '2' marks a repeat day. For example,
        // 12000002 shows "M Su ". Such a value needs at least eight digits, or charAt throws.
        if(frequency_list_string.get(i).toString().length()>1){
            temp_notification_repeat_status_textView.setVisibility(View.VISIBLE);
            String temp_frequency = frequency_list_string.get(i).toString();
            temp_notification_repeat_status_textView.setText("Notification repeats on: ");
            if (temp_frequency.charAt(1) == '2'){
                temp_notification_repeat_status_textView.append("M ");
            }
            if (temp_frequency.charAt(2) == '2'){
                temp_notification_repeat_status_textView.append("Tu ");
            }if (temp_frequency.charAt(3) == '2'){
                temp_notification_repeat_status_textView.append("W ");
            }if (temp_frequency.charAt(4) == '2'){
                temp_notification_repeat_status_textView.append("Th ");
            }if (temp_frequency.charAt(5) == '2'){
                temp_notification_repeat_status_textView.append("Fr ");
            }if (temp_frequency.charAt(6) == '2'){
                temp_notification_repeat_status_textView.append("Sa ");
            }if (temp_frequency.charAt(7) == '2'){
                temp_notification_repeat_status_textView.append("Su ");
            }
        }

        // Opens a confirmation dialog. Only the Yes button changes anything; No just closes the
        // dialog.
        ImageButton temp_notification_delete_imageButton = temp_notification_linearLayout.findViewById(R.id.delete_imageButton);
        temp_notification_delete_imageButton.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                switch (which) {
                                                                                    case DialogInterface.BUTTON_POSITIVE:
                                                                                        // Yes button clicked
                                                                                        table_alarms_db.delete_obsolete_alarms(full_task_text_list_string.get(j));

                                                                                        // Uses j, not i: by the time the user taps, the
                                                                                        // onCreate loop has finished and i equals the list
                                                                                        // size.
                                                                                        Intent intent_cancel_alarm = new Intent(Notifications.this, Task_Notification_BroadcastReceiver.class);
                                                                                        intent_cancel_alarm.putExtra("frequency_value",frequency_list_string.get(j));
                                                                                        intent_cancel_alarm.putExtra("task_time", unique_list_string.get(j));
                                                                                        intent_cancel_alarm.putExtra("task_full_text", full_task_text_list_string.get(j));
                                                                                        intent_cancel_alarm.putExtra("task_text", task_text_list_string.get(j));
                                                                                        // The request code is the time string with ':'
                                                                                        // replaced by '0' and then parsed, plus the frequency
                                                                                        // and the hash of the full task text.
                                                                                        // "09:30" becomes "09030", which is 9030. The string
                                                                                        // may hold only digits and colons, or parseInt
                                                                                        // throws. AlarmManager cancels a PendingIntent only
                                                                                        // when its request code and target receiver match
                                                                                        // the one that was scheduled. The extras play no
                                                                                        // part in that match.
                                                                                        PendingIntent cancel_alarm = PendingIntent.getBroadcast(Notifications.this, Task_Notification_BroadcastReceiver.request_code(unique_list_string.get(j), frequency_list_string.get(j), full_task_text_list_string.get(j)), intent_cancel_alarm, PendingIntent.FLAG_UPDATE_CURRENT);
                                                                                        AlarmManager alarmManager_cancel_alarm = (AlarmManager) Notifications.this.getSystemService(ALARM_SERVICE);
                                                                                        // If no alarm with this PendingIntent is scheduled,
                                                                                        // cancel has nothing to remove, and the database
                                                                                        // deletion above still stands.
                                                                                        alarmManager_cancel_alarm.cancel(cancel_alarm);
                                                                                        // recreate runs onCreate again, which rereads
                                                                                        // getAlarms and rebuilds every row, so the indexes
                                                                                        // captured in j match the new lists after a
                                                                                        // deletion.
                                                                                        Notifications.this.recreate();

                                                                                        break;

                                                                                    case DialogInterface.BUTTON_NEGATIVE:
                                                                                        //No button clicked
                                                                                        break;
                                                                                }
                                                                            }
                                                                        };

                                                                        AlertDialog.Builder builder = new AlertDialog.Builder(Notifications.this);
                                                                        builder.setTitle("Delete Notification");
                                                                        builder.setMessage("Are you sure?");
                                                                        builder.setPositiveButton("Yes", dialogClickListener);
                                                                        builder.setNegativeButton("No", dialogClickListener);
                                                                        builder.create().show();
                                                                    }
                                                                });

        return temp_notification_linearLayout;
    }
}
