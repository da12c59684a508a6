/*
 * Cancels an order on the server and reports the outcome to the launching activity. A click on
 * btnCancel starts a CancelOrderTask that locks the form via showLoading and posts user_key and
 * order_id to "cancel_order". On an empty result it sets RESULT_OK and finishes, so the caller can
 * tell the order was cancelled; any other result is toasted and the form unlocked again.
 */
package ru.cytatec.myrunner;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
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

public class CancelActivity extends AppCompatActivity implements View.OnClickListener{
    View progressBar;

    Button btnCancel;
    EditText edtMessage;

    long orderId;

    /**
     * Swaps the button for the progress view and disables the message field so input cannot change
     * while a request runs.
     */
    public void showLoading(boolean isShow){
        progressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
        btnCancel.setVisibility(isShow ? View.GONE : View.VISIBLE);
        edtMessage.setEnabled(!isShow);
    }

    CancelOrderTask cancelTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel);

        // Defaults to -1 when the launcher passes no "orderId", and that value is then sent as it
        // is.
        orderId = getIntent().getLongExtra("orderId", -1);

        progressBar = findViewById(R.id.progressBar);

        btnCancel = (Button)findViewById(R.id.btnCancel);
        edtMessage = (EditText)findViewById(R.id.edtMessage);

        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                if (cancelTask == null || !cancelTask.isCancelled()) {
                    cancelTask = new CancelOrderTask(orderId, this);
                    cancelTask.execute();
                }
                break;

            default:
                break;
        }
    }

    public class CancelOrderTask extends AsyncTask<Void, Void, String>
    {
        long id;
        /**
         * The activity itself, used to read shared preferences and to show the error toast.
         */
        Context context;

        CancelOrderTask(long id, Context context){
            this.id = id;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showLoading(true);
        }

        @Override
        protected String doInBackground(Void... params) {
            String userKey = PreferenceManager.getDefaultSharedPreferences(context).getString("user_key", "");
            List<NameValuePair> par = new ArrayList<>();
            par.add(new BasicNameValuePair("user_key", userKey));
            // Concatenating with "" turns the long id into decimal text, so 42 becomes "42".
            par.add(new BasicNameValuePair("order_id", "" + id));

            String s;
            String result = "";
            try {
                s = HttpRequest.execute(par, "cancel_order", false);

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
            // An empty string means the server answered with result true; server errors and
            // exceptions both produce non-empty text.
            if (result.isEmpty()) {
                setResult(RESULT_OK);
                finish();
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
}
