/*
 * Click handler whose behavior depends on kind. For 0 and 1 the target is run as a Runnable; for
 * any other value the target is the main activity and a four-item help menu opens.
 */
package caption.bridge;

import android.app.AlertDialog;
import android.view.View;

import com.galvaro.tv.MainActivity;

public final class MenuClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public MenuClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            // target must match kind; a target of the wrong type throws ClassCastException.
            case 0:
                ((Runnable) target).run();
                return;
            case 1:
                ((Runnable) target).run();
                return;
            default:
                final MainActivity activity = (MainActivity) target;
                // Item order is part of the contract, because option 0 of SettingsDialogListener
                // dispatches on the index: 0 setup help, 1 HDMI test, 2 connection, 3 notification
                // settings.
                new AlertDialog.Builder(activity)
                        .setTitle("Yardım")
                        .setItems(new String[] {
                                "Kurulum ve SSS", "HDMI testi", "Bağlantı", "Bildirim ayarları"
                        }, new SettingsDialogListener(activity, 0))
                        .show();
        }
    }
}
