/*
 * Builds an indeterminate ProgressDialog that Back or an outside tap cannot cancel;
 * createProgressDialog is the same call taking an Activity.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Creates the loading dialogs of the screens. It only creates them: the caller shows and
 * dismisses them.
 */
public class DialogHelper {

    public static Dialog createLoadingDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }

    public static Dialog createProgressDialog(Activity activity) {
        return createLoadingDialog(activity);
    }
}
