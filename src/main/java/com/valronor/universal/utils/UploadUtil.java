package com.valronor.universal.utils;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * 图片上传: a blocking multipart POST of one file (field "file"); callers run it on their own thread
 * and read the reply with string().
 */
public class UploadUtil {

    private static UploadUtil instance;

    private final OkHttpClient client = new OkHttpClient();

    /**
     * Synchronized so that concurrent first calls share one instance and one OkHttpClient.
     */
    public static synchronized UploadUtil getInstance() {
        if (instance == null) {
            instance = new UploadUtil();
        }
        return instance;
    }

    public ResponseBody upload(String url, File file) throws IOException {
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        // execute() blocks, so this cannot run on the main thread. A non-2xx reply is returned,
        // not thrown, and the caller must close the body.
        return client.newCall(request).execute().body();
    }
}
