/*
 * Retrofit declaration that POSTs one video file as a multipart part and parses the reply as
 * UploadResponse, the same response type FileUploadApi uses.
 */
package com.dratetia.libraries.clforum.api2;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import com.dratetia.libraries.clforum.model.dratetia.UploadResponse;
import com.dratetia.support.network.ServiceConfig;

import okhttp3.MultipartBody;

@ServiceConfig(name = "http://file.example/", path = "http://file.example/", group = "http://file.example/")
public interface VideoUploadApi {

    /**
     * 上传视频
     *
     * @param file
     */
    @Multipart
    @POST("api/upload_video" )
    Call<UploadResponse> uploadVideo(@Part MultipartBody.Part file);
}
