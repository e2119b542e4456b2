/*
 * Singleton client for business endpoints. Each public method calls one BusinessService request,
 * subscribes on the io scheduler, and delivers to the caller's BaseObserver on the Android main
 * thread. Most methods first unwrap ResponseBean data on the computation scheduler. FAQ, redeem,
 * advice and the report methods skip that step and hand over the whole ResponseBean. The three
 * report methods share one private call and differ only in a numeric target type and which id they
 * fill.
 */
package com.syvinix.quanxiaworld.service;

import com.syvinix.quanxiaworld.bean.AdBean;
import com.syvinix.quanxiaworld.bean.BulletinBean;
import com.syvinix.quanxiaworld.bean.DiscoveryBean;
import com.syvinix.quanxiaworld.bean.FAQsBean;
import com.syvinix.quanxiaworld.bean.NewVersionBean;
import com.syvinix.quanxiaworld.bean.ResponseBean;
import com.syvinix.quanxiaworld.bean.wrapper.AdListWrapper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

public class APIBusiness extends BaseAPI {
    /**
     * Created on the first getInstance call and reused afterwards, so all callers share one
     * BusinessService proxy.
     */
    private static APIBusiness instance = null;//getinstance（分配实例）

    public static APIBusiness getInstance() {
        if(instance == null) {
            instance = new APIBusiness();
        }
        return instance;
    }

    private BusinessService businessService;

    private APIBusiness() {
        // BaseAPI's constructor runs before this body, so mRetrofit is already built when the
        // service proxy is created from it.
        businessService = mRetrofit.create(BusinessService.class);
    }// 私有化构造函数

    /**
     * 获取搜索关键字
     */
    public void getSearchKeywords(BaseObserver<List<String>> observer) {
        // subscribeOn(io) runs the request off the main thread, and the first observeOn moves the
        // unwrapping to computation. The last observeOn delivers results on the main thread so the
        // observer can update views. The other mapped methods repeat this chain.
        businessService.getSearchKeywords()//获取搜索关键字
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<ResponseBean<List<String>>, List<String>>() {
                    @Override
                    public List<String> apply(@NonNull ResponseBean<List<String>> responseBean) throws Exception {

                        // Only the payload reaches the observer. In RxJava 2 a null returned from
                        // map raises a NullPointerException, so a response without data arrives at
                        // the observer's onError instead of onNext.
                        return responseBean.getData();
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 获取通知
     */
    public void getBulletin(BaseObserver<List<String>> observer) {
        businessService.getBulletin()//获取通知
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<ResponseBean<BulletinBean>, List<String>>() {
                    @Override
                    public List<String> apply(@NonNull ResponseBean<BulletinBean> responseBean) throws Exception {
                        // Unwraps two levels. A null data object throws inside apply, and the
                        // exception reaches onError through the same chain.
                        return responseBean.getData().getNotices();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 获取广告
     */
    public void getAds(BaseObserver<List<AdBean>> observer) {
        businessService.getAds()//获取广告
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<ResponseBean<AdListWrapper>, List<AdBean>>() {
                    @Override
                    public List<AdBean> apply(ResponseBean<AdListWrapper> responseBean) throws Exception {
                        return responseBean.getData().getAdBeanList();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 获取FAQ
     */
    public void getFAQ(BaseObserver<ResponseBean<FAQsBean>> observer) {
        // There is no map step and no computation hop: the observer receives the full envelope
        // with its FAQsBean on the main thread.
        businessService.getFAQ()//获取FAQ
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 获取链接
     */
    public void getLinks(BaseObserver<Map<String, String>> observer) {
        businessService.getLinks()//获取链接
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<ResponseBean<Map<String, String>>, Map<String, String>>() {
                    @Override
                    public Map<String, String> apply(ResponseBean<Map<String, String>> responseBean) throws Exception {
                        return responseBean.getData();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 获取发现
     */
    public void getDiscovery(BaseObserver<List<DiscoveryBean>> observer) {
        businessService.getDiscovery()//获取发现列表
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<ResponseBean<List<DiscoveryBean>>, List<DiscoveryBean>>() {
                    @Override
                    public List<DiscoveryBean> apply(ResponseBean<List<DiscoveryBean>> responseBean) throws Exception {
                        return responseBean.getData();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 使用兑换码
     */
    public void useRedeem(String code, BaseObserver<ResponseBean> observer) {
        // The whole ResponseBean is delivered, so the caller reads the outcome from the envelope
        // itself.
        businessService.useRedeem(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 反馈意见
     */
    public void uploadAdvice(String advice, BaseObserver<ResponseBean> observer) {
        businessService.uploadAdvice(advice)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 检查更新
     */
    public void checkUpdate(BaseObserver<NewVersionBean> observer) {
        // A response whose data is null ends in onError, as in the other mapped calls, not in
        // onNext with null.
        businessService.checkUpdate()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<ResponseBean<NewVersionBean>, NewVersionBean>() {
                    @Override
                    public NewVersionBean apply(ResponseBean<NewVersionBean> responseBean) throws Exception {
                        return responseBean.getData();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 举报用户
     */
    public void reportUser(String reason, String uid, BaseObserver<ResponseBean> observer) {
        // Target type codes are 0 for user, 1 for post and 2 for reply. Unused id slots are sent
        // as empty strings. For example, reportPost("spam", "42") sends type 1, uid "", postID
        // "42" and replyId "".
        report(0, reason, uid, "", "", observer);
    }

    /**
     * 举报帖子
     */
    public void reportPost(String reason, String postId, BaseObserver<ResponseBean> observer) {
        report(1, reason, "", postId, "", observer);
    }

    /**
     * 举报回复
     */
    public void reportReply(String reason, String replyId, BaseObserver<ResponseBean> observer) {
        report(2, reason, "", "", replyId, observer);
    }

    /**
     * 举报
     */
    private void report(int type, String reason, String uid, String postID, String replyId, BaseObserver<ResponseBean> observer) {
        // Arguments are passed in the order type, reason, uid, postID, replyId, which must stay
        // aligned with BusinessService.report's parameters.
        businessService.report(type, reason, uid, postID, replyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
