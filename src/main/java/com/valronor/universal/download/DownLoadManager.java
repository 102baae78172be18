/*
 * Download queue that runs tasks on a single worker thread with OkHttp. addTask puts a TaskInfo
 * into the shared synchronized list and submits download. download checks that list to detect
 * deletion, streams the body while posting progress, then removes the task and posts a final
 * change. deleteTask reads currentTask and currentCall, which the worker sets, to cancel an active
 * request.
 */
package com.valronor.universal.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valronor.universal.ConfigURL;
import com.valronor.universal.utils.PreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 视频缓存. Tasks download one at a time on a worker thread into
 * BASE_DOWNLOAD_PATH/&lt;user phone&gt;/TEMP and move to BASE_DOWNLOAD_PATH/&lt;user phone&gt;/FILETEMP when
 * complete. A finished or failed task leaves the task list. The list and the listener are used on
 * the main thread.
 */
public class DownLoadManager {

    public interface DownLoadListener {
        /**
         * A task progressed, finished (isOnDownloading() false, file in place) or failed.
         */
        void onChanged(TaskInfo taskInfo);
    }

    private final Context context;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * One thread keeps tasks in submission order; a later task waits until the earlier download
     * returns.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shared by the main thread and the worker; iteration locks on the list itself, as
     * synchronizedList requires.
     */
    private final List<TaskInfo> taskList = Collections.synchronizedList(new ArrayList<>());

    private String userID;
    private volatile boolean supportBreakpoint;
    private DownLoadListener listener;
    private volatile TaskInfo currentTask;
    private volatile Call currentCall;

    public DownLoadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The user whose tasks getAllTask() lists.
     */
    public void changeUser(String userID) {
        this.userID = userID;
    }

    /**
     * With breakpoint support a download resumes from its partial file (HTTP Range).
     */
    public void setSupportBreakpoint(boolean supportBreakpoint) {
        this.supportBreakpoint = supportBreakpoint;
    }

    public void setDownLoadListener(DownLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Queues url for the logged-in user (USER_PHONE). Returns -1 when the task is already queued or
     * its file is already downloaded, otherwise 1.
     */
    public int addTask(String taskID, String url, String fileName) {
        if (hasTask(taskID, fileName)) {
            return -1;
        }
        fileName = fileName.replace("/", "").replace("\\", "");
        // The directory comes from USER_PHONE, while getAllTask and deleteTask use the changeUser
        // ID, so a task is listed or deletable only when both name the same user.
        String user = PreferencesUtils.getString(context, ConfigURL.USER_PHONE);
        File file = new File(getFileDir(user), fileName);
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.setTaskID(taskID);
        taskInfo.setFileName(fileName);
        taskInfo.setUrl(url);
        taskInfo.setFilePath(file.getPath());
        taskInfo.setFileSize(-1);
        taskInfo.setOnDownloading(true);
        taskList.add(taskInfo);
        executor.execute(() -> download(taskInfo));
        return 1;
    }

    /**
     * Whether the logged-in user (USER_PHONE) has this task queued or its file downloaded; queues nothing.
     */
    public boolean hasTask(String taskID, String fileName) {
        String user = PreferencesUtils.getString(context, ConfigURL.USER_PHONE);
        File file = new File(getFileDir(user), fileName.replace("/", "").replace("\\", ""));
        // The same task ID queued under another user's directory does not count.
        return file.exists() || findTask(taskID, getFileDir(user)) != null;
    }

    /**
     * The changeUser user's unfinished tasks.
     */
    public ArrayList<TaskInfo> getAllTask() {
        File dir = getFileDir(userID);
        ArrayList<TaskInfo> list = new ArrayList<>();
        synchronized (taskList) {
            for (TaskInfo taskInfo : taskList) {
                if (new File(taskInfo.getFilePath()).getParentFile().equals(dir)) {
                    list.add(taskInfo);
                }
            }
        }
        return list;
    }

    /**
     * Stops and removes the changeUser user's task and deletes its files.
     */
    public void deleteTask(String taskID) {
        TaskInfo taskInfo = findTask(taskID, getFileDir(userID));
        if (taskInfo == null) {
            return;
        }
        // Removing the task first makes the worker's contains checks fail, so an interrupted
        // download neither renames into place nor keeps its temp file.
        taskList.remove(taskInfo);
        Call call = currentCall;
        if (taskInfo == currentTask && call != null) {
            call.cancel();
        }
        getTempFile(taskInfo).delete();
        new File(taskInfo.getFilePath()).delete();
    }

    /**
     * The queued task with taskID whose file goes into dir.
     */
    private TaskInfo findTask(String taskID, File dir) {
        synchronized (taskList) {
            for (TaskInfo taskInfo : taskList) {
                if (taskInfo.getTaskID().equals(taskID) && new File(taskInfo.getFilePath()).getParentFile().equals(dir)) {
                    return taskInfo;
                }
            }
        }
        return null;
    }

    private static File getFileDir(String user) {
        return new File(ConfigURL.BASE_DOWNLOAD_PATH + "/" + user + "/FILETEMP");
    }

    private static File getTempFile(TaskInfo taskInfo) {
        // The final path is user/FILETEMP/name, so two parents up is the user directory, and the
        // temp file is user/TEMP/name.
        File userDir = new File(taskInfo.getFilePath()).getParentFile().getParentFile();
        return new File(new File(userDir, "TEMP"), taskInfo.getFileName());
    }

    /**
     * Runs on the worker thread.
     */
    private void download(TaskInfo taskInfo) {
        if (!taskList.contains(taskInfo)) {
            return;     //已删除
        }
        File temp = getTempFile(taskInfo);
        File file = new File(taskInfo.getFilePath());
        temp.getParentFile().mkdirs();
        // For example, a 3000000-byte partial file sends Range: bytes=3000000-.
        long start = supportBreakpoint && temp.exists() ? temp.length() : 0;
        Request.Builder builder = new Request.Builder().url(taskInfo.getUrl());
        if (start > 0) {
            builder.header("Range", "bytes=" + start + "-");
        }
        currentTask = taskInfo;
        currentCall = client.newCall(builder.build());
        boolean success = false;
        try (Response response = currentCall.execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // Only a 206 reply to a range request appends; a 200 carries the whole body, so the
            // temp file is rewritten from the start.
            boolean append = start > 0 && response.code() == 206;
            ResponseBody body = response.body();
            long downloaded = append ? start : 0;
            // A partial response's length counts only the remaining bytes, so the resumed offset
            // is added: 3000000 plus 2000000 gives 5000000.
            taskInfo.setFileSize(body.contentLength() < 0 ? -1 : downloaded + body.contentLength());
            taskInfo.setDownFileSize(downloaded);
            long lastNotify = 0;
            try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(temp, append)) {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    downloaded += len;
                    taskInfo.setDownFileSize(downloaded);
                    // Posts at most about two per second; the first chunk always notifies because
                    // lastNotify starts at 0.
                    if (System.currentTimeMillis() - lastNotify > 500) {
                        lastNotify = System.currentTimeMillis();
                        notifyChanged(taskInfo);
                    }
                }
            }
            file.getParentFile().mkdirs();
            success = taskList.contains(taskInfo) && temp.renameTo(file);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            currentTask = null;
            currentCall = null;
        }
        // After a failure, the partial file is kept for a later resume only when breakpoint
        // support is on and the task still exists.
        if (!success && (!supportBreakpoint || !taskList.contains(taskInfo))) {
            temp.delete();
        }
        // Removed on success or failure, so a failed task must be added again to retry.
        taskList.remove(taskInfo);
        taskInfo.setOnDownloading(false);
        notifyChanged(taskInfo);
    }

    private void notifyChanged(TaskInfo taskInfo) {
        // The listener field is read when the post runs, not when it is queued.
        handler.post(() -> {
            if (listener != null) {
                listener.onChanged(taskInfo);
            }
        });
    }
}
