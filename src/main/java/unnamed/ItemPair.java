package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class ItemPair extends ParcelableBase {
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
        return ListFactory.equal(this.first, itemPair.first) && ListFactory.equal(this.second, itemPair.second);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.first, this.second});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int header = ParcelWriter.beginObject(parcel, 20293);
        ByteWrapper firstValue = this.first;
        ParcelWriter.writeBytes(parcel, 1, firstValue == null ? null : firstValue.toBytes());
        ByteWrapper secondValue = this.second;
        ParcelWriter.writeBytes(parcel, 2, secondValue != null ? secondValue.toBytes() : null);
        ParcelWriter.endObject(parcel, header);
    }
}
