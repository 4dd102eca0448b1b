/*
 * Parcelable list of integer ids. ofCodes builds one from IdCode values, and writeToParcel writes
 * the list as field 1 inside an enclosing object, as a count followed by each int.
 */
package app.measurement;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import serialization.ParcelWriter;

public final class IdList extends parcel.ParcelableBase {
    public static final Parcelable.Creator<IdList> CREATOR = new creators.IndexedCreator(9);
    public final List ids;

    public IdList(ArrayList ids) {
        this.ids = ids;
    }

    /**
     * Only codes[0] is read, so the result holds exactly one id. Calling with no codes throws
     * ArrayIndexOutOfBoundsException.
     */
    public static IdList ofCodes(IdCode... codes) {
        ArrayList arrayList = new ArrayList(1);
        arrayList.add(Integer.valueOf(codes[0].id));
        return new IdList(arrayList);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = ParcelWriter.beginObject(parcel, 20293);
        List list = this.ids;
        // A null list writes no field 1, leaving an empty enclosing object. Every element must be
        // an Integer or the cast fails. Example: ids [3, 7] write the count 2, then 3, then 7.
        if (list != null) {
            int listHeader = ParcelWriter.beginObject(parcel, 1);
            int size = list.size();
            parcel.writeInt(size);
            for (int index = 0; index < size; index++) {
                parcel.writeInt(((Integer) list.get(index)).intValue());
            }
            ParcelWriter.endObject(parcel, listHeader);
        }
        ParcelWriter.endObject(parcel, header);
    }
}
