/*
 * Shows a wide, horizontally scrolling map image whose tappable areas lead to forums, to the
 * wallet screen or to short tip dialogs. setUpViews starts loading the forum list, installs the
 * map image and its area listener, then posts a delayed scroll that centres the image. The loaded
 * forums are stored in forumsMap under the area index that ClickImageView reports for a tap. The
 * network result and the click listener meet only through that map. Taps with no fixed handling
 * look up the map and open either a web page or the forum's section screen.
 */
package com.syvinix.quanxiaworld.ui.community;

import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.HorizontalScrollView;

import com.blankj.utilcode.util.ScreenUtils;
import com.gyf.barlibrary.ImmersionBar;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.bean.ForumBean;
import com.syvinix.quanxiaworld.service.APIPost;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.ui.base.BaseActivity;
import com.syvinix.quanxiaworld.ui.home.WebViewActivity_;
import com.syvinix.quanxiaworld.ui.my.MyWalletActivity_;
import com.syvinix.quanxiaworld.util.VerifyUtil;
import com.syvinix.quanxiaworld.widget.ClickImageView;
import com.syvinix.quanxiaworld.widget.TipDialog;

import io.reactivex.disposables.Disposable;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_world)
public class WorldActivity extends BaseActivity {

    @ViewById(R.id.map)
    ClickImageView worldView;
    @ViewById(R.id.horizontal_scroll)
    HorizontalScrollView horizontalScrollView;
    /**
     * Maps area index to forum. It stays null until the forum request is subscribed, and it is
     * cleared rather than replaced if the request runs again.
     */
    private SparseArray<ForumBean> forumsMap;

    @AfterViews
    public void setUpViews() {
        initData();
        initWorldView();
        // Posting the scroll through a Handler runs it 7 ms later, after setUpViews has returned,
        // rather than during view setup.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Centres the image horizontally. For example, a drawable 2000 px wide on a 1080
                // px screen gives (2000 - 1080) / 2 = 460, so the view scrolls 460 px to the
                // right.
                int offset = (worldView.getDrawable().getBounds().width()
                        - ScreenUtils.getScreenWidth()) / 2;
                horizontalScrollView.scrollTo(offset, 0);
            }
        }, 7);
    }

    @Override
    protected void initImmersionBar() {
        // Lets the content draw under transparent status and navigation bars instead of fitting
        // inside them.
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.fitsSystemWindows(false)
                .transparentNavigationBar()
                .transparentStatusBar()
                .init();
    }

    @Click(R.id.back)
    public void back() {
        finish();
    }

    private void initData() {
        // Fills forumsMap from the full forum list. A forum whose name is empty, or is not one of
        // the names below, gets no area on the map.
        APIPost.getInstance().getAllForums(new BaseObserver<List<ForumBean>>() {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                // The map is created or emptied on subscribe, before any result arrives. The click
                // listener therefore never mixes entries from an earlier load with new ones.
                if (forumsMap == null) {
                    forumsMap = new SparseArray<>();
                } else {
                    forumsMap.clear();
                }
            }

            @Override
            public void onNext(List<ForumBean> beans) {
                // If two forums share a name, the later one in the list overwrites the earlier
                // one's entry.
                for (ForumBean bean : beans) {
                    String name = bean.getName();
                    if (!TextUtils.isEmpty(name)) {
                        // Names are compared exactly with equals. The number each name is stored
                        // under must be the index that the map image reports for that area.
                        switch (name) {
                            case "萌新村":
                                forumsMap.put(28, bean);
                                // also registered under area 29
                            case "全友问答":
                                // A forum named "全友问答" is stored only at area 29. A "萌新村" forum
                                // also ends up at 29 through fall-through, so whichever of the two
                                // comes later in the list keeps area 29.
                                forumsMap.put(29, bean);
                                break;
                            case "王者峡谷":
                                forumsMap.put(24, bean);
                                break;
                            case "吃鸡基地":
                                forumsMap.put(16, bean);
                                break;
                            case "超市":
                                forumsMap.put(15, bean);
                                break;
                            case "秋名山":
                                forumsMap.put(14, bean);
                                break;
                            case "图书馆":
                                forumsMap.put(22, bean);
                                break;
                            case "废弃山":
                                forumsMap.put(17, bean);
                                break;
                            case "广场":
                                forumsMap.put(19, bean);
                                break;
                            case "全下大厦":
                                forumsMap.put(21, bean);
                                break;
                            case "研究所":
                                forumsMap.put(26, bean);
                                break;
                            case "学校":
                                forumsMap.put(25, bean);
                                break;
                            case "监狱":
                                forumsMap.put(20, bean);
                                break;
                            case "银行":
                                forumsMap.put(27, bean);
                                break;
                            case "游泳馆":
                                forumsMap.put(32, bean);
                                break;
                            case "影视剧场":
                                forumsMap.put(31, bean);
                                break;
                            case "福利中心":
                                forumsMap.put(18, bean);
                                break;
                        }
                    }
                }
            }
        });
    }

    private void initWorldView() {
        // The drawable set here is the one whose width the delayed centring reads.
        worldView.setImageResource(R.drawable.bg_world);
        worldView.setAreaClickListener(new ClickImageView.OnAreaClickListener() {
            @Override
            public void onClick(int position) {
                // Until forumsMap exists, every tap is ignored, including the tips and the wallet
                // link that do not use the map.
                if (forumsMap != null) {
                    // Fixed cases are checked before the map lookup. An area with its own case,
                    // such as 17 or 27, never reaches a forum stored under that index.
                    switch (position) {
                        // Areas 0 to 13, 17, 23 and 30 only show a tip, and each tap creates a new
                        // dialog.
                        case 0:
                            new TipDialog(WorldActivity.this)
                                    .setTip("一座摇摇欲坠的山，长的很像一颗葫芦，还是赶紧远离为好")
                                    .show();
                            break;
                        case 1:
                            new TipDialog(WorldActivity.this)
                                    .setTip("你看！前面隐约能看到一座山哎！不过天色不早，我们赶紧回港吧")
                                    .show();
                            break;
                        case 2:
                            new TipDialog(WorldActivity.this)
                                    .setTip("在岛上忙碌工作了一天，终于能回家了")
                                    .show();
                            break;
                        case 3:
                            new TipDialog(WorldActivity.this)
                                    .setTip("这次游玩很开心，没想到周围的海域这么大！")
                                    .show();
                            break;
                        case 4:
                            new TipDialog(WorldActivity.this)
                                    .setTip("什么时候才能再次出港呢？好想念我的小岛……")
                                    .show();
                            break;
                        case 5:
                            new TipDialog(WorldActivity.this)
                                    .setTip("海上船泊的明灯，指引着回港的方向")
                                    .show();
                            break;
                        case 6:
                            new TipDialog(WorldActivity.this)
                                    .setTip("哈哈哈，要不是我的xx，刚刚就输了！")
                                    .show();
                            break;
                        case 7:
                            new TipDialog(WorldActivity.this)
                                    .setTip("这是第几批旅客了，怎么都是情侣啊")
                                    .show();
                            break;
                        case 8:
                            new TipDialog(WorldActivity.this)
                                    .setTip("好羡慕那些有岛屿的人啊…")
                                    .show();
                            break;
                        case 9:
                            new TipDialog(WorldActivity.this)
                                    .setTip("渔夫所住的小屋，以海为生")
                                    .show();
                            break;
                        case 10:
                            new TipDialog(WorldActivity.this)
                                    .setTip("沙沙响的椰子树，结了又大又圆的椰子，令人垂涎")
                                    .show();
                            break;
                        case 11:
                            new TipDialog(WorldActivity.this)
                                    .setTip("你听说过渔夫的故事吗？")
                                    .show();
                            break;
                        case 12:
                            new TipDialog(WorldActivity.this)
                                    .setTip("天然形成的古怪区域，听闻人说有神秘生物出没，但是没有人能说出来样子")
                                    .show();
                            break;
                        case 13:
                            new TipDialog(WorldActivity.this)
                                    .setTip("茂盛的丛林，隐藏着很多毒虫野兽，在没有除干净还是不要来这里玩耍吧（功能未开启）")
                                    .show();
                            break;
                        case 17:
                            new TipDialog(WorldActivity.this)
                                    .setTip("新的建筑物正在建设中…")
                                    .show();
                            break;
                        case 23:
                            new TipDialog(WorldActivity.this)
                                    .setTip("前方海域尚未平静，暂时无法出港")
                                    .show();
                            break;
                        case 27:
                            // Area 27 always opens the wallet screen, whatever the forum list
                            // holds.
                            MyWalletActivity_.intent(WorldActivity.this).start();
                            break;
                        case 30:
                            new TipDialog(WorldActivity.this)
                                    .setTip("市中心的房价，你受得了吗")
                                    .show();
                            break;
                        default:
                            // Every other index looks up the map. A missing entry, for example
                            // when no forum with a matching name was returned, makes the tap do
                            // nothing.
                            ForumBean item = forumsMap.get(position);
                            if (item != null) {
                                // A forum whose url passes the website check opens in
                                // WebViewActivity_. Any other forum opens its section screen and
                                // is handed the whole ForumBean.
                                if (VerifyUtil.isWebsite(item.getUrl())) {
                                    WebViewActivity_.intent(WorldActivity.this)
                                            .url(item.getUrl())
                                            .start();
                                } else {
                                    SectorActivity_.intent(WorldActivity.this)
                                            .forumBean(item)
                                            .start();
                                }
                            }
                            break;
                    }
                }
            }
        });
    }

}
