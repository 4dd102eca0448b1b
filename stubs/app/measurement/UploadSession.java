// Stand-in for Play services measurement's upload session component: only counted on its controller.
package app.measurement;

/** An upload component with no calls of its own. */
public final class UploadSession extends UploadComponent {
    public UploadSession(final UploadController controller) {
        super(controller);
    }
}
