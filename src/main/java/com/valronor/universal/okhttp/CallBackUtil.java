/*
 * Base class for asynchronous HTTP callbacks. OkHttp hands a response to onSuccess, which rejects
 * non-2xx codes, converts the body into T with onParseResponse, closes the response and then posts
 * onResponse to the main thread. Network errors and parse IOExceptions instead go through onError,
 * which posts onFailure. Each call ends in exactly one of onResponse or onFailure for any
 * IOException. CallBackFile is the only concrete parser here: it streams the body into a file and
 * posts whole-percent progress while it writes.
 */
package com.valronor.universal.okhttp;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Callback of OkHttpUtil's requests. The response is turned into T on OkHttp's thread; onProgress,
 * onFailure and onResponse run on the main thread.
 */
public abstract class CallBackUtil<T> {

    /**
     * One main-looper Handler shared by every callback. Its posts run in order, so progress
     * updates posted during a download run before the final onResponse or onFailure.
     */
    static final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Download progress, 0..1 of total bytes (total is -1 when the server does not say).
     */
    public void onProgress(float progress, long total) {
    }

    public abstract void onFailure(Call call, Exception e);

    public abstract void onResponse(T response);

    /**
     * Turns the response into the result; runs on OkHttp's thread.
     */
    abstract T onParseResponse(Call call, Response response) throws IOException;

    /**
     * Can be called from OkHttp's thread. The post moves onFailure onto the main thread.
     */
    void onError(Call call, Exception e) {
        mMainHandler.post(() -> onFailure(call, e));
    }

    /**
     * try-with-resources closes the response after parsing whether it succeeds or throws.
     * onResponse is posted only after the close, so T must not depend on the open body; a fully
     * written File meets this. Only IOException is caught, so an unchecked exception from the
     * parser is not turned into onFailure.
     */
    void onSuccess(Call call, Response response) {
        T result;
        try (Response r = response) {
            if (!r.isSuccessful()) {
                // A non-2xx status, for example 404, becomes an IOException with the text "HTTP
                // 404" and reaches onFailure. The body is never parsed in that case.
                throw new IOException("HTTP " + r.code());
            }
            result = onParseResponse(call, r);
        } catch (IOException e) {
            onError(call, e);
            return;
        }
        mMainHandler.post(() -> onResponse(result));
    }

    /**
     * 文件下载: writes the body to destFileDir/destFileName, creating the dir.
     */
    public static abstract class CallBackFile extends CallBackUtil<File> {

        private final String mDestFileDir;
        private final String mDestFileName;

        public CallBackFile(String destFileDir, String destFileName) {
            mDestFileDir = destFileDir;
            mDestFileName = destFileName;
        }

        /**
         * Runs on OkHttp's thread. If the directory cannot be created, opening the
         * FileOutputStream throws, and that exception follows the same delete-and-rethrow path as
         * a failed write.
         */
        @Override
        File onParseResponse(Call call, Response response) throws IOException {
            File dir = new File(mDestFileDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, mDestFileName);
            ResponseBody body = response.body();
            // -1 when the server sends no length. That value is also what onProgress receives as
            // total.
            long total = body.contentLength();
            long sum = 0;
            int lastPercent = -1;
            try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    sum += len;
                    // Worked example: total 200000 and sum 8192 give 819200 / 200000 = 4, so
                    // progress 0.04. When total is not positive the percent stays 0, so just one
                    // progress post, of 0, is made. Posting only when the whole percent changes
                    // keeps main-thread posts to one per percent step instead of one per 8 KB
                    // chunk.
                    int percent = total > 0 ? (int) (sum * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        // Copied into a local so the lambda captures this step's value, not a
                        // variable that later chunks would change.
                        float progress = percent / 100f;
                        mMainHandler.post(() -> onProgress(progress, total));
                    }
                }
            } catch (IOException e) {
                // Removes the partly written file, then rethrows so that onSuccess reports the
                // failure through onFailure.
                file.delete();
                throw e;
            }
            return file;
        }
    }
}
