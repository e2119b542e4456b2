/*
 * Shows download entries and keeps in-progress rows live by subscribing, for each bound item, to
 * periodic status events from APIDownload. Each event updates the progress bar, the size text and
 * the status and control labels. The latest DownloadStatus is stored as the control button's tag,
 * so a control click handler can read it. When a download counts as finished, its row is removed
 * and a completion event goes out on the default EventBus. The host calls destroy when the list
 * goes away and reCreate before binding again.
 */
package com.syvinix.quanxiaworld.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.app.AppConfig;
import com.syvinix.quanxiaworld.bean.ResourceBean;
import com.syvinix.quanxiaworld.model.MessageEvent;
import com.syvinix.quanxiaworld.service.APIDownload;
import com.syvinix.quanxiaworld.util.FileUtil;
import com.syvinix.quanxiaworld.util.ResourcesUtil;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;

import zlc.season.rxdownload2.entity.DownloadEvent;
import zlc.season.rxdownload2.entity.DownloadStatus;

/**
 * Type 1 rows are downloads in progress and type 2 rows are finished files. Every type-1 bind adds
 * a status subscription that lives in compositeDisposable until the row is rebound, destroy or
 * reCreate.
 */
public class DownloadAdapter extends BaseMultiItemQuickAdapter<ResourceBean, BaseViewHolder> {
    /**
     * Container of every live polling subscription; reCreate swaps it for a fresh one.
     */
    private CompositeDisposable compositeDisposable=new CompositeDisposable();
    public DownloadAdapter() {
        // Starts with no rows; the two registered layouts match the bean's item type.
        super(null);
        addItemType(ResourceBean.TYPE_DOWNLOADING, R.layout.item_downloading);
        addItemType(ResourceBean.TYPE_DOWNLOADED, R.layout.item_downloaded);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final ResourceBean item) {
        //设置图标
        ResourcesUtil.setIcon(helper.getView(R.id.icon), item.getResId(), item.getName());
        // Tapping a row toggles its operation area between visible and gone; an area that is
        // INVISIBLE is left unchanged.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (helper.getView(R.id.operation_area).getVisibility() == View.VISIBLE) {
                    helper.setGone(R.id.operation_area, false);
                } else if (helper.getView(R.id.operation_area).getVisibility() == View.GONE) {
                    helper.setVisible(R.id.operation_area, true);
                }
            }
        });
        //设置状态和进度
        switch (helper.getItemViewType()) {
            case ResourceBean.TYPE_DOWNLOADING:
                // These child clicks go to the host's item-child click listener, which can read
                // the control button's tag for the current status.
                helper.setText(R.id.name, FileUtil.decode(item.getName()))
                        .addOnClickListener(R.id.control)
                        .addOnClickListener(R.id.icon)
                        .addOnClickListener(R.id.re_download)
                        .addOnClickListener(R.id.delete)
                        .addOnClickListener(R.id.delete_file);
                // Each bind adds a polling subscription. A recycled holder being rebound first
                // drops the one of its previous item, kept as the row's tag.
                if (helper.itemView.getTag() != null) {
                    // CompositeDisposable.remove also disposes the old subscription, so the
                    // earlier item stops polling into this reused row.
                    compositeDisposable.remove((Disposable) helper.itemView.getTag());
                }
                Disposable polling = APIDownload.getInstance()
                        .getDownloadStatusByInterval(item, new Consumer<DownloadEvent>() {
                            @Override
                            public void accept(@NonNull DownloadEvent event) throws Exception {
                                // With a known total the library's percent is used. Otherwise
                                // downloaded bytes are scaled by 100 over
                                // AppConfig.DOWNLOAD_DEFAULT_SIZE with long division, so a file
                                // twice that constant reads 200 and one below a hundredth of it
                                // reads 0.
                                DownloadStatus status =event.getDownloadStatus();
                                // 总大小未知时按100MB估算进度
                                int percent = (int) (status.getTotalSize() > 0 ? status.getPercentNumber() : (100 * status.getDownloadSize()) / AppConfig.DOWNLOAD_DEFAULT_SIZE);
                                // Reaching 100 percent of a known size forces flag 9995, so the
                                // row takes the removal branch whatever flag the event carried.
                                if (percent == 100 && status.getTotalSize() > 0) {
                                    event.setFlag(9995);
                                }
                                // Any other flag only moves the bar and writes "downloaded /
                                // total" in readable units.
                                if (event.getFlag() != 9995){
                                    helper.setProgress(R.id.download_progress, percent)
                                            .setText(R.id.file_size, FileUtil.getHumanReadableSize(status.getDownloadSize()) + " / " + FileUtil.getHumanReadableSize(status.getTotalSize()));
                                }else {
                                    // Removes this item's row while it is listed, then posts a
                                    // MessageEvent with code 2 and the download URL.
                                    int position = getData().indexOf(item);
                                    // indexOf returns -1 once the row has already left the list,
                                    // so a later event for the same item neither removes another
                                    // row nor posts a second completion.
                                    if (position >= 0) {
                                        remove(position);
                                        EventBus.getDefault().post(new MessageEvent(MessageEvent.ACTION_DOWNLOAD_COMPLETE, item.getDownloadUrl()));
                                    }
                                }
                                // The labels follow the event's flag, so after the forced 9995
                                // they show the finished state.
                                helper.setText(R.id.status, APIDownload.getInstance().getStatusText(event.getFlag()))
                                        .setText(R.id.control, APIDownload.getInstance().getControlText(event.getFlag()))
                                        .setTag(R.id.control, status);
                            }
                        });
                // The tag is set before adding so the next rebind of this holder can find and drop
                // this subscription.
                helper.itemView.setTag(polling);
                compositeDisposable.add(polling);
                break;
            // Finished rows take their size from the bean and start no polling.
            case ResourceBean.TYPE_DOWNLOADED:
                helper.setText(R.id.name, FileUtil.decode(item.getName()))
                        .setText(R.id.file_size, FileUtil.getHumanReadableSize(item.getSize()))
                        .addOnClickListener(R.id.icon)
                        .addOnClickListener(R.id.open)
                        .addOnClickListener(R.id.re_download)
                        .addOnClickListener(R.id.share)
                        .addOnClickListener(R.id.delete)
                        .addOnClickListener(R.id.delete_file);
                break;
        }
    }

    /**
     * Needed after destroy because a disposed CompositeDisposable disposes at once anything added
     * later, which would stop every new row from polling.
     */
    public void reCreate(){
        destroy();
        compositeDisposable=new CompositeDisposable();
    }

    /**
     * Stops all polling at once; the isDisposed check makes a second call do nothing.
     */
    public void destroy() {
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }
}
