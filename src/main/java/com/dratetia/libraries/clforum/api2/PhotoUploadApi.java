/*
 * Retrofit declaration of a multipart photo upload that returns PhotoUploadResponse.
 */
package com.dratetia.libraries.clforum.api2;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import com.dratetia.libraries.clforum.model.dratetia.PhotoUploadResponse;
import com.dratetia.support.network.ServiceConfig;

import okhttp3.MultipartBody;

@ServiceConfig(name = "http://photo-upload.example/", group = "http://photo-upload.example/", tag = "photo_upload")
public interface PhotoUploadApi {

    /**
     * The int type is sent as its own form part beside the file part, and nothing is sent until
     * the caller executes or enqueues the Call.
     */
    @Multipart
    @POST("upload3.php" )
    Call<PhotoUploadResponse> uploadPhoto(@Part("type") int type, @Part MultipartBody.Part file);

}
