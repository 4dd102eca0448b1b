/*
 * Keeps the one connected CompatAccessibilityService in a volatile static and adds its caption
 * view to the window manager as an accessibility overlay the first time it is needed. isReady both
 * answers whether compatibility drawing can be used and rebuilds a missing view, so calling it
 * again and again is harmless. onReconnected just reuses it.
 */
package accessibility;

import android.view.WindowManager;

import bridge.CaptionOverlayView;

import com.galvaro.tv.CompatAccessibilityService;
import com.galvaro.tv.OverlayService;

/** The connected CompatAccessibilityService, if any, and its caption view. */
public final class AccessibilityState {
    /**
     * Set by the service in onServiceConnected. Its disconnect clears it only while it still
     * points at that same service.
     */
    public static volatile CompatAccessibilityService activeService;

    /** True for an active service whose caption view is in place; puts the view in place when missing. */
    public static boolean isReady() {
        // Read once into a local so the null check and every later use see the same instance, even
        // if another thread clears the field in between.
        final CompatAccessibilityService service = activeService;
        if (service == null) return false;
        if (service.overlayView == null) {
            final WindowManager manager = service.getSystemService(WindowManager.class);
            final CaptionOverlayView view = new CaptionOverlayView(service);
            manager.addView(view, OverlayService.createOverlayParams(service, manager,
                    WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY));
            // Assigned only after addView returns. If addView throws, the field stays null and the
            // next call tries again.
            service.overlayView = view;
        }
        return true;
    }

    /** Called on each refresh once the service is back: puts the view back when it is missing. */
    public static void onReconnected() {
        isReady();
    }
}
