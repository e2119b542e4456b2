package com.syvinix.quanxiaworld.ui.my;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeRelativeLayout;

import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.widget.CustomMenu;
import com.makeramen.roundedimageview.RoundedImageView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of MyCenterFrag that inflates the frag_my layout, binds its view fields and click
 * handlers once the view exists, and moves updateState onto a background thread. The superclass
 * fields and handler methods stay the single source of behaviour; this class only wires them up.
 */
public final class MyCenterFrag_
    extends MyCenterFrag
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this fragment's notifier is the current one, init_ registers the fragment with it
        // and not with whatever notifier was active before. The previous notifier is put back
        // after super.onCreate so that state outside this call is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView. In those cases every lookup in
        // onViewChanged yields null and the null checks skip binding.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes precedence. frag_my is inflated only when it
        // returns null. attachToRoot is false because the fragment manager adds the view to the
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frag_my, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // References are dropped only after super.onDestroyView, so the superclass teardown can
        // still use them. Clearing them stops a fragment that outlives its view, for example on
        // the back stack, from holding the destroyed hierarchy.
        super.onDestroyView();
        contentView_ = null;
        beforeLoginArea = null;
        afterLoginArea = null;
        myHeadImage = null;
        following = null;
        follower = null;
        myResNum = null;
        myPostNum = null;
        myReplyNum = null;
        followerAreaView = null;
        myPostMenu = null;
        myReplyMenu = null;
    }

    private void init_(Bundle savedInstanceState) {
        // This must run inside the replaceNotifier window in onCreate. Otherwise the listener
        // lands on a different notifier and onViewChanged never fires for this fragment.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // super.onViewCreated runs first, so the bound fields are still null inside it. They are
        // filled only when this call reaches onViewChanged.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MyCenterFrag_.FragmentBuilder_ builder() {
        return new MyCenterFrag_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the layout lacks the id. A cast throws ClassCastException
        // if the id belongs to a view of another type.
        beforeLoginArea = ((RelativeLayout) hasViews.internalFindViewById(R.id.before_login_area));
        afterLoginArea = ((RelativeLayout) hasViews.internalFindViewById(R.id.after_login_area));
        myHeadImage = ((RoundedImageView) hasViews.internalFindViewById(R.id.my_head));
        following = ((TextView) hasViews.internalFindViewById(R.id.following));
        follower = ((TextView) hasViews.internalFindViewById(R.id.follower));
        myResNum = ((TextView) hasViews.internalFindViewById(R.id.my_res_num));
        myPostNum = ((TextView) hasViews.internalFindViewById(R.id.post_num));
        myReplyNum = ((TextView) hasViews.internalFindViewById(R.id.reply_num));
        followerAreaView = ((BGABadgeRelativeLayout) hasViews.internalFindViewById(R.id.follower_area));
        myPostMenu = ((CustomMenu) hasViews.internalFindViewById(R.id.menu_my_post));
        myReplyMenu = ((CustomMenu) hasViews.internalFindViewById(R.id.menu_my_reply));
        View view_following_area = hasViews.internalFindViewById(R.id.following_area);
        View view_my_res_area = hasViews.internalFindViewById(R.id.my_res_area);
        View view_post_area = hasViews.internalFindViewById(R.id.post_area);
        View view_reply_area = hasViews.internalFindViewById(R.id.reply_area);
        View view_menu_personal_page = hasViews.internalFindViewById(R.id.menu_personal_page);
        View view_menu_res_manage = hasViews.internalFindViewById(R.id.menu_res_manage);
        View view_menu_my_wallet = hasViews.internalFindViewById(R.id.menu_my_wallet);
        View view_menu_member_center = hasViews.internalFindViewById(R.id.menu_member_center);
        View view_menu_service = hasViews.internalFindViewById(R.id.menu_service);
        View view_menu_setting = hasViews.internalFindViewById(R.id.menu_setting);
        View view_login_button = hasViews.internalFindViewById(R.id.login_button);
        View view_register_button = hasViews.internalFindViewById(R.id.register_button);
        View view_title_bar_notice = hasViews.internalFindViewById(R.id.title_bar_notice);
        {
            // Every listener is guarded the same way, so a layout variant without one of these ids
            // simply gets no handler for it.
            if (view_following_area!= null) {
                view_following_area.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MyCenterFrag_.this.toFollowingList();
                    }

                }
                );
            }
        }
        {
            // The follower area is kept as a field, so the superclass can use it, and it is also
            // made clickable here.
            if (followerAreaView!= null) {
                followerAreaView.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MyCenterFrag_.this.toFollowerList();
                    }

                }
                );
            }
        }
        {
            if (view_my_res_area!= null) {
                view_my_res_area.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MyCenterFrag_.this.toMyRes();
                    }

                }
                );
            }
        }
        {
            if (view_post_area!= null) {
                view_post_area.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MyCenterFrag_.this.toMyPostList();
                    }

                }
                );
            }
        }
        {
            if (view_reply_area!= null) {
                view_reply_area.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MyCenterFrag_.this.toMyReplyList();
                    }

                }
                );
            }
        }
        {
            if (view_menu_personal_page!= null) {
                view_menu_personal_page.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MyCenterFrag_.this.toPersonalPage();
                    }

                }
                );
            }
        }
        {
            if (view_menu_res_manage!= null) {
                view_menu_res_manage.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MyCenterFrag_.this.toResManager();
                    }

                }
                );
            }
        }
        {
            if (myPostMenu!= null) {
                myPostMenu.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MyCenterFrag_.this.toMyPost();
                    }

                }
                );
            }
        }
        {
            if (myReplyMenu!= null) {
                myReplyMenu.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MyCenterFrag_.this.toMyReply();
                    }

                }
                );
            }
        }
        {
            if (view_menu_my_wallet!= null) {
                view_menu_my_wallet.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MyCenterFrag_.this.toMyWallet();
                    }

                }
                );
            }
        }
        {
            if (view_menu_member_center!= null) {
                view_menu_member_center.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MyCenterFrag_.this.toMemberCenter();
                    }

                }
                );
            }
        }
        {
            if (view_menu_service!= null) {
                view_menu_service.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MyCenterFrag_.this.toCustomerService();
                    }

                }
                );
            }
        }
        {
            if (view_menu_setting!= null) {
                view_menu_setting.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MyCenterFrag_.this.toSetting();
                    }

                }
                );
            }
        }
        {
            if (view_login_button!= null) {
                view_login_button.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MyCenterFrag_.this.toLogin();
                    }

                }
                );
            }
        }
        {
            if (view_register_button!= null) {
                view_register_button.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MyCenterFrag_.this.toRegister();
                    }

                }
                );
            }
        }
        {
            if (view_title_bar_notice!= null) {
                view_title_bar_notice.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MyCenterFrag_.this.toNoticeCenter();
                    }

                }
                );
            }
        }
        {
            if (myHeadImage!= null) {
                myHeadImage.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MyCenterFrag_.this.toUpdateInfo();
                    }

                }
                );
            }
        }
        {
            if (afterLoginArea!= null) {
                afterLoginArea.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MyCenterFrag_.this.showPopPicture();
                    }

                }
                );
            }
        }
    }

    @Override
    public void updateState() {
        // The superclass updateState runs off the main thread. Any view changes it makes must be
        // posted back to the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    MyCenterFrag_.super.updateState();
                } catch (Throwable e) {
                    // Throwables are passed to the default uncaught handler, so a failure reaches
                    // the app's crash handling and is not lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Builds a MyCenterFrag_ rather than a plain MyCenterFrag, so the view binding above is always
     * present.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<MyCenterFrag_.FragmentBuilder_, MyCenterFrag>
    {


        @Override
        public MyCenterFrag build() {
            MyCenterFrag_ fragment_ = new MyCenterFrag_();
            // Arguments collected by the builder are set before the fragment is returned, which
            // means before it can be attached.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
