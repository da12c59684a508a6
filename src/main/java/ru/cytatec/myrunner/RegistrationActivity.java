/*
 * Collects a new user's name, surname, phone, code and password, validates them and submits them
 * in a background RegistrationTask. While the task runs, the submit button is replaced by a
 * progress indicator, so the form cannot be sent twice. On success the returned user key is handed
 * to ApproveCodeActivity and this screen finishes. On failure the error text appears as a toast
 * and the button comes back for another try. Tapping the agreement text opens PublicOfferActivity.
 */
package ru.cytatec.myrunner;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import utils.HttpRequest;

public class RegistrationActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = "RegistrationActivity";
    View progressBar;
    EditText edtName;
    EditText edtSurname;
    EditText edtPhone;
    EditText edtCode;
    EditText edtPassword;
    EditText edtRepeatPassword;
    Button btnReceiveCode;


    /**
     * Holds the most recently started registration request.
     */
    RegistrationTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        edtName = (EditText) findViewById(R.id.edtName);
        edtSurname = (EditText) findViewById(R.id.edtSurname);
        edtPhone = (EditText) findViewById(R.id.edtPhone);
        edtCode = (EditText) findViewById(R.id.edtCode);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        edtRepeatPassword = (EditText) findViewById(R.id.edtRepeatPassword);

        TextView txvText = (TextView) findViewById(R.id.txvText);
        // Html.fromHtml renders the line breaks and the underlined, coloured phrase; the whole
        // TextView is the click target, handled in onClick.
        txvText.setText(Html.fromHtml("Регистрация подтверждает<br/>Ваше согласие с<br/>" +
                "<font color='Aqua'><u>пользовательским соглашением</u></font>"));

        try {
            setTitle(getString(R.string.action_registration));

            // A theme without an action bar makes getSupportActionBar return null; the exception
            // is only logged and the screen still opens.
            ActionBar actionBar = getSupportActionBar();
            actionBar.setTitle(getString(R.string.action_registration));
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        progressBar = findViewById(R.id.progressBar);

        btnReceiveCode = (Button) findViewById(R.id.btnReceiveCode);
        btnReceiveCode.setOnClickListener(this);

        txvText.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnReceiveCode: {
                Log.e(TAG, "btnReceiveCode");
                // Nothing is sent unless isValid passes, and isValid also marks each bad field
                // with an error.
                if (isValid()) {
                    Log.e(TAG, "btnReceiveCode1");
                    String name = edtName.getText().toString();
                    String surname = edtSurname.getText().toString();
                    String code = edtCode.getText().toString();
                    String phone = edtPhone.getText().toString();
                    String password = edtPassword.getText().toString();

                    // The form takes the 10 digits after the country code, so the server receives
                    // 11: for example 9161234567 is sent as 79161234567.
                    task = new RegistrationTask(name, surname, code, "7" + phone, password);
                    task.execute();
                }
            }
            break;
            case R.id.txvText: {
                Intent intent = new Intent(RegistrationActivity.this, PublicOfferActivity.class);
                startActivity(intent);
            }
            break;
        }
    }

    /**
     * Runs every check rather than stopping at the first failure, so all bad fields show errors at
     * once. Each failing check overwrites focusView, and the checks run from the bottom of the
     * form upward. Focus therefore ends on the topmost bad field: with an empty name and an empty
     * password, focus lands on edtName. Returns true only when no check failed.
     */
    boolean isValid() {
        View focusView = null;

        // A mismatch is flagged on the repeat field, while a match clears its earlier error.
        if (!edtPassword.getText().toString().equals(edtRepeatPassword.getText().toString())) {
            focusView = edtRepeatPassword;
            edtRepeatPassword.setError(getString(R.string.registration_repeat_password_error));
        } else {
            edtRepeatPassword.setError(null);
        }

        if (edtPassword.getText().toString().isEmpty()) {
            focusView = edtPassword;
            edtPassword.setError(getString(R.string.registration_password_error));
        }

        // Any length other than exactly 10 characters fails, which already covers an empty field;
        // the empty check below sets the same error again.
        if (edtPhone.getText().toString().length() != 10) {
            focusView = edtPhone;
            edtPhone.setError(getString(R.string.registration_error));
        }

        if (edtPhone.getText().toString().isEmpty()) {
            focusView = edtPhone;
            edtPhone.setError(getString(R.string.registration_error));
        }
        if (edtCode.getText().toString().isEmpty()) {
            focusView = edtCode;
            edtCode.setError(getString(R.string.registration_error));
        }
        if (edtSurname.getText().toString().isEmpty()) {
            focusView = edtSurname;
            edtSurname.setError(getString(R.string.registration_error));
        }

        if (edtName.getText().toString().isEmpty()) {
            focusView = edtName;
            edtName.setError(getString(R.string.registration_error));
        }

        if (focusView == null) {
            return true;
        } else {
            focusView.requestFocus();
        }
        return false;
    }

    /**
     * Shows the progress indicator and hides the submit button, or the reverse; a hidden button
     * cannot be pressed.
     */
    void showProgress(boolean showProgress) {
        progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        btnReceiveCode.setVisibility(!showProgress ? View.VISIBLE : View.GONE);
    }

    public class RegistrationTask extends AsyncTask<Void, Void, String> {

        private final String mName;
        private final String mSurname;
        private final String mCode;
        private final String mPhone;
        private final String mPassword;

        String userKey = "";

        RegistrationTask(String name, String surname, String code, String phone, String password) {
            mName = name;
            mSurname = surname;
            mCode = code;
            mPhone = phone;
            mPassword = password;
            // The task is built in onClick on the UI thread, so the progress indicator appears
            // here, before execute is called.
            showProgress(true);
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.e(TAG, "doInBackground btnReceiveCode1");
            List<NameValuePair> par = new ArrayList<>();
            par.add(new BasicNameValuePair("name", mName));
            par.add(new BasicNameValuePair("last_name", mSurname));
            par.add(new BasicNameValuePair("phone", mPhone));
            par.add(new BasicNameValuePair("word", mCode));
            par.add(new BasicNameValuePair("password", mPassword));
            String error = "";
            try {
                String result = HttpRequest.execute(par, "registration", false);
                JSONObject jo = new JSONObject(result);
                if (jo.getBoolean("result")) {
                    userKey = jo.getString("user_key");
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
        protected void onPostExecute(final String success) {
            // The button is restored first so that, after an error, the user can correct the form
            // and submit again.
            showProgress(false);
            if (success.isEmpty()) {
                Intent intent = new Intent(RegistrationActivity.this, ApproveCodeActivity.class);
                intent.putExtra("userKey", userKey);
                startActivity(intent);
                // Finishing drops the registration form from the back stack once the key has been
                // passed on.
                finish();
            } else {
                Toast.makeText(RegistrationActivity.this, success, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
            // onPostExecute does not run after a cancel, so the button is restored here instead.
            showProgress(false);
        }
    }
}
