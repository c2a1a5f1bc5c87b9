/*
 * Builds a toast whose view is a padded, centered TextView coloured by type; the TextView replaces
 * the text given to Toast.makeText, so only the TextView shows. Callers still have to call show on
 * the result.
 */
package app.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Coloured toasts: type 1 success (green), 2 warning (amber), 3 error (red), anything else grey.
 */
public class MessageHelper {

    /**
     * duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1). The last argument is not used.
     */
    public static Toast makeText(Context context, String text, int duration, int type, boolean icon) {
        int color;
        switch (type) {
            case 1:
                color = Color.parseColor("#2E7D32");
                break;
            case 2:
                color = Color.parseColor("#F9A825");
                break;
            case 3:
                color = Color.parseColor("#C62828");
                break;
            default:
                color = Color.DKGRAY;
        }
        TextView view = new TextView(context);
        view.setText(text);
        // Dark text on the light amber, white on the others.
        view.setTextColor(type == 2 ? Color.BLACK : Color.WHITE);
        view.setBackgroundColor(color);
        view.setGravity(Gravity.CENTER);
        // Converts 12 density-independent pixels to screen pixels, truncating the result: a
        // density of 2.0 gives 24 and 1.5 gives 18.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);

        Toast toast = Toast.makeText(context, text, duration);
        toast.setView(view);
        return toast;
    }
}
