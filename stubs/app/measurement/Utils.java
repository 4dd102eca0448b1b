// Stand-in for Play services measurement's utils: reports the values it is set to.
package app.measurement;

/** GMS version and trigger eligibility as set; a configured upload URL counts as an upload target. */
public final class Utils extends HostComponent {
    public int gmsVersion;
    public int triggerEligibility;

    Utils(final ServiceHost host) {
        super(host);
    }

    public int getGmsVersion() {
        return gmsVersion;
    }

    public int triggerEligibility() {
        return triggerEligibility;
    }

    public boolean hasUploadTarget(final String packageName, final String uploadUrl) {
        return uploadUrl != null && !uploadUrl.isEmpty();
    }
}
