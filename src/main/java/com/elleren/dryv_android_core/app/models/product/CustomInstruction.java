package com.elleren.dryv_android_core.app.models.product;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A free-text note the user adds to a cleaning type, optionally with a photo. imageFileURI is a
 * plain file path; photoId is the name the server gave the uploaded photo. The decoded image is a
 * cache for the list and is neither parcelled nor serialized.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomInstruction implements Parcelable {

    @JsonProperty("note")
    public String note;

    // Name of the cleaning type the note belongs to.
    @JsonProperty("type")
    public String type;

    @JsonProperty("image_file_uri")
    public String imageFileURI;

    @JsonProperty("photo_id")
    public String photoId;

    @JsonIgnore
    public Bitmap image;

    public CustomInstruction() {
    }

    //region Parcelable Support
    protected CustomInstruction(Parcel in) {
        // Same order as writeToParcel: note, type, imageFileURI, photoId.
        note = in.readString();
        type = in.readString();
        imageFileURI = in.readString();
        photoId = in.readString();
    }

    public static final Creator<CustomInstruction> CREATOR = new Creator<CustomInstruction>() {
        @Override
        public CustomInstruction createFromParcel(Parcel in) {
            return new CustomInstruction(in);
        }

        @Override
        public CustomInstruction[] newArray(int size) {
            return new CustomInstruction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(note);
        dest.writeString(type);
        dest.writeString(imageFileURI);
        dest.writeString(photoId);
    }
    //endregion
}
