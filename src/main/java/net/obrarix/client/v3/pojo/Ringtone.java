/*
 * Carries one ringtone, filled by Gson from the JSON keys named on its fields and passed between
 * Android components as a Parcelable. The annotated server fields are joined by local fields for
 * MIME type, position, file name, path and URL, which have no JSON key of their own but still
 * travel through the parcel. writeToParcel and the Parcel constructor must list every field in the
 * same order, since a Parcel stores no field names.
 */
package net.obrarix.client.v3.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Ringtone implements Parcelable {

    /**
     * Starts at -1 so a missing JSON key leaves a value distinct from any real id; Gson uses the
     * no-argument constructor when one exists, so these initial values survive parsing.
     */
    @SerializedName("id")
    private long id = -1;
    @SerializedName("song_id")
    private long songId = -1;
    @SerializedName("artist_id")
    private long artistId = -1;
    @SerializedName("title")
    private String title;
    @SerializedName("artist")
    private String artist;
    @SerializedName("fullsize")
    private long fullsize;
    @SerializedName("duration")
    private long duration;
    @SerializedName("logo")
    private String logo;
    @SerializedName("url_mp3")
    private String urlMp3;
    @SerializedName("url_preview")
    private String urlPreview;
    @SerializedName("url_short")
    private String urlShort;
    @SerializedName("is_logo")
    private boolean isLogo;

    @Expose
    private String mimeType;
    @Expose
    private long position = -1;
    @Expose
    private String fileName;
    @Expose
    private String filePath;
    @Expose
    private String fileUrl;


    public Ringtone() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSongId() {
        return songId;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public long getFullsize() {
        return fullsize;
    }

    public long getDuration() {
        return duration;
    }

    public String getLogo() {
        return logo;
    }

    public String getUrlMp3() {
        return urlMp3;
    }

    public String getUrlPreview() {
        return urlPreview;
    }

    public String getUrlShort() {
        return urlShort;
    }

    public boolean isLogo() {
        return isLogo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.songId);
        dest.writeLong(this.artistId);
        dest.writeString(this.title);
        dest.writeString(this.artist);
        dest.writeLong(this.fullsize);
        dest.writeLong(this.duration);
        dest.writeString(this.logo);
        dest.writeString(this.urlMp3);
        dest.writeString(this.urlPreview);
        dest.writeString(this.urlShort);
        // The flag is stored as byte 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte(this.isLogo ? (byte) 1 : (byte) 0);
        dest.writeString(this.mimeType);
        dest.writeLong(this.position);
        dest.writeString(this.fileName);
        dest.writeString(this.filePath);
        dest.writeString(this.fileUrl);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; adding, removing or moving a
     * field on one side only shifts every later read onto the wrong value.
     */
    protected Ringtone(Parcel in) {
        this.id = in.readLong();
        this.songId = in.readLong();
        this.artistId = in.readLong();
        this.title = in.readString();
        this.artist = in.readString();
        this.fullsize = in.readLong();
        this.duration = in.readLong();
        this.logo = in.readString();
        this.urlMp3 = in.readString();
        this.urlPreview = in.readString();
        this.urlShort = in.readString();
        this.isLogo = in.readByte() != 0;
        this.mimeType = in.readString();
        this.position = in.readLong();
        this.fileName = in.readString();
        this.filePath = in.readString();
        this.fileUrl = in.readString();
    }

    /**
     * Used by Android to rebuild Ringtone instances and arrays from a parcel.
     */
    public static final Creator<Ringtone> CREATOR = new Creator<Ringtone>() {
        public Ringtone createFromParcel(Parcel source) {
            return new Ringtone(source);
        }

        public Ringtone[] newArray(int size) {
            return new Ringtone[size];
        }
    };
}
