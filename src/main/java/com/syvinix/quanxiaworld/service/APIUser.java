/*
 * Wraps the user endpoints of UserService in ready-made RxJava chains. Each public method starts a
 * request on the IO scheduler and delivers the result to a BaseObserver on the Android main
 * thread, so callers only pass arguments and an observer. Passwords are turned into MD5 hex
 * strings before they leave a method, so every service call here receives hashes. A few methods
 * unwrap ResponseBean on the computation scheduler so the observer gets the payload alone. All
 * methods share one userService, built from the Retrofit instance that BaseAPI takes from
 * HttpFactory.
 */
package com.syvinix.quanxiaworld.service;

import com.blankj.utilcode.util.EncryptUtils;
import com.syvinix.quanxiaworld.app.AppConfig;
import com.syvinix.quanxiaworld.bean.ResponseBean;
import com.syvinix.quanxiaworld.bean.SignInBean;
import com.syvinix.quanxiaworld.bean.UidBean;
import com.syvinix.quanxiaworld.bean.UserBean;
import com.syvinix.quanxiaworld.bean.wrapper.FollowListWrapper;
import com.syvinix.quanxiaworld.util.ListBuilder;
import com.syvinix.quanxiaworld.util.VerifyUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.DecimalFormat;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

// 用户相关
public class APIUser extends BaseAPI{

    /**
     * Created eagerly when the class loads, which also makes HttpFactory build the shared Retrofit
     * client at that moment.
     */
    private static final APIUser INSTANCE = new APIUser();
    /**
     * Java runs BaseAPI's constructor before this instance initializer, which is why mRetrofit is
     * already assigned when create is called here.
     */
    private UserService userService = mRetrofit.create(UserService.class);

    public static APIUser getInstance() { return INSTANCE; }

    /**
     * Private, so INSTANCE is the only object and userService is created once.
     */
    private APIUser() {
    }

    /**
     * The observer receives the UidBean alone. If the response carries no data, map returns null,
     * and RxJava 2 turns that into onError with a NullPointerException instead of an onNext.
     */
    public void login(String account, String password, BaseObserver<UidBean> observer) {
        userService.login(account, EncryptUtils.encryptMD5ToString(password))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<ResponseBean<UidBean>, UidBean>() {
                    @Override
                    public UidBean apply(ResponseBean<UidBean> responseBean) throws Exception {
                        return responseBean.getData();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Methods like this one pass the whole ResponseBean through unchanged, so onNext sees the
     * server envelope and BaseObserver's success toast fires from onComplete.
     */
    public void register(String phone, String password, String nickname, int gender, BaseObserver<ResponseBean> observer) {
        userService.register(phone, EncryptUtils.encryptMD5ToString(password), nickname, gender)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void findPassword(String phone, String password, BaseObserver<ResponseBean> observer) {
        userService.findPassword(phone, EncryptUtils.encryptMD5ToString(password))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void changePassword(String password, String newPassword, BaseObserver<ResponseBean> observer) {
        // Both the current and the new password are hashed with MD5 before sending.
        userService.changePassword(EncryptUtils.encryptMD5ToString(password), EncryptUtils.encryptMD5ToString(newPassword))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void logout(BaseObserver<ResponseBean> observer) {
        userService.logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * detail only picks which of the two service calls is made. Both deliver the full
     * ResponseBean, not just the UserBean.
     */
    public void getUserInfo(String uid, boolean detail, BaseObserver<ResponseBean<UserBean>> observer) {
        if(detail) {
            userService.getUserDetailInfo(uid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        } else {
            userService.getUserInfo(uid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        }
    }

    /**
     * gender arrives as display text and is mapped to an int. The first literal gives 0, the
     * second gives 1, and any other value gives 2, including null, because equals is called on the
     * literal.
     */
    public void updateUserInfo(String nickname, String signature, String gender, String introduction, BaseObserver<ResponseBean> observer) {
        int genderInt;
        if("\u7537".equals(gender)) {
            genderInt = 0;
        } else if("\u5973".equals(gender)) {
            genderInt = 1;
        } else {
            genderInt = 2;
        }
        userService.updateUserInfo(nickname, signature, genderInt, introduction)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void signIn(BaseObserver<ResponseBean> observer) {
        userService.signIn()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * The image file is read only when OkHttp writes the request body on the IO thread. So a
     * missing or unreadable path surfaces through the observer's onError rather than as an
     * exception in this method.
     */
    public void uploadUserHead(String imgPath, BaseObserver<ResponseBean> observer) {
        File file = new File(imgPath);
        // The wildcard image media type is used whatever the file's real format, and the file's
        // own name is sent as the part's file name.
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        // The form field name is the only thing that separates this request body from the one in
        // uploadCover, which sends the same kind of part under "cover".
        MultipartBody.Part body = MultipartBody.Part.createFormData("portrait", file.getName(), requestFile);

        userService.uploadUserHead(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void uploadCover(String imgPath, BaseObserver<ResponseBean> observer) {
        File file = new File(imgPath);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("cover", file.getName(), requestFile);

        userService.uploadCover(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void getSignInInfo(BaseObserver<ResponseBean<SignInBean>> observer) {
        userService.getSignInInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * type 0 loads the accounts that uid follows, and any other value loads its followers. Both
     * pages use AppConfig.PAGE_SIZE, and the observer gets the unwrapped FollowListWrapper.
     */
    public void getFollows(int type, String uid, int page, BaseObserver<FollowListWrapper> observer) {
        if(type == 0) {
            userService.getFollowings(uid, page, AppConfig.PAGE_SIZE)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .map(new Function<ResponseBean<FollowListWrapper>, FollowListWrapper>() {
                        @Override
                        public FollowListWrapper apply(@NonNull ResponseBean<FollowListWrapper> followListWrapperResponseBean) throws Exception {
                            return followListWrapperResponseBean.getData();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        } else {
            userService.getFollowers(uid, page, AppConfig.PAGE_SIZE)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .map(new Function<ResponseBean<FollowListWrapper>, FollowListWrapper>() {
                        @Override
                        public FollowListWrapper apply(@NonNull ResponseBean<FollowListWrapper> followListWrapperResponseBean) throws Exception {
                            return followListWrapperResponseBean.getData();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        }
    }

    /**
     * A numeric keyword is treated as a user id: it is zero-padded to eight digits and fetched
     * directly, so "123" becomes "00000123", and page is ignored in that branch. Any other keyword
     * goes to the paged search.
     */
    public void searchUser(String keyword, int page, BaseObserver<FollowListWrapper> observer) {
        // keyword is numeric
        if(VerifyUtil.isNumeric(keyword)) {
            DecimalFormat df = new DecimalFormat("00000000");
            // Integer.parseInt runs before any request exists, so a numeric keyword beyond int
            // range throws here on the caller's thread instead of reaching the observer. A number
            // longer than eight digits is formatted without padding.
            userService.getUserInfo(df.format(Integer.parseInt(keyword)))
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .map(new Function<ResponseBean<UserBean>, FollowListWrapper>() {
                        @Override
                        public FollowListWrapper apply(@NonNull ResponseBean<UserBean> userBeanResponseBean) throws Exception {
                            // Unlike the other maps, a missing user becomes a wrapper with a null
                            // list and both numbers zero, so the observer still gets onNext rather
                            // than an error.
                            if(userBeanResponseBean.getData() != null) {
                                return new FollowListWrapper(0, 0, new ListBuilder<UserBean>().add(userBeanResponseBean.getData()).build());
                            } else {
                                return new FollowListWrapper(0, 0, null);
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        } else {
            userService.searchUser(keyword, page, AppConfig.PAGE_SIZE)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .map(new Function<ResponseBean<FollowListWrapper>, FollowListWrapper>() {
                        @Override
                        public FollowListWrapper apply(@NonNull ResponseBean<FollowListWrapper> followListWrapperResponseBean) throws Exception {
                            return followListWrapperResponseBean.getData();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        }
    }

    public void addFollow(String targetUid, BaseObserver<ResponseBean> observer) {
        userService.addFollow(targetUid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void cancelFollow(String targetUid, BaseObserver<ResponseBean> observer) {
        // As with addFollow, only the target uid is sent, and the observer sees the raw
        // ResponseBean.
        userService.cancelFollow(targetUid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

}
