/*
 * JUnit tests for the value semantics of Event and Encoding and for NamedThreadFactory and
 * SharedExecutors. They pin exact toString texts, a hashCode formula, thread-name patterns and
 * counter arithmetic. Changing any of those strings or numbers breaks these tests.
 */
package app.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.executor.NamedThreadFactory;
import app.executor.SharedExecutors;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Test;

/** Event and Encoding values, and the thread factories and executors. */
public class EventAndExecutorTest {
    @Test
    public void eventsEqualOnPayloadAndPriority() {
        final Event event = new Event("p", Priority.DEFAULT);
        assertEquals(new Event("p", Priority.DEFAULT), event);
        assertEquals(new Event("p", Priority.DEFAULT).hashCode(), event.hashCode());
        assertNotEquals(new Event("p", Priority.HIGHEST), event);
        // Fields never set print as null, so the fixed text includes code=null.
        assertEquals("Event{code=null, payload=p, priority=DEFAULT, productData=null, eventContext=null}", event.toString());
    }

    @Test
    public void encodingsEqualOnName() {
        assertEquals(new Encoding("proto"), new Encoding("proto"));
        // The hash is the name's hashCode XORed with 1000003, so equal names hash equally.
        assertEquals("proto".hashCode() ^ 1000003, new Encoding("proto").hashCode());
        assertNotEquals(new Encoding("json"), new Encoding("proto"));
        assertEquals("Encoding{name=\"proto\"}", new Encoding("proto").toString());
    }

    /**
     * A null name must fail at construction with NullPointerException.
     */
    @Test(expected = NullPointerException.class)
    public void encodingRejectsNullName() {
        new Encoding(null);
    }

    @Test
    public void diskIoThreadsAreNumberedFromZero() {
        final NamedThreadFactory factory = new NamedThreadFactory();
        // Each newThread call takes the next number, starting from 0 for a new factory.
        assertEquals("arch_disk_io_0", factory.newThread(() -> { }).getName());
        assertEquals("arch_disk_io_1", factory.newThread(() -> { }).getName());
    }

    @Test
    public void continuationThreadsRunTheTaskAndCountFromTheSharedCounter() throws Exception {
        final AtomicLong counter = new AtomicLong(5);
        final AtomicBoolean ran = new AtomicBoolean();
        // The counter's value at creation, 5, goes into the name, and the counter is left at 6.
        final Thread thread = new NamedThreadFactory(counter).newThread(() -> ran.set(true));
        assertEquals("awaitEvenIfOnMainThread task continuation executor5", thread.getName());
        assertEquals(6, counter.get());
        // Starting and joining the thread shows that it runs the runnable given to the factory.
        thread.start();
        thread.join();
        assertTrue(ran.get());
    }

    @Test
    public void sharedExecutorsNestOneLevelAndRunDiskWorkOnTheInnerPool() throws Exception {
        // Argument 0 gives an instance whose lock is another SharedExecutors with the same diskIo,
        // while 1 gives a plain Object lock. The last check shows diskIo runs tasks on the
        // factory's first numbered thread.
        final SharedExecutors executors = new SharedExecutors(0);
        assertTrue(executors.lock instanceof SharedExecutors);
        assertEquals(Object.class, new SharedExecutors(1).lock.getClass());
        assertSame(((SharedExecutors) executors.lock).diskIo, executors.diskIo);
        assertEquals("arch_disk_io_0", executors.diskIo.submit(() -> Thread.currentThread().getName()).get());
    }
}
