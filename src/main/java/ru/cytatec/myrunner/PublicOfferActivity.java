/*
 * Shows a static page fetched from the server as formatted text, along with the installed app
 * version. onCreate wires up the views and starts DownloadTask right away. The task hides the text
 * behind a progress indicator and requests the page in the background. It then either renders the
 * returned HTML body or shows the error as a toast. DownloadTask is an inner class, so it uses the
 * activity's txv and showLoading directly.
 */
package ru.cytatec.myrunner;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import utils.HttpRequest;

public class PublicOfferActivity extends AppCompatActivity {

    TextView txv;
    View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_offer);


        try {
            // getSupportActionBar returns null when the theme provides no action bar; the catch
            // logs the resulting exception instead of crashing.
            ActionBar actionBar = getSupportActionBar();

            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        txv = (TextView) findViewById(R.id.txv);

        progressBar = findViewById(R.id.progressBar);

        TextView txvVersion = (TextView) findViewById(R.id.txvVersion);
        String version = "";
        try {
            // If the package lookup fails, version stays empty and the label shows only the
            // app_version text and spaces.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        txvVersion.setText(getString(R.string.app_version)
                .concat(" ").concat(version).concat(" "));

        DownloadTask downloadTask = new DownloadTask(PublicOfferActivity.this);
        downloadTask.execute();
    }


    /**
     * Toggles between the progress indicator and the text so that only one of them is visible at a
     * time.
     */
    void showLoading(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
            txv.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            txv.setVisibility(View.VISIBLE);
        }
    }

    public class DownloadTask extends AsyncTask<Void, Void, String> {
        Context context;
        DownloadTask(Context context) {
            this.context = context;
        }

        /**
         * Set on the background thread and read in onPostExecute only when no error came back, so
         * a failed request leaves the text unchanged.
         */
        String bodyText = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(true);
        }

        @Override
        protected String doInBackground(Void... params) {
            List<NameValuePair> par = new ArrayList<>();
            par.add(new BasicNameValuePair("cmd", "staticpage"));
            par.add(new BasicNameValuePair("id", "4"));
            String error = "";
            try {
                String result = HttpRequest.execute(par, "", true);
                JSONObject jo = new JSONObject(result);
                if (jo.getBoolean("result")) {
                    bodyText = jo.getString("body");
                } else {
                    error = jo.getString("error_description");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                error = "server request error";
            }
            return error;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.isEmpty()) {
                txv.setText(Html.fromHtml(bodyText));
            } else {
                Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
            }
            showLoading(false);
        }

        @Override
        protected void onCancelled() {
            showLoading(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The home id is the up arrow enabled in onCreate; pressing it closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
