/*
 * Declares the user account HTTP endpoints as a Retrofit interface, and each call returns an
 * RxJava Observable of a ResponseBean that carries either a typed payload or none. Form-encoded
 * fields feed login, registration, password changes and profile edits. Multipart parts carry image
 * uploads, path ids select the target user, and page and pageSize query values drive the paged
 * follower, following and search lists. No request is sent until the returned Observable is
 * subscribed.
 */
package com.syvinix.quanxiaworld.service;

import com.syvinix.quanxiaworld.bean.ResponseBean;
import com.syvinix.quanxiaworld.bean.SignInBean;
import com.syvinix.quanxiaworld.bean.UidBean;
import com.syvinix.quanxiaworld.bean.UserBean;
import com.syvinix.quanxiaworld.bean.wrapper.FollowListWrapper;

import io.reactivex.Observable;

import okhttp3.MultipartBody;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * <p>描述：用户接口类</p>
 */

interface UserService {

  @FormUrlEncoded
  @POST("/user/login")
  Observable<ResponseBean<UidBean>> login(@Field("account") String account,
      @Field("password") String password);

  /**
   * Gender is sent as a plain int form field, and the server decides which values it accepts.
   */
  @FormUrlEncoded
  @POST("/user/register")
  Observable<ResponseBean> register(@Field("phone") String phone,
      @Field("password") String password, @Field("nickname") String nickname,
      @Field("gender") int gender);

  @POST("/user/logout")
  Observable<ResponseBean> logout();

  @FormUrlEncoded
  @POST("/user/findPassword")
  Observable<ResponseBean> findPassword(@Field("phone") String phone,
      @Field("password") String newPassword);

  @FormUrlEncoded
  @POST("/user/changePassword")
  Observable<ResponseBean> changePassword(@Field("password") String oldPassword,
      @Field("newPassword") String newPassword);

  @GET("/user/info/{id}/basic")
  Observable<ResponseBean<UserBean>> getUserInfo(@Path("id") String uid);

  @GET("/user/info/{id}/detail")
  Observable<ResponseBean<UserBean>> getUserDetailInfo(@Path("id") String uid);

  /**
   * All four profile fields are sent together in one form body on every update.
   */
  @FormUrlEncoded
  @PUT("/user/info")
  Observable<ResponseBean> updateUserInfo(@Field("nickname") String nickname,
      @Field("signature") String signature, @Field("gender") int gender,
      @Field("introduction") String introduction);

  /**
   * Multipart requests take a MultipartBody.Part that the caller builds, so the caller chooses the
   * part name and media type of the image.
   */
  @Multipart
  @POST("/user/portrait")
  Observable<ResponseBean> uploadUserHead(@Part MultipartBody.Part pic);

  @Multipart
  @POST("/user/cover")
  Observable<ResponseBean> uploadCover(@Part MultipartBody.Part pic);

  @GET("/user/followers/{id}")
  Observable<ResponseBean<FollowListWrapper>> getFollowers(@Path("id") String uid,
      @Query("page") int page, @Query("pageSize") int pageSize);

  @GET("/user/followings/{id}")
  Observable<ResponseBean<FollowListWrapper>> getFollowings(@Path("id") String uid,
      @Query("page") int page, @Query("pageSize") int pageSize);

  /**
   * Follow and unfollow share one path and differ only by HTTP verb: POST adds a follow and DELETE
   * removes it.
   */
  @POST("/user/follow/{id}")
  Observable<ResponseBean> addFollow(@Path("id") String uid);

  @DELETE("/user/follow/{id}")
  Observable<ResponseBean> cancelFollow(@Path("id") String uid);

  @GET("/user/search")
  Observable<ResponseBean<FollowListWrapper>> searchUser(@Query("keyword") String keyword,
      @Query("page") int page, @Query("pageSize") int pageSize);

  /**
   * GET on this path reads the sign-in state, while POST on the same path performs the sign-in.
   */
  @GET("/user/signIn")
  Observable<ResponseBean<SignInBean>> getSignInInfo();

  @POST("/user/signIn")
  Observable<ResponseBean> signIn();
}
