/*
 * A Runnable that carries a numeric kind and an untyped target, and picks its work by the kind
 * when it runs. Kind 5 sets the shared OverlayService status and stops the service passed as
 * target. Every other kind treats the target as a BridgeRequestHandler and applies fresh overlay
 * layout params to whichever caption view is showing, either the accessibility one or
 * OverlayService's own.
 */
package androidx.activity;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import accessibility.AccessibilityState;

import caption.bridge.BridgeRequestHandler;

import com.galvaro.tv.CompatAccessibilityService;
import com.galvaro.tv.OverlayService;

/**
 * Main-thread work chosen by kind: 5 stops the OverlayService target once its overlay failed, 6
 * applies a newly saved caption style for the BridgeRequestHandler target.
 */
public final class OverlayTask implements Runnable {
    public final int kind;
    public final Object target;

    public OverlayTask(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        // Only 5 has its own case. Any other value, 6 included, takes the default branch, where
        // the target must be a BridgeRequestHandler or the cast throws ClassCastException.
        switch (kind) {
            case 5:
                final OverlayService failed = (OverlayService) target;
                OverlayService.status = "Diğer uygulamaların üzerinde gösterme izni kapatıldı";
                failed.stopSelf();
                return;
            default:
                final OverlayService service = ((BridgeRequestHandler) target).service;
                final CompatAccessibilityService compat = AccessibilityState.activeService;
                // The accessibility view is used only when the service's flag is set and an
                // accessibility service is connected. Otherwise OverlayService's own view and
                // context are used.
                final boolean compatMode = service.compatMode && compat != null;
                final Context context = compatMode ? compat : service;
                final View view = compatMode ? compat.overlayView : service.overlayView;
                // A missing or detached view is skipped, because updateViewLayout needs a view
                // that the window manager has added.
                if (view != null && view.isAttachedToWindow()) {
                    final WindowManager manager = context.getSystemService(WindowManager.class);
                    manager.updateViewLayout(view, OverlayService.createOverlayParams(context, manager, compatMode
                            ? WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY
                            : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY));
                    // Forces a redraw. CaptionOverlayView reads the saved style afresh in onDraw,
                    // so new colors and sizes show even if the layout params did not change.
                    view.invalidate();
                }
        }
    }
}
