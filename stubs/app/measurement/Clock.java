// Stand-in for Play services' Clock: callers only check it is there, then read System.currentTimeMillis().
package app.measurement;

/** The host's clock. */
public final class Clock {
}
