/*
 * Offers resource-list, search, related-resource and comment calls over a Retrofit ResourceService
 * held by one lazily created shared instance. Each read sends its request on the io scheduler,
 * unwraps ResponseBean.getData() on the computation scheduler and delivers to the caller's
 * BaseObserver on the Android main thread, while addComment delivers the whole ResponseBean.
 * getResources picks one of three endpoints from its type string, and on the plain listing branch
 * it numbers the first three resources 1 to 3 before they are delivered.
 */
package com.syvinix.quanxiaworld.service;

import com.syvinix.quanxiaworld.app.AppConfig;
import com.syvinix.quanxiaworld.bean.ResourceBean;
import com.syvinix.quanxiaworld.bean.ResponseBean;
import com.syvinix.quanxiaworld.bean.wrapper.CommentListWrapper;
import com.syvinix.quanxiaworld.bean.wrapper.ResourceListWrapper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.regex.Pattern;

public class APIResource extends BaseAPI {
    //单例模式
    private static APIResource instance;

    private APIResource() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call, so
     * resourceService is built from mRetrofit once.
     */
    public static APIResource getInstance() {
        if (instance == null) {
            instance = new APIResource();
        }
        return instance;
    }

    //创建Retrofit对应服务的实例化对象
    private ResourceService resourceService = mRetrofit.create(ResourceService.class);

    /**
     * Every page uses AppConfig.PAGE_SIZE as its size; the branch is chosen from type alone.
     */
    public void getResources(String type, int pageIndex, BaseObserver<ResourceListWrapper> subscriber) {
        // The pattern matches any string that holds at least one digit, such as "u42", and such a
        // type is sent as a user id; "hot" does not match. A null type throws NullPointerException
        // in matcher before any request is made.
        Pattern p = Pattern.compile(".*\\d+.*");
        if (p.matcher(type).matches()) {
            resourceService.getResourcesByUser(type, pageIndex, AppConfig.PAGE_SIZE)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .map(new Function<ResponseBean<ResourceListWrapper>, ResourceListWrapper>() {
                        @Override
                        public ResourceListWrapper apply(@NonNull ResponseBean<ResourceListWrapper> responseBean) throws Exception {
                            return responseBean.getData();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        } else if (AppConfig.RES_TYPE_VIP.equals(type)) {
            resourceService.getVIPResources(pageIndex, AppConfig.PAGE_SIZE)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .map(new Function<ResponseBean<ResourceListWrapper>, ResourceListWrapper>() {
                        @Override
                        public ResourceListWrapper apply(@NonNull ResponseBean<ResourceListWrapper> responseBean) throws Exception {
                            return responseBean.getData();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        } else {
            resourceService.getResources(type, pageIndex, AppConfig.PAGE_SIZE)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .map(new Function<ResponseBean<ResourceListWrapper>, ResourceListWrapper>() {
                        @Override
                        public ResourceListWrapper apply(@NonNull ResponseBean<ResourceListWrapper> responseBean) throws Exception {
                            // Sets ResNo 1, 2 and 3 on the first three resources. The size checks
                            // let shorter pages through: a page of two gets only 1 and 2, and an
                            // empty page is left as it is. A null data payload would throw here
                            // and reach the observer's error callback.
                            if (responseBean.getData().getResources().size() > 0) {
                                responseBean.getData().getResources().get(0).setResNo(1);
                            }
                            if (responseBean.getData().getResources().size() > 1) {
                                responseBean.getData().getResources().get(1).setResNo(2);
                            }
                            if (responseBean.getData().getResources().size() > 2) {
                                responseBean.getData().getResources().get(2).setResNo(3);
                            }
                            return responseBean.getData();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    /**
     * Searches by name with the shared page size, then unwraps on computation and delivers on the
     * main thread.
     */
    public void searchResource(String name, int pageIndex, BaseObserver<ResourceListWrapper> subscriber) {
        resourceService.searchResource(name, pageIndex, AppConfig.PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<ResponseBean<ResourceListWrapper>, ResourceListWrapper>() {
                    @Override
                    public ResourceListWrapper apply(@NonNull ResponseBean<ResourceListWrapper> responseBean) throws Exception {
                        return responseBean.getData();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Fetches the resources related to resId as a bare list, with no paging.
     */
    public void getRelatedResources(String resId, BaseObserver<List<ResourceBean>> subscriber) {
        resourceService.getRelatedResources(resId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<ResponseBean<List<ResourceBean>>, List<ResourceBean>>() {
                    @Override
                    public List<ResourceBean> apply(@NonNull ResponseBean<List<ResourceBean>> responseBean) throws Exception {
                        return responseBean.getData();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Pages through the comments of one resource, using AppConfig.PAGE_SIZE as the page size.
     */
    public void getResComments(String resId, int pageIndex, BaseObserver<CommentListWrapper> subscriber) {
        resourceService.getResComments(resId, pageIndex, AppConfig.PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<ResponseBean<CommentListWrapper>, CommentListWrapper>() {
                    @Override
                    public CommentListWrapper apply(@NonNull ResponseBean<CommentListWrapper> responseBean) throws Exception {
                        return responseBean.getData();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * There is no computation step: the full ResponseBean reaches the observer on the main thread,
     * so it can read the result itself.
     */
    public void addComment(String resId, String content, String replyId, BaseObserver<ResponseBean> subscriber) {
        // resId, content and replyId are passed through unchanged, with no checks here.
        resourceService.addComment(resId,content,replyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

}
