/*
 * Main screen that hosts four bottom-bar pages in a ViewPager under a search toolbar, and reacts
 * to app-wide EventBus messages by updating the toolbar badges, the head image and the my-center
 * badge. AndroidAnnotations injects the views, so setup is split: onCreate registers for events
 * and may show the first-launch guide, while setUpViews applies immersion, wires up the toolbar
 * and pages, and seeds the notice count and head image. The storage permission gates the update
 * check, which MainActivityPermissionsDispatcher routes either to checkUpdate or to one of two
 * toast handlers.
 */
package com.syvinix.quanxiaworld.ui.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.app.App;
import com.syvinix.quanxiaworld.app.GlideApp;
import com.syvinix.quanxiaworld.bean.NewVersionBean;
import com.syvinix.quanxiaworld.bean.UidBean;
import com.syvinix.quanxiaworld.model.MessageEvent;
import com.syvinix.quanxiaworld.model.NoticeDB;
import com.syvinix.quanxiaworld.service.APIBusiness;
import com.syvinix.quanxiaworld.service.APIDownload;
import com.syvinix.quanxiaworld.service.APIUser;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.ui.community.WorldActivity_;
import com.syvinix.quanxiaworld.ui.discovery.DiscoveryFrag_;
import com.syvinix.quanxiaworld.ui.home.HomeFrag_;
import com.syvinix.quanxiaworld.ui.home.NoticeActivity_;
import com.syvinix.quanxiaworld.ui.home.SearchActivity;
import com.syvinix.quanxiaworld.ui.home.SearchActivity_;
import com.syvinix.quanxiaworld.ui.member.VipResFrag_;
import com.syvinix.quanxiaworld.ui.my.MyCenterFrag_;
import com.syvinix.quanxiaworld.ui.my.PersonalPageActivity_;
import com.syvinix.quanxiaworld.ui.my.ResManagerActivity_;
import com.syvinix.quanxiaworld.util.IntentUtil;
import com.syvinix.quanxiaworld.util.VerifyUtil;
import com.syvinix.quanxiaworld.widget.BottomBarViewPagerHelper;
import com.syvinix.quanxiaworld.widget.DailyCheckDialog;
import com.syvinix.quanxiaworld.widget.GuideScreen;
import com.syvinix.quanxiaworld.widget.SearchToolbar;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * <p>描述：主页，创建的vp，控制bottombar与fragment所有通知将在这里响应</p>
 */
@EActivity(R.layout.act_main)
@RuntimePermissions
public class MainActivity extends BaseActivity {

  /**
   * The splash screen sets this to true on first launch; in that case the update check waits until
   * the guide dialog is dismissed instead of running in setUpViews.
   */
  @Extra
  boolean first;

  @ViewById(R.id.home_page)
  ViewPager mViewPager;
  @ViewById(R.id.search_toolbar)
  SearchToolbar toolbar;

  private BottomBarViewPagerHelper barViewPagerHelper;
  /**
   * Time of the last unconfirmed back press in milliseconds. It starts at 0, so the first press
   * only shows a hint.
   */
  private long lastBackPressTime;
  private static final int TIME_INTERVAL = 2000;
  /**
   * Makes the cache clearing on the discover tab run at most once per activity instance.
   */
  private boolean shouldCheckCache = true;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    // Must be set before super.onCreate so that BaseActivity skips immersion; setUpViews applies
    // it once the views exist.
    immerseFirst = false;
    super.onCreate(savedInstanceState);
    // Registered here and unregistered in onDestroy, so events arrive for the whole lifetime of
    // the activity.
    EventBus.getDefault().register(this);
    if (first) {
      new GuideScreen(this).show(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          //dialog消失的时候调用
          MainActivityPermissionsDispatcher.checkUpdateWithCheck(MainActivity.this);
        }
      });
    }
  }

  @AfterViews
  public void setUpViews() {
    initImmersionBar();
    initToolbar();
    setUpBottomViewPager();

    //直接初始化
    onEvent(new MessageEvent(MessageEvent.ACTION_NOTICE));
    // Seeds the head image from the stored uid, or from an empty string when no uid is saved.
    onEvent(new MessageEvent(MessageEvent.ACTION_HEAD, SPUtils.getInstance("user").getString("uid", "")));

    // On first launch the update check and the daily check-in dialog are skipped here, and only
    // dismissing the guide triggers the check.
    if (!first) {
      MainActivityPermissionsDispatcher.checkUpdateWithCheck(this);
      if (VerifyUtil.needShowCheckIn()) {
        new DailyCheckDialog(MainActivity.this).show();
        APIUser.getInstance().login("a", "b", new BaseObserver<UidBean>() {

        });
      }
    }
  }

  /**
   * 初始化toolbar，设定内容与点击事件.
   */
  private void initToolbar() {
    setSupportActionBar(toolbar);
    toolbar.setLeftListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens the personal page only when checkLogin passes, using the uid read from the user
        // preferences.
        if (VerifyUtil.checkLogin(MainActivity.this)) {
          PersonalPageActivity_.intent(MainActivity.this)
              .uid(SPUtils.getInstance("user").getString("uid", ""))
              .start();
        }
      }
    });
    // Uses the first server keyword as the search hint; an empty list or a failed request falls
    // back to the default text.
    APIBusiness.getInstance().getSearchKeywords(new BaseObserver<List<String>>() {
      @Override
      public void onNext(List<String> keywords) {
        if (keywords.size() > 0) {
          toolbar.setSearchHint(keywords.get(0));
        } else {
          toolbar.setSearchHint("搜索");
        }
      }

      @Override
      public void onError(Throwable t) {
        super.onError(t);
        toolbar.setSearchHint("搜索");
      }
    });
    toolbar.setSearchListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SearchActivity_.intent(MainActivity.this).type(SearchActivity.SEARCH_TYPE_RESOURCE).start();
      }
    });
    toolbar.setRightNoticeListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        NoticeActivity_.intent(MainActivity.this).start();
      }
    });
    toolbar.setRightDownloadListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ResManagerActivity_.intent(MainActivity.this).start();
      }
    });
  }

  /**
   * 检查更新.
   */
  @NeedsPermission("android.permission.WRITE_EXTERNAL_STORAGE")
  protected void checkUpdate() {
    // Downloads only when the installed version code is lower: installed 5 with server 6 starts a
    // download, while 6 and 6 does nothing. This method is reached through the dispatcher once
    // write permission is held.
    APIBusiness.getInstance().checkUpdate(new BaseObserver<NewVersionBean>() {
      @Override
      public void onNext(NewVersionBean newVersionBean) {
        if (AppUtils.getAppVersionCode() < newVersionBean.getVersionCode()) {
          IntentUtil.downloadNewVersion(App.getContext(), newVersionBean);
        }
      }
    });
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Passes the result to the dispatcher, which then calls checkUpdate, showNeverAskForWrite or
    // denyPermissions.
    MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
  }

  /**
   * 权限被拒绝时提示.
   */
  @OnPermissionDenied("android.permission.WRITE_EXTERNAL_STORAGE")
  protected void denyPermissions() {
    ToastUtils.showShort("您禁止了读写SD卡权限,这会使您无法下载资源");
  }

  /**
   * 检查是否有权限 在被拒绝过一次,且设置不再询问 的情况下...
   */
  @OnNeverAskAgain("android.permission.WRITE_EXTERNAL_STORAGE")
  protected void showNeverAskForWrite() {
    ToastUtils.showShort("您禁止了读写SD卡权限,这会使您无法下载资源");
  }

  private void setUpBottomViewPager() {
    // Pages are added together with their bottom-bar views in this order (home, member, discover,
    // my), and the position checks below rely on that order.
    barViewPagerHelper = new BottomBarViewPagerHelper(getSupportFragmentManager()).withViewPager(
        mViewPager)
        .addBarWithPage(findViewById(R.id.bottom_bar_home), new HomeFrag_.FragmentBuilder_().build())
        .addBarWithPage(findViewById(R.id.bottom_bar_member), new VipResFrag_.FragmentBuilder_().build())
        .addBarWithPage(findViewById(R.id.bottom_bar_discover), new DiscoveryFrag_.FragmentBuilder_().build())
        .addBarWithPage(findViewById(R.id.bottom_bar_my), new MyCenterFrag_.FragmentBuilder_().build())
        .itemStateListener(new BottomBarViewPagerHelper.OnItemStateChangeListener() {
          @Override
          public void onItemSelected(View view, int position) {
            toolbar.setToolbarTitle(position);
            // Opening the my-center page clears the badge that ACTION_NEW_FANS sets.
            if (position == 3) {
              barViewPagerHelper.setMyCenterBadge(false);
            }
            // The flag is cleared first so the cache check runs only once. The disk cache is then
            // cleared on an io thread, and the memory cache afterwards on the main thread.
            if (position == 2 && (shouldCheckCache && VerifyUtil.needClearCache())) {
              shouldCheckCache = false;
              Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                  //清除缓存
                  GlideApp.get(App.getContext()).clearDiskCache();
                  // Emitting after the disk clear is what schedules the main-thread memory clear
                  // in onNext.
                  e.onNext(0);
                  e.onComplete();
                }
              }).subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new BaseObserver<Integer>() {
                    @Override
                    public void onNext(Integer integer) {
                      //清除内存缓存需要在Ui线程中实现
                      GlideApp.get(App.getContext()).clearMemory();
                    }
                  });
            }
          }

          @Override
          public void onItemUnselected(View view, int position) {
          }
        })
        .setUp();
    mViewPager.setCurrentItem(0);
    // A limit of 4 covers the three other pages, so none of the four fragments is destroyed while
    // switching tabs.
    mViewPager.setOffscreenPageLimit(4);
    // Marks the home bar view as selected by hand to match page 0.
    findViewById(R.id.bottom_bar_home).setSelected(true);
  }

  /**
   * 跳转至WorldActivity.
   */
  @Click(R.id.fl_project)
  public void toWorld() {
    WorldActivity_.intent(this).start();
  }

  /**
   * 接受主动发送的消息.
   *
   * @param messageEvent 信息.
   */
  @Subscribe
  public void onEvent(MessageEvent messageEvent) {
    // Types: 0 carries a uid String in data, 1 and 2 refresh the download count, 3 refreshes
    // unread notices, 4 shows the My badge. Others are ignored.
    switch (messageEvent.getType()) {
      case MessageEvent.ACTION_HEAD: //用户验证
        // The data must be a String uid here, or the cast throws.
        toolbar.setLeftImage((String) messageEvent.getData());
        break;
      case MessageEvent.ACTION_DOWNLOAD_ADD: //添加下载
      case MessageEvent.ACTION_DOWNLOAD_COMPLETE: //下载任务结束
        // Both download events re-query the number of running downloads rather than adjusting a
        // count locally.
        APIDownload.getInstance().getDownloadingNum(new BaseObserver<Integer>() {
          @Override
          public void onNext(Integer integer) {
            toolbar.setDownloadNum(integer);
          }
        });
        break;
      case MessageEvent.ACTION_NOTICE: //查看消息
        NoticeDB.getInstance().getUnreadNum(new BaseObserver<Long>() {
          @Override
          public void onNext(Long unreadNum) {
            toolbar.setNoticeUnreadNum(unreadNum);
          }

          @Override
          public void onError(Throwable t) {
            super.onError(t);
            // A failed unread query shows zero instead of leaving an old count in place.
            toolbar.setNoticeUnreadNum(0L);
          }
        });
        break;
      case MessageEvent.ACTION_NEW_FANS:
        // Set by new-fans events and cleared when the user opens position 3.
        barViewPagerHelper.setMyCenterBadge(true);
        break;
      default:
    }
  }

  /**
   * 监听返回键,并且两次连续点击关闭activity.
   */
  @Override
  public void onBackPressed() {
    // Exits only if the previous press was less than 2000 ms ago. A press at 10000 followed by one
    // at 11500 exits, while a second press at 12500 shows the hint again and restarts the window.
    if (lastBackPressTime + TIME_INTERVAL > System.currentTimeMillis()) {
      super.onBackPressed();
    } else {
      ToastUtils.showShort("再次点击返回键退出");
      lastBackPressTime = System.currentTimeMillis();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with the register call in onCreate.
    EventBus.getDefault().unregister(this);
  }
}
