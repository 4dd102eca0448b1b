// Stand-in for Play services measurement's app metadata parcel: only the package name.
package app.measurement;

/** The app a remote call is about. */
public final class AppInfo {
    public final String packageName;

    public AppInfo(final String packageName) {
        this.packageName = packageName;
    }
}
