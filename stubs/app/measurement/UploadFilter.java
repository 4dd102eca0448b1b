// Stand-in for Play services measurement's upload filter component: only counted on its controller.
package app.measurement;

/** An upload component with no calls of its own. */
public final class UploadFilter extends UploadComponent {
    public UploadFilter(final UploadController controller) {
        super(controller);
    }
}
