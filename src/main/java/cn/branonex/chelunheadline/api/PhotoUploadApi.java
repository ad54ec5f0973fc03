/*
 * Uploads one photo as a multipart POST. It pairs an int type part with the image body and returns
 * raw JSON.
 */
package cn.branonex.chelunheadline.api;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.Call;

import com.dratetia.support.network.ServiceConfig;
import com.google.gson.JsonObject;

import okhttp3.RequestBody;

@ServiceConfig(name = "http://upload.api.example/", group = "http://upload.api.example/", tag = "photo_upload")
public interface PhotoUploadApi {

    /**
     * The part name closes its quotes early, so the Content-Disposition header reads name="temp";
     * filename="temp.jpg" and the body arrives as a file upload.
     */
    @Multipart
    @POST("upload3.php")
    Call<JsonObject> uploadPhoto(@Part("type") int type, @Part("temp\"; filename=\"temp.jpg") RequestBody file);
}
