// Stand-in for Play services' AbstractSafeParcelable: a Parcelable with no special contents.
package parcel;

import android.os.Parcelable;

/** Base of the app's safe-parcel classes. */
public abstract class ParcelableBase implements Parcelable {
    @Override
    public final int describeContents() {
        return 0;
    }
}
