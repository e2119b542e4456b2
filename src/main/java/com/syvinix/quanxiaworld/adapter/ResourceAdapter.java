/*
 * Binds downloadable resources into three row kinds: a normal row, a row with a large picture, and
 * a short recommend row. In normal and picture rows, showRank adds a place badge and showDownload
 * shows a progress button. That button's label decides the download operation, and a polling
 * subscription keeps the button's progress and label up to date. All subscriptions share one
 * CompositeDisposable, which destroy disposes and reCreate replaces. setRecommendData turns a list
 * into recommend rows, capped at AppConfig.PICKED_RES_NUM.
 */
package com.syvinix.quanxiaworld.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.LogUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.bean.ResourceBean;
import com.syvinix.quanxiaworld.service.APIDownload;
import com.syvinix.quanxiaworld.ui.member.ResDetailActivity_;
import com.syvinix.quanxiaworld.util.ImageUtil;
import com.syvinix.quanxiaworld.util.ResourcesUtil;
import com.stardust.widget.ProgressTextView;
import com.syvinix.quanxiaworld.app.AppConfig;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import zlc.season.rxdownload2.entity.DownloadEvent;
import zlc.season.rxdownload2.entity.DownloadStatus;

public class ResourceAdapter extends BaseMultiItemQuickAdapter<ResourceBean, BaseViewHolder> {
    /**
     * Held weakly so the adapter does not keep the Activity alive.
     */
    private WeakReference<Activity> activity;
    /**
     * Both flags are fixed at construction and apply to every normal and picture row.
     */
    private boolean showRank,showDownload;
    /**
     * Holds every polling subscription made by convert. Once disposed, it must be replaced
     * (reCreate does this) before new polling is tracked.
     */
    private CompositeDisposable compositeDisposable;

    public ResourceAdapter(Activity activity, boolean showRank, boolean showDownload) {
        super(null);
        this.showRank = showRank;
        this.showDownload = showDownload;
        this.activity = new WeakReference<>(activity);
        compositeDisposable = new CompositeDisposable();
        addItemType(ResourceBean.RES_TYPE_NORMAL, R.layout.item_resource);
        addItemType(ResourceBean.RES_TYPE_WITH_IMAGE, R.layout.item_resource_with_image);
        addItemType(ResourceBean.RES_TYPE_RECOMMEND, R.layout.item_resource_recommend);
    }


    @Override
    protected void convert(BaseViewHolder helper, final ResourceBean item) {
        // Every row kind has a res_icon view, so the icon and the click to the detail screen are
        // set before the switch.
        ImageView icon = helper.getView(R.id.res_icon);
        ResourcesUtil.setIcon(icon, item.getResId(), item.getName());
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResDetailActivity_.intent(mContext).item(item).start();
            }
        });
        switch (helper.getItemViewType()){
            case ResourceBean.RES_TYPE_WITH_IMAGE:
                ImageView show = helper.getView(R.id.res_show_picture);
                ImageUtil.setImageFromUrl(show,item.getBigImage(),true);
                // 不break
            case ResourceBean.RES_TYPE_NORMAL:
                // Only ranks 1 to 3 get a badge image; other ranks clear the one a recycled row had.
                if(showRank){
                    if(item.getResNo() == 1){
                        helper.setImageResource(R.id.res_rank,R.drawable.ic_recommend_1);
                    }
                    else if(item.getResNo() == 2){
                        helper.setImageResource(R.id.res_rank,R.drawable.ic_recommend_2);
                    }
                    else if(item.getResNo() == 3){
                        helper.setImageResource(R.id.res_rank,R.drawable.ic_recommend_3);
                    }
                    else {
                        helper.setImageResource(R.id.res_rank,0);
                    }
                }
                // The button label is reset to the start text on each bind, so a recycled row does
                // not keep the previous item's state until the first poll event arrives.
                helper.setText(R.id.res_name,item.getName())
                        .setText(R.id.res_introduction,item.getIntroduction())
                        .setText(R.id.author_name,item.getAuthorName())
                        .setText(R.id.download_button,R.string.start_download)
                        .setVisible(R.id.download_button,showDownload)
                        .setOnClickListener(R.id.download_button, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button's current label text is passed as the operation, so the label
                        // the poller last set decides what a click does.
                        String operation = ((ProgressTextView) v).getText().toString();
                        APIDownload.getInstance().operateDownload(operation,item);
                    }
                });

                if(showDownload){
                    final ProgressTextView downloadButton = helper.getView(R.id.download_button);
                    // Each bind adds one polling subscription. It lives until the row is rebound
                    // (the row's tag holds it), or the composite is disposed in destroy, reCreate
                    // or the branch below.
                    if (helper.itemView.getTag() != null) {
                        compositeDisposable.remove((Disposable) helper.itemView.getTag());
                    }
                    Disposable polling = APIDownload.getInstance().getDownloadStatusByInterval(item, new Consumer<DownloadEvent>() {
                        @Override
                        public void accept(@NonNull DownloadEvent downloadEvent) throws Exception {
                            DownloadStatus status = downloadEvent.getDownloadStatus();
                            // 总大小未知时按100MB估算进度
                            int percent = (int) (status.getTotalSize() > 0 ? status.getPercentNumber() : 100L * status.getDownloadSize() / AppConfig.DOWNLOAD_DEFAULT_SIZE);
                            // A value of exactly 100 is drawn as 0, so a finished button shows no
                            // progress fill.
                            downloadButton.setProgress(percent == 100 ? 0 : percent);
                            // The event flag is overwritten before getControlText reads it, so a
                            // download finished at a known size gets the label for 9995.
                            if (percent == 100 && status.getTotalSize() > 0) // hack trick
                                downloadEvent.setFlag(9995);
                            downloadButton.setText(APIDownload.getInstance().getControlText(downloadEvent.getFlag()));
                            LogUtils.i("DownloadStatus", item.getName() + " flag:" + downloadEvent.getFlag() + " percent:" + status.getPercentNumber());
                        }
                    });
                    // The tag is how the next bind of this row finds and removes the old
                    // subscription.
                    helper.itemView.setTag(polling);
                    compositeDisposable.add(polling);
                }else {
                    // Reached only when showDownload is false, so no subscription was added on
                    // this bind, and disposing the composite stops any others it holds.
                    if(compositeDisposable != null && !compositeDisposable.isDisposed())
                        compositeDisposable.dispose();
                }

                break;
            case ResourceBean.RES_TYPE_RECOMMEND:
                // Recommend rows show only the icon set above and the name, and they have no rank
                // badge or download button.
                helper.setText(R.id.res_name,item.getName());
                break;
        }
    }

    /**
     * 设置推荐列表数据源
     * @param data
     */
    public void setRecommendData(@Nullable List<ResourceBean> data) {
        // A null or empty input gives an empty list. Otherwise at most AppConfig.PICKED_RES_NUM
        // leading items are kept. Those beans are the caller's own objects, and their item type is
        // changed in place.
        List<ResourceBean> resources = new ArrayList<>();
        // 设置推荐荣列表的类型
        if(data != null && data.size() > 0){
            for(int i = 0;i < (data.size() > AppConfig.PICKED_RES_NUM ? AppConfig.PICKED_RES_NUM : data.size());i++){
                data.get(i).setItemType(ResourceBean.RES_TYPE_RECOMMEND);
                resources.add(data.get(i));
            }
        }
        setNewData(resources);
    }

    public void reCreate(){
        // A disposed CompositeDisposable disposes anything added later, so a new one is needed
        // before rows start polling again.
        destroy();
        compositeDisposable = new CompositeDisposable();
    }

    public void destroy(){
        // Clearing the data before disposing means no rows are bound while the subscriptions are
        // being torn down.
        setNewData(null);
        if(compositeDisposable != null && !compositeDisposable.isDisposed())
            compositeDisposable.dispose();
    }
}
