// Stand-in for Play services' SafeParcelWriter: writes each field under its id with its length.
package serialization;

import android.os.Bundle;
import android.os.Parcel;

/**
 * A header is one int: the length in the high 16 bits and the id in the low 16 bits. A length of
 * 0xFFFF means the real length follows as a second int, which beginObject leaves as 0 and
 * endObject fills in. Null values write no field.
 */
public final class ParcelWriter {
    private ParcelWriter() {
    }

    /** Starts a field of unknown length and returns the position its content starts at. */
    public static int beginObject(final Parcel parcel, final int id) {
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /** Writes the content length in front of the content that starts at start. */
    public static void endObject(final Parcel parcel, final int start) {
        final int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    public static void writeHeader(final Parcel parcel, final int id, final int length) {
        // Unlike Play services' SafeParcelWriter, which writes the 0xFFFF marker and then the
        // length as a second int when the length is 0xFFFF or more, this stub always packs the
        // length into the high 16 bits.
        parcel.writeInt((length << 16) | id);
    }

    public static void writeBytes(final Parcel parcel, final int id, final byte[] value) {
        if (value != null) {
            final int start = beginObject(parcel, id);
            parcel.writeByteArray(value);
            endObject(parcel, start);
        }
    }

    public static void writeString(final Parcel parcel, final int id, final String value) {
        if (value != null) {
            final int start = beginObject(parcel, id);
            parcel.writeString(value);
            endObject(parcel, start);
        }
    }

    public static void writeBundle(final Parcel parcel, final int id, final Bundle value) {
        if (value != null) {
            final int start = beginObject(parcel, id);
            parcel.writeBundle(value);
            endObject(parcel, start);
        }
    }
}
