package com.elleren.dryv_android_core.app.services.calls.orders;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elleren.dryv_android_core.app.models.product.CustomInstruction;
import com.elleren.dryv_android_core.app.services.ServiceBuilder;
import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Uploads the photo of one note as a JPEG part named "photo". The reply's "name" is the id the
 * order then sends with the note. note.imageFileURI must be a path to an existing file.
 */
public class UploadPhotosCall extends BaseServiceCall<ObjectNode> {

    public UploadPhotosCall(CustomInstruction note, ResponseDelegate<ObjectNode> delegate) {
        File photo = new File(note.imageFileURI);
        RequestBody photoBody = RequestBody.create(MediaType.parse("image/jpeg"), photo);
        MultipartBody.Part photoPart = MultipartBody.Part.createFormData("photo", photo.getName(), photoBody);

        this.serviceCall = ServiceBuilder.getInstance().uploadPhoto(photoPart);
        this.delegate = delegate;
    }
}
