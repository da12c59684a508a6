package ru.cytatec.myrunner;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import classes.Constants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import utils.HttpRequest;

/**
 * Launcher: logs in with phone and password, or goes straight to the menu when a user key is
 * stored.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    EditText edtPhone;
    EditText edtPassword;
    Button btnLogin;
    View progressBar;

    LoginTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!PreferenceManager.getDefaultSharedPreferences(this).getString("user_key", "").isEmpty()) {
            openMenu();
            return;
        }

        setContentView(R.layout.activity_login);

        edtPhone = (EditText) findViewById(R.id.edtPhone);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        progressBar = findViewById(R.id.progressBar);

        btnLogin.setOnClickListener(this);
        findViewById(R.id.btnRegistration).setOnClickListener(this);
        findViewById(R.id.txvForgotPassword).setOnClickListener(this);
    }

    void openMenu() {
        startActivity(new Intent(this, MenuActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                if (isValid() && (task == null || !task.isRunning)) {
                    // The field holds 10 digits; "7" is prepended as RegistrationActivity does.
                    task = new LoginTask("7" + edtPhone.getText().toString(), edtPassword.getText().toString());
                    task.execute();
                }
                break;
            case R.id.btnRegistration:
                startActivity(new Intent(this, RegistrationActivity.class));
                break;
            case R.id.txvForgotPassword:
                startActivity(new Intent(this, ForgotPasswordActivity.class));
                break;
        }
    }

    boolean isValid() {
        View focusView = null;
        if (edtPassword.getText().toString().isEmpty()) {
            focusView = edtPassword;
            edtPassword.setError(getString(R.string.registration_password_error));
        }
        if (edtPhone.getText().toString().length() != 10) {
            focusView = edtPhone;
            edtPhone.setError(getString(R.string.registration_error));
        }
        if (focusView != null) {
            focusView.requestFocus();
        }
        return focusView == null;
    }

    void showProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        btnLogin.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns an empty string on success with the session stored, otherwise the message to show.
     */
    public class LoginTask extends AsyncTask<Void, Void, String> {
        final String phone;
        final String password;
        boolean isRunning;

        LoginTask(String phone, String password) {
            this.phone = phone;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            isRunning = true;
            showProgress(true);
        }

        @Override
        protected String doInBackground(Void... params) {
            List<NameValuePair> par = new ArrayList<>();
            par.add(new BasicNameValuePair("phone", phone));
            par.add(new BasicNameValuePair("password", password));
            String error = "";
            try {
                JSONObject jo = new JSONObject(HttpRequest.execute(par, Constants.auth, false));
                if (jo.getBoolean("result")) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit();
                    editor.putString("user_key", jo.getString("user_key"));
                    editor.putString("phone", phone);
                    editor.putString("password", password);
                    editor.commit();
                } else {
                    error = jo.getString("error_description");
                }
            } catch (Exception e) {
                e.printStackTrace();
                error = "server request error";
            }
            return error;
        }

        @Override
        protected void onPostExecute(String error) {
            isRunning = false;
            showProgress(false);
            if (error.isEmpty()) {
                openMenu();
            } else {
                Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
            isRunning = false;
            showProgress(false);
        }
    }
}
