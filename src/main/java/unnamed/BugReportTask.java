/*
 * Collects a logcat dump on a background thread, then saves it through CrashHandler, dismisses the
 * progress dialog, finishes the handler and ends the process. doInBackground runs collectLogcat,
 * which fills the log field that onPostExecute passes on through saveAndExit; a failed read leaves
 * log null and shows the error as a toast.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import ru.yandex.core.CrashHandler;

public class BugReportTask extends AsyncTask {
	Process process;
	String log;
	final CrashHandler crashHandler;

	public BugReportTask(CrashHandler handler, ProgressDialog dialog) {
		this.crashHandler = handler;
		this.progressDialog = dialog;
	}
	
	/**
	 * Every line gets a trailing "\n", so an empty stream yields "".
	 */
	String readStream(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8096);
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        return sb.toString();
    }

	protected Void collectLogcat() {
		try {
			// -d dumps the current log and exits, so the stream ends and readStream returns; -v
			// threadtime picks the line format.
			process = Runtime.getRuntime().exec(new String[]{
					"logcat", "-d", "-v", "threadtime"});
			log = readStream(process.getInputStream());
		} catch (final IOException e) {
			// This runs on a worker thread; the toast is shown on the UI thread.
			crashHandler.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(crashHandler, e.toString(), Toast.LENGTH_LONG).show();
				}
			});
        }
		return null;
	}
	
	final ProgressDialog progressDialog;
	
	protected void saveAndExit() {
		// Saving comes first because System.exit below ends the process and nothing after it runs.
		CrashHandler.saveBug(log);
		progressDialog.dismiss();
		crashHandler.finish();
		System.exit(0);
	}
	
	@Override
	protected Object doInBackground(Object... arg0) {
		return collectLogcat();
	}
	
	@Override
	protected void onCancelled() {
		process.destroy();
	}
	
	@Override
	protected void onPostExecute(Object unused) {
		saveAndExit();
	}
}
