/*
 * Glide stream loader that downloads a String URL with OkHttp. Each fetch builds its own client,
 * runs the request synchronously on the calling thread, hands the Response to the optional
 * callback, and returns the body stream, which cleanup later closes.
 */
package cn.branonex.chelunheadline.menu.imageloader;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpFetcher implements StreamModelLoader<String> {

    /**
     * Shared by every fetcher this loader creates and read inside loadData, so a setCallback call
     * also affects loads that start later.
     */
    private ResponseCallback callback;

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final String url, int width, int height) {
        return new DataFetcher<InputStream>() {
            // Volatile so cleanup sees the response written by loadData even from another thread;
            // it stays null if the request threw.
            private volatile Response response;

            @Override
            public InputStream loadData(Priority priority) throws Exception {
                OkHttpClient client = new OkHttpClient.Builder().build();
                Request request = new Request.Builder().url(url).build();
                response = client.newCall(request).execute();
                if (callback != null) {
                    callback.onResponse(response);
                }
                return response.body().byteStream();
            }

            @Override
            public void cleanup() {
                Response current = response;
                if (current != null && current.body() != null) {
                    current.body().close();
                }
            }

            @Override
            public String getId() {
                // The id is the URL alone; the requested width and height are not used anywhere in
                // this fetcher.
                return url;
            }

            @Override
            public void cancel() {
            }

        };
    }


    public OkHttpFetcher setCallback(ResponseCallback callback) {
        this.callback = callback;
        return this;
    }


    public interface ResponseCallback {
        void onResponse(Response response);
    }
}
