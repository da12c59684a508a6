/*
 * Verifies the SMS code that completes a registration. The typed code and the userKey from the
 * launching Intent are posted by a background CheckCodeTask, and the screen closes on success. The
 * retry link reuses the same task with an empty code, which switches the request to the resend
 * endpoint and keeps the screen open. Each task shows the progress view when built and hides it
 * when it ends or is cancelled.
 */
package ru.cytatec.myrunner;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import utils.HttpRequest;

public class ApproveCodeActivity extends AppCompatActivity {

    EditText edtSMSCode;
    Button phone_sign_in_button;
    View progressBar;
    View txvRetry;

    CheckCodeTask task;
    /**
     * Set once in onCreate from the "userKey" extra, null if the launcher omitted it, and sent as
     * user_key on every request.
     */
    String userKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approve_code);

        userKey = getIntent().getStringExtra("userKey");

        edtSMSCode = (EditText) findViewById(R.id.edtSMSCode);
        phone_sign_in_button = (Button) findViewById(R.id.phone_sign_in_button);
        progressBar = findViewById(R.id.progressBar);
        txvRetry = findViewById(R.id.txvRetry);

        phone_sign_in_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String smsCode = edtSMSCode.getText().toString();

                // A new request starts only once the previous one has finished.
                if (!smsCode.isEmpty() && (task == null || task.getStatus() == AsyncTask.Status.FINISHED)) {
                    task = new CheckCodeTask(smsCode);
                    task.execute();
                }
            }
        });

        // An empty code asks the server to send the SMS again
        txvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                task = new CheckCodeTask("");
                task.execute();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    void showProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns an empty string for success and otherwise the text to show; the smsCode it was built
     * with picks both the endpoint and what success does.
     */
    public class CheckCodeTask extends AsyncTask<Void, Void, String> {

        private final String smsCode;

        CheckCodeTask(String smsCode) {
            this.smsCode = smsCode;
            // Tasks are only built inside click handlers, so this runs on the UI thread and the
            // progress view appears before execute() is called.
            showProgress(true);
        }

        @Override
        protected String doInBackground(Void... params) {
            List<NameValuePair> par = new ArrayList<>();
            par.add(new BasicNameValuePair("user_key", userKey));
            if (!smsCode.isEmpty()) {
                par.add(new BasicNameValuePair("sms_code", smsCode));
            }

            String s;
            String result = "";
            try {
                // An empty code goes to "sms2" and a non-empty one to "registration_complete"; the
                // same emptiness test is passed as the third argument.
                s = HttpRequest.execute(par, smsCode.isEmpty() ? "sms2" : "registration_complete", smsCode.isEmpty());

                JSONObject jsonObject = new JSONObject(s);
                // getBoolean throws when "result" is missing or not a boolean, which lands in the
                // catch below. Example: {"result":false,"error_description":"Bad code"} returns
                // "Bad code".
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
        protected void onPostExecute(String success) {
            showProgress(false);

            // Success on a resend keeps the user here to type the new code, while success on a
            // real code closes the screen.
            if (success.isEmpty()) {
                if (!smsCode.isEmpty()) {
                    finish();
                }
            } else {
                Toast.makeText(ApproveCodeActivity.this, success, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
            showProgress(false);
        }
    }
}
