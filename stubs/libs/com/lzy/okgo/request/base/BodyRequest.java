// Stand-in for OkGo's body request base (com.lzy.okgo.request.base), not served by Maven Central:
// a JSON body (upJson), or the params as multipart/form-data (isMultipart(true) or any file param), else as a urlencoded form.
package com.lzy.okgo.request.base;

import java.io.File;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Offers only upJson, isMultipart and file params as ways to shape the body, unlike OkGo's
 * BodyRequest, which also has upString, upBytes, upFile and other body setters.
 */
public abstract class BodyRequest<T, R extends BodyRequest<T, R>> extends Request<T, R> {
    private final Map<String, File> files = new LinkedHashMap<>();
    private String json;
    private boolean multipart;

    protected BodyRequest(String url) {
        super(url);
    }

    @SuppressWarnings("unchecked")
    public R upJson(String json) {
        this.json = json;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R isMultipart(boolean multipart) {
        this.multipart = multipart;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, File file) {
        if (file != null) files.put(key, file);
        return (R) this;
    }

    @Override
    protected RequestBody body() {
        if (json != null) return RequestBody.create(MediaType.get("application/json; charset=utf-8"), json);
        if (multipart || !files.isEmpty()) {
            MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) b.addFormDataPart(e.getKey(), e.getValue());
            for (Map.Entry<String, File> e : files.entrySet()) {
                String type = URLConnection.guessContentTypeFromName(e.getValue().getName());
                b.addFormDataPart(e.getKey(), e.getValue().getName(),
                        RequestBody.create(MediaType.get(type != null ? type : "application/octet-stream"), e.getValue()));
            }
            return b.build();
        }
        FormBody.Builder b = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) b.add(e.getKey(), e.getValue());
        return b.build();
    }
}
