/*
 * Parcelable event row carrying a row id, raw bytes, a name, an extras bundle, a sequence number,
 * a timestamp and an origin. writeToParcel writes these as numbered fields 1 to 7 inside one
 * enclosing object, and the shared CREATOR handles reading them back.
 */
package app.measurement;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import serialization.ParcelWriter;

public final class EventRecord extends parcel.ParcelableBase {
    public static final Parcelable.Creator<EventRecord> CREATOR = new creators.IndexedCreator(8);
    public final long rowId;
    public final String eventName;
    public final Bundle extras;
    public byte[] data;
    public final int sequence;
    public final long timestamp;
    public String origin;

    public EventRecord(long rowId, byte[] data, String eventName, Bundle extras, int sequence, long timestamp, String origin) {
        this.rowId = rowId;
        this.data = data;
        this.eventName = eventName;
        this.extras = extras;
        this.sequence = sequence;
        this.timestamp = timestamp;
        this.origin = origin;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // beginObject returns a header handle that endObject takes at the end, so every field
        // write must fall between these two calls.
        int header = ParcelWriter.beginObject(parcel, 20293);
        // Fixed-size fields get an explicit header with their id and byte width (8 for each long,
        // 4 for the int), followed by the raw value. The byte array, strings and bundle go through
        // typed helpers instead.
        ParcelWriter.writeHeader(parcel, 1, 8);
        parcel.writeLong(this.rowId);
        ParcelWriter.writeBytes(parcel, 2, this.data);
        ParcelWriter.writeString(parcel, 3, this.eventName);
        ParcelWriter.writeBundle(parcel, 4, this.extras);
        ParcelWriter.writeHeader(parcel, 5, 4);
        parcel.writeInt(this.sequence);
        ParcelWriter.writeHeader(parcel, 6, 8);
        parcel.writeLong(this.timestamp);
        ParcelWriter.writeString(parcel, 7, this.origin);
        ParcelWriter.endObject(parcel, header);
    }
}
