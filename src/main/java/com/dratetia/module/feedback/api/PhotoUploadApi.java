/*
 * Retrofit declaration for the photo upload service: one multipart POST sends an integer type and
 * the image body. The part name embeds quotes so the Content-Disposition header also carries the
 * filename temp.jpg.
 */
package com.dratetia.module.feedback.api;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import com.dratetia.module.feedback.model.UploadResultModel;
import com.dratetia.support.network.ServiceConfig;

import okhttp3.RequestBody;

@ServiceConfig(name = "http://upload.photos.example/", path = "http://upload.photos.example/",
        group = "http://upload.photos.example/", tag = "photo_upload")
public interface PhotoUploadApi {

    /**
     * 上传图片
     *
     * @param type 上传类型
     * @param photo 图片
     * @return 上传结果
     */
    @Multipart
    @POST("upload3.php")
    Call<UploadResultModel> uploadPhoto(@Part("type") int type,
                                        @Part("temp\"; filename=\"temp.jpg") RequestBody photo);

}
