/*
 * Stand-in for the injected helper SmaliHelper.dialog.irans, whose source is not part of the
 * project and whose dialog is unknown: Mod(Activity) is called on every resume of the index
 * screen and does nothing here.
 */
package SmaliHelper.dialog;

import android.app.Activity;

public class irans {
    private irans() {
    }

    public static void Mod(Activity activity) {
    }
}
