/*
 * Wraps one RxDownload engine so the app can queue, pause, resume, delete and inspect resource
 * downloads, and turn download flags into UI text. startDownload stores the serialized
 * ResourceBean, its resId and a start time in the task's extra fields. getDownload,
 * getDownloadList and isInDownloadList later read those extras back from stored records to rebuild
 * beans or match ids. Record queries map on the computation scheduler and deliver on the Android
 * main thread. operateDownload dispatches on localized label text, such as the labels from
 * getControlText, so both depend on the same string resources.
 */
package com.syvinix.quanxiaworld.service;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.app.App;
import com.syvinix.quanxiaworld.app.AppConfig;
import com.syvinix.quanxiaworld.bean.ResourceBean;
import com.syvinix.quanxiaworld.model.MessageEvent;
import com.syvinix.quanxiaworld.util.FileUtil;
import com.syvinix.quanxiaworld.util.ResourcesUtil;
import com.syvinix.quanxiaworld.util.VerifyUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import zlc.season.rxdownload2.RxDownload;
import zlc.season.rxdownload2.entity.DownloadBean;
import zlc.season.rxdownload2.entity.DownloadEvent;
import zlc.season.rxdownload2.entity.DownloadRecord;

/**
 * 下载接口。
 */
public class APIDownload {
    /**
     * Created lazily by getInstance and then shared by every caller of this class.
     */
    private static APIDownload instance;

    /**
     * Configured once in the constructor; only setDownloadPath changes its save path afterwards.
     */
    private RxDownload mRxDownload;

    /**
     * Window for throttleFirst in getDownloadStatusByInterval. After one in-progress event is
     * passed on, later ones within 200 ms are dropped, so at most about five progress updates per
     * second reach the subscriber.
     */
    private final int INTERVAL_MILLIS = 200;    // 控制资源下载进度刷新频率

    /**
     * The save path comes from the "user" preferences key that setDownloadPath writes, and falls
     * back to AppConfig.DEFAULT_DOWNLOAD_FOLDER when nothing is stored.
     */
    private APIDownload(Context context) {
        // 初始化
        String path = SPUtils.getInstance("user").getString("download_path", AppConfig.DEFAULT_DOWNLOAD_FOLDER);

        // Three is used for each limit: threads per download, retry attempts and downloads running
        // at once.
        mRxDownload = RxDownload.getInstance(context)
                .defaultSavePath(path)
                .maxThread(3)
                .maxRetryCount(3)
                .maxDownloadNumber(3);
    }

    public static APIDownload getInstance() {
        if (instance == null) {
            // Built from the application context returned by App, not from a caller's context.
            instance = new APIDownload(App.getContext());
        }
        return instance;
    }

    // 设置下载路径
    public void setDownloadPath(String path) {
        mRxDownload.defaultSavePath(path);
        // Persisting the path lets the constructor restore it the next time the singleton is
        // built.
        SPUtils.getInstance("user").put("download_path", path);
    }

    /**
     * 开始下载。
     * @param item 资源
     */
    public void startDownload(ResourceBean item) {
        // A null item is ignored without a message.
        if (item != null) {
            // 如果是会员资源，判断是否已登录且为会员
            boolean vipNotValid = item.isVIPResource() && !(VerifyUtil.hasLogin() && VerifyUtil.isVip());
            // For example, a VIP resource requested by a logged-in user who is not a VIP gets the
            // toast and no task is queued; non-VIP resources skip the check.
            if (vipNotValid) {
                ToastUtils.showShort("您还没有权限下载会员资源");
            } else {
                // extra1 holds item.toString(), which the record readers parse with
                // ResourcesUtil.getBeanFromJson, so that string must be in the form that parser
                // accepts. extra2 holds the resId that isInDownloadList matches, and extra3 holds
                // the start time as "MM-dd HH:mm", returned later as the download time.
                DownloadBean task = new DownloadBean.Builder(item.getDownloadUrl())
                        .setSaveName(item.getName())
                        .setExtra1(item.toString())
                        .setExtra2(item.getResId())
                        .setExtra3(TimeUtils.getNowString(new SimpleDateFormat("MM-dd HH:mm")))
                        .build();
                mRxDownload.serviceDownload(task)
                        .subscribe(new BaseObserver<Object>() {
                            @Override
                            public void onNext(Object o) {
                                // Each onNext from the service call posts ACTION_DOWNLOAD_ADD
                                // carrying the URL over EventBus, so any subscribed screen can
                                // refresh.
                                EventBus.getDefault().post(new MessageEvent(MessageEvent.ACTION_DOWNLOAD_ADD, item.getDownloadUrl()));
                            }
                        });
            }

        }
    }

    /**
     * Only the first real file returned by the engine is deleted. The task is then requeued with
     * just the URL and name, so the extras set by startDownload are not supplied here.
     */
    public void reDownload(ResourceBean bean) {
        // 重新下载的话，先删除之前下载的文件，再重新下载
        File[] files = mRxDownload.getRealFiles(bean.getDownloadUrl());
        if (files != null && files.length > 0)
            FileUtils.delete(files[0]);

        mRxDownload.serviceDownload(bean.getDownloadUrl(), bean.getName()).subscribe();
    }

    /**
     * With isDeleteFile false, the engine is asked to remove the task while the downloaded file
     * stays on disk; operateDownload passes true only for delete_file.
     */
    public void deleteDownload(ResourceBean bean, boolean isDeleteFile) {
        mRxDownload.deleteServiceDownload(bean.getDownloadUrl(), isDeleteFile).subscribe();
    }

    public void pauseDownload(ResourceBean bean) {
        mRxDownload.pauseServiceDownload(bean.getDownloadUrl()).subscribe();
    }

    /**
     * Same call as the second step of reDownload but without deleting a file first;
     * operateDownload routes both continue and retry here.
     */
    public void continueDownload(ResourceBean bean) {
        mRxDownload.serviceDownload(bean.getDownloadUrl(), bean.getName()).subscribe();
    }

    // 开始所有下载
    public void startAll() {
        // The result is subscribed with no observer, so its progress and errors are not reported
        // to the caller.
        mRxDownload.startAll().subscribe();
    }

    // 暂停所有下载
    public void pauseAll() {
        mRxDownload.pauseAll().subscribe();
    }

    /**
     * 监听下载事件，下载中（9992）的事件按间隔节流
     */
    public Disposable getDownloadStatusByInterval(ResourceBean bean, Consumer<DownloadEvent> subscriber) {
        // Two subscriptions to the same URL's status stream are merged. Events other than the
        // in-progress flag pass at once, so state changes such as pause or completion are never
        // throttled away, while in-progress events are throttled. The caller must dispose the
        // returned Disposable to stop listening.
        return Observable
                .merge(
                        mRxDownload.receiveDownloadStatus(bean.getDownloadUrl())
                                .filter(new Predicate<DownloadEvent>() {
                                    @Override
                                    public boolean test(@NonNull DownloadEvent downloadEvent) throws Exception {
                                        return downloadEvent.getFlag() != 9992;
                                    }
                                }),
                        mRxDownload.receiveDownloadStatus(bean.getDownloadUrl())
                                .filter(new Predicate<DownloadEvent>() {
                                    @Override
                                    public boolean test(@NonNull DownloadEvent downloadEvent) throws Exception {
                                        return downloadEvent.getFlag() == 9992;
                                    }
                                })
                                .throttleFirst(INTERVAL_MILLIS, TimeUnit.MILLISECONDS))
                .subscribe(subscriber, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // An error ends the merged stream; it is only logged here, and the
                        // subscriber receives nothing more.
                        LogUtils.e("API-download.java", throwable.getMessage());
                    }
                });
    }

    /**
     * 获取下载情况
     * @param downloadUrl 下载链接
     * @param itemType 下载项类型，2 为已完成（9995），1 为正在下载
     */
    public void getDownload(final String downloadUrl, final int itemType, Observer<ResourceBean> subscriber) {
        mRxDownload.getDownloadRecord(downloadUrl)
                .observeOn(Schedulers.computation())
                // A record in the other state gives no result (the stream allows no null).
                .filter(new Predicate<DownloadRecord>() {
                    @Override
                    public boolean test(@NonNull DownloadRecord record) throws Exception {
                        // For item type 2 only flag 9995 passes; for item type 1 any other flag
                        // passes; any other item type lets no record through.
                        return itemType == ResourceBean.TYPE_DOWNLOADED ? record.getFlag() == 9995 : itemType == ResourceBean.TYPE_DOWNLOADING && record.getFlag() != 9995;
                    }
                })
                .map(new Function<DownloadRecord, ResourceBean>() {
                    @Override
                    public ResourceBean apply(@NonNull DownloadRecord record) throws Exception {
                        // Because the filter admits exactly the records these branches accept, one
                        // of the two branches below runs for every record that reaches this map.
                        ResourceBean bean = null;

                        // Item type 2 selects a completed record (9995) and item type 1 any other state.
                        // Mapping runs on the computation thread and results are delivered on the
                        // main thread.
                        if (itemType == ResourceBean.TYPE_DOWNLOADED && record.getFlag() == 9995) {
                            bean = ResourcesUtil.getBeanFromJson(record.getExtra1());
                            bean.setItemType(ResourceBean.TYPE_DOWNLOADED);
                            bean.setDownloadTime(record.getExtra3());
                        } else if (itemType == ResourceBean.TYPE_DOWNLOADING && record.getFlag() != 9995) {
                            bean = ResourcesUtil.getBeanFromJson(record.getExtra1());
                            bean.setItemType(ResourceBean.TYPE_DOWNLOADING);
                            bean.setDownloadTime(record.getExtra3());
                        }

                        return bean;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 获取下载列表
     * @param itemType 项目类型，1 为正在下载，2 为已完成
     * @param subscriber 观察者
     */
    public void getDownloadList(final int itemType, Observer<List<ResourceBean>> subscriber) {
        // Emits one list per stored-record snapshot, converting only records whose state matches
        // itemType.
        mRxDownload.getTotalDownloadRecords()
                .observeOn(Schedulers.computation())
                .map(new Function<List<DownloadRecord>, List<ResourceBean>>() {
                    @Override
                    public List<ResourceBean> apply(@NonNull List<DownloadRecord> downloadRecords) throws Exception {
                        // A record whose extra1 parses to null is skipped. An item type other than 1 or
                        // 2 yields an empty list.
                        List<ResourceBean> beans = new ArrayList<>();

                        // Example: records flagged 9992, 9995 and 9993 with itemType 1 give beans
                        // for the first and third; with itemType 2, only the second.
                        for (DownloadRecord record : downloadRecords) {
                            if (itemType == ResourceBean.TYPE_DOWNLOADING && record.getFlag() != 9995) {
                                ResourceBean bean = ResourcesUtil.getBeanFromJson(record.getExtra1());
                                if (bean != null) {
                                    bean.setItemType(ResourceBean.TYPE_DOWNLOADING);
                                    bean.setDownloadTime(record.getExtra3());
                                    beans.add(bean);
                                }
                            } else if (itemType == ResourceBean.TYPE_DOWNLOADED && record.getFlag() == 9995) {
                                ResourceBean bean = ResourcesUtil.getBeanFromJson(record.getExtra1());
                                if (bean != null) {
                                    bean.setItemType(ResourceBean.TYPE_DOWNLOADED);
                                    bean.setDownloadTime(record.getExtra3());
                                    beans.add(bean);
                                }
                            }
                        }

                        return beans;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    // 验证资源是否在下载列表中
    public void isInDownloadList(final String resId, BaseObserver<Boolean> subscriber) {
        // Matches on extra2, the resId stored by startDownload, and returns true at the first
        // matching record; an empty record list gives false.
        mRxDownload.getTotalDownloadRecords()
                .observeOn(Schedulers.computation())
                .map(new Function<List<DownloadRecord>, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull List<DownloadRecord> downloadRecords) throws Exception {
                        for (DownloadRecord record: downloadRecords)
                            if (record.getExtra2().equals(resId)) return true;
                        return false;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 操作下载
     * @param operationId 操作的字符串资源ID
     * @param bean 资源
     */
    public void operateDownload(@StringRes int operationId, ResourceBean bean) {
        // The resource id is first resolved to its text, so the dispatch below compares the same
        // strings that getControlText produces.
        operateDownload(FileUtil.string(operationId), bean);
    }

    /**
     * 操作下载
     * @param operation 操作字符串
     * @param bean 资源
     */
    public void operateDownload(String operation, ResourceBean bean) {
        // An empty operation or a null bean does nothing, and text that matches no branch also
        // does nothing. Delete and cancel both keep the file, while delete_file also removes it.
        if (!TextUtils.isEmpty(operation) && bean != null) {
            if (operation.equals(FileUtil.string(R.string.start_download))) {
                startDownload(bean);
            } else if (operation.equals(FileUtil.string(R.string.delete)) || operation.equals(FileUtil.string(R.string.cancel))) {
                deleteDownload(bean, false);
            } else if (operation.equals(FileUtil.string(R.string.pause))) {
                pauseDownload(bean);
            } else if (operation.equals(FileUtil.string(R.string.continueDownload)) || operation.equals(FileUtil.string(R.string.retry))) {
                continueDownload(bean);
            } else if (operation.equals(FileUtil.string(R.string.open))) {
                // getDownloadPath is resolved again on each open or share, so the toast appears
                // here whenever the file has gone missing.
                ResourcesUtil.open(App.getContext(), getDownloadPath(bean.getDownloadUrl()));
            } else if (operation.equals(FileUtil.string(R.string.share))) {
                ResourcesUtil.share(App.getContext(), getDownloadPath(bean.getDownloadUrl()));
            } else if (operation.equals(FileUtil.string(R.string.delete_file))) {
                deleteDownload(bean, true);
            } else if (operation.equals(FileUtil.string(R.string.re_download))) {
                reDownload(bean);
            }
        }
    }

    /**
     * 获取状态
     * @param flag 下载状态标志
     * @return 状态文字的字符串资源ID
     */
    public int getStatusText(int flag) {
        // Maps each engine flag to a status string id; any unlisted flag, for example 0, gives
        // not_start.
        int statusText = 0;
        switch (flag) {
            case 9991:
                statusText = R.string.waiting;
                break;
            case 9992:
                statusText = R.string.downloading;
                break;
            case 9993:
                statusText = R.string.paused;
                break;
            case 9994:
                statusText = R.string.canceled;
                break;
            case 9995:
                statusText = R.string.completed;
                break;
            case 9996:
                statusText = R.string.failed;
                break;
            case 9999:
                statusText = R.string.deleted;
                break;
            default:
                statusText = R.string.not_start;
                break;
        }

        return statusText;
    }

    /**
     * 获取按钮描述文字
     * @param flag 下载状态标志
     * @return 按钮文字
     */
    public String getControlText(int flag) {
        // Returns label text rather than an id, chosen so that operateDownload can act on it. For
        // example, 9992 gives pause, which calls pauseDownload; 9995 gives open; 9991 gives
        // cancel, which removes the task but keeps its file; failed 9996 and canceled 9994 both
        // give retry. Unlisted flags give start_download.
        String ctrlText = null;
        switch (flag) {
            case 9992:
                ctrlText = App.getContext().getString(R.string.pause);
                break;
            case 9993:
                ctrlText = App.getContext().getString(R.string.continueDownload);
                break;
            case 9996:
            case 9994:
                ctrlText = App.getContext().getString(R.string.retry);
                break;
            case 9995:
                ctrlText = App.getContext().getString(R.string.open);
                break;
            case 9999:
                ctrlText = App.getContext().getString(R.string.deleted);
                break;
            case 9991:
                ctrlText = App.getContext().getString(R.string.cancel);
                break;
            default:
                ctrlText = App.getContext().getString(R.string.start_download);
                break;
        }

        return ctrlText;
    }

    /**
     * Only the first real file is checked, and it must also exist on disk. Otherwise a
     * file_not_exists toast is shown and null is returned.
     */
    private String getDownloadPath(String downloadUrl) {
        File[] files = mRxDownload.getRealFiles(downloadUrl);
        String path = null;

        if (files != null && files.length > 0 && files[0].exists()) {
            path = files[0].getPath();
        } else {
            ToastUtils.showShort(R.string.file_not_exists);
        }

        return path;
    }

    /**
     * 获取下载中的数量
     */
    public void getDownloadingNum(Observer<Integer> observer) {
        // Counts every record not flagged 9995, so waiting, paused, failed and deleted records all
        // count. For example, five records with two completed give 3.
        mRxDownload.getTotalDownloadRecords()
                .observeOn(Schedulers.computation())
                .map(new Function<List<DownloadRecord>, Integer>() {
                    @Override
                    public Integer apply(@NonNull List<DownloadRecord> downloadRecords) throws Exception {
                        int num = 0;

                        for (DownloadRecord record : downloadRecords) {
                            if (record.getFlag() != 9995) num++;
                        }

                        return num;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
