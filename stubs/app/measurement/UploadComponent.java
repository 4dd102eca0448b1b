// Stand-in for Play services measurement's upload component base: counts itself on its controller.
package app.measurement;

/** Each one raises the controller's expected count when built and its initialized count when initialized. */
public abstract class UploadComponent extends HostComponent {
    private final UploadController controller;

    UploadComponent(final UploadController controller) {
        super(controller.host);
        this.controller = controller;
        controller.expectedCount++;
    }

    @Override
    public void initialize() {
        super.initialize();
        controller.initializedCount++;
    }
}
