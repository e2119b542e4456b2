/*
 * Declares the forum and post endpoints as Retrofit methods, each returning an Observable of
 * ResponseBean. Identifiers go into the URL path, while paging and filtering go as query
 * parameters. Moderation flags come in pairs on one path: POST sets a flag on a post and DELETE on
 * the same path removes it, as with POST and DELETE on /forum/{sectionId}/post/{postId}/top.
 * Creating posts and replies and updating posts use multipart bodies, so text and image files
 * travel in one request. Nothing is sent until a caller subscribes.
 */
package com.syvinix.quanxiaworld.service;

import com.syvinix.quanxiaworld.bean.ForumBean;
import com.syvinix.quanxiaworld.bean.ModeratorBean;
import com.syvinix.quanxiaworld.bean.PostBean;
import com.syvinix.quanxiaworld.bean.ResponseBean;
import com.syvinix.quanxiaworld.bean.UserBean;
import com.syvinix.quanxiaworld.bean.wrapper.PostListWrapper;
import com.syvinix.quanxiaworld.bean.wrapper.ReplyListWrapper;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

interface PostService {

    // get all forums
    @GET("/forum")
    Observable<ResponseBean<List<ForumBean>>> getAllForums();

    // get a forum
    @GET("/forum/{sectionId}")
    Observable<ResponseBean<ForumBean>> getForum(@Path("sectionId") String sectionId);

    // get moderators of the forum
    @GET("/forum/{sectionId}/administrator")
    Observable<ResponseBean<List<ModeratorBean>>> getModerators(@Path("sectionId") String sectionId);

    // get celebrities of the forum
    @GET("/forum/{sectionId}/celebrity")
    Observable<ResponseBean<List<UserBean>>> getCelebrity(@Path("sectionId") String sectionId);

    // get posts of the forum
    @GET("/forum/{sectionId}/post")
    Observable<ResponseBean<PostListWrapper>> getPosts(@Path("sectionId") String sectionId,
                                                       @Query("uid") String uid,
                                                       @Query("page") int page,
                                                       @Query("pageSize") int pageSize,
                                                       @Query("keyword") String keyword,
                                                       @Query("filter") int filter);

    // send post
    @Multipart
    @POST("/forum/{sectionId}/post")
    Observable<ResponseBean> sendPost(@Path("sectionId") String sectionId,
                                      @Part("title") RequestBody title,
                                      @Part("content") RequestBody content,
                                      @Part List<MultipartBody.Part> images);

    // update post
    @Multipart
    @PUT("/forum/{sectionId}/post/{postId}")
    Observable<ResponseBean> updatePost(@Path("sectionId") String sectionId,
                                        @Path("postId") String postId,
                                        @Part("title") RequestBody title,
                                        @Part("content") RequestBody content,
                                        @Part("imageURL") RequestBody imageUrl,
                                        @Part List<MultipartBody.Part> images);

    // get post detail
    @GET("/forum/{sectionId}/post/{postId}")
    Observable<ResponseBean<PostBean>> getPost(@Path("sectionId") String sectionId, @Path("postId") String postId);

    // delete post
    @DELETE("/forum/{sectionId}/post/{postId}")
    Observable<ResponseBean> deletePost(@Path("sectionId") String sectionId, @Path("postId") String postId);

    // get replies of post
    @GET("/forum/{sectionId}/post/{postId}/reply")
    Observable<ResponseBean<ReplyListWrapper>> getReplies(@Path("sectionId") String sectionId,
                                                       @Path("postId") String postId,
                                                       @Query("uid") String uid,
                                                       @Query("page") int page,
                                                       @Query("pageSize") int pageSize,
                                                       @Query("filter") int filterType);

    // send reply
    @Multipart
    @POST("/forum/{sectionId}/post/{postId}/reply")
    Observable<ResponseBean> sendReply(@Path("sectionId") String sectionId,
                                       @Path("postId") String postId,
                                       @Part("replyId") RequestBody replyId,
                                       @Part("content") RequestBody content,
                                       @Part List<MultipartBody.Part> images);

    // delete reply
    @DELETE("/forum/{sectionId}/post/{postId}/reply/{replyId}")
    Observable<ResponseBean> deleteReply(@Path("sectionId") String sectionId, @Path("postId") String postId, @Path("replyId") String replyId);

    // thumb post
    @POST("/forum/{sectionId}/post/{postId}/thumb")
    Observable<ResponseBean> thumbPost(@Path("sectionId") String sectionId, @Path("postId") String postId);

    // cancel thumb post
    @DELETE("/forum/{sectionId}/post/{postId}/thumb")
    Observable<ResponseBean> cancelThumbPost(@Path("sectionId") String sectionId, @Path("postId") String postId);

    // recommend post
    @POST("/forum/{sectionId}/post/{postId}/recommend")
    Observable<ResponseBean> recommendPost(@Path("sectionId") String sectionId, @Path("postId") String postId);

    // cancel recommend post
    @DELETE("/forum/{sectionId}/post/{postId}/recommend")
    Observable<ResponseBean> cancelRecommendPost(@Path("sectionId") String sectionId, @Path("postId") String postId);

    // hot post
    @POST("/forum/{sectionId}/post/{postId}/hot")
    Observable<ResponseBean> hotPost(@Path("sectionId") String sectionId, @Path("postId") String postId);

    // cancel hot post
    @DELETE("/forum/{sectionId}/post/{postId}/hot")
    Observable<ResponseBean> cancelHotPost(@Path("sectionId") String sectionId, @Path("postId") String postId);

    // forbid reply
    @POST("/forum/{sectionId}/post/{postId}/forbidReply")
    Observable<ResponseBean> forbidReply(@Path("sectionId") String sectionId, @Path("postId") String postId);

    // cancel forbid reply
    @DELETE("/forum/{sectionId}/post/{postId}/forbidReply")
    Observable<ResponseBean> cancelForbidReply(@Path("sectionId") String sectionId, @Path("postId") String postId);

    // set top post
    @POST("/forum/{sectionId}/post/{postId}/top")
    Observable<ResponseBean> setTopPost(@Path("sectionId") String sectionId, @Path("postId") String postId);

    // cancel set top post
    @DELETE("/forum/{sectionId}/post/{postId}/top")
    Observable<ResponseBean> cancelSetTopPost(@Path("sectionId") String sectionId, @Path("postId") String postId);

    // elite post
    @POST("/forum/{sectionId}/post/{postId}/cream")
    Observable<ResponseBean> elitePost(@Path("sectionId") String sectionId, @Path("postId") String postId);

    // cancel elite post
    @DELETE("/forum/{sectionId}/post/{postId}/cream")
    Observable<ResponseBean> cancelElitePost(@Path("sectionId") String sectionId, @Path("postId") String postId);

    // verify post
    @POST("/forum/{sectionId}/post/{postId}/authentication")
    Observable<ResponseBean> verifyPost(@Path("sectionId") String sectionId, @Path("postId") String postId);

    // cancel verify post
    @DELETE("/forum/{sectionId}/post/{postId}/authentication")
    Observable<ResponseBean> cancelVerifyPost(@Path("sectionId") String sectionId, @Path("postId") String postId);

}
