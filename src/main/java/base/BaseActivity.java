/*
 * Gives subclasses a permission check and one non-cancelable ProgressDialog, created by initialize
 * and reused by showLoading and hideLoading, plus short toasts.
 */
package base;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

/**
 * Base of the editor screen: permission check, a loading dialog and short messages.
 */
public class BaseActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    /** Creates the loading dialog; call it from onCreate before the other helpers. */
    protected void initialize() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
    }

    protected boolean hasPermission(String permission) {
        // Checks only the current grant state and never requests the permission.
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    protected void showLoading(String message) {
        progressDialog.setMessage(message);
        // The same dialog is reused, so calling this while it is showing only replaces the
        // message.
        progressDialog.show();
    }

    protected void hideLoading() {
        // The check lets hideLoading run safely when nothing is showing.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    protected void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** Answer of a save confirmation; subclasses that ask one override it. */
    public void onConfirmResult(boolean saveImages, String selected) {
    }
}
