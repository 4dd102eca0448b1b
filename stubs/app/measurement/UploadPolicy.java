// Stand-in for Play services measurement's policy upload component: only counted on its controller.
package app.measurement;

/** An upload component with no calls of its own; callers pass kind 1 only. */
public final class UploadPolicy extends UploadComponent {
    public UploadPolicy(final UploadController controller, final int kind) {
        super(controller);
    }
}
