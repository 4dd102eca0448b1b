/*
 * Clears the activity's dialog reference when the dialog it was created for is dismissed.
 */
package caption.bridge;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galvaro.tv.MainActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final AlertDialog dialog;
    public final MainActivity activity;

    public DialogDismissListener(final MainActivity activity, final AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        AlertDialog alertDialog = this.dialog;
        MainActivity mainActivity = this.activity;
        // The identity comparison means dismissing an older dialog does not clear a newer one that
        // has since replaced it.
        if (mainActivity.dialog == alertDialog) mainActivity.dialog = null;
    }
}
