// Stand-in for Play services' generated safe-parcel creators: index 8 reads EventRecord, 9 reads IdList.
package creators;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.measurement.EventRecord;
import app.measurement.IdList;

import java.util.ArrayList;

/** Reads the ParcelWriter form: an object header, then fields by id; unknown ids are skipped. */
public final class IndexedCreator<T> implements Parcelable.Creator<T> {
    private final int index;

    public IndexedCreator(final int index) {
        this.index = index;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T createFromParcel(final Parcel parcel) {
        // Unlike SafeParcelReader.validateObjectHeader, which throws on a wrong header id or an
        // end beyond the parcel's size, this reads no id and checks no bounds.
        final int end = contentEnd(parcel, parcel.readInt());
        return (T) (index == 8 ? readEventRecord(parcel, end) : readIdList(parcel, end));
    }

    @SuppressWarnings("unchecked")
    @Override
    public T[] newArray(final int size) {
        return (T[]) (index == 8 ? new EventRecord[size] : new IdList[size]);
    }

    /** Reads the length that follows a header and returns where the content ends. */
    private static int contentEnd(final Parcel parcel, final int header) {
        int length = header >>> 16;
        if (length == 0xFFFF) {
            length = parcel.readInt();
        }
        return parcel.dataPosition() + length;
    }

    private static EventRecord readEventRecord(final Parcel parcel, final int end) {
        long rowId = 0;
        byte[] data = null;
        String eventName = null;
        Bundle extras = null;
        int sequence = 0;
        long timestamp = 0;
        String origin = null;
        while (parcel.dataPosition() < end) {
            final int header = parcel.readInt();
            final int fieldEnd = contentEnd(parcel, header);
            switch (header & 0xFFFF) {
                case 1: rowId = parcel.readLong(); break;
                case 2: data = parcel.createByteArray(); break;
                case 3: eventName = parcel.readString(); break;
                case 4: extras = parcel.readBundle(EventRecord.class.getClassLoader()); break;
                case 5: sequence = parcel.readInt(); break;
                case 6: timestamp = parcel.readLong(); break;
                case 7: origin = parcel.readString(); break;
                default: break;
            }
            parcel.setDataPosition(fieldEnd);
        }
        // Generated creators throw when reading ended past the content end; this returns whatever
        // was read.
        return new EventRecord(rowId, data, eventName, extras, sequence, timestamp, origin);
    }

    private static IdList readIdList(final Parcel parcel, final int end) {
        ArrayList<Integer> ids = null;
        while (parcel.dataPosition() < end) {
            final int header = parcel.readInt();
            final int fieldEnd = contentEnd(parcel, header);
            if ((header & 0xFFFF) == 1) {
                final int size = parcel.readInt();
                ids = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    ids.add(parcel.readInt());
                }
            }
            parcel.setDataPosition(fieldEnd);
        }
        return new IdList(ids);
    }
}
