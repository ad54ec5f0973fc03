/*
 * Retrofit declaration of a multipart upload. One file part is POSTed to upload.php with the long
 * sent as the sec query parameter, and the reply is parsed as UploadResponse. ServiceConfig
 * carries the service settings.
 */
package com.dratetia.libraries.clforum.api2;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import com.dratetia.libraries.clforum.model.dratetia.UploadResponse;
import com.dratetia.support.network.ServiceConfig;

import okhttp3.MultipartBody;

@ServiceConfig(name = "http://upload.example/", path = "http://upload.example/", group = "http://upload.example/")
public interface FileUploadApi {

    /**
     * 上传文件
     *
     * @param file
     * @param time
     */
    @Multipart
    @POST("upload.php" )
    Call<UploadResponse> uploadFile(@Part MultipartBody.Part file, @Query("sec") long time);

}
