/*
 * Sends one form-style request to the configured server and returns the response body as a string.
 * The method path is appended to Constants.serverUrl. GET encodes the parameters into the query
 * string, and POST sends them as a URL-encoded UTF-8 body. Every failure is printed and swallowed,
 * so callers get an empty string instead of an exception.
 */
package utils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import classes.Constants;

public class HttpRequest {

    public static String execute(List<NameValuePair> params, String method, boolean isGet) {
        // Stays empty if any step fails; for example, a network error in execute skips the body
        // read and the method returns "".
        String response = "";
        try {
            HttpClient client = new DefaultHttpClient();
            client.getConnectionManager().closeIdleConnections(5, TimeUnit.SECONDS);
            HttpResponse res;
            if (isGet) {
                // For a parameter name with the value "a b", this builds serverUrl + method +
                // "?name=a+b", because URLEncodedUtils form-encodes spaces as plus signs.
                HttpGet request = new HttpGet(Constants.serverUrl + method + "?" + URLEncodedUtils.format(params, "utf-8"));
                res = client.execute(request);
            } else {
                HttpPost request = new HttpPost(Constants.serverUrl + method);
                request.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
                res = client.execute(request);
            }
            HttpEntity resEntity = res.getEntity();
            try {
                response = EntityUtils.toString(resEntity);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logging runs after the try block, so the URL and a response length of 0 are logged even
        // when the request failed.
        android.util.Log.e("WebRequest ", (isGet ? "GET: " : "POST: ") + Constants.serverUrl + method);
        android.util.Log.e("WebRequest ", method + " RESPONSE length: " + response.length());
        return response;
    }

    /**
     * Joins the pairs as name=value lines, each preceded by a newline; for example, a=1 and b=2
     * give a newline, a=1, a newline, then b=2.
     */
    private static String getStringPairs(List<NameValuePair> nvps) {
        String result = "";
        for (NameValuePair pair : nvps) {
            result += "\n" + pair.getName() + "=" + pair.getValue();
        }
        return result;
    }
}
