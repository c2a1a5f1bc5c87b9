/*
 * Handles the reply to checkSplash: it reads the text line by line, saves the endpoint from a line
 * matching this app's package, then waits and hands control to RetryRunnable, which calls
 * fetchSplash again. A request error, no matching line or no saved link shows a message and
 * finishes the Activity.
 */
package app.api;

import com.android.volley.NetworkError;
import com.android.volley.VolleyError;
import app.util.MessageHelper;
import com.cyrizo.verikode.R;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

class SplashCallback implements HttpRequester.ResponseListener {
    final ServerApi server;
    /**
     * Passed to fetchSplash as loop; checkSplash always sets it true.
     */
    final boolean retry;
    final ServerApi.ResultCallback resultCallback;

    SplashCallback(ServerApi server, boolean retry, ServerApi.ResultCallback resultCallback) {
        this.server = server;
        this.retry = retry;
        this.resultCallback = resultCallback;
    }

    @Override
    public void onError(VolleyError e) {
        // Handle request errors
        Log.e("TAG", "An error occurred", e);
        if (e instanceof NetworkError) {
            MessageHelper.makeText(server.context, server.context.getString(R.string.error_network), 0, 3, false).show();
        } else {
            MessageHelper.makeText(server.context, server.context.getString(R.string.error_general), 0, 3, false).show();
        }
        ((Activity) server.context).finish();
    }

    @Override
    public void onSuccess(String response) {
        // Lines split on the platform separator and fields on a comma plus space; only lines with
        // at least six fields whose first field is the package name count. Fields 3, 4 and 5 are
        // saved with the current url, and with several matches the last one is saved last.
        String[] splashs = response.split(System.getProperty("line.separator"));
        Boolean found = false;
        for (String split : splashs) {
            String[] data = split.split(", ");
            if(data.length > 5 && data[0].equals(server.context.getPackageName())) {
                server.database.saveEndpoint(data[3], server.url, data[4], data[5]);
                found = true;
            }
        }
        if(found) {
            if(server.database.getEndpoint().get("link") != null) {
                // Waits 2500 ms on the current thread's Looper before RetryRunnable runs.
                new Handler().postDelayed(new RetryRunnable(this), 2500);
            } else {
                MessageHelper.makeText(server.context, server.context.getString(R.string.server_not_found), 0, 3, false).show();
                ((Activity) server.context).finish();
            }
        } else {
            MessageHelper.makeText(server.context, server.context.getString(R.string.error_general), 0, 3, false).show();
            ((Activity) server.context).finish();
        }
    }
}
