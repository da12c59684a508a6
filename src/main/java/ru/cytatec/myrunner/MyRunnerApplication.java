/*
 * Initializes Parse once per process when the app starts, then saves this device's installation
 * record in the background so startup is not blocked.
 */
package ru.cytatec.myrunner;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseInstallation;

public class MyRunnerApplication extends Application
{
    @Override
    public void onCreate() {
        super.onCreate();

        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");

        ParseInstallation.getCurrentInstallation().saveInBackground();
    }
}
