/*
 * Declares the resource and resource-comment endpoints, each returning an Observable of
 * ResponseBean. List calls take page and pageSize as query parameters, while posting a comment is
 * form-encoded.
 */
package com.syvinix.quanxiaworld.service;

import com.syvinix.quanxiaworld.bean.ResourceBean;
import com.syvinix.quanxiaworld.bean.ResponseBean;
import com.syvinix.quanxiaworld.bean.wrapper.CommentListWrapper;
import com.syvinix.quanxiaworld.bean.wrapper.ResourceListWrapper;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

interface ResourceService {

    @GET("/resource/resources")
    Observable<ResponseBean<ResourceListWrapper>> getResources(@Query("type") String type, @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * Rooted under /user rather than /resource, with the user id in the path.
     */
    @GET("/user/resource/{id}")
    Observable<ResponseBean<ResourceListWrapper>> getResourcesByUser(@Path("id") String id, @Query("page") int page, @Query("pageSize") int pageSize);

    @GET("/resource/VIPResources")
    Observable<ResponseBean<ResourceListWrapper>> getVIPResources(@Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * The id in the path selects whose comments are listed.
     */
    @GET("/resource/comments/{id}")
    Observable<ResponseBean<CommentListWrapper>> getResComments(@Path("id") String id, @Query("page") int page, @Query("pageSize") int pageSize);

    @GET("/resource/related/{id}")
    Observable<ResponseBean<List<ResourceBean>>> getRelatedResources(@Path("id") String id);

    @GET("/resource/search")
    Observable<ResponseBean<ResourceListWrapper>> searchResource(@Query("name") String name, @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * A null comment or replyId is left out of the form body rather than sent empty.
     */
    @FormUrlEncoded
    @POST("/resource/comment/{id}")
    Observable<ResponseBean> addComment(@Path("id") String id, @Field("comment") String comment, @Field("replyId") String replyId);

}
