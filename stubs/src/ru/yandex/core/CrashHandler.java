/*
 * Stand-in for the map library's crash screen: an Activity whose saveBug keeps a report in the
 * file bug_report.txt of the app's files folder.
 */
package ru.yandex.core;

import android.app.Activity;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class CrashHandler extends Activity {

    static File reportFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reportFile = new File(getFilesDir(), "bug_report.txt");
    }

    public static File getReportFile() {
        return reportFile;
    }

    public static void saveBug(String report) {
        try (FileOutputStream out = new FileOutputStream(reportFile)) {
            out.write(String.valueOf(report).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
