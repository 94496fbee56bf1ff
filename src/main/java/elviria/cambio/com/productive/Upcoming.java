/*
 * Builds one scrolling screen of task rows. A today section comes first, split into Morning,
 * Afternoon, Evening and Night cards, and after it come a Tomorrow card and one dated card for
 * each later day that has rows. onCreate loads today's tasks and upcoming tasks from
 * Database_Queries into two sets of parallel column lists, where the same index means the same
 * task. It sorts the timed entries of each set by hour and minute, then renders today() before
 * upcoming(), so the today cards sit on top. The row builders read the current row through the
 * shared field position, so they give correct rows only while a render loop has set it to the row
 * being drawn. Tapping a row stores its id under "ID" in the "Task" preferences and opens an
 * editor; today's checkboxes and switches write completion back to the database.
 */
package elviria.cambio.com.productive;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * The view tree is built once, in onCreate, from the two database snapshots. Completion taps on
 * today rows write to the database and update completion_list_today, but the cards themselves are
 * never rebuilt by this class.
 */
public class Upcoming extends AppCompatActivity {
    /**
     * Snapshot of the time taken in onCreate. Every "now" test in the today section uses this one
     * moment: which card an Always row goes to, and whether a row is struck through. It is not the
     * time at which a row is drawn or tapped.
     */
    Calendar calendar;
    /**
     * Query helper built during field initialisation, with this activity as its context. It serves
     * both loads in onCreate and the completion writes from the today switch and checkbox
     * listeners.
     */
    Database_Queries table_recurring_db = new Database_Queries(this);
    LinearLayout upcoming_tasks_ll;
    SharedPreferences pref;
    /**
     * Kept for the row click listeners, which put the tapped id under "ID" and apply it before
     * starting an editor.
     */
    SharedPreferences.Editor editor;
    /**
     * Shared row cursor. Every render loop in today() and upcoming() uses this field as its loop
     * variable, and the row builders read each column at this index instead of taking it as a
     * parameter. A builder called while position points at another row draws that other task's
     * data. Listeners that run later must copy the index first, as the today builders do.
     */
    int position;


    /**
     * Upcoming tasks stored one column per list. Entry i of tasks_list_string, completion_list,
     * begin_list_string, recurring_list, frequency_list and task_id all describe the same task, so
     * any reordering must move every list together, as BubbleSort does.
     */
    List<Database_Tasks> tasks_list = new ArrayList<Database_Tasks>();
    ArrayList<String> tasks_list_string = new ArrayList<String>();
    ArrayList<Integer> completion_list = new ArrayList<Integer>();
    ArrayList<String> begin_list_string = new ArrayList<String>();
    ArrayList<Integer> recurring_list = new ArrayList<Integer>();
    ArrayList<Integer> frequency_list = new ArrayList<Integer>();

    ArrayList<Integer> task_id = new ArrayList<Integer>();
    /**
     * Scratch columns shared by BubbleSort and BubbleSortToday. Timed tasks are copied here,
     * sorted, and written back to the source lists. timed_task_positions holds the original index
     * of each copy, and the two time lists hold its parsed hour and minutes, kept aligned with the
     * other columns by every swap.
     */
    ArrayList<String> tasks_list_string_edit = new ArrayList<String>();
    ArrayList<Integer> time_list_string_edit = new ArrayList<Integer>();
    ArrayList<Integer> time_list_string_minutes_edit = new ArrayList<Integer>();
    ArrayList<Integer> timed_task_positions = new ArrayList<Integer>();
    ArrayList<Integer> completion_list_edit = new ArrayList<Integer>();
    ArrayList<String> begin_list_string_edit = new ArrayList<String>();
    ArrayList<Integer> frequency_list_edit = new ArrayList<Integer>();
    ArrayList<Integer> recurring_list_edit = new ArrayList<Integer>();
    ArrayList<Integer> task_id_edit = new ArrayList<Integer>();
    /**
     * Distinct recurring values of the upcoming tasks in ascending order. It is filled by
     * upcoming() and never cleared in this class.
     */
    ArrayList<Integer> recurring_unique_list = new ArrayList<Integer>();

    /**
     * Today's tasks, in the same parallel-column form as the upcoming lists. completion_list_today
     * is also rewritten by the checkbox listeners, so it stays in step with what each tap has
     * stored.
     */
    List<Database_Tasks> tasks_list_today = new ArrayList<Database_Tasks>();
    ArrayList<String> tasks_list_string_today = new ArrayList<String>();
    ArrayList<Integer> completion_list_today = new ArrayList<Integer>();
    ArrayList<String> begin_list_string_today = new ArrayList<String>();
    ArrayList<Integer> recurring_list_today = new ArrayList<Integer>();
    ArrayList<Integer> task_id_today = new ArrayList<Integer>();
    ArrayList<Integer> frequency_list_today = new ArrayList<Integer>();
    /**
     * Section state for today(). The even values 0, 2, 4 and 6 mean the Morning, Afternoon,
     * Evening or Night card has not been attached yet, and the next odd value means it has.
     * NewTimeStampToday chooses its label from the even value, so the header must be built before
     * the field is bumped to odd.
     */
    int day_time_progress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upcoming_tasks);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0);

        calendar = Calendar.getInstance();

        // Every card from both sections is appended to this one container, in the order the render
        // loops attach them.
        upcoming_tasks_ll = findViewById(R.id.upcoming_tasks_linear_layout);
        // The "Task" preferences file is where the row click listeners leave the id of the tapped
        // task before an editor activity starts.
        pref = getSharedPreferences("Task", MODE_PRIVATE);
        editor = pref.edit();
        editor.apply();

        // Today's rows are loaded, sorted and drawn before the upcoming ones because both sections
        // append cards to upcoming_tasks_ll in call order. Swapping the two blocks would put the
        // later days above today. Each record is split into the six today columns in query order.
        tasks_list_today = table_recurring_db.getTasks();
        for (Database_Tasks tasks : tasks_list_today) {
            tasks_list_string_today.add(tasks.getTask());
            completion_list_today.add(tasks.getCompletion());
            begin_list_string_today.add(tasks.getBegin());
            recurring_list_today.add(tasks.getRecurring());
            frequency_list_today.add(tasks.getFrequency());
            task_id_today.add(tasks.getID());
        }
        // Sorting must come before today(). The render loops take rows in list order, so timed
        // tasks appear by time inside a card only after this reorder.
        BubbleSortToday();
        today();

        // The upcoming columns are filled only after BubbleSortToday has run and emptied the
        // shared scratch lists, so BubbleSort starts from empty copies.
        tasks_list = table_recurring_db.getUpcomingTasks();
        for (Database_Tasks tasks : tasks_list) {
            tasks_list_string.add(tasks.getTask());
            completion_list.add(tasks.getCompletion());
            begin_list_string.add(tasks.getBegin());
            recurring_list.add(tasks.getRecurring());
            frequency_list.add(tasks.getFrequency());
            task_id.add(tasks.getID());
        }
        BubbleSort();
        upcoming();
    }


    /**
     * Draws the later-day cards. Rows with recurring value 2 go into a card headed "Tomorrow", and
     * each larger value gets its own card, in ascending order, headed by the date NewTimeStamp
     * derives from it. Rows with smaller values are not drawn by this method. Inside every card,
     * Always rows come first, then Morning, Afternoon, Evening and Night. An alarm, meaning a
     * frequency whose first digit is 4, joins the period its begin hour falls in.
     */
    public void upcoming() {
        // Distinct recurring values, then sorted. For the recurring values {5, 2, 3, 5} this gives
        // [2, 3, 5], one entry per possible card.
        HashSet<Integer> hs = new HashSet<>();
        hs.addAll(recurring_list);
        recurring_unique_list.addAll(hs);
        Collections.sort(recurring_unique_list);

        LayoutInflater inflater = getLayoutInflater();
        // Holder for the Tomorrow card. It is inflated without a parent, so it shows only once the
        // first loop below adds it to upcoming_tasks_ll.
        @SuppressLint("ResourceType") final LinearLayout nested_holder = (LinearLayout) inflater.inflate(R.layout.element_date_beta_holder, null);
        final LinearLayout cardView = nested_holder.findViewById(R.id.cardView_date_holder);

        // One holder per distinct recurring value, indexed like recurring_unique_list. Holders for
        // values 2 and lower are inflated but never attached, because the day loop further down
        // fills only values above 2.
        LinearLayout nested_layout[] = new LinearLayout[recurring_unique_list.size()];
        LinearLayout cardView_layout[] = new LinearLayout[recurring_unique_list.size()];
        for (int i = 0; i < recurring_unique_list.size(); i++) {
            nested_layout[i] = (LinearLayout) inflater.inflate(R.layout.element_date_beta_holder, null);
            cardView_layout[i] = nested_layout[i].findViewById(R.id.cardView_date_holder);
        }

        //if preexisting check tmrw
        for (position = 0; position < task_id.size(); position++) {
            // The Tomorrow card and its header are attached as soon as one row with recurring
            // value 2 exists, and break keeps this to a single attachment. The card stays on
            // screen even if none of those rows is then drawn by the period passes below.
            if (recurring_list.get(position) == 2) {
                upcoming_tasks_ll.addView(nested_holder);
                cardView.addView(TomorrowTimeStamp());
                break;
            }
        }

        //if preexisting check always
        for (position = 0; position < task_id.size(); position++) {
            // First pass puts the Always rows into Tomorrow. Each later pass walks the whole list
            // again for one period, which groups the rows by period while keeping the sorted order
            // inside each group.
            if (recurring_list.get(position) == 2) {
                if (begin_list_string.get(position).equals("Always")) {
                    cardView.addView(NewTaskLayout(task_id.get(position)));
                }
            }
        }

        //if preexisting check morning alarm
        for (position = 0; position < task_id.size(); position++) {
            if (recurring_list.get(position) == 2) {
                // An alarm is recognised by a frequency whose first digit is 4. Its
                // begin_list_string holds a time such as "7:30", and the text before the first
                // colon must parse as the hour, or parseInt throws. The four passes use the hour
                // ranges 0–11, 12–16, 17–20 and 21–23, so "7:30" is drawn in this morning pass.
                if (String.valueOf(frequency_list.get(position)).charAt(0) == '4') {
                    String[] arrString = begin_list_string.get(position).split("\\:");
                    int a = Integer.parseInt(arrString[0]);
                    if (Home.isBetween(a, 00, 11)) {
                        cardView.addView(NewAlarmLayout(task_id.get(position)));
                    }
                } else {
                    // Non-alarm rows are matched by their period word instead. A begin value equal
                    // to none of Always, Morning, Afternoon, Evening or Night is not drawn in any
                    // pass.
                    if (begin_list_string.get(position).equals("Morning")) {
                        cardView.addView(NewTaskLayout(task_id.get(position)));
                    }
                }
            }
        }

        //if preexisting check afternoon alarm
        for (position = 0; position < task_id.size(); position++) {
            // Afternoon pass for Tomorrow: alarm hours 12 to 16, or rows whose period word is
            // Afternoon.
            if (recurring_list.get(position) == 2) {
                if (String.valueOf(frequency_list.get(position)).charAt(0) == '4') {
                    String[] arrString = begin_list_string.get(position).split("\\:");
                    int a = Integer.parseInt(arrString[0]);
                    if (Home.isBetween(a, 12, 16)) {
                        cardView.addView(NewAlarmLayout(task_id.get(position)));
                    }
                } else {
                    if (begin_list_string.get(position).equals("Afternoon")) {
                        cardView.addView(NewTaskLayout(task_id.get(position)));
                    }
                }
            }
        }

        //if preexisting check Evening alarm
        for (position = 0; position < task_id.size(); position++) {
            // Evening pass for Tomorrow: alarm hours 17 to 20, or rows named Evening.
            if (recurring_list.get(position) == 2) {
                if (String.valueOf(frequency_list.get(position)).charAt(0) == '4') {
                    String[] arrString = begin_list_string.get(position).split("\\:");
                    int a = Integer.parseInt(arrString[0]);
                    if (Home.isBetween(a, 17, 20)) {
                        cardView.addView(NewAlarmLayout(task_id.get(position)));
                    }
                } else {
                    if (begin_list_string.get(position).equals("Evening")) {
                        cardView.addView(NewTaskLayout(task_id.get(position)));

                    }
                }
            }
        }

        //if preexisting check night alarm
        for (position = 0; position < task_id.size(); position++) {
            // Night pass for Tomorrow: alarm hours 21 to 23, or rows named Night.
            if (recurring_list.get(position) == 2) {
                if (String.valueOf(frequency_list.get(position)).charAt(0) == '4') {
                    String[] arrString = begin_list_string.get(position).split("\\:");
                    int a = Integer.parseInt(arrString[0]);
                    if (Home.isBetween(a, 21, 23)) {
                        cardView.addView(NewAlarmLayout(task_id.get(position)));
                    }
                } else {
                    if (begin_list_string.get(position).equals("Night")) {
                        cardView.addView(NewTaskLayout(task_id.get(position)));
                    }
                }
            }
        }

        // h indexes the holder for the current distinct value and always equals i, since it starts
        // at -1 and rises once per iteration. g is the recurring value whose header was added
        // last. A row whose value differs from g first attaches and heads its card, so a day card
        // appears only when its first row is actually drawn. Example: for unique values [2, 3, 6],
        // h runs 0, 1, 2. Value 2 fails the > 2 test, and the first drawn row with value 3
        // attaches nested_layout[1] and sets g to 3.
        int h = -1, g = 0;
        for (int i = 0; i < recurring_unique_list.size(); i++) {
            h++;
            for (position = 0; position < task_id.size(); position++) {
                // equals compares the boxed recurring values by content. The > 2 test keeps
                // Tomorrow rows, already drawn above, and any earlier values out of the dated
                // cards.
                if (recurring_list.get(position).equals(recurring_unique_list.get(i)) && recurring_unique_list.get(i) > 2) {
                    if (begin_list_string.get(position).equals("Always")) {
                        // First drawn row of this day: the holder is attached, then the date
                        // header, then the row, so the header sits at the top of the card.
                        if (g != recurring_list.get(position)) {
                            upcoming_tasks_ll.addView(nested_layout[h]);
                            // NewTimeStamp turns the recurring value into a date, so a value of 4
                            // gives a header three days after today.
                            cardView_layout[h].addView(NewTimeStamp(recurring_list.get(position)));
                            cardView_layout[h].addView(NewTaskLayout(task_id.get(position)));
                            g = recurring_unique_list.get(i);
                        } else {
                            cardView_layout[h].addView(NewTaskLayout(task_id.get(position)));
                        }
                    }
                }
            }

            // Morning pass for the same day. The same first-row test applies, so a day with no
            // Always rows gets its header from its earliest drawn row, here or in a later pass.
            for (position = 0; position < task_id.size(); position++) {
                if (recurring_list.get(position).equals(recurring_unique_list.get(i)) && recurring_unique_list.get(i) > 2) {
                    // NewAlarmLayout and NewTaskLayout read the row at position, so they must be
                    // called inside this loop, before position moves on.
                    if (String.valueOf(frequency_list.get(position)).charAt(0) == '4') {
                        String[] arrString = begin_list_string.get(position).split("\\:");
                        int a = Integer.parseInt(arrString[0]);
                        if (Home.isBetween(a, 0, 11)) {
                            if (g != recurring_list.get(position)) {
                                upcoming_tasks_ll.addView(nested_layout[h]);
                                cardView_layout[h].addView(NewTimeStamp(recurring_list.get(position)));
                                cardView_layout[h].addView(NewAlarmLayout(task_id.get(position)));
                                g = recurring_unique_list.get(i);
                            } else {
                                cardView_layout[h].addView(NewAlarmLayout(task_id.get(position)));
                            }
                        }
                    } else {
                        if (begin_list_string.get(position).equals("Morning")) {
                            if (g != recurring_list.get(position)) {
                                upcoming_tasks_ll.addView(nested_layout[h]);
                                cardView_layout[h].addView(NewTimeStamp(recurring_list.get(position)));
                                cardView_layout[h].addView(NewTaskLayout(task_id.get(position)));
                                g = recurring_unique_list.get(i);
                            } else {
                                cardView_layout[h].addView(NewTaskLayout(task_id.get(position)));
                            }
                        }
                    }
                }
            }

            // Afternoon pass for this day: alarm hours 12 to 16, or rows named Afternoon, with the
            // same header-once test on g.
            for (position = 0; position < task_id.size(); position++) {
                if (recurring_list.get(position).equals(recurring_unique_list.get(i)) && recurring_unique_list.get(i) > 2) {
                    if (String.valueOf(frequency_list.get(position)).charAt(0) == '4') {
                        String[] arrString = begin_list_string.get(position).split("\\:");
                        int a = Integer.parseInt(arrString[0]);
                        if (Home.isBetween(a, 12, 16)) {
                            if (g != recurring_list.get(position)) {
                                upcoming_tasks_ll.addView(nested_layout[h]);
                                cardView_layout[h].addView(NewTimeStamp(recurring_list.get(position)));
                                cardView_layout[h].addView(NewAlarmLayout(task_id.get(position)));
                                g = recurring_unique_list.get(i);
                            } else {
                                cardView_layout[h].addView(NewAlarmLayout(task_id.get(position)));
                            }
                        }
                    } else {
                        if (begin_list_string.get(position).equals("Afternoon")) {
                            if (g != recurring_list.get(position)) {
                                upcoming_tasks_ll.addView(nested_layout[h]);
                                cardView_layout[h].addView(NewTimeStamp(recurring_list.get(position)));
                                cardView_layout[h].addView(NewTaskLayout(task_id.get(position)));
                                g = recurring_unique_list.get(i);
                            } else {
                                cardView_layout[h].addView(NewTaskLayout(task_id.get(position)));
                            }
                        }
                    }
                }
            }

            // Evening pass for this day: alarm hours 17 to 20, or rows named Evening.
            for (position = 0; position < task_id.size(); position++) {
                if (recurring_list.get(position).equals(recurring_unique_list.get(i)) && recurring_unique_list.get(i) > 2) {
                    if (String.valueOf(frequency_list.get(position)).charAt(0) == '4') {
                        String[] arrString = begin_list_string.get(position).split("\\:");
                        int a = Integer.parseInt(arrString[0]);
                        if (Home.isBetween(a, 17, 20)) {
                            if (g != recurring_list.get(position)) {
                                upcoming_tasks_ll.addView(nested_layout[h]);
                                cardView_layout[h].addView(NewTimeStamp(recurring_list.get(position)));
                                cardView_layout[h].addView(NewAlarmLayout(task_id.get(position)));
                                g = recurring_unique_list.get(i);
                            } else {
                                cardView_layout[h].addView(NewAlarmLayout(task_id.get(position)));
                            }
                        }
                    } else {
                        if (begin_list_string.get(position).equals("Evening")) {
                            if (g != recurring_list.get(position)) {
                                upcoming_tasks_ll.addView(nested_layout[h]);
                                cardView_layout[h].addView(NewTimeStamp(recurring_list.get(position)));
                                cardView_layout[h].addView(NewTaskLayout(task_id.get(position)));
                                g = recurring_unique_list.get(i);
                            } else {
                                cardView_layout[h].addView(NewTaskLayout(task_id.get(position)));
                            }
                        }
                    }
                }
            }

            // Night pass for this day: alarm hours 21 to 23, or rows named Night. After it the
            // loop moves to the next distinct value and holder.
            for (position = 0; position < task_id.size(); position++) {
                if (recurring_list.get(position).equals(recurring_unique_list.get(i)) && recurring_unique_list.get(i) > 2) {
                    if (String.valueOf(frequency_list.get(position)).charAt(0) == '4') {
                        String[] arrString = begin_list_string.get(position).split("\\:");
                        int a = Integer.parseInt(arrString[0]);
                        if (Home.isBetween(a, 21, 23)) {
                            if (g != recurring_list.get(position)) {
                                upcoming_tasks_ll.addView(nested_layout[h]);
                                cardView_layout[h].addView(NewTimeStamp(recurring_list.get(position)));
                                cardView_layout[h].addView(NewAlarmLayout(task_id.get(position)));
                                g = recurring_unique_list.get(i);
                            } else {
                                cardView_layout[h].addView(NewAlarmLayout(task_id.get(position)));
                            }
                        }
                    } else {
                        if (begin_list_string.get(position).equals("Night")) {
                            if (g != recurring_list.get(position)) {
                                upcoming_tasks_ll.addView(nested_layout[h]);
                                cardView_layout[h].addView(NewTimeStamp(recurring_list.get(position)));
                                cardView_layout[h].addView(NewTaskLayout(task_id.get(position)));
                                g = recurring_unique_list.get(i);
                            } else {
                                cardView_layout[h].addView(NewTaskLayout(task_id.get(position)));
                            }
                        }
                    }
                }
            }
        }
    }


    //todays tasks
    public void today() {
        // Draws today's four period cards from the today lists. Alarms go to the card that holds
        // their begin hour, and Morning, Afternoon, Evening and Night rows go to their named card.
        // Always rows go only to the card whose range holds the hour captured in calendar, so at
        // 14:00 they appear under Afternoon. A card is attached, together with its header, only
        // when its first row is drawn.
        LayoutInflater date_header_inflater = getLayoutInflater();
        LinearLayout view_date_header = (LinearLayout) date_header_inflater.inflate(R.layout.element_date_beta_holder, null);
        final LinearLayout date_card_view = view_date_header.findViewById(R.id.cardView_date_holder);


        // Holders for the four cards in fixed order: index 0 Morning, 1 Afternoon, 2 Evening, 3
        // Night.
        LinearLayout nested_layout[] = new LinearLayout[4];
        LinearLayout cardView_layout[] = new LinearLayout[4];
        for (int i = 0; i < 4; i++) {
            nested_layout[i] = (LinearLayout) date_header_inflater.inflate(R.layout.element_date_beta_holder, null);
            cardView_layout [i] =  nested_layout[i].findViewById(R.id.cardView_date_holder);
        }



        // Reset to 0 so NewTimeStampToday labels the first card Morning. The first row drawn in
        // this pass attaches holder 0 and moves the state to 1, after which later rows only add
        // themselves.
        day_time_progress = 0;
        for (position = 0; position < task_id_today.size(); position++) {
            // The alarm test and the period-word test are separate ifs. An alarm that gets past
            // parseInt has a numeric begin, so it cannot also equal a period word, and no row is
            // drawn twice in one pass.
            if (String.valueOf(frequency_list_today.get(position)).charAt(0) == '4') {
                String[] arrString = begin_list_string_today.get(position).split("\\:");
                int a = Integer.parseInt(arrString[0]);
                if (Home.isBetween(a, 00, 11)) {
                    if (day_time_progress == 0) {
                        upcoming_tasks_ll.addView(nested_layout[0]);
                        cardView_layout[0].addView(NewTimeStampToday());
                        day_time_progress = 1;
                    }
                    cardView_layout[0].addView(NewAlarmLayoutToday(task_id_today.get(position)));
                }
            }

            // Morning rows always join this card. Always rows join only when the hour captured in
            // onCreate falls in 0 to 11, which places them in the card for the current period.
            if (begin_list_string_today.get(position).equals("Morning") || begin_list_string_today.get(position).equals("Always")) {
                if (begin_list_string_today.get(position).equals("Morning")) {
                    if (day_time_progress == 0) {
                        upcoming_tasks_ll.addView(nested_layout[0]);
                        cardView_layout[0].addView(NewTimeStampToday());
                        day_time_progress = 1;
                    }
                    cardView_layout[0].addView(NewTaskLayoutToday(task_id_today.get(position)));
                } else {
                    if (Home.isBetween(calendar.get(Calendar.HOUR_OF_DAY), 00, 11)) {
                        if (begin_list_string_today.get(position).equals("Always")) {
                            if (day_time_progress == 0) {
                                upcoming_tasks_ll.addView(nested_layout[0]);
                                cardView_layout[0].addView(NewTimeStampToday());
                                day_time_progress = 1;
                            }
                            cardView_layout[0].addView(NewTaskLayoutToday(task_id_today.get(position)));
                        }
                    }
                }
            }
        }


        // Setting 2 marks the Afternoon card as not yet attached, whatever happened to the Morning
        // card. Each period pass starts from its own even value, and its header is labelled from
        // that value.
        day_time_progress = 2;
        for (position = 0; position < task_id_today.size(); position++) {
            if (String.valueOf(frequency_list_today.get(position)).charAt(0) == '4') {
                String[] arrString = begin_list_string_today.get(position).split("\\:");
                int a = Integer.parseInt(arrString[0]);
                if (Home.isBetween(a, 12, 16)) {
                    if (day_time_progress == 2) {
                        upcoming_tasks_ll.addView(nested_layout[1]);
                        cardView_layout[1].addView(NewTimeStampToday());
                        day_time_progress = 3;
                    }
                    cardView_layout[1].addView(NewAlarmLayoutToday(task_id_today.get(position)));
                }
            }
            if (begin_list_string_today.get(position).equals("Afternoon") || begin_list_string_today.get(position).equals("Always")) {
                if (begin_list_string_today.get(position).equals("Afternoon")) {
                    if (day_time_progress == 2) {
                        upcoming_tasks_ll.addView(nested_layout[1]);
                        cardView_layout[1].addView(NewTimeStampToday());
                        day_time_progress = 3;
                    }
                    cardView_layout[1].addView(NewTaskLayoutToday(task_id_today.get(position)));
                } else {
                    if (Home.isBetween(calendar.get(Calendar.HOUR_OF_DAY), 12, 16)) {
                        if (begin_list_string_today.get(position).equals("Always")) {
                            if (day_time_progress == 2) {
                                upcoming_tasks_ll.addView(nested_layout[1]);
                                cardView_layout[1].addView(NewTimeStampToday());
                                day_time_progress = 3;
                            }
                            cardView_layout[1].addView(NewTaskLayoutToday(task_id_today.get(position)));
                        }
                    }
                }
            }
        }

        // Evening pass: state 4 means the Evening card is not yet attached. It takes alarm hours
        // 17 to 20, Evening rows, and Always rows when the captured hour is 17 to 20.
        day_time_progress = 4;
        for (position = 0; position < task_id_today.size(); position++) {
            if (String.valueOf(frequency_list_today.get(position)).charAt(0) == '4') {
                String[] arrString = begin_list_string_today.get(position).split("\\:");
                int a = Integer.parseInt(arrString[0]);
                if (Home.isBetween(a, 17, 20)) {
                    if (day_time_progress == 4) {
                        upcoming_tasks_ll.addView(nested_layout[2]);
                        cardView_layout[2].addView(NewTimeStampToday());
                        day_time_progress = 5;
                    }
                    cardView_layout[2].addView(NewAlarmLayoutToday(task_id_today.get(position)));
                }
            }
            if (begin_list_string_today.get(position).equals("Evening") || begin_list_string_today.get(position).equals("Always")) {
                if (begin_list_string_today.get(position).equals("Evening")) {
                    if (day_time_progress == 4) {
                        upcoming_tasks_ll.addView(nested_layout[2]);
                        cardView_layout[2].addView(NewTimeStampToday());
                        day_time_progress = 5;
                    }
                    cardView_layout[2].addView(NewTaskLayoutToday(task_id_today.get(position)));
                } else {
                    if (Home.isBetween(calendar.get(Calendar.HOUR_OF_DAY), 17, 20)) {
                        if (begin_list_string_today.get(position).equals("Always")) {
                            if (day_time_progress == 4) {
                                upcoming_tasks_ll.addView(nested_layout[2]);
                                cardView_layout[2].addView(NewTimeStampToday());
                                day_time_progress = 5;
                            }
                            cardView_layout[2].addView(NewTaskLayoutToday(task_id_today.get(position)));
                        }
                    }
                }
            }
        }

        // Night pass: state 6 means the Night card is not yet attached. It takes alarm hours 21 to
        // 23, Night rows, and Always rows when the captured hour is 21 to 23.
        day_time_progress = 6;
        for (position = 0; position < task_id_today.size(); position++) {
            if (String.valueOf(frequency_list_today.get(position)).charAt(0) == '4') {
                String[] arrString = begin_list_string_today.get(position).split("\\:");
                int a = Integer.parseInt(arrString[0]);
                if (Home.isBetween(a, 21, 23)) {
                    if (day_time_progress == 6) {
                        upcoming_tasks_ll.addView(nested_layout[3]);
                        cardView_layout[3].addView(NewTimeStampToday());
                        day_time_progress = 7;
                    }
                    cardView_layout[3].addView(NewAlarmLayoutToday(task_id_today.get(position)));
                }
            }
            if (begin_list_string_today.get(position).equals("Night") || begin_list_string_today.get(position).equals("Always")) {
                if (begin_list_string_today.get(position).equals("Night")) {
                    if (day_time_progress == 6) {
                        upcoming_tasks_ll.addView(nested_layout[3]);
                        cardView_layout[3].addView(NewTimeStampToday());
                        day_time_progress = 7;
                    }
                    cardView_layout[3].addView(NewTaskLayoutToday(task_id_today.get(position)));
                } else {
                    if (Home.isBetween(calendar.get(Calendar.HOUR_OF_DAY), 21, 23)) {
                        if (begin_list_string_today.get(position).equals("Always")) {
                            if (day_time_progress == 6) {
                                upcoming_tasks_ll.addView(nested_layout[3]);
                                cardView_layout[3].addView(NewTimeStampToday());
                                day_time_progress = 7;
                            }
                            cardView_layout[3].addView(NewTaskLayoutToday(task_id_today.get(position)));
                        }
                    }
                }
            }
        }
    }


    /**
     * Header for the Tomorrow card, with fixed text. It has no top margin, while the dated headers
     * from NewTimeStamp use 20.
     */
    private LinearLayout TomorrowTimeStamp() {
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout timeStamp = (LinearLayout) inflater.inflate(R.layout.element_timestamp, null);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lParams.setMargins(10, 00, 10, 20);
        timeStamp.setGravity(Gravity.CENTER);
        timeStamp.setLayoutParams(lParams);

        TextView timeStamp_textview = timeStamp.findViewById(R.id.textView_timeStamp);
        timeStamp_textview.setText("Tomorrow");

        return timeStamp;
    }

    /**
     * Builds a today alarm row for the row at position. The switch shows the stored completion: 1
     * is on, 0 is off, and any other value leaves the layout's default. Tapping the switch writes
     * the new state straight to the database. Tapping elsewhere on the row stores id and opens
     * Alarm_Edit.
     */
    private LinearLayout NewAlarmLayoutToday(final Integer id) {
        // the row index is kept for the switch listener, which runs after the loop has moved on
        final int index = position;
        LayoutInflater inflater = getLayoutInflater();
        final LinearLayout alarmLayout = (LinearLayout) inflater.inflate(R.layout.element_alarm, null);
        TextView task_textview = alarmLayout.findViewById(R.id.task_textview);
        TextView date_textview = alarmLayout.findViewById(R.id.date_textview);
        final SwitchCompat alarm_switch = alarmLayout.findViewById(R.id.alarm_switchCompat);


        if (completion_list_today.get(position) == 1) {
            alarm_switch.setChecked(true);
        } else {
            if (completion_list_today.get(position) == 0) {
                alarm_switch.setChecked(false);
            }
        }

        OnClickListener check_listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alarm_switch.isChecked()) {
                    // By the time the click arrives, the switch has already toggled, so a checked
                    // switch means the user just turned it on and the task is marked completed.
                    table_recurring_db.task_completed(task_id_today.get(index));
                } else {
                    table_recurring_db.task_incomplete(task_id_today.get(index));
                }
            }
        };
        alarm_switch.setOnClickListener(check_listener);

        // A stored title equal to the literal text "null" hides the title view, so only the time
        // is shown.
        if (!tasks_list_string_today.get(position).equals("null")) {
            task_textview.setText(tasks_list_string_today.get(position));
        } else {
            task_textview.setVisibility(View.GONE);
        }

        // begin must hold an hour and minutes separated by a colon, with at least one character
        // after it, or time_text[1] does not exist. A one-digit minute is padded, so "7:5" shows
        // as "7:05" while "7:30" shows as stored.
        String[] time_text = begin_list_string_today.get(position).split(":");

        if (time_text[1].length() == 2) {
            date_textview.setText(begin_list_string_today.get(position));
        } else {
            String new_time = time_text[0] + ":0" + time_text[1];
            date_textview.setText(new_time);
        }

        //Set onClick Listener
        OnClickListener layout_onClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id travels through the "Task" preferences rather than the Intent. apply
                // updates the in-memory preferences at once, before the editor is started.
                editor.putInt("ID", id);
                editor.apply();
                startActivity(new Intent(Upcoming.this, Alarm_Edit.class));
            }
        };
        alarmLayout.setOnClickListener(layout_onClick);

        return alarmLayout;
    }

    /**
     * Upcoming version of the alarm row. It has the same title and time formatting as the today
     * row but reads the upcoming lists at position. The switch is made INVISIBLE, which keeps its
     * space in the layout, so future alarms cannot be toggled from here.
     */
    private LinearLayout NewAlarmLayout(final Integer id) {
        LayoutInflater inflater = getLayoutInflater();
        final LinearLayout alarmLayout = (LinearLayout) inflater.inflate(R.layout.element_alarm, null);
        TextView task_textview = alarmLayout.findViewById(R.id.task_textview);
        TextView date_textview = alarmLayout.findViewById(R.id.date_textview);
        SwitchCompat alarm_switch = alarmLayout.findViewById(R.id.alarm_switchCompat);

        alarm_switch.setVisibility(View.INVISIBLE);

        if (!tasks_list_string.get(position).equals("null")) {
            task_textview.setText(tasks_list_string.get(position));
        } else {
            task_textview.setVisibility(View.GONE);
        }

        String[] time_text = begin_list_string.get(position).split(":");

        // Same minute padding as the today alarm row: "21:7" becomes "21:07".
        if (time_text[1].length() == 2) {
            date_textview.setText(begin_list_string.get(position));
        } else {
            String new_time = time_text[0] + ":0" + time_text[1];
            date_textview.setText(new_time);
        }

        //Set onClick Listener
        OnClickListener layout_onClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putInt("ID", id);
                editor.apply();
                startActivity(new Intent(Upcoming.this, Alarm_Edit.class));
            }
        };
        alarmLayout.setOnClickListener(layout_onClick);

        return alarmLayout;
    }


    /**
     * Dated header for a day card. place is the recurring value, and the date shown is today plus
     * place - 1 days, so place 3 gives the day after tomorrow. It uses a fresh Calendar rather
     * than the calendar field. The text is the weekday, the unpadded day of month, the short month
     * name and the year, with English names whatever the device locale.
     */
    private LinearLayout NewTimeStamp(Integer place) {
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout timeStamp = (LinearLayout) inflater.inflate(R.layout.element_timestamp, null);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lParams.setMargins(10, 20, 10, 20);
        timeStamp.setGravity(Gravity.CENTER);
        timeStamp.setLayoutParams(lParams);

        TextView timeStamp_textview = timeStamp.findViewById(R.id.textView_timeStamp);
        Calendar date_calendar = Calendar.getInstance();
        // Calendar.add carries over into the month and year, so adding 5 days to the 29th of a
        // 31-day month gives the 3rd of the next month.
        date_calendar.add(Calendar.DAY_OF_YEAR, (place - 1));
        String dayOfWeek = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(date_calendar.getTime());
        String month_name = new SimpleDateFormat("MMM", Locale.ENGLISH).format(date_calendar.getTime());
        String month_week = date_calendar.get(Calendar.DAY_OF_MONTH) + " " + month_name + " " + date_calendar.get(Calendar.YEAR);
        timeStamp_textview.setText(dayOfWeek + ", " + month_week);

        return timeStamp;
    }


    /**
     * Header for a today card, labelled from day_time_progress: 0 is Morning, 2 Afternoon, 4
     * Evening and 6 Night. Any other value leaves the layout's default text. The margins are set
     * on lParams after it has been given to the view, changing that same params object.
     */
    private LinearLayout NewTimeStampToday() {
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout timeStamp = (LinearLayout) inflater.inflate(R.layout.element_timestamp, null);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        timeStamp.setGravity(Gravity.CENTER);
        timeStamp.setLayoutParams(lParams);

        final TextView timeStamp_textview = timeStamp.findViewById(R.id.textView_timeStamp);
        timeStamp_textview.setTextSize(20);

        if (day_time_progress == 0) {
            timeStamp_textview.setText("Morning");
            lParams.setMargins(10, 00, 10, 20);
        } else {
            if (day_time_progress == 2) {
                timeStamp_textview.setText("Afternoon");
                lParams.setMargins(10, 20, 10, 20);
            } else {
                if (day_time_progress == 4) {
                    timeStamp_textview.setText("Evening");
                    lParams.setMargins(10, 20, 10, 20);
                } else {
                    if (day_time_progress == 6) {
                        timeStamp_textview.setText("Night");
                        lParams.setMargins(20, 20, 10, 20);
                    }
                }
            }
        }

        return timeStamp;
    }


    private LinearLayout NewTaskLayout(final Integer id) {
        if (frequency_list.get(position).toString().length() > 1) {
            LayoutInflater inflater = getLayoutInflater();
            LinearLayout task_layout = (LinearLayout) inflater.inflate(R.layout.element_repeat, null);
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lParams.setMargins(2, 2, 2, 2);
            task_layout.setLayoutParams(lParams);

            TextView task_textview = task_layout.findViewById(R.id.task_textview);
            TextView date_textview = task_layout.findViewById(R.id.date_textview);

            if (tasks_list_string.get(position).contains("@") && tasks_list_string.get(position).contains(":")) {

                String date = tasks_list_string.get(position).substring(tasks_list_string.get(position).lastIndexOf("@") + 1) + " ";

                final String date_string = date.split(" ")[0];

                date_textview.setVisibility(View.VISIBLE);
                date_textview.setText(date_string);

                String change_task = tasks_list_string.get(position);
                // Removing the token leaves a double space, which the second replace collapses.
                // Any "|$" sequence in a stored title is shown as an apostrophe.
                task_textview.setText(change_task.replace("@" + date_string, "")
                        .replace("  ", " ")
                        .replace("|$", "'"));

                String time_slot = date.split(":")[0].replaceAll("\\s+", "");

            } else {
                task_textview.setText(tasks_list_string.get(position).replace("|$", "'"));
            }


            //Set onClick Listener
            OnClickListener layout_onClick = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    editor.putInt("ID", id);
                    editor.apply();
                    startActivity(new Intent(Upcoming.this, Task_Edit.class));
                }
            };
            task_layout.setOnClickListener(layout_onClick);


            return task_layout;
        } else {
            LayoutInflater inflater = getLayoutInflater();
            LinearLayout task_layout = (LinearLayout) inflater.inflate(R.layout.element_task_upcoming, null);
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lParams.setMargins(2, 2, 2, 2);
            task_layout.setLayoutParams(lParams);

            TextView task_textview = task_layout.findViewById(R.id.task_textview);
            TextView date_textview = task_layout.findViewById(R.id.date_textview);

            // Unlike NewTaskLayoutToday, nothing checks that a digit follows '@', so any title
            // holding both characters gives up its last '@' token to the date view.
            if (tasks_list_string.get(position).contains("@") && tasks_list_string.get(position).contains(":")){
                date_textview.setVisibility(View.VISIBLE);
                String date = tasks_list_string.get(position).substring(tasks_list_string.get(position).lastIndexOf("@") + 1) + " ";
                String date_string = date.split(" ")[0];
                date_textview.setText(date_string);

                String change_task = tasks_list_string.get(position);
                task_textview.setText(change_task.replace("@" + date_string, "")
                        .replace("  ", " ")
                        .replace("|$", "'"));
            } else{
                task_textview.setText(tasks_list_string.get(position).replace("|$", "'"));
            }

            //Set onClick Listener
            OnClickListener layout_onClick = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    editor.putInt("ID", id);
                    editor.apply();
                    startActivity(new Intent(Upcoming.this, Task_Edit.class));
                }
            };
            task_layout.setOnClickListener(layout_onClick);

            return task_layout;
        }
    }


    /**
     * Builds a today task row for the row at position. A frequency whose first digit is 1 uses
     * element_repeat and gets no checkbox handling; any other frequency uses element_task with a
     * completion checkbox. A title with a time after '@' shows it in the date view and is struck
     * through once that time has passed. Other rows are struck through once the captured hour
     * leaves their period's range.
     */
    private LinearLayout NewTaskLayoutToday(final Integer id) {
        // the row index is kept for the checkbox listener, which runs after the loop has moved on
        final int index = position;
        LinearLayout task_layout;
        LayoutInflater inflater = getLayoutInflater();
        if (frequency_list_today.get(position).toString().charAt(0) == '1') {
            task_layout = (LinearLayout) inflater.inflate(R.layout.element_repeat, null);
        } else {
            task_layout = (LinearLayout) inflater.inflate(R.layout.element_task, null);
        }

        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lParams.setMargins(2, 2, 2, 2);
        task_layout.setLayoutParams(lParams);

        final TextView task_textview = task_layout.findViewById(R.id.task_textview);
        final TextView date_textview = task_layout.findViewById(R.id.date_textview);

        // The token counts as a time only when '@' is not the last character and the character
        // right after the first '@' is a digit. So "Mail @home: 3" falls to the period-based
        // branch below.
        if (tasks_list_string_today.get(position).contains("@") && tasks_list_string_today.get(position).contains(":") &&
                tasks_list_string_today.get(position).indexOf("@") + 1 != tasks_list_string_today.get(position).length()) {

            if (Character.isDigit(tasks_list_string_today.get(position).charAt(tasks_list_string_today.get(position).indexOf("@") + 1)) == true) {

                date_textview.setVisibility(View.VISIBLE);
                String date = tasks_list_string_today.get(position).substring(tasks_list_string_today.get(position).lastIndexOf("@") + 1) + " ";

                String[] date_string_list = date.split(" ");
                String checking_date_string = date_string_list[0];
                String[] checking_date_string_array = checking_date_string.split(":");

                final String date_string = date_string_list[0];
                date_textview.setText(date_string);

                // Hour and minute keep only their digits. For the token "9:05pm", hour_digits is
                // "9" and minute_digits is "05", which parses to 5.
                String hour_digits = checking_date_string_array[0].replaceAll("[^\\d]", "");
                String minute_digits = checking_date_string_array.length > 1 ? checking_date_string_array[1].replaceAll("[^\\d]", "") : "";

                hour_digits = hour_digits.replaceAll("\\s+", "");

                String change_task = tasks_list_string_today.get(position);
                task_textview.setText(change_task.replace("@" + date_string, "")
                        .replace("  ", " ")
                        .replace("|$", "'"));

                // strike the task through once its time of day has passed
                if (minute_digits.matches("[0-9]+")) {
                    // A time has passed at an earlier hour, or at the same hour with minutes not
                    // after now. With calendar at 14:20, tokens 14:20 and 13:59 are struck and
                    // 14:21 is not. A token with no minute digits skips this test.
                    int hours = Integer.parseInt(hour_digits);
                    int hours_present = calendar.get(Calendar.HOUR_OF_DAY);
                    if (hours == hours_present) {
                        int mins = Integer.parseInt(minute_digits.replace(" ", ""));
                        int mins_present = calendar.get(Calendar.MINUTE);
                        if (mins <= mins_present) {
                            task_textview.setPaintFlags(task_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            date_textview.setPaintFlags(task_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                    } else {
                        if (hours < hours_present) {
                            task_textview.setPaintFlags(task_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            date_textview.setPaintFlags(task_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                    }
                }
            } else {
                // The text after '@' is not a time, so the title is shown whole and struck by
                // period, like an untimed row.
                task_textview.setText(tasks_list_string_today.get(position).replace("|$", "'"));
                if (begin_list_string_today.get(position).equals("Morning")) {
                    // A row is struck once the captured hour leaves the range from 0 to the end of
                    // its period: 0–11 for Morning, 0–16 for Afternoon, 0–20 for Evening, 0–23 for
                    // Night. At 13:00 a Morning row is struck and an Afternoon row is not. Always
                    // rows and other begin values are not struck here.
                    if (Home.isBetween(calendar.get(Calendar.HOUR_OF_DAY), 00, 11)) {

                    } else {
                        task_textview.setPaintFlags(task_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        date_textview.setPaintFlags(task_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                } else if (begin_list_string_today.get(position).equals("Afternoon")) {
                    if (Home.isBetween(calendar.get(Calendar.HOUR_OF_DAY), 00, 16)) {

                    } else {
                        task_textview.setPaintFlags(task_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        date_textview.setPaintFlags(task_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                } else if (begin_list_string_today.get(position).equals("Evening")) {
                    if (Home.isBetween(calendar.get(Calendar.HOUR_OF_DAY), 00, 20)) {

                    } else {
                        task_textview.setPaintFlags(task_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        date_textview.setPaintFlags(task_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                } else if (begin_list_string_today.get(position).equals("Night")) {
                    if (Home.isBetween(calendar.get(Calendar.HOUR_OF_DAY), 00, 23)) {

                    } else {
                        task_textview.setPaintFlags(task_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        date_textview.setPaintFlags(task_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                }
            }
        } else {
            // Titles lacking '@' or ':', or ending in '@', get the same period-based strike as the
            // branch above.
            task_textview.setText(tasks_list_string_today.get(position).replace("|$", "'"));
            if (begin_list_string_today.get(position).equals("Morning")) {
                if (Home.isBetween(calendar.get(Calendar.HOUR_OF_DAY), 00, 11)) {

                } else {
                    task_textview.setPaintFlags(task_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    date_textview.setPaintFlags(task_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
            } else if (begin_list_string_today.get(position).equals("Afternoon")) {
                if (Home.isBetween(calendar.get(Calendar.HOUR_OF_DAY), 00, 16)) {

                } else {
                    task_textview.setPaintFlags(task_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    date_textview.setPaintFlags(task_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
            } else if (begin_list_string_today.get(position).equals("Evening")) {
                if (Home.isBetween(calendar.get(Calendar.HOUR_OF_DAY), 00, 20)) {

                } else {
                    task_textview.setPaintFlags(task_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    date_textview.setPaintFlags(task_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
            } else if (begin_list_string_today.get(position).equals("Night")) {
                if (Home.isBetween(calendar.get(Calendar.HOUR_OF_DAY), 00, 23)) {

                } else {
                    task_textview.setPaintFlags(task_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    date_textview.setPaintFlags(task_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
            }
        }

        // On checkbox rows completion decides the strike. Completed rows are checked and struck,
        // and incomplete rows have the strike removed, which replaces any time- or period-based
        // strike set above. Only element_repeat rows keep that strike.
        if (frequency_list_today.get(position).toString().charAt(0) != '1') {
            final CheckBox completion_checkbox = task_layout.findViewById(R.id.completion_checkbox);

            if (completion_list_today.get(position) == 1) {
                completion_checkbox.setChecked(true);
                task_textview.setPaintFlags(task_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                date_textview.setPaintFlags(task_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                task_textview.setPaintFlags(task_textview.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                date_textview.setPaintFlags(date_textview.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }

            completion_checkbox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The choice uses the cached completion_list_today value, not the checkbox
                    // state. The cache is updated after each database write, so the next tap does
                    // the opposite. The first tap acts on whatever value was loaded in onCreate.
                    if (completion_list_today.get(index) == 1) {
                        table_recurring_db.task_incomplete(task_id_today.get(index));

                        task_textview.setPaintFlags(task_textview.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                        date_textview.setPaintFlags(date_textview.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                        completion_list_today.set(index, 0);
                    } else {
                        table_recurring_db.task_completed(task_id_today.get(index));

                        task_textview.setPaintFlags(task_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        date_textview.setPaintFlags(task_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        completion_list_today.set(index, 1);
                    }
                }
            });
        }

        //Set onClick Listener
        OnClickListener layout_onClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putInt("ID", id);
                editor.apply();
                startActivity(new Intent(Upcoming.this, Task_Edit.class));
            }
        };
        // Tapping the checkbox is handled by the checkbox listener; tapping any other part of the
        // row stores the id and opens Task_Edit.
        task_layout.setOnClickListener(layout_onClick);

        return task_layout;
    }

    /**
     * Back and the action-bar Up arrow both start Home with the slide animation.
     * super.onBackPressed is not called, so the default finishing of this activity does not happen
     * here.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Upcoming.this, Home.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    /**
     * Returning true reports the Up navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        Intent intent = new Intent(Upcoming.this, Home.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        return true;
    }

    public void BubbleSort() {
        for (int i = 0; i < task_id.size(); i++) {
            // Same test as in the today row builder: an '@' that is not last and is followed by a
            // digit, plus a ':' somewhere. The time itself is then read from the token after the
            // last '@'.
            if (tasks_list_string.get(i).contains("@") && tasks_list_string.get(i).contains(":") &&
                    tasks_list_string.get(i).contains(":") && tasks_list_string.get(i).indexOf("@") + 1 != tasks_list_string.get(i).length()) {

                if (Character.isDigit(tasks_list_string.get(i).charAt(tasks_list_string.get(i).indexOf("@") + 1)) == true) {

                    // "Run @7:45 park" gives "7:45 park ", which splits on ':' into "7" and "45
                    // park " and is stripped to hour 7 and minutes 45. A token with no ':' after
                    // the last '@' leaves the minutes empty.
                    String date = tasks_list_string.get(i).substring(tasks_list_string.get(i).lastIndexOf("@") + 1) + " ";
                    String[] date_string_list = date.split(":");

                    String hour_part = date_string_list[0];
                    String minute_part = date_string_list.length > 1 ? date_string_list[1] : "";

                    String hour_digits = hour_part.replaceAll("\\s+", "");
                    String minute_digits = minute_part.replaceAll("\\s+", "");

                    hour_digits = hour_digits.replaceAll("[^\\d]", "");
                    minute_digits = minute_digits.replaceAll("[^\\d]", "");

                    try {
                        // Both parts are parsed before either is added, so a task whose minutes do
                        // not parse adds nothing.
                        Integer hour = Integer.parseInt(hour_digits);
                        time_list_string_minutes_edit.add(Integer.parseInt(minute_digits));
                        time_list_string_edit.add(hour);

                        if (tasks_list_string.get(i).contains("@")) {
                            tasks_list_string_edit.add(tasks_list_string.get(i));
                            completion_list_edit.add(completion_list.get(i));
                            begin_list_string_edit.add(begin_list_string.get(i));
                            recurring_list_edit.add(recurring_list.get(i));
                            frequency_list_edit.add(frequency_list.get(i));
                            task_id_edit.add(task_id.get(i));
                            timed_task_positions.add(i);
                        }
                    } catch (Throwable e) {
                        // An hour or minute that is empty, or too large for an int, throws
                        // NumberFormatException. The task is then skipped and keeps its original
                        // place.
                        e.printStackTrace();
                    }
                }
            }
        }

        // Exchange sort over the copies. Each pair i < j is swapped when i's hour is later, or
        // when the hours are equal and i's minutes are later, so after the pass for i the earliest
        // remaining time sits at i. Every column, the minutes list included, is swapped together,
        // which keeps the copies aligned.
        for (int i = 0; i < tasks_list_string_edit.size(); i++) {
            for (int j = i + 1; j < tasks_list_string_edit.size(); j++) {
                if (time_list_string_edit.get(i) > time_list_string_edit.get(j)) {
                    String temp = tasks_list_string_edit.get(i);
                    Integer temp_int = completion_list_edit.get(i);
                    String temp_begin = begin_list_string_edit.get(i);
                    Integer temp_recur = recurring_list_edit.get(i);
                    Integer temp_ID = task_id_edit.get(i);
                    Integer temp_time = time_list_string_edit.get(i);
                    Integer temp_repeat = frequency_list_edit.get(i);

                    tasks_list_string_edit.set(i, tasks_list_string_edit.get(j));
                    frequency_list_edit.set(i, frequency_list_edit.get(j));
                    completion_list_edit.set(i, completion_list_edit.get(j));
                    begin_list_string_edit.set(i, begin_list_string_edit.get(j));
                    recurring_list_edit.set(i, recurring_list_edit.get(j));
                    task_id_edit.set(i, task_id_edit.get(j));
                    time_list_string_edit.set(i, time_list_string_edit.get(j));

                    tasks_list_string_edit.set(j, temp);
                    frequency_list_edit.set(j, temp_repeat);
                    completion_list_edit.set(j, temp_int);
                    begin_list_string_edit.set(j, temp_begin);
                    recurring_list_edit.set(j, temp_recur);
                    task_id_edit.set(j, temp_ID);
                    time_list_string_edit.set(j, temp_time);
                    Collections.swap(time_list_string_minutes_edit, i, j);
                } else {
                    if (time_list_string_edit.get(i).equals(time_list_string_edit.get(j)) && time_list_string_minutes_edit.get(i).toString().matches("[0-9]+")
                            && time_list_string_minutes_edit.get(j).toString().matches("[0-9]+")) {
                        // Equal hours fall back to minutes: 9:45 and 9:05 swap, so 9:05 comes
                        // first.
                        int mins = time_list_string_minutes_edit.get(i);
                        int mins2 = time_list_string_minutes_edit.get(j);
                        if (mins > mins2) {
                            String temp = tasks_list_string_edit.get(i);
                            Integer temp_int = completion_list_edit.get(i);
                            String temp_begin = begin_list_string_edit.get(i);
                            Integer temp_recur = recurring_list_edit.get(i);
                            Integer temp_repeat = frequency_list_edit.get(i);
                            Integer temp_ID = task_id_edit.get(i);
                            Integer temp_time = time_list_string_edit.get(i);

                            tasks_list_string_edit.set(i, tasks_list_string_edit.get(j));
                            completion_list_edit.set(i, completion_list_edit.get(j));
                            begin_list_string_edit.set(i, begin_list_string_edit.get(j));
                            recurring_list_edit.set(i, recurring_list_edit.get(j));
                            frequency_list_edit.set(i, frequency_list_edit.get(j));
                            task_id_edit.set(i, task_id_edit.get(j));
                            time_list_string_edit.set(i, time_list_string_edit.get(j));

                            tasks_list_string_edit.set(j, temp);
                            completion_list_edit.set(j, temp_int);
                            begin_list_string_edit.set(j, temp_begin);
                            recurring_list_edit.set(j, temp_recur);
                            frequency_list_edit.set(j, temp_repeat);
                            task_id_edit.set(j, temp_ID);
                            time_list_string_edit.set(j, temp_time);
                            Collections.swap(time_list_string_minutes_edit, i, j);
                        }
                    }
                }
            }
        }

        // The i-th sorted copy goes to the i-th original timed index. These indexes ascend, so the
        // timed tasks fill their old slots in time order.
        for (int i = 0; i < timed_task_positions.size(); i++) {
            tasks_list_string.set(timed_task_positions.get(i), tasks_list_string_edit.get(i));
            completion_list.set(timed_task_positions.get(i), completion_list_edit.get(i));
            begin_list_string.set(timed_task_positions.get(i), begin_list_string_edit.get(i));
            recurring_list.set(timed_task_positions.get(i), recurring_list_edit.get(i));
            frequency_list.set(timed_task_positions.get(i), frequency_list_edit.get(i));
            task_id.set(timed_task_positions.get(i), task_id_edit.get(i));
        }

        timed_task_positions.clear();
        time_list_string_edit.clear();
        time_list_string_minutes_edit.clear();
        tasks_list_string_edit.clear();
        completion_list_edit.clear();
        begin_list_string_edit.clear();
        recurring_list_edit.clear();
        task_id_edit.clear();
    }

    /**
     * Same reorder as BubbleSort, applied to the today lists, so today's timed tasks appear by
     * time inside their cards. onCreate runs it before BubbleSort, on the same scratch lists.
     */
    public void BubbleSortToday() {
        for (int i = 0; i < task_id_today.size(); i++) {
            if (tasks_list_string_today.get(i).contains("@") && tasks_list_string_today.get(i).contains(":") &&
                    tasks_list_string_today.get(i).contains(":") && tasks_list_string_today.get(i).indexOf("@") + 1 != tasks_list_string_today.get(i).length()) {

                if (Character.isDigit(tasks_list_string_today.get(i).charAt(tasks_list_string_today.get(i).indexOf("@") + 1)) == true) {

                    String date = tasks_list_string_today.get(i).substring(tasks_list_string_today.get(i).lastIndexOf("@") + 1) + " ";
                    String[] date_string_list = date.split(":");

                    String hour_part = date_string_list[0];
                    String minute_part = date_string_list.length > 1 ? date_string_list[1] : "";

                    String hour_digits = hour_part.replaceAll("\\s+", "");
                    String minute_digits = minute_part.replaceAll("\\s+", "");

                    hour_digits = hour_digits.replaceAll("[^\\d]", "");
                    minute_digits = minute_digits.replaceAll("[^\\d]", "");

                    try {
                        // Both parts are parsed before either is added, so a task whose minutes do
                        // not parse adds nothing.
                        Integer hour = Integer.parseInt(hour_digits);
                        time_list_string_minutes_edit.add(Integer.parseInt(minute_digits));
                        time_list_string_edit.add(hour);

                        if (tasks_list_string_today.get(i).contains("@")) {

                            // The frequency column is copied first here but stays aligned with the
                            // others, because each column gets exactly one entry per copied task.
                            frequency_list_edit.add(frequency_list_today.get(i));

                            tasks_list_string_edit.add(tasks_list_string_today.get(i));
                            completion_list_edit.add(completion_list_today.get(i));
                            begin_list_string_edit.add(begin_list_string_today.get(i));
                            recurring_list_edit.add(recurring_list_today.get(i));
                            task_id_edit.add(task_id_today.get(i));
                            timed_task_positions.add(i);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        for (int i = 0; i < tasks_list_string_edit.size(); i++) {
            for (int j = i + 1; j < tasks_list_string_edit.size(); j++) {
                if (time_list_string_edit.get(i) > time_list_string_edit.get(j)) {
                    String temp = tasks_list_string_edit.get(i);
                    Integer temp_int = completion_list_edit.get(i);
                    String temp_begin = begin_list_string_edit.get(i);
                    Integer temp_recur = recurring_list_edit.get(i);
                    Integer temp_ID = task_id_edit.get(i);
                    Integer temp_time = time_list_string_edit.get(i);
                    Integer temp_frequency = frequency_list_edit.get(i);


                    tasks_list_string_edit.set(i, tasks_list_string_edit.get(j));
                    completion_list_edit.set(i, completion_list_edit.get(j));
                    begin_list_string_edit.set(i, begin_list_string_edit.get(j));
                    frequency_list_edit.set(i, frequency_list_edit.get(j));
                    recurring_list_edit.set(i, recurring_list_edit.get(j));
                    task_id_edit.set(i, task_id_edit.get(j));
                    time_list_string_edit.set(i, time_list_string_edit.get(j));

                    tasks_list_string_edit.set(j, temp);
                    frequency_list_edit.set(j, temp_frequency);
                    completion_list_edit.set(j, temp_int);
                    begin_list_string_edit.set(j, temp_begin);
                    recurring_list_edit.set(j, temp_recur);
                    task_id_edit.set(j, temp_ID);
                    time_list_string_edit.set(j, temp_time);
                    Collections.swap(time_list_string_minutes_edit, i, j);
                } else {
                    if (time_list_string_edit.get(i).equals(time_list_string_edit.get(j)) && time_list_string_minutes_edit.get(i).toString().matches("[0-9]+")
                            && time_list_string_minutes_edit.get(j).toString().matches("[0-9]+")) {
                        int mins = time_list_string_minutes_edit.get(i);
                        int mins2 = time_list_string_minutes_edit.get(j);
                        if (mins > mins2) {
                            String temp = tasks_list_string_edit.get(i);
                            Integer temp_int = completion_list_edit.get(i);
                            String temp_begin = begin_list_string_edit.get(i);
                            Integer temp_recur = recurring_list_edit.get(i);
                            Integer temp_frequency = frequency_list_edit.get(i);
                            Integer temp_ID = task_id_edit.get(i);
                            Integer temp_time = time_list_string_edit.get(i);

                            tasks_list_string_edit.set(i, tasks_list_string_edit.get(j));
                            completion_list_edit.set(i, completion_list_edit.get(j));
                            begin_list_string_edit.set(i, begin_list_string_edit.get(j));
                            recurring_list_edit.set(i, recurring_list_edit.get(j));
                            frequency_list_edit.set(i, frequency_list_edit.get(j));
                            task_id_edit.set(i, task_id_edit.get(j));
                            time_list_string_edit.set(i, time_list_string_edit.get(j));

                            tasks_list_string_edit.set(j, temp);
                            completion_list_edit.set(j, temp_int);
                            begin_list_string_edit.set(j, temp_begin);
                            recurring_list_edit.set(j, temp_recur);
                            frequency_list_edit.set(j, temp_frequency);
                            task_id_edit.set(j, temp_ID);
                            time_list_string_edit.set(j, temp_time);
                            Collections.swap(time_list_string_minutes_edit, i, j);
                        }
                    }
                }
            }
        }

        // For today rows [X @18:00, Y, Z @8:15], the positions are [0, 2] and the sorted copies
        // [Z, X], which gives [Z, Y, X].
        for (int i = 0; i < timed_task_positions.size(); i++) {
            tasks_list_string_today.set(timed_task_positions.get(i), tasks_list_string_edit.get(i));
            completion_list_today.set(timed_task_positions.get(i), completion_list_edit.get(i));
            begin_list_string_today.set(timed_task_positions.get(i), begin_list_string_edit.get(i));
            recurring_list_today.set(timed_task_positions.get(i), recurring_list_edit.get(i));
            frequency_list_today.set(timed_task_positions.get(i), frequency_list_edit.get(i));
            task_id_today.set(timed_task_positions.get(i), task_id_edit.get(i));
        }

        // Every scratch list used above is emptied, frequency_list_edit included, so BubbleSort
        // starts with empty, equally long copies.
        timed_task_positions.clear();
        time_list_string_edit.clear();
        time_list_string_minutes_edit.clear();
        tasks_list_string_edit.clear();
        completion_list_edit.clear();
        begin_list_string_edit.clear();
        frequency_list_edit.clear();
        recurring_list_edit.clear();
        task_id_edit.clear();

    }
}
