/*
 * A holder for one way of showing the caption: mode and kind never change after construction. The
 * two AtomicBoolean flags record a failure and whether it was reported, and any thread can change
 * them.
 */
package overlay;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * How the caption reaches the screen: mode 1 overlay with the permission, 2 overlay without it, 3
 * the accessibility service. failed and failureReported start false.
 */
public final class OverlayState {
    public final int mode;
    public final int kind;
    public final AtomicBoolean failed = new AtomicBoolean();
    public final AtomicBoolean failureReported = new AtomicBoolean();

    public OverlayState(final int mode, final int kind) {
        this.mode = mode;
        this.kind = kind;
    }
}
