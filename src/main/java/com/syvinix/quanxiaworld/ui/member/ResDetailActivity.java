/*
 * Shows one resource's details, a download button that follows live download progress, and a
 * two-page pager holding the detail and comment fragments. initData fills the header from the
 * ResourceBean extra and asks APIDownload whether the resource is queued. If it is,
 * bindDownloadStatus polls its status and rewrites the button's bar and label. downloadRes later
 * reads that label back to choose the download operation, so the two methods share the label text
 * as state. EventBus events about added or finished downloads re-check the queue and refresh the
 * download-count badge in the title bar.
 */
package com.syvinix.quanxiaworld.ui.member;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.adapter.LabelAdapter;
import com.syvinix.quanxiaworld.adapter.MyFragPagerAdapter;
import com.syvinix.quanxiaworld.bean.LabelBean;
import com.syvinix.quanxiaworld.bean.ResourceBean;
import com.syvinix.quanxiaworld.model.MessageEvent;
import com.syvinix.quanxiaworld.service.APIDownload;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.ui.base.BaseActivity;
import com.syvinix.quanxiaworld.ui.my.ResManagerActivity_;
import com.syvinix.quanxiaworld.util.FileUtil;
import com.syvinix.quanxiaworld.util.ResourcesUtil;
import com.syvinix.quanxiaworld.util.VerifyUtil;
import com.syvinix.quanxiaworld.widget.WrappedLinearLayoutManager;
import com.stardust.widget.ProgressTextView;
import com.syvinix.quanxiaworld.app.AppConfig;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import zlc.season.rxdownload2.entity.DownloadEvent;
import zlc.season.rxdownload2.entity.DownloadStatus;

@EActivity(R.layout.act_res_detail)
public class ResDetailActivity extends BaseActivity {

    @ViewById(R.id.download_button)
    ProgressTextView downloadButton;

    @ViewById(R.id.title_bar_download)
    BGABadgeImageView downloadView;

    @ViewById(R.id.icon)
    ImageView resIcon;

    @ViewById(R.id.name)
    TextView resNameText;

    @ViewById(R.id.res_detail_page)
    ViewPager viewPager;

    @ViewById(R.id.tablayout)
    SlidingTabLayout tablayout;

    @ViewById(R.id.res_version)
    TextView versionText;

    @ViewById(R.id.res_download_times)
    TextView downloadTimesText;

    @ViewById(R.id.res_rate)
    ImageView rateIcon;

    @ViewById(R.id.res_size)
    TextView sizeText;

    @ViewById(R.id.comment_button)
    TextView commentButton;

    @ViewById(R.id.res_label)
    RecyclerView labelsView;

    /**
     * May be null; the header, pager arguments, checkDownload and commentRes all test for that
     * before reading it.
     */
    @Extra
    ResourceBean item;

    /**
     * Set once polling starts, so later ACTION_DOWNLOAD_ADD events don't call checkDownload again
     * and start a second poll.
     */
    private boolean hasBindDownload = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEvent gets broadcasts for the whole
        // life of the activity.
        EventBus.getDefault().register(this);
    }

    @AfterViews
    public void setUpViews() {
        setTitleBar("详情");
        // The title-bar download icon opens the download manager screen.
        setTitleBarIcon(R.id.title_bar_download, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResManagerActivity_.intent(ResDetailActivity.this)
                        .start();
            }
        });
        initData();
        initViewPager();
    }

    private void initViewPager() {
        // The detail page gets the whole bean and the comments page gets only its id, or "" when
        // there is no item.
        viewPager.setAdapter(new MyFragPagerAdapter(getSupportFragmentManager())
                .addPageWithTitle("详情",
                        new ResDetailFrag_.FragmentBuilder_().arg("item", item).build())
                .addPageWithTitle("评论",
                        new ResCommentsFrag_.FragmentBuilder_().arg("resId", item != null ? item.getResId() : "").build()));

        tablayout.setViewPager(viewPager);
        tablayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Index 1 is the comments page, the second one added, so it swaps the download
                // button for the comment button.
                if (position == 1) {
                    commentButton.setVisibility(View.VISIBLE);
                    downloadButton.setVisibility(View.GONE);
                } else {
                    commentButton.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    private void initData() {
        // Calling the handler directly checks the download state and also fills the badge with the
        // current downloading count.
        onEvent(new MessageEvent(MessageEvent.ACTION_DOWNLOAD_ADD));

        if (item != null) {
            rateIcon.setImageResource(item.getRateDrawable());

            resNameText.setText(item.getName());
            versionText.setText(item.getVersion());
            downloadTimesText.setText(item.getDownloadTimes());
            sizeText.setText(FileUtil.getHumanReadableSize(item.getSize()));
            ResourcesUtil.setIcon(resIcon, item.getResId(), item.getName());
            // Initial label; bindDownloadStatus restores exactly this text whenever the flag's
            // control text equals start_download.
            downloadButton.setText(getString(R.string.download_hint, FileUtil.getHumanReadableSize(item.getSize())));

            List<LabelBean> labels = item.getLabels();
            // With no labels the list gets no adapter and stays empty.
            if (labels != null && labels.size() > 0) {
                LabelAdapter labelAdapter = new LabelAdapter();
                labelsView.setLayoutManager(new WrappedLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                labelsView.setAdapter(labelAdapter);
                labelAdapter.setNewData(labels);
            }
        }
        checkDownload();
    }

    public void checkDownload() {
        if (item == null) return;
        APIDownload.getInstance().isInDownloadList(item.getResId(), new BaseObserver<Boolean>() {
            @Override
            public void onNext(Boolean inDownloadList) {
                // When the resource is not queued, the bar is drawn full and the size hint set in
                // initData stays as the label.
                if (inDownloadList) {
                    bindDownloadStatus();
                } else {
                    downloadButton.setProgress(100);
                }
            }
        });
    }

    private void bindDownloadStatus() {
        // Set before subscribing, so an event arriving during setup doesn't bind a second time.
        hasBindDownload = true;
        addDisposable(APIDownload.getInstance().getDownloadStatusByInterval(
                item,
                new Consumer<DownloadEvent>() {
                    @Override
                    public void accept(@NonNull DownloadEvent event) throws Exception {
                        // Runs on each polling tick with a fresh status, so bar and label always
                        // reflect the latest event.
                        DownloadStatus status = event.getDownloadStatus();
                        // without a known total size, progress is estimated against 100 MB
                        int percent = (int) (status.getTotalSize() > 0 ?
                                status.getPercentNumber() :
                                (status.getDownloadSize() * 100 / AppConfig.DOWNLOAD_DEFAULT_SIZE));
                        // At exactly 100 percent of a known size the flag is forced to 9995, which
                        // sends the label to the open branch below.
                        if (percent == 100 && status.getTotalSize() > 0) {
                            event.setFlag(9995);
                        }

                        // Any other flag is shown through its control text: if that text equals
                        // start_download the button goes back to a full bar with the size hint,
                        // otherwise bar and label follow percent, for example 45 giving the
                        // control text followed by "45%".
                        if (event.getFlag() != 9995) {
                            if (APIDownload.getInstance().getControlText(event.getFlag())
                                    .equals(FileUtil.string(R.string.start_download))) {
                                downloadButton.setProgress(100);
                                downloadButton.setText(getString(R.string.download_hint, FileUtil.getHumanReadableSize(item.getSize())));
                            } else {
                                downloadButton.setProgress(percent);
                                // The label is the control text followed by the percent the
                                // bar shows.
                                // downloadRes reads its first two characters back as the
                                // operation.
                                downloadButton.setText(
                                        APIDownload.getInstance().getControlText(event.getFlag())
                                                + percent + "%");
                            }
                        } else {
                            // Completed or openable downloads show a full bar with the open label.
                            downloadButton.setProgress(100);
                            downloadButton.setText(R.string.open);
                        }
                    }
                }
        ));
    }

    @Click(R.id.download_button)
    public void downloadRes() {
        // The action depends only on the current label text, which initData or bindDownloadStatus
        // wrote.
        String operation = downloadButton.getText().toString();
        // Labels beginning with the start_download text pass that resource id; any other label
        // passes its first two characters, so "XY45%" sends "XY", and labels of two characters or
        // fewer are passed whole.
        if (operation.startsWith(getString(R.string.start_download))) {
            APIDownload.getInstance().operateDownload(R.string.start_download, item);
        } else {
            APIDownload.getInstance().operateDownload(operation.length() > 2 ?
                    operation.substring(0, 2) : operation, item);
        }
    }

    @Click(R.id.comment_button)
    public void commentRes() {
        // Opens the composer in plain-comment mode with no reCommentId, titled with the resource
        // name.
        if (VerifyUtil.checkLogin(this) && item != null) {
            SendCommentActivity_.intent(this)
                    .resId(item.getResId())
                    .resName(item.getName())
                    .start();
        }
    }

    @Subscribe
    public void onEvent(MessageEvent messageEvent) {
        // ACTION_DOWNLOAD_ADD has no break, so after the optional queue check it falls through to
        // the badge update; ACTION_DOWNLOAD_COMPLETE only updates the badge, and other event types
        // are ignored.
        switch (messageEvent.getType()) {
            case MessageEvent.ACTION_DOWNLOAD_ADD:
                if (!hasBindDownload) {
                    checkDownload();
                }

            case MessageEvent.ACTION_DOWNLOAD_COMPLETE:
                APIDownload.getInstance().getDownloadingNum(new BaseObserver<Integer>() {
                    @Override
                    public void onNext(Integer num) {
                        // A count above zero is shown as badge text; zero hides the badge.
                        if (num > 0) {
                            downloadView.showTextBadge(String.valueOf(num));
                        } else {
                            downloadView.hiddenBadge();
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
