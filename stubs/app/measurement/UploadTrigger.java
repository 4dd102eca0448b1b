// Stand-in for Play services measurement's upload trigger: points at its controller.
package app.measurement;

/** Starts processing of its controller's pending uploads. */
public final class UploadTrigger {
    public final UploadController controller;

    public UploadTrigger(final UploadController controller) {
        this.controller = controller;
    }
}
