package bridge;

/** The manifest's versionCode. */
public final class BuildInfo {
    public static final int code = 20;
}
