/* Stand-in for RxDownload (zlc.season.rxdownload2): an in-process download manager written for this app's calls.
   Each URL is fetched with OkHttp on RxJava's io scheduler into <save folder>/<save name>; one record per URL is kept
   as JSON in SharedPreferences, at most maxDownloadNumber tasks run at once, and states are reported with the flags
   9990 normal, 9991 waiting, 9992 started, 9993 paused, 9995 completed, 9996 failed, 9999 deleted. The control calls
   (serviceDownload, pause, delete, startAll, pauseAll) take effect when subscribed, in the order subscribed. */
package zlc.season.rxdownload2;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import zlc.season.rxdownload2.entity.DownloadBean;
import zlc.season.rxdownload2.entity.DownloadEvent;
import zlc.season.rxdownload2.entity.DownloadRecord;
import zlc.season.rxdownload2.entity.DownloadStatus;

public class RxDownload {
    private static final int NORMAL = 9990;
    private static final int WAITING = 9991;
    private static final int STARTED = 9992;
    private static final int PAUSED = 9993;
    private static final int COMPLETED = 9995;
    private static final int FAILED = 9996;
    private static final int DELETED = 9999;
    /** Least time between two progress events of one task. */
    private static final long PROGRESS_MILLIS = 50;

    private static RxDownload instance;

    private final SharedPreferences prefs;
    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();
    /** Tasks by URL, in the order they were added; guarded by this. */
    private final Map<String, Task> tasks = new LinkedHashMap<>();
    /** Status streams by URL, kept for the process. */
    private final Map<String, PublishSubject<DownloadEvent>> subjects = new HashMap<>();
    /** Locks by URL that let one job at a time write the URL's file. */
    private final Map<String, Object> fileLocks = new HashMap<>();
    /**
     * Until defaultSavePath is called the folder is empty, which new File(parent, child) resolves
     * against the system default directory; RxDownload's own default is the public Downloads
     * folder.
     */
    private String savePath = "";
    private int maxRetryCount = 3;
    private int maxDownloadNumber = 3;

    private static class Task {
        final DownloadRecord record;
        /** The running job, null when none runs. */
        Object job;
        Call call;

        Task(DownloadRecord record) {
            this.record = record;
        }
    }

    private RxDownload(Context context) {
        prefs = context.getSharedPreferences("rxdownload_records", Context.MODE_PRIVATE);
        DownloadRecord[] saved = gson.fromJson(prefs.getString("records", "[]"), DownloadRecord[].class);
        for (DownloadRecord r : saved) {
            // nothing runs after a restart: a task that was running or waiting comes back paused
            if (r.getFlag() == STARTED || r.getFlag() == WAITING) {
                r.setFlag(PAUSED);
                r.setSizes(fileOf(r).length(), r.getTotalSize());
            }
            tasks.put(r.getUrl(), new Task(r));
        }
    }

    public static synchronized RxDownload getInstance(Context context) {
        if (instance == null) {
            instance = new RxDownload(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Folder for tasks added from now on; it may or may not end with "/".
     */
    public synchronized RxDownload defaultSavePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    /**
     * Accepted for the caller's chain; this stand-in fetches each task over one connection.
     */
    public RxDownload maxThread(int maxThread) {
        return this;
    }

    /** How many times a failed fetch is tried again (resuming where it stopped) before the task fails. */
    public synchronized RxDownload maxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
        return this;
    }

    /** How many tasks run at once; the others wait (9991). */
    public synchronized RxDownload maxDownloadNumber(int maxDownloadNumber) {
        this.maxDownloadNumber = maxDownloadNumber;
        return this;
    }

    /**
     * Adds the task (or takes the existing record for its URL, extras kept) and starts or continues it.
     * Emits the URL once the record is kept, then completes.
     */
    public Observable<Object> serviceDownload(final DownloadBean bean) {
        return Observable.fromCallable(() -> download(bean.getUrl(), bean.getSaveName(), bean));
    }

    public Observable<Object> serviceDownload(final String url, final String saveName) {
        return Observable.fromCallable(() -> download(url, saveName, null));
    }

    public Observable<Object> pauseServiceDownload(final String url) {
        return Observable.fromCallable(() -> {
            synchronized (RxDownload.this) {
                Task task = tasks.get(url);
                if (task != null) pause(task);
                pump();
            }
            return url;
        });
    }

    /**
     * Stops the task and removes its record (subscribers get 9999); the file is removed only when deleteFile.
     */
    public Observable<Object> deleteServiceDownload(final String url, final boolean deleteFile) {
        return Observable.fromCallable(() -> {
            synchronized (RxDownload.this) {
                Task task = tasks.remove(url);
                if (task != null) {
                    stop(task);
                    task.record.setFlag(DELETED);
                    publish(task);
                    save();
                    if (deleteFile) fileOf(task.record).delete();
                    pump();
                }
            }
            return url;
        });
    }

    /** Starts every task that is not completed, running or waiting. */
    public Observable<Object> startAll() {
        return Observable.fromCallable(() -> {
            synchronized (RxDownload.this) {
                for (Task task : tasks.values()) {
                    int flag = task.record.getFlag();
                    if (flag != COMPLETED && flag != STARTED && flag != WAITING) enqueue(task);
                }
            }
            return "";
        });
    }

    public Observable<Object> pauseAll() {
        return Observable.fromCallable(() -> {
            synchronized (RxDownload.this) {
                for (Task task : tasks.values()) pause(task);
            }
            return "";
        });
    }

    /**
     * [0] is the task's file (which may not exist yet); null when the URL has no record.
     */
    public synchronized File[] getRealFiles(String url) {
        Task task = tasks.get(url);
        return task == null ? null : new File[]{fileOf(task.record)};
    }

    /**
     * The state now (9990 with zero sizes when there is no record), then every change, on the main thread.
     */
    public Observable<DownloadEvent> receiveDownloadStatus(final String url) {
        return Observable.<DownloadEvent>create(emitter -> {
            synchronized (RxDownload.this) {
                Task task = tasks.get(url);
                emitter.onNext(task != null ? event(task.record) : new DownloadEvent(NORMAL, new DownloadStatus(0, 0)));
                // each subscriber gets its own event object, since callers change the flag
                emitter.setDisposable(subject(url).subscribe(
                        e -> emitter.onNext(new DownloadEvent(e.getFlag(), e.getDownloadStatus()))));
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A copy of the URL's record, or an empty record (9990, no extras) when there is none.
     */
    public Observable<DownloadRecord> getDownloadRecord(final String url) {
        return Observable.fromCallable(() -> {
            synchronized (RxDownload.this) {
                Task task = tasks.get(url);
                return task != null ? new DownloadRecord(task.record) : new DownloadRecord(url, null, null, null, null, null);
            }
        });
    }

    /** Copies of all records, oldest first. */
    public Observable<List<DownloadRecord>> getTotalDownloadRecords() {
        return Observable.fromCallable(() -> {
            synchronized (RxDownload.this) {
                List<DownloadRecord> list = new ArrayList<>();
                for (Task task : tasks.values()) list.add(new DownloadRecord(task.record));
                return list;
            }
        });
    }

    private synchronized Object download(String url, String saveName, DownloadBean bean) {
        Task task = tasks.get(url);
        if (task == null) {
            String name = saveName != null ? saveName : url.substring(url.lastIndexOf('/') + 1);
            task = bean == null ? new Task(new DownloadRecord(url, name, savePath, null, null, null))
                    : new Task(new DownloadRecord(url, name, savePath, bean.getExtra1(), bean.getExtra2(), bean.getExtra3()));
            tasks.put(url, task);
        }
        enqueue(task);
        return url;
    }

    /** Puts the task in the queue; a running task is restarted (its file may have been removed). Holds this. */
    private void enqueue(Task task) {
        if (task.record.getFlag() == WAITING) return;
        stop(task);
        task.record.setFlag(WAITING);
        pump();
        if (task.record.getFlag() == WAITING) publish(task);
        save();
    }

    /** Holds this. */
    private void pause(Task task) {
        int flag = task.record.getFlag();
        if (flag == STARTED || flag == WAITING) {
            stop(task);
            task.record.setFlag(PAUSED);
            publish(task);
            save();
        }
    }

    /** Starts waiting tasks, oldest first, while fewer than maxDownloadNumber run. Holds this. */
    private void pump() {
        int running = 0;
        for (Task task : tasks.values()) {
            if (task.record.getFlag() == STARTED) running++;
        }
        for (Task task : tasks.values()) {
            if (running >= maxDownloadNumber) break;
            if (task.record.getFlag() == WAITING) {
                running++;
                start(task);
            }
        }
    }

    /** Holds this. */
    private void start(final Task task) {
        final Object job = new Object();
        Object fileLock = fileLocks.get(task.record.getUrl());
        if (fileLock == null) {
            fileLock = new Object();
            fileLocks.put(task.record.getUrl(), fileLock);
        }
        final Object lock = fileLock;
        task.job = job;
        task.record.setFlag(STARTED);
        publish(task);
        Schedulers.io().scheduleDirect(() -> run(task, job, lock));
    }

    /** Holds this. */
    private void stop(Task task) {
        task.job = null;
        if (task.call != null) task.call.cancel();
        task.call = null;
    }

    private void run(Task task, Object job, Object fileLock) {
        synchronized (fileLock) {
            for (int tries = 0; ; tries++) {
                try {
                    fetch(task, job);
                    finish(task, job, COMPLETED);
                    return;
                } catch (Exception e) {
                    synchronized (this) {
                        if (task.job != job) return;
                    }
                    Log.w("RxDownload", task.record.getUrl() + ": " + e);
                    if (tries >= maxRetryCount) {
                        finish(task, job, FAILED);
                        return;
                    }
                }
            }
        }
    }

    /** Fetches the rest of the file, from its current length on when the server takes a Range. */
    private void fetch(Task task, Object job) throws IOException {
        File file = fileOf(task.record);
        long offset = file.length();
        if (offset > 0 && offset == task.record.getTotalSize()) return;
        Request.Builder request = new Request.Builder().url(task.record.getUrl());
        if (offset > 0) request.header("Range", "bytes=" + offset + "-");
        Call call = client.newCall(request.build());
        synchronized (this) {
            if (task.job != job) throw new IOException("stopped");
            task.call = call;
        }
        try (Response response = call.execute()) {
            if (response.code() == 416 && offset > 0) {
                // the file is already whole
                progress(task, job, offset, offset);
                return;
            }
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            boolean append = response.code() == 206;
            long done = append ? offset : 0;
            long length = response.body().contentLength();
            long total = length < 0 ? -1 : done + length;
            File dir = file.getParentFile();
            if (dir != null) dir.mkdirs();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                long last = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    if (now - last >= PROGRESS_MILLIS) {
                        last = now;
                        if (!progress(task, job, done, total)) throw new IOException("stopped");
                    }
                }
            }
            if (!progress(task, job, done, total < 0 ? done : total)) throw new IOException("stopped");
        }
    }

    /**
     * Records the sizes and tells subscribers, except at the end, which they learn from the 9995 event alone;
     * false when the job was stopped.
     */
    private synchronized boolean progress(Task task, Object job, long done, long total) {
        if (task.job != job) return false;
        task.record.setSizes(done, total);
        if (total <= 0 || done < total) publish(task);
        return true;
    }

    private synchronized void finish(Task task, Object job, int flag) {
        if (task.job != job) return;
        task.job = null;
        task.call = null;
        task.record.setFlag(flag);
        publish(task);
        save();
        pump();
    }

    /** Holds this. */
    private PublishSubject<DownloadEvent> subject(String url) {
        PublishSubject<DownloadEvent> subject = subjects.get(url);
        if (subject == null) {
            subject = PublishSubject.create();
            subjects.put(url, subject);
        }
        return subject;
    }

    /** Holds this. */
    private void publish(Task task) {
        PublishSubject<DownloadEvent> subject = subjects.get(task.record.getUrl());
        if (subject != null) subject.onNext(event(task.record));
    }

    private static DownloadEvent event(DownloadRecord r) {
        return new DownloadEvent(r.getFlag(), new DownloadStatus(r.getDownloadSize(), r.getTotalSize()));
    }

    private static File fileOf(DownloadRecord r) {
        return new File(r.getSavePath(), r.getSaveName());
    }

    /** Holds this. */
    private void save() {
        List<DownloadRecord> list = new ArrayList<>();
        for (Task task : tasks.values()) list.add(task.record);
        prefs.edit().putString("records", gson.toJson(list)).apply();
    }
}
