/*
 * Shows the signed-in user's profile and lets them change it and sign out. ProfileDownloadTask
 * fetches the profile into the shared profileInfo field on a background thread, and init() then
 * copies it into the views on the UI thread. Status taps, sendChanges and a cropped avatar all go
 * through changeProfile to EditProfileTask, which posts only the non-empty fields, updates Parse
 * and replaces profileInfo from the reply. ExitTask clears stored credentials and opens the login
 * screen. Each task field is replaced only when its isRunning flag is false, and onDetach cancels
 * whichever is running.
 */
package ru.cytatec.myrunner.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import classes.Constants;
import classes.ProfileInfo;

import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import ru.cytatec.myrunner.BalanceTopUpActivity;
import ru.cytatec.myrunner.LoginActivity;
import ru.cytatec.myrunner.MenuActivity;
import ru.cytatec.myrunner.PublicOfferActivity;
import ru.cytatec.myrunner.R;

import utils.FileCache;
import utils.HttpRequest;

/**
 * Fragment that is also its own click, status-radio and menu-refresh listener, so every callback
 * shares the views and task fields below.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener, MenuActivity.RefreshFragment,
        CompoundButton.OnCheckedChangeListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    View mainView;
    /**
     * Each task field holds the latest instance of its kind; callers check its isRunning flag
     * rather than AsyncTask status before starting another, and onDetach uses the same flag to
     * decide what to cancel.
     */
    ProfileDownloadTask task;//задача для получения профиля
    EditProfileTask editProfileTask;//редактирование профиля
    ExitTask exitTask;
    Activity activity;
    /**
     * Written on background threads by both ProfileDownloadTask and EditProfileTask and read by
     * init() on the UI thread; stays null until the first successful load.
     */
    ProfileInfo profileInfo;

    View progressBar;
    View rlPanel;
    ImageView imageView;
    RadioButton rbFree;
    RadioButton rbBusy;
    /**
     * Camera output file, set when the camera is launched and read back in onActivityResult to
     * start cropping.
     */
    Uri initialURI;
    Uri outputUri;

    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Assigned only in init(), so they are null until the first download finishes; sendChanges,
     * enableEdit and onCheckedChanged depend on that having happened.
     */
    EditText txvCodeWord;
    EditText txvPassword;

    /**
     * Puts both strings in the argument bundle, which the framework keeps across fragment
     * recreation.
     */
    public static ProfileFragment newInstance(String param1, String param2) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Locks the two status buttons while an edit runs; needs init() to have assigned them.
     */
    void blockUi(boolean block) {
        rbFree.setEnabled(!block);
        rbBusy.setEnabled(!block);
    }

    /**
     * Sends the typed code word and password; the empty status and null photo make EditProfileTask
     * leave those fields out of the request.
     */
    public void sendChanges()
    {
        String word = txvCodeWord.getText().toString();
        String password = txvPassword.getText().toString();
        changeProfile(word, password, "", null);
    }

    public void setImage(Uri uri)
    {
        imageView.setImageURI(uri);
    }

    /**
     * EditProfileTask disables both fields when it starts and does not re-enable them itself; this
     * is where they are turned back on.
     */
    public void enableEdit(boolean allow)
    {
        txvCodeWord.setEnabled(allow);
        txvPassword.setEnabled(allow);
    }

    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    /**
     * onCreateView has already set mSwipeRefreshLayout and the panels, which the first download
     * and the listener below rely on.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        task = new ProfileDownloadTask(activity, true);
        task.execute();

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        initiateRefresh(false);
                    }
                }
        );

        // The swipe indicator shows during the first load and is cleared in onPostExecute or
        // onCancelled.
        mSwipeRefreshLayout.setRefreshing(true);
    }

    /**
     * Starts a new download only after onViewCreated has created the first task and it has
     * finished; otherwise the call is dropped. Swipe refresh passes false because the swipe
     * indicator already shows progress.
     */
    void initiateRefresh(boolean showLoading) {
        if (task != null && !task.isRunning) {
            task = new ProfileDownloadTask(activity, showLoading);
            task.execute();
        }
    }

    /**
     * Only views needed before a profile arrives are looked up here; the rest are found in init().
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.fragment_profile, container, false);

        progressBar = mainView.findViewById(R.id.progressBar);
        rlPanel = mainView.findViewById(R.id.rlPanel);
        mSwipeRefreshLayout = (SwipeRefreshLayout) mainView.findViewById(R.id.swiperefresh);
        Button btnLogout = (Button) mainView.findViewById(R.id.btnLogout);
        btnLogout.setOnClickListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.orange, R.color.green, R.color.orange, R.color.green
        );

        return mainView;
    }

    public void onButtonPressed(Uri uri) {

    }

    /**
     * Avatar flow in stages: a gallery pick or camera shot is cropped to a square into the cache
     * file "cropped", and the crop result is shrunk and sent as a photo-only edit. Results other
     * than RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        Log.e("ProfileFragment", "onActivityResult");
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Crop.REQUEST_PICK:
                    try {
                        // Both sources write to the same cache file, so each crop overwrites the
                        // previous one.
                        Uri outputUri = Uri.fromFile(new File(activity.getCacheDir(), "cropped"));
                        Crop.of(result.getData(), outputUri).asSquare().start(activity);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;

                case Crop.REQUEST_CROP:
                    // Empty strings and a null-free URI mean only the photo is sent.
                    changeProfile("", "", "", getCroppedUri(result));
                    break;

                // снимок с камеры
                case Constants.CAMERA_PICTURE:
                    try {
                        Uri outputUri = Uri.fromFile(new File(activity.getCacheDir(), "cropped"));
                        Crop.of(initialURI, outputUri).asSquare().start(activity);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
            }

        }
    }

    /**
     * Decodes the cropped file, rotates it by its EXIF orientation, scales it to 200×200 and
     * writes it back as PNG over the same file, then returns the unchanged URI. For example
     * ORIENTATION_ROTATE_90 gives angle 90; a missing tag reads as 1, giving angle 0 and an
     * unrotated copy.
     */
    public Uri getCroppedUri(Intent data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Uri uriImage = Crop.getOutput(data);
        Bitmap bitmap = BitmapFactory.decodeFile(uriImage.getPath(), options);
        try {
            ExifInterface exif = new ExifInterface(uriImage.getPath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

            int angle = 0;

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                angle = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                angle = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                angle = 270;
            }

            Matrix mat = new Matrix();
            mat.postRotate(angle);

            // If reading EXIF throws, the catch keeps the decoded bitmap unrotated and processing
            // continues.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    mat, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The crop is square, so a fixed 200×200 size keeps proportions.
        Bitmap resized = Bitmap.createScaledBitmap(bitmap, 200, 200, true);

        try {
            FileOutputStream fOut = new FileOutputStream(new File(uriImage.getPath()));
            // PNG is lossless, so Android ignores the quality value of 50.
            resized.compress(Bitmap.CompressFormat.PNG, 50, fOut);
            fOut.flush();
            fOut.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return uriImage;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Runs after every download or edit finishes. It looks up all views each time; when
     * profileInfo is null only the lookups happen, so no values or listeners are set.
     */
    public void init() {
        imageView = (ImageView) mainView.findViewById(R.id.imvAvatar);
        rbFree = (RadioButton) mainView.findViewById(R.id.rbFree);
        rbBusy = (RadioButton) mainView.findViewById(R.id.rbBusy);
        TextView txvFullName = (TextView) mainView.findViewById(R.id.txvFullName);
        TextView txvDeliveryCountNumber = (TextView) mainView.findViewById(R.id.txvDeliveryCountNumber);
        LinearLayout llRating = (LinearLayout) mainView.findViewById(R.id.llRating);
        EditText txvReceiverPhone = (EditText) mainView.findViewById(R.id.txvReceiverPhone);
        TextView view = (TextView) mainView.findViewById(R.id.txvReceiverName);
        TextView txvBalance = (TextView) mainView.findViewById(R.id.txvBalance);
        txvCodeWord = (EditText) mainView.findViewById(R.id.txvCodeWord);
        txvPassword = (EditText) mainView.findViewById(R.id.txvPassword);
        Button btnPublicOffer = (Button) mainView.findViewById(R.id.btnPublicOffer);
        Button btnTopUpBalance = (Button) mainView.findViewById(R.id.btnTopUpBalance);

        if (profileInfo != null) {

            try {
                // photo holds a local file path; an empty path clears the avatar. Any exception
                // here, such as a null path, is swallowed so the remaining fields still fill.
                if(!profileInfo.photo.isEmpty()) {
                    imageView.setImageURI(Uri.fromFile(new File(profileInfo.photo)));
                }else
                {
                    imageView.setImageDrawable(null);
                }
            }
            catch (Exception e)
            {

            }

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            sharedPreferences.getString("phone", "");
            // The password shown comes from stored preferences, not from the server reply;
            // EditProfileTask stores a new one only after the server accepts it.
            String password = sharedPreferences.getString("password", "");

            txvFullName.setText(profileInfo.getFullNameStr());
            setRating(llRating, profileInfo.rating);
            txvDeliveryCountNumber.setText("" + profileInfo.completeDeliveries);
            txvReceiverPhone.setText(profileInfo.phone);
            txvBalance.setText(profileInfo.balance + " руб.");
            txvCodeWord.setText(profileInfo.word);
            txvPassword.setText(password);
            btnPublicOffer.setOnClickListener(this);
            btnTopUpBalance.setOnClickListener(this);
            imageView.setOnClickListener(this);

            // Listeners from an earlier load are detached, so showing the loaded status does not
            // send a status change.
            rbFree.setOnCheckedChangeListener(null);
            rbBusy.setOnCheckedChangeListener(null);
            // Any status other than BUSY shows as free.
            if(profileInfo.status == ProfileInfo.Status.BUSY)
            {
                rbBusy.setChecked(true);
            }
            else
            {
                rbFree.setChecked(true);
            }

            // Reattached only after the checked state is set, so onCheckedChanged fires for user
            // taps, not for displaying loaded data.
            rbFree.setOnCheckedChangeListener(this);
            rbBusy.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Starts an edit only when none is running; a call made during an edit is dropped, not queued.
     * Empty strings and a null URI mean leave that field unchanged.
     */
    public void changeProfile(String word, String password, String status, Uri photoUri)
    {
        if(editProfileTask == null || !editProfileTask.isRunning)
        {
            editProfileTask = new EditProfileTask(activity, word, password, status, photoUri);
            editProfileTask.execute();
        }
    }

    /**
     * Marks the first rating children as selected. For example rating 3 with five stars selects
     * indices 0–2 and leaves 3–4 unselected; zero or less selects none, and a value above the
     * child count selects all. Every child must be an ImageView.
     */
    public void setRating(LinearLayout llRating, int rating) {
        for (int i = 0; i < llRating.getChildCount(); i++) {
            ImageView imageView = (ImageView) llRating.getChildAt(i);
            imageView.setImageResource(i < rating ? R.drawable.profile_star_selected : R.drawable.profile_star_unselected);
        }
    }

    /**
     * cancel(true) makes onCancelled run instead of onPostExecute, so init() and the login-screen
     * start do not run on a detached fragment.
     */
    @Override
    public void onDetach() {
        if (task != null && task.isRunning) {
            task.cancel(true);
        }
        if(editProfileTask != null && editProfileTask.isRunning)
        {
            editProfileTask.cancel(true);
        }
        if(exitTask != null && exitTask.isRunning)
        {
            exitTask.cancel(true);
        }
        super.onDetach();
    }

    /**
     * Loads the profile; the result string is empty on success and otherwise holds the message to
     * show.
     */
    public class ProfileDownloadTask extends AsyncTask<Void, Void, String> {

        Context context;
        /**
         * Set in onPreExecute and cleared in onPostExecute or onCancelled, all on the UI thread.
         */
        public boolean isRunning = false;
        public boolean showLoading = false;

        ProfileDownloadTask(Context context, boolean showLoading) {
            super();
            this.context = context;
            this.showLoading = showLoading;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isRunning = true;
            if(showLoading) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // The panel is hidden even for swipe refresh, where the progress bar stays hidden.
            rlPanel.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(Void... params) {
            List<NameValuePair> par = new ArrayList<>();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // An empty key is sent as is when no key is stored.
            String uk = sharedPreferences.getString("user_key", "");
            par.add(new BasicNameValuePair("user_key", uk));
            String result = "";
            try {
                // The reply is parsed as JSON carrying a boolean "result" and, on failure, an
                // "error_description".
                String s = HttpRequest.execute(par, "profile", true);

                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getBoolean("result")) {
                    profileInfo = new ProfileInfo(jsonObject, context);
                } else {
                    //обработка ошибки
                    result = jsonObject.getString("error_description");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Network, parsing and missing-key failures all give this same message.
                result = "server request error";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            rlPanel.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setRefreshing(false);
            // init() runs on failure too; it keeps the previous profileInfo, so old data stays on
            // screen, and the error is shown.
            init();
            if (!result.isEmpty()) {
                Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
            }
            isRunning = false;
        }

        @Override
        protected void onCancelled() {
            progressBar.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            isRunning = false;
        }
    }

    /**
     * Posts a profile edit with only the non-empty fields and keeps the Parse user and
     * installation in step with password and status changes.
     */
    public class EditProfileTask extends AsyncTask<Void, Void, String> {

        Context context;
        String word;
        String password;
        String status;
        Uri photoUri;
        /**
         * Starts false; set only in onPreExecute and cleared in onPostExecute and onCancelled.
         */
        boolean isRunning;

        EditProfileTask(Context context, String word, String password, String status, Uri photoUri) {
            super();
            this.context = context;
            this.word = word;
            this.password = password;
            this.status = status;
            this.photoUri = photoUri;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isRunning = true;
            blockUi(isRunning);
            txvCodeWord.setEnabled(false);
            txvPassword.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Decodes the file and re-encodes it as JPEG at quality 100, so the PNG written by
         * getCroppedUri is sent as JPEG. Base64.DEFAULT wraps the output with line breaks.
         */
        public String getBase64Str(Uri uriImage)
        {
            Bitmap bm;
            BitmapFactory.Options options = new BitmapFactory.Options();

            bm = BitmapFactory.decodeFile(uriImage.getPath(), options);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            String base64img = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

            return base64img;
        }

        @Override
        protected String doInBackground(Void... params) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The stored phone and password are the current credentials, used to sign in to Parse
            // before changing anything there.
            String mPhone = sharedPreferences.getString("phone", "");
            String mPassword = sharedPreferences.getString("password", "");
            String uk = sharedPreferences.getString("user_key", "");
            String result = "";
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Constants.serverUrl + Constants.profile);
                List<NameValuePair> par = new ArrayList<>();
                par.add(new BasicNameValuePair("user_key", uk));
                // An empty code word is not sent, so this path cannot set it to empty.
                if(!word.isEmpty())
                {
                    par.add(new BasicNameValuePair("word", word));
                }
                if(!password.isEmpty())
                {
                    par.add(new BasicNameValuePair("password", password));
                    // Parse is updated only when the new password differs from the stored one,
                    // signing in with the old stored credentials first. Parse failures are only
                    // printed, and the server request still goes ahead.
                    if(!mPassword.equals(password)) {
                        try {
                            ParseUser.logIn(mPhone, mPassword);
                            ParseUser currentUser = ParseUser.getCurrentUser();
                            currentUser.setPassword(password);
                            currentUser.saveInBackground();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                // Busy removes the username from this installation; any other status links the
                // installation to the signed-in user and phone. saveEventually queues the save
                // without waiting.
                if(!status.isEmpty())
                {
                    par.add(new BasicNameValuePair("status", status));
                    try {
                        if (status.equalsIgnoreCase("busy")) {
                            ParseInstallation parseInstallation = ParseInstallation.getCurrentInstallation();
                            parseInstallation.remove("username");
                            parseInstallation.saveEventually();
                        } else {
                            ParseUser.logIn(mPhone, mPassword);
                            ParseUser currentUser = ParseUser.getCurrentUser();
                            ParseInstallation parseInstallation = ParseInstallation.getCurrentInstallation();
                            parseInstallation.put("user", currentUser);
                            parseInstallation.put("username", mPhone);
                            parseInstallation.saveEventually();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                if(photoUri != null)
                {
                    String base64img = getBase64Str(photoUri);
                    par.add(new BasicNameValuePair("photo", base64img));
                }

                httpPost.setEntity(new UrlEncodedFormEntity(par, "utf-8"));
                httpPost.setHeader("Content-Type", "text/html");
                HttpResponse response = httpclient.execute(httpPost);
                String resultJson = EntityUtils.toString(response.getEntity());
                // Logs the whole response body at error level.
                Log.e("ProfileFragment", "resultJson: " + resultJson);
                try {

                    JSONObject jsonObject = new JSONObject(resultJson);
                    if (jsonObject.getBoolean("result")) {
                        // The reply uses the same format as the profile download and replaces
                        // profileInfo.
                        profileInfo = new ProfileInfo(jsonObject, context);
                        // The stored password changes only after the server accepts it, so init()
                        // shows it and later Parse sign-ins use it.
                        if(!password.isEmpty()) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("password", password);
                            editor.commit();
                        }
                    } else {
                        //обработка ошибки
                        result = jsonObject.getString("error_description");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The inner catch covers parsing of the reply; the outer one covers building
                    // and sending the request. Both give the same message.
                    result = "server request error";
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                result = "server request error";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            // Refills the views from the new profileInfo, which also resets the status buttons to
            // the server's value.
            init();
            if (!result.isEmpty()) {
                Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
            }
            isRunning = false;
            blockUi(isRunning);
            ((MenuActivity)activity).changeButtonShow = true;
            ((MenuActivity)activity).invalidateOptionsMenu();
        }

        @Override
        protected void onCancelled() {
            // Unlocks the status buttons; the text fields stay disabled.
            progressBar.setVisibility(View.GONE);
            isRunning = false;
            blockUi(isRunning);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId())
        {
            case R.id.btnPublicOffer:
                intent = new Intent(activity, PublicOfferActivity.class);
                startActivity(intent);
                break;
            case R.id.btnTopUpBalance:
                intent = new Intent(activity, BalanceTopUpActivity.class);
                startActivity(intent);
                break;
            case R.id.btnLogout:
                // Logout waits while a download or another logout is running; a running edit does
                // not block it.
                if((task == null || !task.isRunning) && (exitTask == null || !exitTask.isRunning))
                {
                    exitTask = new ExitTask(activity);
                    exitTask.execute();
                }
                break;
            case R.id.imvAvatar:
                showAddImageAlert();
                break;
            default:
                break;
        }
    }

    /**
     * Signs out locally: clears stored credentials, removes the username from the Parse
     * installation and logs out of Parse. Apart from those Parse calls it makes no network
     * request.
     */
    public class ExitTask extends AsyncTask<Void, Void, String>
    {
        Context context;
        public boolean isRunning = false;

        ExitTask(Context context)
        {
            super();
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isRunning = true;
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = "";
            try {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Once cleared, a later profile download sends an empty user key.
                editor.putString("user_key", "");
                editor.putString("phone", "");
                editor.putString("password", "");
                editor.commit();
                ParseInstallation parseInstallation = ParseInstallation.getCurrentInstallation();
                parseInstallation.remove("username");
                parseInstallation.saveEventually();
                ParseUser.logOut();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                result = "server request error";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            isRunning = false;
            // onPostExecute opens the login screen whatever the result, and finishing the activity
            // keeps Back from returning to it.
            Intent intent = new Intent(activity, LoginActivity.class);
            startActivity(intent);
            activity.finish();
        }

        @Override
        protected void onCancelled() {
            isRunning = false;
        }
    }

    /**
     * Offers two avatar sources: item 0 opens the gallery through Crop, item 1 launches the camera
     * with a file to write to.
     */
    void showAddImageAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.activity_profile_choose_source));
        CharSequence charSequence[] = {
                getString(R.string.activity_profile_choose_file),
                getString(R.string.activity_profile_take_photo)};
        builder.setItems(charSequence, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Crop.pickImage(activity);
                        break;

                    case 1:
                        Intent getCameraImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        FileCache fileCache = new FileCache(activity);
                        File cameraFolder;
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                            cameraFolder = new File(fileCache.cacheDir, "user/");
                        else
                            cameraFolder = activity.getCacheDir();
                        if (!cameraFolder.exists())
                            cameraFolder.mkdirs();
                        // The timestamp has one-second resolution, so two shots in the same second
                        // write the same file name.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
                        String timeStamp = dateFormat.format(new Date());
                        String imageFileName = "picture_" + timeStamp + ".jpg";
                        File photo = new File(fileCache.cacheDir, "user/" + imageFileName);

                        getCameraImage.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(photo));
                        // The CAMERA_PICTURE branch of onActivityResult finds the photo through
                        // this field.
                        initialURI = Uri.fromFile(photo);

                        startActivityForResult(getCameraImage, Constants.CAMERA_PICTURE);

                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Menu-triggered refresh shows the progress bar, unlike swipe refresh.
     */
    @Override
    public void refresh() {
        initiateRefresh(true);
    }

    /**
     * Called for each change, including a button becoming unchecked; the status comes only from
     * which button raised the event, not from isChecked. For example any event from rbBusy sends
     * "busy". The typed password goes with the status change.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String status;
        if(buttonView.getId() == R.id.rbFree)
        {
            status = "free";
        }
        else
        {
            status = "busy";
        }
        String password = txvPassword.getText().toString();
        changeProfile("", password, status, null);
    }
}
