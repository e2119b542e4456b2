/* Stand-in for the app's backend, part 2 of 5: the server's state. Loaded from stubserver/data.json (a test
 * resource), kept in memory, and turned into the JSON the app's beans read (keys as their @SerializedName).
 * Not part of the app. */
package stubserver;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Everything the server knows. All access happens under the lock of this object (BackendServer
 * takes it around every handler).
 */
final class Store {

    static final class User {
        String uid, phone, nickname, password, signature = "", introduction = "", levelDescription = "";
        int gender = 2, coins, contributions, level;
        boolean certification, vip;
        List<Map<String, String>> rank = new ArrayList<>();
        List<String> medal = new ArrayList<>(), island = new ArrayList<>();
        transient TreeSet<LocalDate> signs = new TreeSet<>();
    }

    static final class Forum {
        String sectionId, name, iconURL, introduction, rule, url;
        int popularity;
        List<String> moderators = new ArrayList<>();
    }

    static final class Post {
        String postId, sectionId, uid, title, content, createTime, lastReply;
        List<String> images = new ArrayList<>();
        boolean top, elite, hot, recommend, verified, canReply = true;
        int views, floors;
        Set<String> thumbs = new LinkedHashSet<>();
    }

    static final class Reply {
        String replyId, postId, uid, content, createTime, replyTo;
        List<String> images = new ArrayList<>();
        int floor;
    }

    static final class Res {
        String id, type, name, authorUserId, date, introduction, description, version, rate, imageURL;
        List<String> label = new ArrayList<>(), imageURLs = new ArrayList<>();
        int downloadTimes;
        boolean isVIPResource, weekly;
    }

    static final class Comment {
        String id, resId, uid, comment, createTime, replyTo;
    }

    static final class Redeem {
        int coins;
        boolean member, used;
    }

    /** A stored image or file with its content type. */
    static final class Blob {
        final String type;
        final byte[] data;

        Blob(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    /** NewVersionBean, less the size, which is the placeholder apk's. */
    static final class Version {
        int versionCode;
        String versionName, description, url, imageURL;
    }

    /** The shape of data.json. */
    static final class Data {
        List<String> images;
        List<User> users;
        List<List<String>> follows;
        List<Forum> forums;
        List<Post> posts;
        List<Reply> replies;
        List<Res> resources;
        List<Comment> comments;
        List<Map<String, String>> ads, faq, discovery;
        List<String> notice, keywords;
        Map<String, String> links;
        Version version;
    }

    final Gson gson = new Gson();
    final Data d;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Forum> forums = new LinkedHashMap<>();
    final Map<String, Post> posts = new LinkedHashMap<>();
    final Map<String, Reply> replies = new LinkedHashMap<>();
    final Map<String, Res> resources = new LinkedHashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    /** uid -> uids that user follows, in the order followed. */
    final Map<String, LinkedHashSet<String>> following = new HashMap<>();
    /** session token -> uid. */
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, Redeem> redeems = new HashMap<>();
    /** Served images by path: "/image/x.png", "/user/portrait/{uid}", "/user/cover/{uid}". */
    final Map<String, Blob> images = new HashMap<>();
    final List<Map<String, Object>> reports = new ArrayList<>(), advice = new ArrayList<>();
    final byte[] sample, apk;
    private int nextId = 9001;
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    Store() {
        try {
            d = gson.fromJson(new InputStreamReader(open("data.json"), StandardCharsets.UTF_8), Data.class);
            for (String name : d.images) {
                images.put("/image/" + name, new Blob("image/png", read(open("img/" + name))));
            }
            sample = read(open("files/sample.zip"));
            apk = read(open("files/latest.apk"));
        } catch (IOException e) {
            throw new IllegalStateException("stubserver data not readable", e);
        }
        for (User u : d.users) users.put(u.uid, u);
        for (List<String> f : d.follows) follows(f.get(0)).add(f.get(1));
        for (Forum f : d.forums) forums.put(f.sectionId, f);
        for (Post p : d.posts) {
            p.lastReply = p.createTime;
            posts.put(p.postId, p);
        }
        for (Reply r : d.replies) {
            Post p = posts.get(r.postId);
            r.floor = ++p.floors;
            if (r.createTime.compareTo(p.lastReply) > 0) p.lastReply = r.createTime;
            replies.put(r.replyId, r);
        }
        for (Res r : d.resources) resources.put(r.id, r);
        for (Comment c : d.comments) comments.put(c.id, c);
    }

    private static InputStream open(String name) throws IOException {
        InputStream in = Store.class.getResourceAsStream("/stubserver/" + name);
        if (in == null) throw new IOException("missing /stubserver/" + name);
        return in;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    String now() {
        return timeFormat.format(new Date());
    }

    LinkedHashSet<String> follows(String uid) {
        LinkedHashSet<String> set = following.get(uid);
        if (set == null) following.put(uid, set = new LinkedHashSet<>());
        return set;
    }

    List<String> followersOf(String uid) {
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, LinkedHashSet<String>> e : following.entrySet()) {
            if (e.getValue().contains(uid)) result.add(e.getKey());
        }
        Collections.sort(result);
        return result;
    }

    User userByAccount(String account) {
        for (User u : users.values()) {
            if (u.phone.equals(account) || u.nickname.equals(account)) return u;
        }
        return null;
    }

    boolean isModerator(String uid, String sectionId) {
        Forum f = forums.get(sectionId);
        return uid != null && f != null && f.moderators.contains(uid);
    }

    /** Saves uploaded image parts under /image/ and returns their relative paths. */
    List<String> saveImages(List<BackendServer.Part> parts) {
        List<String> paths = new ArrayList<>();
        for (BackendServer.Part part : parts) {
            String path = "/image/up" + newId() + ".img";
            images.put(path, new Blob(imageType(part.data), part.data));
            paths.add(path);
        }
        return paths;
    }

    /** The content type of uploaded image bytes (the app sends them as "image/*"). */
    static String imageType(byte[] d) {
        if (d.length > 3 && d[0] == (byte) 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return "image/png";
        if (d.length > 2 && d[0] == (byte) 0xFF && d[1] == (byte) 0xD8) return "image/jpeg";
        if (d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') return "image/gif";
        return "application/octet-stream";
    }

    // ------------------------------------------------------------------ JSON views

    static LinkedHashMap<String, Object> obj(Object... kv) {
        LinkedHashMap<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** One page of a list: {key: items, totalPage, currentPage}; pages count from 0. */
    static Map<String, Object> page(String key, List<?> all, int page, int size) {
        if (size <= 0) size = 15;
        int from = Math.max(page, 0) * size;
        List<?> items = from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
        return obj(key, new ArrayList<>(items), "totalPage", (all.size() + size - 1) / size, "currentPage", page);
    }

    /** SimpleUserBean: uid, nickname, rank, isVIP. */
    Map<String, Object> simpleUser(String uid) {
        User u = users.get(uid);
        if (u == null) return obj("uid", uid, "nickname", "", "rank", new ArrayList<>(), "isVIP", false);
        return obj("uid", u.uid, "nickname", u.nickname, "rank", u.rank, "isVIP", u.vip);
    }

    /** UserBean ("id" is the uid); detail adds the viewer's follow state, level text, medals and islands. */
    Map<String, Object> userJson(User u, String viewer, boolean detail) {
        int posts = 0, replies = 0, res = 0;
        for (Post p : this.posts.values()) if (p.uid.equals(u.uid)) posts++;
        for (Reply r : this.replies.values()) if (r.uid.equals(u.uid)) replies++;
        for (Res r : resources.values()) if (u.uid.equals(r.authorUserId)) res++;
        List<String> sections = new ArrayList<>();
        for (Forum f : forums.values()) if (f.moderators.contains(u.uid)) sections.add(f.sectionId);
        Map<String, Object> m = obj("id", u.uid, "nickname", u.nickname, "introduction", u.introduction,
                "signature", u.signature, "gender", u.gender, "isVIP", u.vip, "coins", u.coins,
                "contributions", u.contributions, "followings", follows(u.uid).size(),
                "followers", followersOf(u.uid).size(), "posts", posts, "replies", replies, "resources", res,
                "sections", sections, "rank", u.rank, "certification", u.certification);
        if (detail) {
            boolean iFollow = viewer != null && follows(viewer).contains(u.uid);
            boolean followsMe = viewer != null && follows(u.uid).contains(viewer);
            m.put("focus", iFollow ? (followsMe ? 2 : 1) : 0);
            m.put("level", u.level);
            m.put("levelDescription", u.levelDescription);
            m.put("medal", u.medal);
            m.put("island", u.island);
        }
        return m;
    }

    List<Map<String, Object>> usersJson(List<String> uids) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String uid : uids) {
            User u = users.get(uid);
            if (u != null) list.add(userJson(u, null, false));
        }
        return list;
    }

    Map<String, Object> forumJson(Forum f) {
        int topics = 0;
        for (Post p : posts.values()) if (p.sectionId.equals(f.sectionId)) topics++;
        return obj("sectionId", f.sectionId, "iconURL", f.iconURL, "name", f.name, "introduction", f.introduction,
                "rule", f.rule, "popularity", f.popularity, "topics", topics, "url", f.url,
                "moderatorBeans", moderators(f));
    }

    /** ModeratorBean: uid, nickname. */
    List<Map<String, Object>> moderators(Forum f) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String uid : f.moderators) {
            User u = users.get(uid);
            if (u != null) list.add(obj("uid", u.uid, "nickname", u.nickname));
        }
        return list;
    }

    /** The label string of a post, e.g. "顶|精". */
    static String label(Post p) {
        List<String> l = new ArrayList<>();
        if (p.top) l.add("顶");
        if (p.elite) l.add("精");
        if (p.hot) l.add("热");
        if (p.recommend) l.add("荐");
        if (p.verified) l.add("认");
        return l.isEmpty() ? null : String.join("|", l);
    }

    Map<String, Object> postJson(Post p, String viewer) {
        int replyNumber = 0;
        for (Reply r : replies.values()) if (r.postId.equals(p.postId)) replyNumber++;
        Forum f = forums.get(p.sectionId);
        return obj("postId", p.postId, "title", p.title, "label", label(p), "content", p.content,
                "canReply", p.canReply, "replyNumber", replyNumber, "viewNumber", p.views,
                "thumbNumber", p.thumbs.size(), "createTime", p.createTime, "sectionId", p.sectionId,
                "sectionName", f == null ? "" : f.name, "imageURL", p.images,
                "thumb", viewer != null && p.thumbs.contains(viewer), "sender", simpleUser(p.uid));
    }

    List<Map<String, Object>> postsJson(List<Post> list, String viewer) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Post p : list) result.add(postJson(p, viewer));
        return result;
    }

    Map<String, Object> replyJson(Reply r) {
        Map<String, Object> m = obj("replyId", r.replyId, "floor", r.floor, "content", r.content,
                "createTime", r.createTime, "imageURL", r.images, "replier", simpleUser(r.uid), "postId", r.postId);
        Reply to = r.replyTo == null ? null : replies.get(r.replyTo);
        if (to != null) {
            User u = users.get(to.uid);
            m.put("replyFor", obj("senderNickname", u == null ? "" : u.nickname, "content", to.content));
        }
        return m;
    }

    List<Map<String, Object>> repliesJson(List<Reply> list) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Reply r : list) result.add(replyJson(r));
        return result;
    }

    Map<String, Object> resJson(Res r) {
        User author = users.get(r.authorUserId);
        return obj("id", r.id, "authorName", author == null ? "" : author.nickname, "authorUserId", r.authorUserId,
                "label", r.label, "name", r.name, "date", r.date, "introduction", r.introduction,
                "description", r.description, "version", r.version, "size", sample.length, "rate", r.rate,
                "downloadTimes", r.downloadTimes, "imageURL", r.imageURL, "imageURLs", r.imageURLs,
                "isVIPResource", r.isVIPResource);
    }

    List<Map<String, Object>> resJson(List<Res> list) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Res r : list) result.add(resJson(r));
        return result;
    }

    /** CommentBean; "reply" is the comment this one answers. */
    Map<String, Object> commentJson(Comment c) {
        User u = users.get(c.uid);
        Map<String, Object> m = obj("isVIP", u != null && u.vip, "createTime", c.createTime, "id", c.id,
                "uid", c.uid, "nickname", u == null ? "" : u.nickname, "comment", c.comment);
        Comment to = c.replyTo == null ? null : comments.get(c.replyTo);
        if (to != null) {
            User tu = users.get(to.uid);
            m.put("reply", obj("id", to.id, "uid", to.uid, "createTime", to.createTime,
                    "nickname", tu == null ? "" : tu.nickname, "comment", to.comment));
        }
        return m;
    }
}
