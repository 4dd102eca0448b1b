/*
 * Robolectric tests that write EventRecord and IdList into a Parcel and rebuild them through their
 * CREATORs. They check that every field comes back, and that null fields are read back as null
 * without shifting the fields after them.
 */
package app.measurement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** EventRecord and IdList through writeToParcel and their CREATORs. */
@RunWith(RobolectricTestRunner.class)
public class ParcelTest {
    /**
     * Rewinds to position 0 before reading, because writing leaves the position at the end. The
     * parcel is recycled even if reading throws.
     */
    private static <T> T roundTrip(final Parcelable value, final Parcelable.Creator<T> creator) {
        final Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void eventRecordComesBackWithEveryField() {
        final Bundle extras = new Bundle();
        extras.putString("value", "standard");
        // Argument order is row id, data, event name, extras, sequence, timestamp and origin,
        // matching the checks below.
        final EventRecord read = roundTrip(
                new EventRecord(7L, new byte[] {1, 2}, "tv_receiver_started", extras, 3, 1700000000000L, "app"),
                EventRecord.CREATOR);

        assertEquals(7L, read.rowId);
        assertArrayEquals(new byte[] {1, 2}, read.data);
        assertEquals("tv_receiver_started", read.eventName);
        assertEquals("standard", read.extras.getString("value"));
        assertEquals(3, read.sequence);
        assertEquals(1700000000000L, read.timestamp);
        assertEquals("app", read.origin);
    }

    @Test
    public void nullFieldsAreLeftOutAndReadBackAsNull() {
        // Nulls for data, name, extras and origin must not shift later fields, which the timestamp
        // reading back as 2 shows.
        final EventRecord read = roundTrip(new EventRecord(1L, null, null, null, 0, 2L, null), EventRecord.CREATOR);
        assertNull(read.data);
        assertNull(read.eventName);
        assertNull(read.extras);
        assertEquals(2L, read.timestamp);
        assertNull(roundTrip(new IdList(null), IdList.CREATOR).ids);
    }

    @Test
    public void idListComesBackWithItsIds() {
        // Two codes go in, and the list read back is just [42].
        assertEquals(Arrays.asList(42), roundTrip(IdList.ofCodes(new IdCode(42), new IdCode(7)), IdList.CREATOR).ids);
    }
}
