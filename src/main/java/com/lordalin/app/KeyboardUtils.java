/*
 * Hides the soft keyboard for the window of a given view and clears that view's focus; the
 * Activity overload finds the currently focused view and delegates, doing nothing when no view has
 * focus.
 */
package com.lordalin.app;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Focus is cleared even when the input method service is unavailable.
        view.clearFocus();
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            hideKeyboard(activity, currentFocus);
        }
    }
}
