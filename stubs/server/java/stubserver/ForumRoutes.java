/* Stand-in for the app's backend, part 4 of 5: the routes of PostService (forums, moderators, fame hall,
 * posts with their filters and paging, replies, thumbs and the moderator actions). Not part of the app. */
package stubserver;

import static stubserver.BackendServer.NOT_ALLOWED;
import static stubserver.BackendServer.NOT_FOUND;
import static stubserver.BackendServer.REFUSED;

import stubserver.BackendServer.Call;
import stubserver.BackendServer.Fail;
import stubserver.Store.Forum;
import stubserver.Store.Post;
import stubserver.Store.Reply;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class ForumRoutes {

    /** The filter codes the app sends with /forum/{id}/post (see APIPost). */
    private static final int TOP = 1, ELITE = 2, POST_TIME = 3, USER = 5, SEARCH = 6;
    /** The reply filter codes: all, only the post's author, one user's replies. */
    private static final int REPLY_LZ = 1, REPLY_USER = 2;
    /** Moderator actions: path word -> flag. */
    private static final String[] FLAGS = {"top", "cream", "hot", "recommend", "authentication", "forbidReply"};

    private final Store st;

    ForumRoutes(BackendServer server) {
        this.st = server.store;
        server.on("GET", "/forum", c -> {
            List<Object> list = new ArrayList<>();
            for (Forum f : st.forums.values()) list.add(st.forumJson(f));
            return list;
        });
        server.on("GET", "/forum/{}", c -> st.forumJson(forum(c.p[0])));
        server.on("GET", "/forum/{}/administrator", c -> st.moderators(forum(c.p[0])));
        server.on("GET", "/forum/{}/celebrity", this::celebrities);
        server.on("GET", "/forum/{}/post", this::posts);
        server.on("POST", "/forum/{}/post", this::sendPost);
        server.on("GET", "/forum/{}/post/{}", this::getPost);
        server.on("PUT", "/forum/{}/post/{}", this::updatePost);
        server.on("DELETE", "/forum/{}/post/{}", this::deletePost);
        server.on("GET", "/forum/{}/post/{}/reply", this::replies);
        server.on("POST", "/forum/{}/post/{}/reply", this::sendReply);
        server.on("DELETE", "/forum/{}/post/{}/reply/{}", this::deleteReply);
        server.on("POST", "/forum/{}/post/{}/thumb", c -> thumb(c, true));
        server.on("DELETE", "/forum/{}/post/{}/thumb", c -> thumb(c, false));
        for (final String flag : FLAGS) {
            server.on("POST", "/forum/{}/post/{}/" + flag, c -> moderate(c, flag, true));
            server.on("DELETE", "/forum/{}/post/{}/" + flag, c -> moderate(c, flag, false));
        }
    }

    private Forum forum(String id) {
        Forum f = st.forums.get(id);
        if (f == null) throw new Fail(NOT_FOUND, "圈子不存在");
        return f;
    }

    /** The post by its id alone: the app often puts a placeholder in the forum slot of the path. */
    private Post post(String id) {
        Post p = st.posts.get(id);
        if (p == null) throw new Fail(NOT_FOUND, "帖子不存在");
        return p;
    }

    /** The author or a moderator of the post's forum may edit and delete it. */
    private void mayEdit(Post p, String uid) {
        if (!p.uid.equals(uid) && !st.isModerator(uid, p.sectionId)) throw new Fail(NOT_ALLOWED, "没有权限");
    }

    /** Fame hall: users with posts or replies in the forum, most active first, ten at most. */
    private Object celebrities(Call c) {
        Forum f = forum(c.p[0]);
        final Map<String, Integer> score = new HashMap<>();
        for (Post p : st.posts.values()) {
            if (p.sectionId.equals(f.sectionId)) score.merge(p.uid, 1, Integer::sum);
        }
        for (Reply r : st.replies.values()) {
            Post p = st.posts.get(r.postId);
            if (p != null && p.sectionId.equals(f.sectionId)) score.merge(r.uid, 1, Integer::sum);
        }
        List<String> uids = new ArrayList<>(score.keySet());
        Collections.sort(uids);
        uids.sort((a, b) -> score.get(b) - score.get(a));
        return st.usersJson(uids.subList(0, Math.min(10, uids.size())));
    }

    /**
     * filter 5: posts of the uid in all forums; 6: posts of the forum (all forums if the id is none)
     * whose title or content holds the keyword; 1: the forum's top posts; 2: its elite posts; 3: by
     * post time; 0 and 4: by last reply. Top posts show only under filter 1, 5 and 6. Newest first.
     */
    private Object posts(Call c) {
        int filter = c.qi("filter", 0);
        String sectionId = c.p[0];
        if (filter != USER && filter != SEARCH) forum(sectionId);
        String keyword = c.q("keyword").toLowerCase();
        String uid = c.q("uid");
        List<Post> list = new ArrayList<>();
        for (Post p : st.posts.values()) {
            boolean inForum = p.sectionId.equals(sectionId);
            boolean take;
            if (filter == USER) take = p.uid.equals(uid);
            else if (filter == SEARCH) take = (inForum || !st.forums.containsKey(sectionId)) && !keyword.isEmpty()
                    && (p.title.toLowerCase().contains(keyword) || p.content.toLowerCase().contains(keyword));
            else if (filter == TOP) take = inForum && p.top;
            else take = inForum && !p.top && (filter != ELITE || p.elite);
            if (take) list.add(p);
        }
        final boolean byReply = filter != TOP && filter != ELITE && filter != POST_TIME && filter != USER && filter != SEARCH;
        list.sort(new Comparator<Post>() {
            @Override
            public int compare(Post a, Post b) {
                int byTime = byReply ? b.lastReply.compareTo(a.lastReply) : b.createTime.compareTo(a.createTime);
                return byTime != 0 ? byTime : b.postId.compareTo(a.postId);
            }
        });
        return Store.page("posts", st.postsJson(list, c.uid), c.qi("page", 0), c.qi("pageSize", 15));
    }

    private Object sendPost(Call c) {
        String uid = c.me();
        Forum f = forum(c.p[0]);
        Post p = new Post();
        p.title = c.need("title");
        p.content = c.need("content");
        p.postId = st.newId();
        p.sectionId = f.sectionId;
        p.uid = uid;
        p.createTime = p.lastReply = st.now();
        p.images = st.saveImages(c.files("images"));
        st.posts.put(p.postId, p);
        return Store.obj("postId", p.postId);
    }

    /** Counts a view and answers the post with the session user's thumb state. */
    private Object getPost(Call c) {
        Post p = post(c.p[1]);
        p.views++;
        return st.postJson(p, c.uid);
    }

    /** imageURL holds the kept images (full or relative URLs, space separated); new images are parts. */
    private Object updatePost(Call c) {
        Post p = post(c.p[1]);
        mayEdit(p, c.me());
        String title = c.need("title"), content = c.need("content");
        List<String> images = new ArrayList<>();
        for (String url : c.f("imageURL").split("\\s+")) {
            if (url.isEmpty()) continue;
            String path = url.replaceFirst("^[a-zA-Z]+://[^/]*", "");
            if (st.images.containsKey(path)) images.add(path);
        }
        images.addAll(st.saveImages(c.files("images")));
        p.title = title;
        p.content = content;
        p.images = images;
        return null;
    }

    private Object deletePost(Call c) {
        Post p = post(c.p[1]);
        mayEdit(p, c.me());
        st.posts.remove(p.postId);
        for (Iterator<Reply> it = st.replies.values().iterator(); it.hasNext(); ) {
            if (it.next().postId.equals(p.postId)) it.remove();
        }
        return null;
    }

    /** filter 2: the uid's replies in all posts, newest first; else the post's replies by floor (1: only its author's). */
    private Object replies(Call c) {
        int filter = c.qi("filter", 0);
        List<Reply> list = new ArrayList<>();
        if (filter == REPLY_USER) {
            String uid = c.q("uid");
            for (Reply r : st.replies.values()) if (r.uid.equals(uid)) list.add(r);
            Collections.reverse(list);
        } else {
            Post p = post(c.p[1]);
            for (Reply r : st.replies.values()) {
                if (r.postId.equals(p.postId) && (filter != REPLY_LZ || r.uid.equals(p.uid))) list.add(r);
            }
        }
        return Store.page("replies", st.repliesJson(list), c.qi("page", 0), c.qi("pageSize", 15));
    }

    /** Refused on a post with replies forbidden, except for its author; replyId (may be empty) quotes a reply. */
    private Object sendReply(Call c) {
        String uid = c.me();
        Post p = post(c.p[1]);
        if (!p.canReply && !p.uid.equals(uid)) throw new Fail(NOT_ALLOWED, "该帖子已禁止回复");
        String content = c.need("content");
        String replyTo = c.f("replyId");
        if (!replyTo.isEmpty()) {
            Reply to = st.replies.get(replyTo);
            if (to == null || !to.postId.equals(p.postId)) throw new Fail(NOT_FOUND, "回复不存在");
        }
        Reply r = new Reply();
        r.replyId = st.newId();
        r.postId = p.postId;
        r.uid = uid;
        r.content = content;
        r.replyTo = replyTo.isEmpty() ? null : replyTo;
        r.createTime = p.lastReply = st.now();
        r.images = st.saveImages(c.files("images"));
        r.floor = ++p.floors;
        st.replies.put(r.replyId, r);
        return Store.obj("replyId", r.replyId);
    }

    /** The replier, the post's author or a moderator of its forum may delete a reply. */
    private Object deleteReply(Call c) {
        String uid = c.me();
        Reply r = st.replies.get(c.p[2]);
        if (r == null) throw new Fail(NOT_FOUND, "回复不存在");
        Post p = st.posts.get(r.postId);
        if (!r.uid.equals(uid) && (p == null || (!p.uid.equals(uid) && !st.isModerator(uid, p.sectionId)))) {
            throw new Fail(NOT_ALLOWED, "没有权限");
        }
        st.replies.remove(r.replyId);
        return null;
    }

    private Object thumb(Call c, boolean on) {
        String uid = c.me();
        Post p = post(c.p[1]);
        if (on && !p.thumbs.add(uid)) throw new Fail(REFUSED, "已经点过赞了");
        if (!on && !p.thumbs.remove(uid)) throw new Fail(REFUSED, "还没有点赞");
        return null;
    }

    /** Only moderators of the post's forum set or clear top, elite, hot, recommend, verified and forbid reply. */
    private Object moderate(Call c, String flag, boolean on) {
        String uid = c.me();
        Post p = post(c.p[1]);
        if (!st.isModerator(uid, p.sectionId)) throw new Fail(NOT_ALLOWED, "只有版主可以操作");
        switch (flag) {
            case "top": p.top = on; break;
            case "cream": p.elite = on; break;
            case "hot": p.hot = on; break;
            case "recommend": p.recommend = on; break;
            case "authentication": p.verified = on; break;
            default: p.canReply = !on;
        }
        return null;
    }
}
