/*
 * A wallpaper list response that can also be passed between Android components. It parcels its
 * data object, which in turn parcels each Wallpaper through Wallpaper.CREATOR, and then the
 * envelope fields inherited from BaseResponse. Those inherited fields are package-private, which
 * lets this class write and restore them directly. The write and read sequences must match field
 * for field, both in the outer class and in Data.
 */
package net.obrarix.client.v3.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.obrarix.client.v3.pojo.Wallpaper;

public class WallpapersListResponse extends BaseResponse implements Parcelable {

    public static class Data implements Parcelable {

        @SerializedName("items")
        List<Wallpaper> items;

        @SerializedName("items_count")
        int itemsCount;

        public List<Wallpaper> getItems() {
            return items;
        }

        public int getItemsCount() {
            return itemsCount;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(this.items);
            dest.writeInt(this.itemsCount);
        }

        public Data() {
        }

        private Data(Parcel in) {
            this.items = in.createTypedArrayList(Wallpaper.CREATOR);
            this.itemsCount = in.readInt();
        }

        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel source) {
                return new Data(source);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };
    }

    @SerializedName("data")
    public Data data;

    public WallpapersListResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records Data's class name before its contents so readParcelable can
        // recreate it with Data's class loader; a null data is carried through as null.
        dest.writeParcelable(this.data, 0);
        dest.writeDouble(this.time);
        // success is a nullable Boolean, so writeValue keeps a null distinct from false.
        dest.writeValue(this.success);
        dest.writeString(this.message);
        dest.writeInt(this.code);
    }

    /**
     * Must read data, time, success, message and code in the order writeToParcel wrote them.
     */
    private WallpapersListResponse(Parcel in) {
        this.data = in.readParcelable(Data.class.getClassLoader());
        this.time = in.readDouble();
        this.success = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.message = in.readString();
        this.code = in.readInt();
    }

    public static final Creator<WallpapersListResponse> CREATOR = new Creator<WallpapersListResponse>() {
        @Override
        public WallpapersListResponse createFromParcel(Parcel source) {
            return new WallpapersListResponse(source);
        }

        @Override
        public WallpapersListResponse[] newArray(int size) {
            return new WallpapersListResponse[size];
        }
    };
}
