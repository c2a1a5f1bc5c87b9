/*
 * Gives every caller one shared Volley queue; synchronized keeps two concurrent first calls from
 * building two queues, and the application context ties the queue to no activity.
 */
package app.api;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley queue, made on first use with the application context.
 */
public class Queues {
    private static RequestQueue queue;

    public static synchronized RequestQueue getQueue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }
}
