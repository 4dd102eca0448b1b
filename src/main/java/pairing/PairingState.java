/*
 * Keeps the newest caption taken from the phone. accept runs under the object's lock, so a check
 * and its update happen together even when requests race. Rejected updates leave every field
 * untouched.
 */
package pairing;

/**
 * The caption that the paired phone sent last: its sequence, its expiry on the elapsed-realtime
 * clock and its text.
 */
public final class PairingState {
    public long lastSequence;
    public long expiresAt;
    public String text;

    /**
     * Under this object's lock. A sequence not above lastSequence is stale and a ttl of 0 or less
     * is invalid: both return false and change nothing.
     */
    public synchronized boolean accept(final long sequence, final long ttlMs, final long now, final String text) {
        // Example: with lastSequence 5, sequence 5 or 3 is refused. Sequence 6 with ttl 2000 at
        // now 100 is kept and expires at 2100.
        if (sequence <= lastSequence || ttlMs <= 0) return false;
        this.text = text;
        lastSequence = sequence;
        expiresAt = now + ttlMs;
        return true;
    }
}
