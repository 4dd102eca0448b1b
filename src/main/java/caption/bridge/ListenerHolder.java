/*
 * Holds a help activity reference, a ready flag that starts false, a copy-on-write list and one
 * Callback, with no behavior of its own.
 */
package caption.bridge;

import callback.Callback;

import com.galvaro.tv.HelpActivity;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerHolder {
    public final HelpActivity activity;
    public boolean ready;
    /**
     * The copy-on-write list can be iterated while other code adds to it.
     */
    public final CopyOnWriteArrayList listeners;
    public Callback listener;

    public ListenerHolder(final HelpActivity activity) {
        this.activity = activity;
        this.ready = false;
        this.listeners = new CopyOnWriteArrayList();
    }
}
