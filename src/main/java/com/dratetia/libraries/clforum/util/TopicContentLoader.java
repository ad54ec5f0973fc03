/*
 * Loads a topic's body and page template through the shared DownloadManager, reusing completed
 * files when present, and turns them into one HTML string for a callback. The chain is load, then
 * loadContent, parseContent, loadTemplate and renderTemplate. Each step may finish later inside a
 * download listener. parseContent fills contentHtml and imageModels and merges extra string fields
 * into topic.getJson(), which renderTemplate then uses as placeholder values. After release()
 * nulls context, every listener and step checks context first, so late downloads end without
 * calling back.
 */
package com.dratetia.libraries.clforum.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dratetia.libraries.clforum.model.ImageModel;
import com.dratetia.libraries.clforum.model.ad.InfoModel;
import com.dratetia.libraries.clforum.content.prefs.UpdateTimePrefs;
import com.dratetia.support.download.DownloadManager;
import com.dratetia.support.download.TaskControlException;
import com.dratetia.support.download.entity.DownloadInfo;
import com.dratetia.support.download.listener.DownloadListener;
import com.dratetia.support.common.utils.DebugLog;
import com.dratetia.support.common.utils.IoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 加载帖子内容
 */
public class TopicContentLoader {

    private Context context;
    private InfoModel topic;
    /**
     * Holds the processed body HTML between parseContent and renderTemplate; load() resets it to
     * an empty string first.
     */
    private String contentHtml;
    /**
     * Stays null until a content file with a "cimgs" array is parsed; list positions match the
     * index passed to showImg in each image tag.
     */
    private ArrayList<ImageModel> imageModels;
    private LoadCallback callback;

    public TopicContentLoader(Context context, InfoModel topic, LoadCallback callback) {
        this.context = context;
        this.topic = topic;
        this.callback = callback;
    }

    public void load() {
        // A topic of content type 1 with no content URL succeeds at once with empty content; in
        // every other case the download chain starts.
        if (TextUtils.isEmpty(topic.getContent_url()) && topic.getContent_type() == 1 && callback != null) {
            callback.onSuccess("", topic.getTid());
        } else {
            contentHtml = "";
            loadContent();
        }
    }

    /**
     * Returns the list built by parseContent, or null before then or when the content had no
     * "cimgs" array.
     */
    public ArrayList<ImageModel> getImages() {
        return imageModels;
    }

    /**
     * Once context is null, pending download listeners and later steps return early without
     * calling back.
     */
    public void release() {
        callback = null;
        context = null;
        topic = null;
        if (imageModels != null) {
            imageModels.clear();
        }
        contentHtml = null;
    }

    /**
     * The cached template is kept unless the topic reports a newer template time. Example: stored
     * time 100 and template_uptime 150 store 150 and download again; the next call compares 150 >
     * 150, which is false, and renders the cached file. With no cached file it downloads without
     * storing a time.
     */
    private void loadTemplate() {
        if (context != null) {
            boolean download = true;
            File template = DownloadManager.getInstance().getCompletedFile(topic.getTemplate());
            if (template != null && template.exists() && template.isFile()) {
                long lastUpdate = UpdateTimePrefs.getUpdateTime(context, topic.getTemplate());
                if (topic.getTemplate_uptime() > lastUpdate) {
                    UpdateTimePrefs.putUpdateTime(context, topic.getTemplate(), topic.getTemplate_uptime());
                } else {
                    download = false;
                }
            }
            if (download) {
                DownloadManager.getInstance().startWithListener(topic.getTemplate(), new DownloadListener() {
                    @Override
                    public void onError(DownloadInfo downloadInfo, TaskControlException e) {
                        // Content type 1 still succeeds with empty HTML when the template cannot
                        // be fetched; other types report failure.
                        if (context != null && null != callback) {
                            if (topic.getContent_type() == 1) {
                                callback.onSuccess("", topic.getTid());
                            } else {
                                callback.onFailure(topic.getTid());
                            }
                        }
                    }

                    @Override
                    public void onCancel(DownloadInfo downloadInfo) {
                        if (context != null && null != callback) {
                            if (topic.getContent_type() == 1) {
                                callback.onSuccess("", topic.getTid());
                            } else {
                                callback.onFailure(topic.getTid());
                            }
                        }
                    }

                    @Override
                    public void onComplete(DownloadInfo downloadInfo, File file) {
                        if (context != null) {
                            renderTemplate(file);
                        }
                    }
                });
            } else {
                renderTemplate(template);
            }
        }
    }

    /**
     * Fills the template's "<!--{key}-->" markers from topic.getJson(), then inserts contentHtml
     * last. Doing it in that order keeps markers inside the body text from being replaced with
     * field values.
     */
    private void renderTemplate(File template) {
        if (context != null) {
            String templateContent = readFile(template);
            // readFile returns null on a read error, so an unreadable file also ends up here.
            if (TextUtils.isEmpty(templateContent)) {
                if (null != callback) {
                    callback.onFailure(topic.getTid());
                }
            } else {
                Map<String, Object> jsonMap = topic.getJson();
                for (String key : jsonMap.keySet()) {
                    String target = commentPlaceholder(key);
                    Object value = jsonMap.get(key);
                    // The "highlight" value is a JSON array of {name, link} entries. Each entry
                    // turns the first match of name in the body into a link. replaceFirst reads
                    // name as a regular expression, and any parse error skips the remaining
                    // entries silently.
                    if ("highlight".equals(key)) {
                        try {
                            JSONArray array = new JSONArray(String.valueOf(value));
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.optJSONObject(i);
                                String name = object.optString("name");
                                String link = object.optString("link");
                                if (!TextUtils.isEmpty(contentHtml)) {
                                    contentHtml = contentHtml.replaceFirst(name, linkTag(name, link));
                                }
                            }
                        } catch (Throwable e) {
                            //ignore
                        }
                    } else {
                        // String.valueOf turns a null value into the text "null".
                        templateContent = templateContent.replace(target, String.valueOf(value));
                    }
                }
                templateContent = templateContent.replace(commentPlaceholder("content"), contentHtml);
                if (null != callback) {
                    callback.onSuccess(templateContent, topic.getTid());
                }
            }
        }
    }

    /**
     * Only the existence of a completed file decides reuse; unlike the template, no update time is
     * compared.
     */
    private void loadContent() {
        boolean downLoad = true;
        File content = DownloadManager.getInstance().getCompletedFile(topic.getContent_url());
        if (content != null && content.exists() && content.isFile()) {
            downLoad = false;
        }

        if (downLoad) {
            DownloadManager.getInstance().startWithListener(topic.getContent_url(), new DownloadListener() {
                @Override
                public void onError(DownloadInfo downloadInfo, TaskControlException e) {
                    if (context != null) {
                        // As for the template, content type 1 falls back to success with empty
                        // content, while other types report failure.
                        if (topic != null && topic.getContent_type() == 1) {
                            callback.onSuccess("", topic.getTid());
                        } else {
                            callback.onFailure(topic.getTid());
                        }
                    }
                }

                @Override
                public void onCancel(DownloadInfo downloadInfo) {
                    if (context != null) {
                        if (topic.getContent_type() == 1) {
                            callback.onSuccess("", topic.getTid());
                        } else {
                            callback.onFailure(topic.getTid());
                        }
                    }
                }

                @Override
                public void onComplete(DownloadInfo downloadInfo, File file) {
                    if (context != null) {
                        parseContent(file);
                    }
                }
            });
        } else {
            parseContent(content);
        }
    }

    /**
     * The file text loses its first 8 and last 2 characters before it is parsed as a JSON object.
     * Text shorter than that throws, and the catch below reports failure.
     */
    private void parseContent(File file) {
        if (context != null) {
            String contentText = readFile(file);
            if (TextUtils.isEmpty(contentText)) {
                if (null != callback) {
                    callback.onFailure(topic.getTid());
                }
            } else {
                try {
                    String json = contentText.substring(8, contentText.length() - 2);
                    JSONObject object = new JSONObject(json);
                    String content = "";
                    if (object.has("content")) {
                        content = object.getString("content");
                    }
                    JSONArray array = null;
                    if (object.has("cimgs")) {
                        array = object.getJSONArray("cimgs");
                    }

                    if (array != null) {
                        imageModels = new ArrayList<>();
                        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                        int displayWidth = displayMetrics.widthPixels;
                        float density = displayMetrics.density;
                        // Usable width in dp, for example 1080 px at density 3 gives 360 - 30 =
                        // 330.
                        int itemWidth = (int) (displayWidth / density) - 30;

                        for (int i = 0; i < array.length(); i++) {
                            String key = array.getJSONObject(i).getString("key");
                            String src = array.getJSONObject(i).getString("src");
                            String width = array.getJSONObject(i).getString("width");
                            String height = array.getJSONObject(i).getString("height");
                            ImageModel imageModel = new ImageModel();
                            imageModel.setUrl(src);
                            imageModel.setWidth(width);
                            imageModel.setHeight(height);
                            imageModel.setWebviewImgTagId(key);
                            int getWidth = NumberUtils.parseIntSafe(width);
                            // Height-to-width ratio from the reported pixel sizes; a 600 by 900
                            // image gives 1.5.
                            float ratio = NumberUtils.parseIntSafe(height) * 1.0F / getWidth;
                            // 图片宽度（dp），过宽时改用屏幕可用宽度
                            int imgWidth = (int) (getWidth / density);
                            // Mixes the dp widths with a pixel margin. With density 3 and
                            // itemWidth 330: a 600 px image gives 200 dp, and 330 > 380 is false,
                            // so it widens to 330 and its height becomes 495. A 300 px image gives
                            // 100 dp, and 330 > 280 holds, so it stays 100.
                            if (!(itemWidth > imgWidth + 60 * density)) {
                                imgWidth = itemWidth;
                            }
                            int imgHeight = (int) (imgWidth * ratio);
                            String thumb;
                            // GIFs keep their original URL. Other images use a URL built by
                            // ImageUrlHelper.appendWidthSuffix from the screen's pixel width.
                            if (ImageLoaders.isGifUrl(src)) {
                                thumb = imageTag(i, key, src, imgWidth, imgHeight);
                                imageModel.setThumb(src);
                            } else {
                                String thumbUrl = ImageUrlHelper.appendWidthSuffix(context, displayMetrics.widthPixels, src);
                                DebugLog.log(thumbUrl);
                                thumb = imageTag(i, key, thumbUrl, imgWidth, imgHeight);
                                imageModel.setThumb(thumbUrl);
                            }
                            // The image's "<!--{key}-->" marker in the body is swapped for its img
                            // tag.
                            content = content.replace(commentPlaceholder(key), thumb);
                            imageModels.add(imageModel);
                        }
                    }
                    // Drops the body and image arrays so only extra fields remain for merging into
                    // the topic's JSON map.
                    if (object.has("content")) {
                        object.remove("content");
                    }
                    if (object.has("cimgs")) {
                        object.remove("cimgs");
                    }
                    if (object.has("imgs")) {
                        object.remove("imgs");
                    }
                    Iterator<String> keys = object.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Object value = object.get(key);
                        // Only string values are copied into topic.getJson(), where they become
                        // template placeholder values.
                        if (value instanceof String) {
                            topic.getJson().put(key, value);
                        }
                    }
                    contentHtml = content;
                    // Template loading starts only after the body is fully processed, because
                    // renderTemplate reads contentHtml.
                    loadTemplate();
                } catch (Exception e) {
                    DebugLog.logException(e);
                    if (null != callback) {
                        callback.onFailure(topic.getTid());
                    }
                }
            }
        }
    }

    /**
     * For example, label "title" gives "<!--{title}-->".
     */
    private String commentPlaceholder(String label) {
        return String.format("<!--{%s}-->", label);
    }

    private String imageTag(int index, String id, String src, int width, int height) {
        // The index feeds InformationBridge.showImg so a tap can find the matching entry in
        // imageModels. id and src are HTML-encoded, while width and height are the computed dp
        // sizes.
        return String.format("<img id=\"%s\" class=\"cimg\" onclick=\"InformationBridge.showImg(%d)\" src=\"%s\" width=\"%d\" height=\"%d\" />", attr(id), index, attr(src), width, height);
    }

    private String linkTag(String name, String link) {
        // Only the href is encoded; name goes in as-is because it is text already matched in the
        // body.
        return String.format("<a href=\"%s\" target=\"_self\">%s</a>", attr(link), name);
    }

    /**
     * A null value becomes an empty string instead of "null".
     */
    private String attr(String value) {
        return value == null ? "" : TextUtils.htmlEncode(value);
    }

    /**
     * Reads the file in 1024-char chunks with FileReader's default charset and returns null if any
     * exception occurs.
     */
    private String readFile(File file) {
        String nextStr = null;
        BufferedReader bfr = null;
        try {
            StringBuilder finaldata = new StringBuilder();
            bfr = new BufferedReader(new FileReader(file));
            char[] cnext = new char[1024];
            int read;
            while (-1 != (read = bfr.read(cnext))) {
                finaldata.append(String.valueOf(cnext, 0, read));
            }
            nextStr = finaldata.toString();
        } catch (Exception e) {
            DebugLog.logException(e);
        } finally {
            IoUtils.closeQuietly(bfr);
        }
        return nextStr;
    }

    /**
     * onSuccess gets either the rendered page or an empty string from the content-type-1
     * fallbacks, along with the topic id.
     */
    public interface LoadCallback {

        void onSuccess(String content, String tid);

        void onFailure(String tid);

    }

}
