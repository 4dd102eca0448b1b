/*
 * An accessibility service whose only job is to host the compatibility caption view. It registers
 * itself in AccessibilityState when connected and ignores every accessibility event. On unbind or
 * destroy it unregisters and removes its view. AccessibilityState.isReady creates the view on
 * demand, so the view exists only while the service is connected and something has asked for it.
 */
package com.galvaro.tv;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import accessibility.AccessibilityState;

import bridge.CaptionOverlayView;

/**
 * Compatibility mode: draws the caption in this accessibility service's own window when the TV
 * grants no overlay permission.
 */
public final class CompatAccessibilityService extends AccessibilityService {
    public CaptionOverlayView overlayView;

    @Override protected void onServiceConnected() {
        super.onServiceConnected();
        // Published only here, so isReady returns false until the system has connected the
        // service.
        AccessibilityState.activeService = this;
    }

    @Override public void onAccessibilityEvent(final AccessibilityEvent event) {
    }

    @Override public void onInterrupt() {
    }

    @Override public boolean onUnbind(final Intent intent) {
        disconnect();
        return super.onUnbind(intent);
    }

    /**
     * Runs disconnect again after onUnbind. The second run finds both fields already cleared and
     * does nothing.
     */
    @Override public void onDestroy() {
        disconnect();
        super.onDestroy();
    }

    private void disconnect() {
        // Checked first so that an older instance shutting down cannot clear a newer instance that
        // has already registered.
        if (AccessibilityState.activeService == this) AccessibilityState.activeService = null;
        clearCaptions();
    }

    /** Takes the caption view away; AccessibilityState puts a new one in place when needed. */
    public void clearCaptions() {
        final View view = overlayView;
        // Cleared before removal so isReady builds a fresh view next time, even if this view was
        // never attached or removeView throws.
        overlayView = null;
        if (view != null && view.isAttachedToWindow()) {
            getSystemService(WindowManager.class).removeView(view);
        }
    }
}
