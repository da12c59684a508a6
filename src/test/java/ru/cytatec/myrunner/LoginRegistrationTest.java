package ru.cytatec.myrunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import courier.CourierServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginRegistrationTest extends ServerTest {

    static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void logInStoresTheSessionAndOpensTheMenu() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        type(activity, R.id.edtPhone, "9161234567");
        type(activity, R.id.edtPassword, "secret");
        click(activity, R.id.btnLogin);

        assertEquals(MenuActivity.class.getName(), next(activity).getComponent().getClassName());
        assertEquals(PHONE, PreferenceManager.getDefaultSharedPreferences(activity).getString("phone", ""));
        assertEquals(CourierServer.find(server.accounts, "phone", PHONE).get("user_key"),
                PreferenceManager.getDefaultSharedPreferences(activity).getString("user_key", ""));
    }

    @Test
    public void logInMistakesAreRefused() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        type(activity, R.id.edtPhone, "916123");
        type(activity, R.id.edtPassword, "secret");
        click(activity, R.id.btnLogin);
        assertTrue(((EditText) activity.findViewById(R.id.edtPhone)).getError() != null);

        type(activity, R.id.edtPhone, "9161234567");
        type(activity, R.id.edtPassword, "wrong");
        click(activity, R.id.btnLogin);
        assertEquals("Неверный телефон или пароль", ShadowToast.getTextOfLatestToast());
        assertNull(next(activity));
    }

    @Test
    public void storedSessionGoesStraightToTheMenu() {
        logIn();
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(MenuActivity.class.getName(), next(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    RegistrationActivity fillRegistration(String phone, String password, String repeat) {
        RegistrationActivity activity = Robolectric.setupActivity(RegistrationActivity.class);
        type(activity, R.id.edtName, "Пётр");
        type(activity, R.id.edtSurname, "Сидоров");
        type(activity, R.id.edtCode, "лимон");
        type(activity, R.id.edtPhone, phone);
        type(activity, R.id.edtPassword, password);
        type(activity, R.id.edtRepeatPassword, repeat);
        click(activity, R.id.btnReceiveCode);
        return activity;
    }

    @Test
    public void registrationThenCodeConfirmation() {
        Intent approve = next(fillRegistration("9035550000", "pw", "pw"));
        assertEquals(ApproveCodeActivity.class.getName(), approve.getComponent().getClassName());
        String key = approve.getStringExtra("userKey");
        java.util.Map<String, String> account = CourierServer.find(server.accounts, "user_key", key);
        assertEquals("79035550000", account.get("phone"));
        assertEquals("лимон", account.get("word"));

        ApproveCodeActivity code = Robolectric.buildActivity(ApproveCodeActivity.class, approve).setup().get();
        type(code, R.id.edtSMSCode, "wrong");
        click(code, R.id.phone_sign_in_button);
        assertEquals("Неверный код", ShadowToast.getTextOfLatestToast());

        click(code, R.id.txvRetry);
        assertNotEquals(null, account.get("sms_code"));
        assertTrue(!code.isFinishing());

        type(code, R.id.edtSMSCode, account.get("sms_code"));
        click(code, R.id.phone_sign_in_button);
        assertTrue(code.isFinishing());
        assertNull(account.get("sms_code"));
        assertEquals(true, server.answer("auth", java.util.Map.of("phone", "79035550000", "password", "pw")).get("result"));
    }

    @Test
    public void registrationFormChecks() {
        RegistrationActivity activity = fillRegistration("903555", "pw", "other");
        assertNull(next(activity));
        assertEquals(activity.getString(R.string.registration_repeat_password_error),
                ((EditText) activity.findViewById(R.id.edtRepeatPassword)).getError().toString());
        assertTrue(((EditText) activity.findViewById(R.id.edtPhone)).getError() != null);
        assertEquals(1, server.accounts.size());

        RegistrationActivity again = fillRegistration("9161234567", "pw", "pw");
        assertEquals("Телефон уже зарегистрирован", ShadowToast.getTextOfLatestToast());
        assertNull(next(again));
    }

    @Test
    public void publicOfferShowsThePageAndVersion() {
        PublicOfferActivity activity = Robolectric.setupActivity(PublicOfferActivity.class);
        idle();
        assertTrue(text(activity.getWindow().getDecorView(), R.id.txv).startsWith("Публичная оферта"));
        assertEquals("Версия 1.0 ", text(activity.getWindow().getDecorView(), R.id.txvVersion));
    }

    @Test
    public void forgotPasswordPrefixesPlus7AndDials() {
        ForgotPasswordActivity activity = Robolectric.setupActivity(ForgotPasswordActivity.class);
        EditText phone = (EditText) activity.findViewById(R.id.phone);
        click(activity, R.id.btnReceiveNewPassword);
        assertNull(next(activity));
        assertEquals(activity.getString(R.string.registration_error), phone.getError().toString());
        phone.getText().insert(0, "9");
        assertEquals("+79", phone.getText().toString());
        click(activity, R.id.btnReceiveNewPassword);
        assertNull(next(activity));
        phone.getText().append("161234567");
        click(activity, R.id.btnReceiveNewPassword);
        Intent dial = next(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+79161234567", dial.getDataString());
    }
}
