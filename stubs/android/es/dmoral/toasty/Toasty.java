/*
 * Stand-in for the Toasty library (es.dmoral.toasty), which no registry here serves: only the
 * calls the app makes. Each returns a plain Toast of the message; the icon flag is not drawn.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public class Toasty {
    private Toasty() {
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }
}
