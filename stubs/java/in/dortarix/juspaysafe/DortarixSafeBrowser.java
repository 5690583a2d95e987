// Stand-in for the payment vendor's secure browser SDK (in.dortarix.juspaysafe, not on any registry):
// instead of a WebView it opens the payment URL with the POST data over HTTP and then reports
// through BrowserCallback that the payment did not complete.
package in.dortarix.juspaysafe;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DortarixSafeBrowser {
    /** Regexes of the URLs that end a session; set by the caller before start. */
    public static String[] endUrlRegexes;

    public static void setEndUrls(String[] endUrls) {
        endUrlRegexes = endUrls;
    }

    public static void start(Activity activity, final BrowserParams params, final BrowserCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject page = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(escape(params.getUrl())).openConnection();
                    if (params.getPostData() != null) {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = connection.getOutputStream();
                        out.write(params.getPostData().getBytes("UTF-8"));
                        out.close();
                    }
                    int code = connection.getResponseCode();
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
                    in.close();
                    page = new JSONObject(body.toString("UTF-8"));
                } catch (Exception e) {
                    page = null;
                }
                final JSONObject data = page;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onTransactionAborted(data);
                    }
                });
            }
        }).start();
    }

    /** Percent-encodes what a URI may not hold raw (such as "|"), which the backend stand-in refuses. */
    private static String escape(String url) throws Exception {
        StringBuilder escaped = new StringBuilder();
        for (byte b : url.getBytes("UTF-8")) {
            char c = (char) (b & 0xff);
            if (c > ' ' && c < 127 && "\"<>\\^`{|}".indexOf(c) < 0) escaped.append(c);
            else escaped.append(String.format("%%%02X", b & 0xff));
        }
        return escaped.toString();
    }
}
