// Stand-in for the base class of Firebase's shared executors: no members are called on it.
package components;

/** Base of SharedExecutors. */
public abstract class BaseExecutor {
}
