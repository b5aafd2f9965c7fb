/*
 * Holds one wallpaper with its category id, preview URL and a list of Image variants, each with a
 * format, a dimensions list and a URL, all bound by Gson from JSON. Both classes are Parcelable:
 * the wallpaper writes its images as a typed list and rebuilds them through Image.CREATOR, so the
 * parcel code of the two classes must stay in step.
 */
package net.obrarix.client.v3.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Wallpaper implements Parcelable {

    /**
     * Boxed so an absent id stays null; writeValue and readValue below carry that null through the
     * parcel.
     */
    @SerializedName("id")
    private Long id;
    @SerializedName("category_id")
    private long categoryId;
    @SerializedName("preview")
    private String preview;
    @SerializedName("images")
    private List<Image> images;

    public Wallpaper() {
    }

    public Long getId() {
        return id;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public String getPreview() {
        return preview;
    }

    public List<Image> getImages() {
        return images;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeLong(this.categoryId);
        dest.writeString(this.preview);
        // A null list is written as a -1 length marker, and createTypedArrayList then returns null
        // rather than an empty list.
        dest.writeTypedList(images);
    }

    private Wallpaper(Parcel in) {
        // Casts the Object from readValue back to Long; a null written above comes back as null.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.categoryId = in.readLong();
        this.preview = in.readString();
        this.images = in.createTypedArrayList(Image.CREATOR);
    }

    public static final Creator<Wallpaper> CREATOR = new Creator<Wallpaper>() {
        @Override
        public Wallpaper createFromParcel(Parcel source) {
            return new Wallpaper(source);
        }

        @Override
        public Wallpaper[] newArray(int size) {
            return new Wallpaper[size];
        }
    };

    public static class Image implements Parcelable {

        @SerializedName("format")
        private String format;
        @SerializedName("dimensions")
        private ArrayList<Integer> dimensions;
        @SerializedName("url")
        private String url;

        public Image() {
        }

        public String getFormat() {
            return format;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.format);
            // The ArrayList goes through Java serialization and is cast back unchecked on read, so
            // its element type is not verified.
            dest.writeSerializable(this.dimensions);
            dest.writeString(this.url);
        }

        private Image(Parcel in) {
            this.format = in.readString();
            this.dimensions = (ArrayList<Integer>) in.readSerializable();
            this.url = in.readString();
        }

        public static final Creator<Image> CREATOR = new Creator<Image>() {
            @Override
            public Image createFromParcel(Parcel source) {
                return new Image(source);
            }

            @Override
            public Image[] newArray(int size) {
                return new Image[size];
            }
        };
    }
}
