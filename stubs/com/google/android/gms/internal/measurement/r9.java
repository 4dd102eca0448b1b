// Stand-in for Play services measurement's r9: only used as the type of WindowConfig.config.
package com.google.android.gms.internal.measurement;

/** A configuration value carried by WindowConfig. */
public final class r9 {
}
