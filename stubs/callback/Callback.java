// Stand-in for an AndroidX callback type: only used as a field type.
package callback;

/** A callback held by ListenerHolder. */
public interface Callback {
}
