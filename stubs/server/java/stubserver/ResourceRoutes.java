/* Stand-in for the app's backend, part 5 of 5: the routes of ResourceService (lists by type, by user, member
 * resources, weekly picks, related, search, comments) and the plain URLs built from AppConfig: avatars, covers,
 * member images, resource icons and downloads, the splash and redeem images, /latest and the newest version's
 * apk and image. Not part of the app. */
package stubserver;

import static stubserver.BackendServer.NOT_FOUND;

import stubserver.BackendServer.Call;
import stubserver.BackendServer.Fail;
import stubserver.BackendServer.Raw;
import stubserver.Store.Blob;
import stubserver.Store.Comment;
import stubserver.Store.Res;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ResourceRoutes {

    /** The type the home page asks for the weekly picks. */
    private static final String WEEKLY = "每周推荐";
    private final Store st;
    private final BackendServer server;

    ResourceRoutes(BackendServer server) {
        this.st = server.store;
        this.server = server;
        server.on("GET", "/resource/resources", this::byType);
        server.on("GET", "/user/resource/{}", c -> list(c, "user", c.p[0]));
        server.on("GET", "/resource/VIPResources", c -> list(c, "vip", null));
        server.on("GET", "/resource/search", c -> list(c, "search", c.q("name").toLowerCase()));
        server.on("GET", "/resource/related/{}", this::related);
        server.on("GET", "/resource/comments/{}", this::comments);
        server.on("POST", "/resource/comment/{}", this::addComment);

        server.on("GET", "/resource/download/{}", this::download);
        server.on("GET", "/resource/icon/{}", c -> image(st.resources.containsKey(c.p[0]) ? "/image/icon.png" : null));
        server.on("GET", "/user/portrait/{}", c -> userImage(c, "portrait", "/image/avatar.png"));
        server.on("GET", "/user/cover/{}", c -> userImage(c, "cover", "/image/cover.png"));
        server.on("GET", "/image/{}", c -> image("/image/" + c.p[0]));
        server.on("GET", "/splash", c -> image("/image/splash.png"));
        server.on("GET", "/user/redeem/image", c -> image("/image/banner.png"));
        server.on("GET", "/latest", c -> apk());
        server.on("GET", "/version/{}/apk", c -> version(c) ? apk() : image(null));
        server.on("GET", "/version/{}/image", c -> image(version(c) ? "/image/banner.png" : null));
    }

    private Res res(String id) {
        Res r = st.resources.get(id);
        if (r == null) throw new Fail(NOT_FOUND, "资源不存在");
        return r;
    }

    /** The weekly picks for "每周推荐", else the resources of that type (unknown types give an empty list). */
    private Object byType(Call c) {
        String type = c.q("type");
        return list(c, WEEKLY.equals(type) ? "weekly" : "type", type);
    }

    private Object list(Call c, String by, String arg) {
        List<Res> list = new ArrayList<>();
        for (Res r : st.resources.values()) {
            boolean take;
            switch (by) {
                case "weekly": take = r.weekly; break;
                case "type": take = r.type.equals(arg); break;
                case "user": take = arg.equals(r.authorUserId); break;
                case "vip": take = r.isVIPResource; break;
                default: take = !arg.isEmpty() && (r.name.toLowerCase().contains(arg) || r.label.contains(arg));
            }
            if (take) list.add(r);
        }
        return Store.page("resources", st.resJson(list), c.qi("page", 0), c.qi("pageSize", 15));
    }

    /** Up to five other resources of the same type. */
    private Object related(Call c) {
        Res res = res(c.p[0]);
        List<Res> list = new ArrayList<>();
        for (Res r : st.resources.values()) {
            if (r != res && r.type.equals(res.type) && list.size() < 5) list.add(r);
        }
        return st.resJson(list);
    }

    /** Newest first. */
    private Object comments(Call c) {
        Res res = res(c.p[0]);
        List<Object> list = new ArrayList<>();
        for (Comment cm : st.comments.values()) if (cm.resId.equals(res.id)) list.add(st.commentJson(cm));
        Collections.reverse(list);
        return Store.page("comments", list, c.qi("page", 0), c.qi("pageSize", 15));
    }

    /** replyId (absent for a top-level comment) names the comment of the same resource this one answers. */
    private Object addComment(Call c) {
        String uid = c.me();
        Res res = res(c.p[0]);
        String text = c.need("comment");
        String replyTo = c.f("replyId");
        if (!replyTo.isEmpty()) {
            Comment to = st.comments.get(replyTo);
            if (to == null || !to.resId.equals(res.id)) throw new Fail(NOT_FOUND, "评论不存在");
        }
        Comment cm = new Comment();
        cm.id = st.newId();
        cm.resId = res.id;
        cm.uid = uid;
        cm.comment = text;
        cm.replyTo = replyTo.isEmpty() ? null : replyTo;
        cm.createTime = st.now();
        st.comments.put(cm.id, cm);
        return Store.obj("id", cm.id);
    }

    /** The sample file for every resource; counts a download; honours "Range: bytes=N-" for resuming. */
    private Object download(Call c) {
        Res res = st.resources.get(c.p[0]);
        if (res == null) return image(null);
        byte[] data = st.sample;
        int from = 0;
        String range = c.requestHeaders.get("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(range);
        if (m != null && m.find()) from = Math.min(Integer.parseInt(m.group(1)), data.length);
        else res.downloadTimes++;
        byte[] body = new byte[data.length - from];
        System.arraycopy(data, from, body, 0, body.length);
        Raw raw = new Raw("application/octet-stream", body);
        raw.headers.put("Content-Disposition", "attachment; filename=\"" + res.id + ".zip\"");
        raw.headers.put("Accept-Ranges", "bytes");
        raw.pace = server.downloadPace;
        if (from > 0) {
            raw.status = 206;
            raw.headers.put("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        return raw;
    }

    /** An uploaded avatar or cover, else the placeholder; 404 for an unknown uid. */
    private Object userImage(Call c, String what, String placeholder) {
        if (!st.users.containsKey(c.p[0])) return image(null);
        Blob b = st.images.get("/user/" + what + "/" + c.p[0]);
        return b != null ? new Raw(b.type, b.data) : image(placeholder);
    }

    /** The stored image at this path, or a 404. */
    private Raw image(String path) {
        Blob b = path == null ? null : st.images.get(path);
        if (b != null) return new Raw(b.type, b.data);
        Raw raw = new Raw("text/plain", "not found".getBytes());
        raw.status = 404;
        return raw;
    }

    private boolean version(Call c) {
        return String.valueOf(st.d.version.versionCode).equals(c.p[0]);
    }

    private Raw apk() {
        Raw raw = new Raw("application/vnd.android.package-archive", st.apk);
        raw.headers.put("Content-Disposition", "attachment; filename=\"latest.apk\"");
        return raw;
    }
}
