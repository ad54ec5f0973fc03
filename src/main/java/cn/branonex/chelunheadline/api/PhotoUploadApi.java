package cn.branonex.chelunheadline.api;

import a.b.l;
import a.b.o;
import a.b.q;
import a.b_2;

import com.dratetia.support.network.ServiceConfig;
import com.google.gson.JsonObject;

import okhttp3.RequestBody;

@ServiceConfig(name = "http://upload.api.example/", group = "http://upload.api.example/", tag = "photo_upload")
public interface PhotoUploadApi {

    /**
     * Multipart POST; the odd part name below places a filename inside the disposition header.
     */
    @l
    @o(a = "upload3.php")
    b_2<JsonObject> uploadPhoto(@q(a = "type") int type, @q(a = "temp\"; filename=\"temp.jpg") RequestBody file);
}
