package com.syvinix.quanxiaworld.service;

import com.syvinix.quanxiaworld.bean.BulletinBean;
import com.syvinix.quanxiaworld.bean.DiscoveryBean;
import com.syvinix.quanxiaworld.bean.FAQsBean;
import com.syvinix.quanxiaworld.bean.NewVersionBean;
import com.syvinix.quanxiaworld.bean.ResponseBean;
import com.syvinix.quanxiaworld.bean.wrapper.AdListWrapper;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

// business APIs
interface BusinessService {

    // related data
    @GET("/links")
    Observable<ResponseBean<Map<String, String>>> getLinks();

    // get bulletin
    @GET("/notice")
    Observable<ResponseBean<BulletinBean>> getBulletin();

    // get ads
    @GET("/ad")
    Observable<ResponseBean<AdListWrapper>> getAds();

    // get discovery info
    @GET("/discovery")
    Observable<ResponseBean<List<DiscoveryBean>>> getDiscovery();

    // get search keywords
    @GET("/keyword")
    Observable<ResponseBean<List<String>>> getSearchKeywords();

    // report
    @FormUrlEncoded
    @POST("/report")
    Observable<ResponseBean> report(@Field("type") int type, @Field("reason") String reason, @Field("uid") String uid, @Field("postId") String postId, @Field("replyId") String replyId);

    // upload advice
    @FormUrlEncoded
    @POST("/user/advice")
    Observable<ResponseBean> uploadAdvice(@Field("advice") String advice);

    // use redeem
    @FormUrlEncoded
    @POST("/user/redeem")
    Observable<ResponseBean> useRedeem(@Field("code") String code);

    // check update
    @GET("/update")
    Observable<ResponseBean<NewVersionBean>> checkUpdate();

    // get FAQ
    @GET("/FAQ")
    Observable<ResponseBean<FAQsBean>> getFAQ();

}
