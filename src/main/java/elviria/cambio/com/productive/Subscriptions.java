/*
 * Shows a checkbox row for each subscription fetched from a server and saves the user's choice to
 * the "Task" preferences on leaving. onCreate restores the saved id list and starts
 * subscriptions_pull. Its background step fills the parallel id and name lists from JSON, and
 * onPostExecute builds the rows, using the field i as the row index. Ticking or unticking a box
 * edits selected_list_string in place. On back, the list is deduplicated and saved in two forms: a
 * string of quoted ids joined with OR, and a serialized list that onCreate reads next time.
 */
package elviria.cambio.com.productive;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Subscriptions extends AppCompatActivity {

    /**
     * Row index shared by onPostExecute's loop and NewSubscriptionLayout.
     */
    int i;
    String response = "";
    JSONObject obj = null,objmain = null;
    JSONArray jsonArray;
    /**
     * id_list_string and name_list_string are parallel: index n of each comes from the n-th
     * element of the JSON array.
     */
    ArrayList<String> id_list_string = new ArrayList<String>();
    ArrayList<String> name_list_string = new ArrayList<String>();
    /**
     * Ids the user has chosen. It can hold duplicates until onBackPressed removes them.
     */
    ArrayList<String> selected_list_string = new ArrayList<String>();
    ArrayList<String> password_list_string = new ArrayList<String>();


    LinearLayout subscriptions_ll;

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriptions);
        pref = getSharedPreferences("Task", Context.MODE_PRIVATE); //select file for modification

        editor = pref.edit();
        editor.apply();

        try {
            // The default is a serialized empty list, so a first run deserializes to an empty
            // ArrayList.
            selected_list_string = (ArrayList<String>) Miscellaneous_ObjectSerializer.deserialize(pref.getString("Selected_Subs_List", Miscellaneous_ObjectSerializer.serialize(new ArrayList<String>()) ));
        } catch (IOException e) {
            e.printStackTrace();
        }

        subscriptions_ll = findViewById(R.id.subscriptions_linear_layout);

        // The network call runs off the UI thread; the rows appear only after onPostExecute runs.
        new subscriptions_pull().execute("Pulling_Subscriptions");
    }

    //Function to create the row layout for one subscription
    private View NewSubscriptionLayout(final String id) {

        LinearLayout subscription_ll = (LinearLayout) getLayoutInflater().inflate(R.layout.element_subscription, null);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(2, 2, 2, 2);
        subscription_ll.setLayoutParams(lp);

        TextView subscription_textview = subscription_ll.findViewById(R.id.subscription_textview);
        CheckBox selection_checkbox = subscription_ll.findViewById(R.id.selection_checkbox);

        // Reads index i, so this must be called while i is this row's position in id_list_string
        // and name_list_string.
        subscription_textview.setText(name_list_string.get(i));

        //pre-check subscriptions that were already selected

        for (int j = 0;j<selected_list_string.size();j++) {
            if (selected_list_string.get(j).equals(id_list_string.get(i))){
                selection_checkbox.setChecked(true);
            }
        }

        // Attached after setChecked, so restoring the saved state does not fire the listener and
        // add the id again. remove takes out only the first matching entry.
        selection_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                          @Override
                                                          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                                              if (isChecked){
                                                                  selected_list_string.add(id);
                                                              }else {
                                                                  selected_list_string.remove(id);
                                                              }
                                                          }
                                                      }
        );

        return subscription_ll;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.subscriptions_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed(){

        // A HashSet drops duplicate ids and does not keep their order, so the saved order can
        // differ from the order in which they were ticked.
        Set set = new HashSet();
        set.addAll(selected_list_string);
        selected_list_string.clear();
        selected_list_string.addAll(set);

        // Quoted ids are joined with " OR subscription = ", and the last id is added outside the
        // loop. For example, ids a and b give "a" OR subscription = "b". With no ids selected,
        // Selected_Subs is empty.
        String query = "";
        if (!selected_list_string.isEmpty()) {
            for (int i = 0; i < selected_list_string.size(); i++) {
                if (i != selected_list_string.size() - 1) {
                    query += quoteLiteral(selected_list_string.get(i)) + " OR subscription = ";
                }
            }
            query += quoteLiteral(selected_list_string.get(selected_list_string.size() - 1));
        }
        editor.putString("Selected_Subs", query);
        // commit writes to disk synchronously. The second commit below saves the serialized list
        // as well.
        editor.commit();

        try {
            editor.putString("Selected_Subs_List", Miscellaneous_ObjectSerializer.serialize(selected_list_string));
        } catch (IOException e) {
            e.printStackTrace();
        }

        editor.commit();

        // Leaves by starting Home rather than through super.onBackPressed.
        Intent intent = new Intent(Subscriptions.this, Home.class);
        startActivity(intent);

    }

    /**
     * Wraps the value in double quotes and doubles any quote inside it, so ab"c becomes "ab""c". A
     * null value becomes the word null in quotes.
     */
    private static String quoteLiteral(String value) {
        return "\"" + String.valueOf(value).replace("\"", "\"\"") + "\"";
    }

    class subscriptions_pull extends AsyncTask<String, Integer, Void> {
        @Override
        protected void onPreExecute() {
            //  before network activity

        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                // POST with no request body. The reply must be a JSON object whose
                // subscriptions_array holds objects with string fields id and name.
                URL url = new URL("http://api.example/pull_subscriptions.php");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestMethod("POST");
                connection.setReadTimeout(5000);
                connection.setConnectTimeout(5000);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.connect();


                InputStream inputStream = connection.getInputStream(); //containing data returned from the server
                // Decoded as ISO-8859-1, and the lines are joined with no separator between them.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                String line = null;
                while((line = bufferedReader.readLine()) != null){
                    response += line; //collects the server response into one string, line by line
                }

                // On a JSON error, the entries added before it stay in the lists and are shown.
                try {
                    objmain = new JSONObject(response);
                    jsonArray = objmain.getJSONArray("subscriptions_array");
                    for (int j=0;j<jsonArray.length();j++){
                        obj = jsonArray.getJSONObject(j);
                        id_list_string.add(obj.getString("id")) ;
                        name_list_string.add( obj.getString("name")) ;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                bufferedReader.close();
                inputStream.close();
                connection.disconnect();


            } catch (IOException e) {
                e.printStackTrace();
            }
            return null; //no result in this case
        }

        @Override
        protected void onPostExecute(Void result) { //back in UI Thread

            // Runs on the UI thread, so views can be added here. If no ids were read, the screen
            // stays empty.
            if (!id_list_string.isEmpty()){

                for (i=0;i<id_list_string.size();i++){
                    subscriptions_ll.addView(NewSubscriptionLayout(id_list_string.get(i)));
                }

            }

        }

    }

}
