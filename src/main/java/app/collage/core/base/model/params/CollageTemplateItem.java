/*
 * Holds the filter panel's two choices as plain indexes, with 0 meaning off, and lets them be
 * compared, copied, reset and passed in a Parcel. Only textureIndex and overlayIndex take part in
 * those operations; version is left out of all of them, and idCounter is shared by every instance.
 */
package app.collage.core.base.model.params;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicInteger;

/** The settings of the filter panel: which texture and which light overlay are on (0: none). */
public class CollageTemplateItem implements Parcelable {
    public int textureIndex;
    public int overlayIndex;
    /** Versions for the collage's photo states: a photo whose bitmap changes takes the next one. */
    public static final AtomicInteger idCounter = new AtomicInteger();
    /**
     * Not written to the Parcel, so an instance read back has version 0.
     */
    public int version;

    public CollageTemplateItem() {
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * True when either index differs; two items with different versions but equal indexes count as
     * the same.
     */
    public boolean differsFrom(CollageTemplateItem other) {
        return textureIndex != other.textureIndex || overlayIndex != other.overlayIndex;
    }

    public void copyFrom(CollageTemplateItem other) {
        textureIndex = other.textureIndex;
        overlayIndex = other.overlayIndex;
    }

    public void reset() {
        textureIndex = 0;
        overlayIndex = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads in this same order, texture first, then overlay; changing one
        // order without the other swaps the values.
        dest.writeInt(textureIndex);
        dest.writeInt(overlayIndex);
    }

    public static final Creator<CollageTemplateItem> CREATOR = new Creator<CollageTemplateItem>() {
        @Override
        public CollageTemplateItem createFromParcel(Parcel in) {
            CollageTemplateItem item = new CollageTemplateItem();
            item.textureIndex = in.readInt();
            item.overlayIndex = in.readInt();
            return item;
        }

        @Override
        public CollageTemplateItem[] newArray(int size) {
            return new CollageTemplateItem[size];
        }
    };
}
