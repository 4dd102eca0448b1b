// Stand-in for Play services' BaseGmsClient: only passed as a type.
package client;

/** A Play services client. */
public abstract class ClientBase {
}
