/*
 * Shows one message passed through the launching Intent, with its time and text, and tells the
 * server it has been read. onCreate fills both text views straight from the extras and then starts
 * a MessagesReadTask, which posts user_key and the message id to "read_message" in the background.
 * The task computes a result string, but nothing on screen depends on it.
 */
package ru.cytatec.myrunner;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import utils.HttpRequest;

public class MessageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        // A missing "messageId" extra gives -1, which is still sent, as "-1".
        long messageId = getIntent().getLongExtra("messageId", -1);
        String dateTime = getIntent().getStringExtra("dateTime");
        String message = getIntent().getStringExtra("message");

        TextView txvTime = (TextView)findViewById(R.id.txvTime);
        TextView txvMessage = (TextView)findViewById(R.id.txvMessage);

        txvTime.setText(dateTime);
        txvMessage.setText(message);

        // Mark the message as read on the server
        MessagesReadTask task = new MessagesReadTask(this);
        // The id travels as the first vararg and is read as params[0] in doInBackground.
        task.execute("" + messageId);
    }

    public class MessagesReadTask extends AsyncTask<String, Void, String>
    {
        Context context;
        /**
         * Set true in onPreExecute and false when the task ends or is cancelled, both on the UI
         * thread.
         */
        public boolean isRunning = false;

        MessagesReadTask(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            isRunning = true;
        }

        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> par = new ArrayList<>();

            // The stored key defaults to an empty string when absent.
            String userKey = PreferenceManager.getDefaultSharedPreferences(context).getString("user_key", "");
            par.add(new BasicNameValuePair("user_key", userKey));
            par.add(new BasicNameValuePair("id", params[0]));

            String s;
            String result = "";
            try {
                s = HttpRequest.execute(par, "read_message", false);

                // A reply that is not JSON or lacks "result" throws and is turned into "server
                // request error".
                JSONObject jsonObject = new JSONObject(s);
                boolean resultCode = jsonObject.getBoolean("result");
                if (resultCode == false) {
                    result = jsonObject.getString("error_description");
                }

            } catch (Exception e) {
                e.printStackTrace();
                result = "server request error";
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            isRunning = false;
        }

        @Override
        protected void onCancelled() {
            isRunning = false;
        }
    }
}
