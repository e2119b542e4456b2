package com.syvinix.quanxiaworld.ui.my;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.widget.ScrollTextView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of PersonalPageActivity that reads the uid extra, binds the layout's views into the
 * parent's fields and attaches the click handlers before setUpView runs.
 */
public final class PersonalPageActivity_ extends com.syvinix.quanxiaworld.ui.my.PersonalPageActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key shared by injectExtras_ and IntentBuilder_.uid; changing one without the other loses the
     * uid.
     */
    public final static String UID_EXTRA = "uid";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is swapped in so that the registration in init_ lands on
        // onViewChangedNotifier_. The previous notifier is restored after super.onCreate so later
        // registrations go back to it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so uid is already set when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored; the override below then fires onViewChanged for
        // this activity.
        setContentView(R.layout.act_personal_page);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which is onViewChangedNotifier_ only
        // because onCreate swapped it in first.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant re-notifies, so a second call rebinds all fields,
        // re-attaches listeners and runs setUpView again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PersonalPageActivity_.IntentBuilder_ intent(Context context) {
        return new PersonalPageActivity_.IntentBuilder_(context);
    }

    public static PersonalPageActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PersonalPageActivity_.IntentBuilder_(fragment);
    }

    public static PersonalPageActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new PersonalPageActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field stays null when the layout has no view with that id; each listener below is
        // attached only to non-null views.
        coverBackground = ((View) hasViews.internalFindViewById(R.id.cover_background));
        coverClickHint = ((View) hasViews.internalFindViewById(R.id.cover_click_hint));
        refreshLayout = ((SmartRefreshLayout) hasViews.internalFindViewById(R.id.refreshLayout));
        myHeadImage = ((RoundedImageView) hasViews.internalFindViewById(R.id.my_head));
        uidText = ((TextView) hasViews.internalFindViewById(R.id.uid));
        nickNameText = ((TextView) hasViews.internalFindViewById(R.id.nick_name));
        certificationView = ((ImageView) hasViews.internalFindViewById(R.id.user_certification));
        vipView = ((ImageView) hasViews.internalFindViewById(R.id.vip));
        levelNowView = ((ImageView) hasViews.internalFindViewById(R.id.level_now));
        levelNextView = ((ImageView) hasViews.internalFindViewById(R.id.level_next));
        levelDescriptionView = ((TextView) hasViews.internalFindViewById(R.id.level_description));
        titlesList = ((RecyclerView) hasViews.internalFindViewById(R.id.rank_list));
        medalList = ((RecyclerView) hasViews.internalFindViewById(R.id.medal_list));
        islandList = ((RecyclerView) hasViews.internalFindViewById(R.id.island_list));
        coinText = ((TextView) hasViews.internalFindViewById(R.id.coin_text));
        contributionText = ((TextView) hasViews.internalFindViewById(R.id.contribution_text));
        followReportArea = ((LinearLayout) hasViews.internalFindViewById(R.id.follow_report_area));
        following = ((TextView) hasViews.internalFindViewById(R.id.following));
        follower = ((TextView) hasViews.internalFindViewById(R.id.follower));
        postText = ((TextView) hasViews.internalFindViewById(R.id.post_num));
        replyText = ((TextView) hasViews.internalFindViewById(R.id.reply_num));
        resNumText = ((TextView) hasViews.internalFindViewById(R.id.my_res_num));
        signatureText = ((TextView) hasViews.internalFindViewById(R.id.signature_text));
        introductionText = ((ScrollTextView) hasViews.internalFindViewById(R.id.personal_introduction));
        addFollowView = ((TextView) hasViews.internalFindViewById(R.id.add_follow));
        cancelFollowView = ((TextView) hasViews.internalFindViewById(R.id.cancel_follow));
        followEachView = ((TextView) hasViews.internalFindViewById(R.id.follow_each_other));
        View view_report = hasViews.internalFindViewById(R.id.report);
        View view_following_area = hasViews.internalFindViewById(R.id.following_area);
        View view_follower_area = hasViews.internalFindViewById(R.id.follower_area);
        View view_my_res_area = hasViews.internalFindViewById(R.id.my_res_area);
        View view_post_area = hasViews.internalFindViewById(R.id.post_area);
        View view_reply_area = hasViews.internalFindViewById(R.id.reply_area);
        View view_medal_more = hasViews.internalFindViewById(R.id.medal_more);
        View view_island_more = hasViews.internalFindViewById(R.id.island_more);
        if (myHeadImage!= null) {
            myHeadImage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PersonalPageActivity_.this.showFullHead();
                }

            }
            );
        }
        if (addFollowView!= null) {
            addFollowView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PersonalPageActivity_.this.addFollow();
                }

            }
            );
        }
        if (cancelFollowView!= null) {
            cancelFollowView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PersonalPageActivity_.this.cancelFollow();
                }

            }
            );
        }
        if (followEachView!= null) {
            followEachView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // The mutual-follow label runs cancelFollow, the same action as
                    // cancelFollowView.
                    PersonalPageActivity_.this.cancelFollow();
                }

            }
            );
        }
        if (view_report!= null) {
            view_report.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PersonalPageActivity_.this.reportUser();
                }

            }
            );
        }
        if (view_following_area!= null) {
            view_following_area.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PersonalPageActivity_.this.toFollowingList();
                }

            }
            );
        }
        if (view_follower_area!= null) {
            view_follower_area.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PersonalPageActivity_.this.toFollowerList();
                }

            }
            );
        }
        if (view_my_res_area!= null) {
            view_my_res_area.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PersonalPageActivity_.this.toMyRes();
                }

            }
            );
        }
        if (view_post_area!= null) {
            view_post_area.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PersonalPageActivity_.this.toPostList();
                }

            }
            );
        }
        if (view_reply_area!= null) {
            view_reply_area.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PersonalPageActivity_.this.toReplyList();
                }

            }
            );
        }
        if (view_medal_more!= null) {
            view_medal_more.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PersonalPageActivity_.this.toMedals();
                }

            }
            );
        }
        if (view_island_more!= null) {
            view_island_more.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PersonalPageActivity_.this.toIslands();
                }

            }
            );
        }
        if (coverClickHint!= null) {
            coverClickHint.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PersonalPageActivity_.this.showPopPicture();
                }

            }
            );
        }
        // Runs last, so setUpView can rely on every field and listener set above.
        setUpView();
    }

    private void injectExtras_() {
        // With no extras, or no "uid" key, uid keeps whatever value it already had.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(UID_EXTRA)) {
                uid = extras_.getString("uid");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent re-reads uid, but views are neither rebound nor reloaded here.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PersonalPageActivity_.IntentBuilder_>
    {

        /**
         * At most one of these is set, chosen by the constructor; it decides which object starts
         * the activity.
         */
        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, PersonalPageActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached so getActivity() supplies the context.
            super(fragment.getActivity(), PersonalPageActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PersonalPageActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Priority is support fragment, then platform fragment, then Activity context, then
            // plain startActivity. The support fragment call takes no options bundle, so
            // lastOptions is not passed on that path.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so requestCode is not
                        // used here.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public PersonalPageActivity_.IntentBuilder_ uid(String uid) {
            // Stored under the same key that injectExtras_ reads back.
            return super.extra("uid", uid);
        }

    }

}
