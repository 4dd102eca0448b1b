// Stand-in for Google transport's Priority: the priorities an Event can carry.
package app.event;

/** Event priority. */
public enum Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
