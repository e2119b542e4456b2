/*
 * Wraps a Retrofit PostService in one lazily created shared instance and offers forum, post, reply
 * and moderation calls, each of which subscribes the caller's BaseObserver. Read calls send the
 * request on the io scheduler, move to the computation scheduler to unwrap ResponseBean.getData(),
 * then deliver on the Android main thread. Write and toggle calls skip the unwrapping and hand the
 * whole ResponseBean to the observer on the main thread. Post and reply listings go through
 * getPosts and getReplies, which add AppConfig.PAGE_SIZE and an integer filter code picked by the
 * public wrappers.
 */
package com.syvinix.quanxiaworld.service;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.syvinix.quanxiaworld.app.AppConfig;
import com.syvinix.quanxiaworld.bean.ForumBean;
import com.syvinix.quanxiaworld.bean.ModeratorBean;
import com.syvinix.quanxiaworld.bean.PostBean;
import com.syvinix.quanxiaworld.bean.ResponseBean;
import com.syvinix.quanxiaworld.bean.UserBean;
import com.syvinix.quanxiaworld.bean.wrapper.PostListWrapper;
import com.syvinix.quanxiaworld.bean.wrapper.ReplyListWrapper;
import com.syvinix.quanxiaworld.util.VerifyUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class APIPost extends BaseAPI {
    /**
     * Filter codes sent as the last argument of postService.getPosts. The public ones are for
     * callers of getPostsBySector; the private ones are picked internally: 1 by
     * getTopPostsBySector, 5 by getPostsByUser and 6 by searchPost.
     */
    public static final int POST_FILTER_ELITE = 2;
    public static final int POST_FILTER_POST_TIME = 3;
    public static final int POST_FILTER_REPLY_TIME = 4;
    private static final int POST_FILTER_NORMAL = 0;
    private static final int POST_FILTER_TOP = 1;
    private static final int POST_FILTER_SEARCH = 6;
    private static final int POST_FILTER_USER = 5;
    /**
     * Reply filter codes handed to getReplies: getAllReplies sends 0, or 1 when onlyLz is true,
     * and getRepliesByUser sends 2.
     */
    private static final int REPLY_FILTER_ALL = 0;
    private static final int REPLY_FILTER_LZ = 1;
    private static final int REPLY_FILTER_USER = 2;
    //单例
    private static APIPost instance;

    //创建Retrofit对应服务的实例化对象
    private PostService postService = mRetrofit.create(PostService.class);
    /**
     * Private so the only instance comes from getInstance; postService is built from BaseAPI's
     * mRetrofit when that instance is constructed.
     */
    private APIPost() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call, so
     * the PostService proxy is created once.
     */
    public static APIPost getInstance() {
        if (instance == null) {
            instance = new APIPost();
        }
        return instance;
    }

    /**
     * The forum list is fetched on io, unwrapped on computation and reaches the observer on the
     * main thread as a bare List.
     */
    public void getAllForums(BaseObserver<List<ForumBean>> subscriber) {
        //构建Observable
        postService.getAllForums()
                .subscribeOn(Schedulers.io()) //指定IO线程
                .observeOn(Schedulers.computation()) //指定computation线程处理数据
                .map(new Function<ResponseBean<List<ForumBean>>, List<ForumBean>>() {
                    @Override
                    public List<ForumBean> apply(@NonNull ResponseBean<List<ForumBean>> responseBean) throws Exception {
                        // Only the data payload reaches the observer; the other fields of
                        // ResponseBean are dropped at this step, so the observer cannot read them.
                        return responseBean.getData();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()) //指定ui线程处理UI显示
                .subscribe(subscriber);
    }

    /**
     * Same io, computation, main-thread chain as getAllForums, for a single forum picked by
     * sectorId.
     */
    public void getForum(String sectorId, BaseObserver<ForumBean> subscriber) {
        postService.getForum(sectorId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<ResponseBean<ForumBean>, ForumBean>() {
                    @Override
                    public ForumBean apply(@NonNull ResponseBean<ForumBean> responseBean) throws Exception {
                        return responseBean.getData();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Fetches the moderators of one sector and unwraps the list in the same way.
     */
    public void getModerators(String sectorId, BaseObserver<List<ModeratorBean>> subscriber) {
        postService.getModerators(sectorId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<ResponseBean<List<ModeratorBean>>, List<ModeratorBean>>() {
                    @Override
                    public List<ModeratorBean> apply(ResponseBean<List<ModeratorBean>> listResponseBean) throws Exception {
                        return listResponseBean.getData();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 点赞
     */
    public void thumbPost(String sectorID, String postID, BaseObserver<ResponseBean> subscriber) {
        // No map step: the observer gets the full ResponseBean on the main thread and must read
        // the result from it itself.
        postService.thumbPost(sectorID, postID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 取消点赞
     */
    public void cancelThumb(String sectorID, String postID, BaseObserver<ResponseBean> subscriber) {
        // Mirror of thumbPost using the cancel endpoint, with the same threading and the full
        // ResponseBean delivered.
        postService.cancelThumbPost(sectorID, postID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * A null or empty postID creates a post in sectorID; any other value updates postID. Entries
     * of photoFiles that VerifyUtil.isHttp accepts are joined into imageUrls, and every other
     * entry is read as a local path and sent as an "images" form part. Example: [u1,
     * /sdcard/x.png, u2], where u1 and u2 pass isHttp, gives imageUrls "u1 u2" and one part with
     * file name x.png.
     */
    public void sendOrUpdatePost(String sectorID, String postID, String title, String content, List<String> photoFiles, BaseObserver<ResponseBean> subscriber) {
        //纯文字转化为RequestBody
        RequestBody postTitle = RequestBody.create(MediaType.parse("text/plain"), title);
        RequestBody postContent = RequestBody.create(MediaType.parse("text/plain"), content);
        List<MultipartBody.Part> postPhotos = new ArrayList<>();
        StringBuilder imageUrls = new StringBuilder();
        if (photoFiles != null && photoFiles.size() > 0) {
            // isFirst keeps a separator off the front, so the URLs are joined by single spaces
            // with none leading or trailing.
            boolean isFirst = true;
            for (String fileName : photoFiles) {
                //如果是网络图片，则拼接在RequestBody中
                if (VerifyUtil.isHttp(fileName)) {
                    if (isFirst) {
                        imageUrls.append(fileName);
                        isFirst = false;
                    } else {
                        imageUrls.append(" ").append(fileName);
                    }
                } else {
                    // OkHttp reads the file when it writes the request body on the io thread, so a
                    // missing path shows up through the observer's error callback rather than
                    // here.
                    File file = new File(fileName);
                    //file转化成RequestBody
                    RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
                    //最后创建一个部分
                    MultipartBody.Part photo = MultipartBody.Part.createFormData("images", file.getName(), requestFile);
                    postPhotos.add(photo);
                }
            }
        }

        LogUtils.d("sendOrUpdatePost", "imageUrls:" + imageUrls.toString() + "  sectionID" + sectorID + "  postID" + postID);

        // TextUtils.isEmpty is true for both null and "", so either one takes the create branch;
        // imageUrls is only sent by the update branch.
        if (TextUtils.isEmpty(postID)) {
            postService.sendPost(sectorID, postTitle, postContent, postPhotos)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        } else {
            // Kept remote images go as one text/plain field; with none in photoFiles this is an
            // empty string.
            RequestBody imageUrl = RequestBody.create(MediaType.parse("text/plain"), imageUrls.toString());
            // The first argument is the literal "aaa" and sectorID is not passed on this branch;
            // postID selects the post to update.
            postService.updatePost("aaa", postID, postTitle, postContent, imageUrl, postPhotos)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    public void deletePost(String sectorID, String postID, BaseObserver<ResponseBean> subscriber) {
        postService.deletePost(sectorID, postID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Passes the literal "aaa" as sector, filter 5 and an empty keyword, so the user id selects
     * the posts.
     */
    public void getPostsByUser(String userID, int pageIndex, BaseObserver<PostListWrapper> subscriber) {
        getPosts("aaa", userID, pageIndex, POST_FILTER_USER, "", subscriber);
    }


    /**
     * The caller supplies the filter code, such as POST_FILTER_ELITE, POST_FILTER_POST_TIME or
     * POST_FILTER_REPLY_TIME.
     */
    public void getPostsBySector(String sectorID, int pageIndex, int filter, BaseObserver<PostListWrapper> subscriber) {
        getPosts(sectorID, "", pageIndex, filter, "", subscriber);
    }


    /**
     * Page index is fixed at 0, with filter 1 and no user or keyword.
     */
    public void getTopPostsBySector(String sectorID, BaseObserver<PostListWrapper> subscriber) {
        getPosts(sectorID, "", 0, POST_FILTER_TOP, "", subscriber);
    }

    /**
     * The only wrapper that passes a keyword; every other one sends "".
     */
    public void searchPost(String sectorId, String keyword, int pageIndex, BaseObserver<PostListWrapper> subscriber) {
        getPosts(sectorId, "", pageIndex, POST_FILTER_SEARCH, keyword, subscriber);
    }

    /**
     * Fetches one post by id with the literal "aaa" in the first slot, and unwraps it the same way
     * as the list calls.
     */
    public void getPostById(String postId, BaseObserver<PostBean> subscriber) {
        postService.getPost("aaa", postId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<ResponseBean<PostBean>, PostBean>() {
                    @Override
                    public PostBean apply(@NonNull ResponseBean<PostBean> responseBean) throws Exception {
                        return responseBean.getData();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Shared path for every post listing; the page size always comes from AppConfig.PAGE_SIZE, and
     * the wrappers decide which of sectorID, userID and keyword carry values.
     */
    private void getPosts(String sectorID, String userID, int pageIndex, int filter, String keyword, BaseObserver<PostListWrapper> subscriber) {
        postService.getPosts(sectorID, userID, pageIndex, AppConfig.PAGE_SIZE, keyword, filter)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<ResponseBean<PostListWrapper>, PostListWrapper>() {
                    @Override
                    public PostListWrapper apply(@NonNull ResponseBean<PostListWrapper> responseBean) throws Exception {
                        return responseBean.getData();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }




    /**
     * replyID为回复的reply的id
     */
    public void sendReply(String sectorID, String postID, String replyID, String content, List<String> photos, BaseObserver<ResponseBean> subscriber) {
        // A null replyID is sent as an empty string, so a reply to the post itself still carries
        // the field rather than passing null to RequestBody.create.
        RequestBody replyToID = RequestBody.create(MediaType.parse("text/plain"), replyID == null ? "" : replyID);
        RequestBody postContent = RequestBody.create(MediaType.parse("text/plain"), content);
        List<MultipartBody.Part> replyPhotos = new ArrayList<>();
        // Unlike sendOrUpdatePost there is no isHttp check here: every entry is treated as a local
        // file path and becomes an "images" part.
        if (photos != null && photos.size() > 0) {
            for (String fileName : photos) {
                File file = new File(fileName);
                //file转化成RequestBody
                RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
                //最后创建一个部分
                MultipartBody.Part photo = MultipartBody.Part.createFormData("images", file.getName(), requestFile);
                replyPhotos.add(photo);
            }
        }
        postService.sendReply(sectorID, postID, replyToID, postContent, replyPhotos)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    public void deleteReply(String postID, String replyID, BaseObserver<ResponseBean> subscriber) {
        // "aaa" fills the first slot, and postID and replyID go in the second and third.
        postService.deleteReply("aaa", postID, replyID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Both sector and post are the literal "aaa"; the user id and filter 2 choose the replies.
     */
    public void getRepliesByUser(String userID, int pageIndex, BaseObserver<ReplyListWrapper> subscriber) {
        getReplies("aaa", "aaa", userID, pageIndex, REPLY_FILTER_USER, subscriber);
    }

    public void getAllReplies(String sectorID, String postID, int pageIndex, boolean onlyLz, BaseObserver<ReplyListWrapper> subscriber) {
        // onlyLz picks filter 1 instead of 0; the user id slot is an empty string.
        getReplies(sectorID, postID, "", pageIndex, onlyLz ? REPLY_FILTER_LZ : REPLY_FILTER_ALL, subscriber);
    }


    /**
     * Shared path for reply listings, with the page size from AppConfig.PAGE_SIZE and the filter
     * chosen by the wrapper.
     */
    private void getReplies(String sectorID, String postID, String userID, int pageIndex, int filter, BaseObserver<ReplyListWrapper> subscriber) {
        postService.getReplies(sectorID, postID, userID, pageIndex, AppConfig.PAGE_SIZE, filter)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<ResponseBean<ReplyListWrapper>, ReplyListWrapper>() {
                    @Override
                    public ReplyListWrapper apply(@NonNull ResponseBean<ReplyListWrapper> responseBean) throws Exception {
                        return responseBean.getData();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Calls the getCelebrity endpoint for the sector and delivers the unwrapped list of users.
     */
    public void getFames(String sectorId, BaseObserver<List<UserBean>> subscriber) {
        postService.getCelebrity(sectorId)
                .subscribeOn(Schedulers.io()) //指定IO线程
                .observeOn(Schedulers.computation()) //指定computation线程处理数据
                .map(new Function<ResponseBean<List<UserBean>>, List<UserBean>>() {
                    @Override
                    public List<UserBean> apply(ResponseBean<List<UserBean>> listResponseBean) throws Exception {
                        return listResponseBean.getData();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()) //指定ui线程处理UI显示
                .subscribe(subscriber);
    }

    /**
     * The flag is the current state, not the wanted one: true calls cancelForbidReply and false
     * calls forbidReply, so the call flips the setting.
     */
    public void forbidReply(boolean isCurrentForbidden, String sectorID, String postID, BaseObserver<ResponseBean> subscriber) {
        if (isCurrentForbidden) {
            postService.cancelForbidReply(sectorID, postID)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        } else {
            postService.forbidReply(sectorID, postID)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    /**
     * Unlike forbidReply, the flag is the wanted state: true sets the post on top and false
     * cancels it.
     */
    public void setTopPost(boolean top, String sectorID, String postID, BaseObserver<ResponseBean> subscriber) {
        if (top) {
            postService.setTopPost(sectorID, postID)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        } else {
            postService.cancelSetTopPost(sectorID, postID)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    /**
     * true marks the post as elite and false cancels that mark; the observer receives the full
     * ResponseBean.
     */
    public void elitePost(boolean elite, String sectorID, String postID, BaseObserver<ResponseBean> subscriber) {
        if (elite) {
            postService.elitePost(sectorID, postID)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        } else {
            postService.cancelElitePost(sectorID, postID)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    /**
     * true marks the post as hot and false cancels that mark, with the same threading as the other
     * toggles.
     */
    public void hotPost(boolean hot, String sectorID, String postID, BaseObserver<ResponseBean> subscriber) {
        if (hot) {
            postService.hotPost(sectorID, postID)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        } else {
            postService.cancelHotPost(sectorID, postID)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    /**
     * true recommends the post and false cancels the recommendation.
     */
    public void recommendPost(boolean recommend, String sectorID, String postID, BaseObserver<ResponseBean> subscriber) {
        if (recommend) {
            postService.recommendPost(sectorID, postID)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        } else {
            postService.cancelRecommendPost(sectorID, postID)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    /**
     * true calls verifyPost and false calls cancelVerifyPost, both on io with delivery on the main
     * thread.
     */
    public void verifyPost(boolean verify, String sectorID, String postID, BaseObserver<ResponseBean> subscriber) {
        if (verify) {
            postService.verifyPost(sectorID, postID)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        } else {
            postService.cancelVerifyPost(sectorID, postID)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

}
