/*
 * Parcelable value holding two ByteWrapper members, compared by value. equals and hashCode use the
 * same two fields, so equal pairs hash alike. writeToParcel stores each member's bytes as
 * SafeParcel fields 1 and 2.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

public final class ItemPair extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ItemPair> CREATOR = new ParcelableCreator(11);
    public final ByteWrapper first;
    public final ByteWrapper second;

    public ItemPair(ByteWrapper first, ByteWrapper second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof ItemPair)) {
            return false;
        }
        ItemPair itemPair = (ItemPair) obj;
        return Objects.equal(this.first, itemPair.first) && Objects.equal(this.second, itemPair.second);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.first, this.second});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // beginObjectHeader returns the position that finishObjectHeader needs to back-fill the
        // object's length, so the two calls must bracket every field write.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // A null member is passed as a null array with writeNull false, so no field is written for
        // it.
        SafeParcelWriter.writeByteArray(parcel, 1, this.first == null ? null : this.first.toBytes(), false);
        SafeParcelWriter.writeByteArray(parcel, 2, this.second != null ? this.second.toBytes() : null, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
