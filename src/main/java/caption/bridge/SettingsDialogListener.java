/*
 * Click handler shared by the help, connection, reset and HDMI dialogs, with option selecting its
 * role. Option 0 dispatches help menu items. Options 1 and 3 form the two-step pairing reset. 2
 * stops the overlay service. 4 and 5 set the HDMI flag. Any other option starts an HDMI visibility
 * test and sends the app to the background. Dialogs it builds get new instances of this class with
 * the next option.
 */
package caption.bridge;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.Toast;

import com.galvaro.tv.HelpActivity;
import com.galvaro.tv.MainActivity;
import com.galvaro.tv.OverlayService;

public final class SettingsDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int option;

    public SettingsDialogListener(final MainActivity activity, final int option) {
        this.option = option;
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        switch (this.option) {
            case 0:
                final MainActivity settingsRef = this.activity;
                // which is the item index in the help menu built by MenuClickListener.
                if (which == 3) {
                    try {
                        // Tries the app's notification settings first, then its app details page,
                        // and shows a toast when neither screen exists.
                        settingsRef.startActivity(new Intent(
                                "android.settings.APP_NOTIFICATION_SETTINGS")
                                .putExtra("android.provider.extra.APP_PACKAGE",
                                        settingsRef.getPackageName()));
                    } catch (final ActivityNotFoundException unused) {
                        try {
                            settingsRef.startActivity(new Intent(
                                    "android.settings.APPLICATION_DETAILS_SETTINGS",
                                    Uri.fromParts("package", settingsRef.getPackageName(), null)));
                        } catch (final ActivityNotFoundException e) {
                            Toast.makeText(settingsRef,
                                    "Bildirimleri TV uygulamasının sistem ayarlarından açabilirsiniz",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (which == 0) {
                    settingsRef.startActivity(new Intent(settingsRef, HelpActivity.class));
                } else if (which == 2) {
                    // Shows the address the phone must use: the local addresses plus the handler's
                    // fixed port.
                    new AlertDialog.Builder(settingsRef)
                            .setTitle("Bağlantı")
                            .setMessage(OverlayService.localAddresses() + ":8765")
                            .setPositiveButton("Eşleşmeyi sıfırla",
                                    new SettingsDialogListener(settingsRef, 1))
                            .setNeutralButton("Durdur",
                                    new SettingsDialogListener(settingsRef, 2))
                            .setNegativeButton("Kapat", null)
                            .show();
                } else if (which == 1) {
                    settingsRef.showHdmiTestDialog();
                }
                return;
            case 1:
                final MainActivity resetRef = this.activity;
                // The reset asks for confirmation first, and only its positive button reaches
                // option 3.
                new AlertDialog.Builder(resetRef)
                        .setTitle("Telefon bağlantısı silinsin mi?")
                        .setPositiveButton("Sıfırla", new SettingsDialogListener(resetRef, 3))
                        .setNegativeButton("Vazgeç", null)
                        .show();
                return;
            case 2:
                final MainActivity stopRef = this.activity;
                // The UI is refreshed right after the stop request is sent.
                stopRef.stopService(new Intent(stopRef, OverlayService.class));
                stopRef.updateUi();
                return;
            case 3:
                final MainActivity pairRef = this.activity;
                // With a running service, resetSession(true) runs under the same monitor the
                // request handler holds, so it does not interleave with a request being routed.
                // Without a service, a new connection is started instead.
                if (OverlayService.current != null) {
                    // current is read once into a local, so the lock and the call use the same
                    // instance.
                    final OverlayService service = OverlayService.current;
                    synchronized (service) {
                        service.resetSession(true);
                    }
                } else {
                    pairRef.startConnection();
                }
                return;
            case 4:
                final MainActivity hdmiYesRef = this.activity;
                hdmiYesRef.setHdmiEnabled(true);
                return;
            case 5:
                final MainActivity hdmiNoRef = this.activity;
                hdmiNoRef.setHdmiEnabled(false);
                return;
            default:
                // The receiver may have stopped while the dialog was open: ask to start it again.
                if (OverlayService.current == null) {
                    activity.showHdmiTestDialog();
                    return;
                }
                // pendingHdmi marks a test started from the TV; the /v1/test confirm action clears
                // it.
                activity.getSharedPreferences("bridge", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("pendingHdmi", true)
                        .apply();
                // Opens the same 180 000 ms (3 min) window as the /v1/test "start" action.
                OverlayService.current.hdmiTestUntil = SystemClock.elapsedRealtime() + 180_000L;
                // Sends the whole task to the background while the test window is open.
                activity.moveTaskToBack(true);
        }
    }
}
