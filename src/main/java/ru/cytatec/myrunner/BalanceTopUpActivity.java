/*
 * Asks the server for a payment link for a typed top-up amount and opens it in the browser, with a
 * second button leading to BalanceHistoryActivity. A click builds a BalanceSendTask, which hides
 * both buttons behind the progress view and posts user_key and sum to "payment_link" off the UI
 * thread. It stores the returned URL in its url field, then back on the UI thread either launches
 * a view Intent for that URL or toasts the error text. The user key is read from default shared
 * preferences under "user_key".
 */
package ru.cytatec.myrunner;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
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

public class BalanceTopUpActivity extends AppCompatActivity {

    EditText edtSumm;
    Button btnSend;
    Button btnHistory;
    View progressBar;

    BalanceSendTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_up);

        // getSupportActionBar returns null when the theme has no action bar; the catch lets the
        // screen still load in that case.
        try {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.top_up_title);
        } catch (Exception e) {
            e.printStackTrace();
        }

        edtSumm = (EditText) findViewById(R.id.edtSumm);
        btnSend = (Button)findViewById(R.id.btnSend);
        btnHistory = (Button)findViewById(R.id.btnHistory);
        progressBar = findViewById(R.id.progressBar);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String summ = edtSumm.getText().toString();

                if (!summ.isEmpty() && (task == null || !task.isCancelled())) {
                    task = new BalanceSendTask(summ);
                    task.execute();
                }
            }
        });

        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BalanceTopUpActivity.this, BalanceHistoryActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Hiding both buttons while loading stops the user from sending again or opening the history
     * mid-request.
     */
    void showProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        btnSend.setVisibility(show ? View.GONE : View.VISIBLE);
        btnHistory.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean result = false;
        // The up arrow enabled in onCreate arrives as android.R.id.home and simply closes this
        // screen.
        if (id == android.R.id.home) {
            this.finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    public class BalanceSendTask extends AsyncTask<Void, Void, String> {

        private final String balanceSumm;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes fields set in the
         * background visible to the UI thread afterwards.
         */
        String url;

        BalanceSendTask(String balanceSumm) {
            this.balanceSumm = balanceSumm;
            showProgress(true);
        }

        @Override
        protected String doInBackground(Void... params) {
            // Falls back to an empty key when none is stored, and the request is still sent.
            String userKey = PreferenceManager.getDefaultSharedPreferences(BalanceTopUpActivity.this).getString("user_key", "");
            List<NameValuePair> par = new ArrayList<>();
            par.add(new BasicNameValuePair("user_key", userKey));
            // The click handler only builds tasks for non-empty text, so from there the sum is
            // always included.
            if (!balanceSumm.isEmpty()) {
                par.add(new BasicNameValuePair("sum", balanceSumm));
            }

            String s;
            String result = "";
            try {
                s = HttpRequest.execute(par, "payment_link", true);

                JSONObject jsonObject = new JSONObject(s);
                boolean resultCode = jsonObject.getBoolean("result");
                // Example: {"result":true,"payment":{"url":"..."}} leaves result empty and url
                // set, which makes onPostExecute open the browser.
                if (resultCode) {
                    JSONObject payment = jsonObject.getJSONObject("payment");
                    url = payment.getString("url");
                } else {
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

            if (success.isEmpty() && !url.isEmpty()) {
                // Open the payment page in the browser
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(BalanceTopUpActivity.this, success, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
            showProgress(false);
        }
    }
}
