/*
 * Collects a phone number with a forced "+7" prefix and, once it is 12 characters long, opens the
 * phone dialer with it. A TextWatcher keeps the prefix in step with the field through its empty
 * flag. isValid() puts an error on the field and focuses it when the length is wrong, and onClick
 * ties these together.
 */
package ru.cytatec.myrunner;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ForgotPasswordActivity extends AppCompatActivity
                                    implements View.OnClickListener {

    public static final String TAG = "RegistrationActivity";

    TextView edtPhone;
    Button btnReceiveNewPassword;
    View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        edtPhone = (TextView) findViewById(R.id.phone);
        progressBar = findViewById(R.id.progressBar);
        btnReceiveNewPassword = (Button) findViewById(R.id.btnReceiveNewPassword);

        // Prepends "+7" on the first typed character and clears the field when only the prefix is left
        edtPhone.addTextChangedListener(new TextWatcher() {
            // True while the field should hold nothing; it flips to false when a single character
            // is about to be inserted and back to true once the text shrinks to just "+7".
            boolean empty = true;

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                if (after == 1) {
                    empty = false;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.toString().equals("+7")) {
                    empty = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing 9 into an empty field sets empty to false, so "9" becomes "+79";
                // the insert re-enters the watcher with after 2, which leaves the flag alone.
                // Deleting back to "+7" sets empty, and the field is cleared.
                if (!empty && s.length() == 1) {
                    s.insert(0, "+7");
                }
                if (empty) {
                    s.clear();
                }
            }
        });

        btnReceiveNewPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnReceiveNewPassword:
                // Opens the dialer with the typed number once isValid() accepts it.
                if (isValid()) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + edtPhone.getText().toString().trim()));
                    startActivity(intent);
                }
                break;

            default:
                break;
        }
    }

    boolean isValid() {
        View focusView = null;

        // A valid number is "+7" followed by ten digits, twelve characters in all.
        if (edtPhone.getText().toString().length() != 12) {
            focusView = edtPhone;
            edtPhone.setError(getString(R.string.registration_error));
        }

        if (edtPhone.getText().toString().isEmpty()) {
            focusView = edtPhone;
            edtPhone.setError(getString(R.string.registration_error));
        }

        boolean result = focusView == null;
        if (!result) {
            focusView.requestFocus();
        }
        return result;
    }

    void showProgress(boolean showProgress) {
        progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        btnReceiveNewPassword.setVisibility(showProgress ? View.GONE : View.VISIBLE);
    }
}
