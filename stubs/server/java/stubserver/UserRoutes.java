/* Stand-in for the app's backend, part 3 of 5: the routes of UserService and BusinessService (accounts,
 * session, profile, follows, sign-in, report, advice, redeem, update check and the static lists). Not part of
 * the app. */
package stubserver;

import static stubserver.BackendServer.NOT_ALLOWED;
import static stubserver.BackendServer.NOT_FOUND;
import static stubserver.BackendServer.REFUSED;
import static stubserver.Store.obj;

import stubserver.BackendServer.Call;
import stubserver.BackendServer.Fail;
import stubserver.BackendServer.Part;
import stubserver.Store.User;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class UserRoutes {

    private static final String COOKIE_AGE = "; Path=/; Max-Age=2592000";
    private final BackendServer server;
    private final Store st;

    UserRoutes(BackendServer server) {
        this.server = server;
        this.st = server.store;
        server.on("POST", "/user/login", this::login);
        server.on("POST", "/user/register", this::register);
        server.on("POST", "/user/logout", this::logout);
        server.on("POST", "/user/findPassword", this::findPassword);
        server.on("POST", "/user/changePassword", this::changePassword);
        server.on("GET", "/user/info/{}/basic", c -> info(c, false));
        server.on("GET", "/user/info/{}/detail", c -> info(c, true));
        server.on("PUT", "/user/info", this::updateInfo);
        server.on("POST", "/user/portrait", c -> upload(c, "portrait"));
        server.on("POST", "/user/cover", c -> upload(c, "cover"));
        server.on("GET", "/user/followers/{}", c -> follows(c, "followers"));
        server.on("GET", "/user/followings/{}", c -> follows(c, "followings"));
        server.on("POST", "/user/follow/{}", this::follow);
        server.on("DELETE", "/user/follow/{}", this::unfollow);
        server.on("GET", "/user/search", this::search);
        server.on("GET", "/user/signIn", this::signInfo);
        server.on("POST", "/user/signIn", this::signIn);

        server.on("GET", "/links", c -> st.d.links);
        server.on("GET", "/notice", c -> obj("notice", st.d.notice));
        server.on("GET", "/ad", c -> obj("imageURL", st.d.ads));
        server.on("GET", "/discovery", c -> st.d.discovery);
        server.on("GET", "/keyword", c -> st.d.keywords);
        server.on("GET", "/FAQ", c -> obj("questions", st.d.faq));
        server.on("GET", "/update", c -> obj("url", st.d.version.url, "versionCode", st.d.version.versionCode,
                "description", st.d.version.description, "versionName", st.d.version.versionName,
                "size", st.apk.length, "imageURL", st.d.version.imageURL));
        server.on("POST", "/report", this::report);
        server.on("POST", "/user/advice", this::advice);
        server.on("POST", "/user/redeem", this::redeem);
    }

    private User user(String uid) {
        User u = st.users.get(uid);
        if (u == null) throw new Fail(NOT_FOUND, "用户不存在");
        return u;
    }

    /** account is a phone or a nickname; password is compared as the app sends it (its MD5 hex). */
    private Object login(Call c) {
        User u = st.userByAccount(c.f("account"));
        if (u == null || !u.password.equals(c.f("password"))) throw new Fail(REFUSED, "账号或密码错误");
        String token = server.newToken();
        st.sessions.put(token, u.uid);
        c.setCookie = "SESSION=" + token + COOKIE_AGE;
        return obj("uid", u.uid);
    }

    private Object register(Call c) {
        String phone = c.need("phone"), password = c.need("password"), nickname = c.need("nickname");
        for (User u : st.users.values()) {
            if (u.phone.equals(phone)) throw new Fail(REFUSED, "该手机号已注册");
            if (u.nickname.equals(nickname)) throw new Fail(REFUSED, "该昵称已被使用");
        }
        long max = 10000000;
        for (String uid : st.users.keySet()) max = Math.max(max, Long.parseLong(uid));
        User u = new User();
        u.uid = String.valueOf(max + 1);
        u.phone = phone;
        u.password = password;
        u.nickname = nickname;
        u.gender = Call.toInt(c.f("gender"), 2);
        st.users.put(u.uid, u);
        return obj("uid", u.uid);
    }

    /** Ends the session of this cookie (if any) and clears the cookie. */
    private Object logout(Call c) {
        if (c.token != null) st.sessions.remove(c.token);
        c.setCookie = "SESSION=; Path=/; Max-Age=0";
        return null;
    }

    private Object findPassword(Call c) {
        String phone = c.need("phone"), password = c.need("password");
        for (User u : st.users.values()) {
            if (u.phone.equals(phone)) {
                u.password = password;
                return null;
            }
        }
        throw new Fail(NOT_FOUND, "该手机号未注册");
    }

    private Object changePassword(Call c) {
        User u = user(c.me());
        String newPassword = c.need("newPassword");
        if (!u.password.equals(c.f("password"))) throw new Fail(REFUSED, "原密码错误");
        u.password = newPassword;
        return null;
    }

    /** basic answers no data for an unknown uid (the app's callers expect that); detail refuses. */
    private Object info(Call c, boolean detail) {
        User u = st.users.get(c.p[0]);
        if (u == null && detail) throw new Fail(NOT_FOUND, "用户不存在");
        return u == null ? null : st.userJson(u, c.uid, detail);
    }

    private Object updateInfo(Call c) {
        User u = user(c.me());
        String nickname = c.need("nickname");
        for (User other : st.users.values()) {
            if (other != u && other.nickname.equals(nickname)) throw new Fail(REFUSED, "该昵称已被使用");
        }
        u.nickname = nickname;
        u.signature = c.f("signature");
        u.introduction = c.f("introduction");
        u.gender = Call.toInt(c.f("gender"), u.gender);
        return null;
    }

    /** The image part ("portrait" or "cover") is served afterwards at /user/{what}/{uid}. */
    private Object upload(Call c, String what) {
        String uid = c.me();
        List<Part> parts = c.files(what);
        if (parts.isEmpty() || parts.get(0).data.length == 0) throw new Fail(REFUSED, "没有收到图片");
        Part part = parts.get(0);
        st.images.put("/user/" + what + "/" + uid, new Store.Blob(Store.imageType(part.data), part.data));
        return null;
    }

    private Object follows(Call c, String key) {
        User u = user(c.p[0]);
        List<String> uids = key.equals("followers") ? st.followersOf(u.uid) : new ArrayList<>(st.follows(u.uid));
        return Store.page(key, st.usersJson(uids), c.qi("page", 0), c.qi("pageSize", 15));
    }

    private Object follow(Call c) {
        String me = c.me();
        User target = user(c.p[0]);
        if (target.uid.equals(me)) throw new Fail(REFUSED, "不能关注自己");
        if (!st.follows(me).add(target.uid)) throw new Fail(REFUSED, "已经关注过了");
        return null;
    }

    private Object unfollow(Call c) {
        String me = c.me();
        User target = user(c.p[0]);
        if (!st.follows(me).remove(target.uid)) throw new Fail(REFUSED, "还没有关注");
        return null;
    }

    /** Users whose nickname contains the keyword (ignoring case). */
    private Object search(Call c) {
        String keyword = c.q("keyword").toLowerCase();
        List<String> uids = new ArrayList<>();
        if (!keyword.isEmpty()) {
            for (User u : st.users.values()) if (u.nickname.toLowerCase().contains(keyword)) uids.add(u.uid);
        }
        return Store.page("users", st.usersJson(uids), c.qi("page", 0), c.qi("pageSize", 15));
    }

    /** SignInBean: signed today, total days, days in a row up to today (or yesterday). */
    private Object signInfo(Call c) {
        User u = user(c.me());
        LocalDate day = LocalDate.now();
        boolean today = u.signs.contains(day);
        if (!today) day = day.minusDays(1);
        int row = 0;
        while (u.signs.contains(day)) {
            row++;
            day = day.minusDays(1);
        }
        return obj("isSignToday", today, "continueDays", row, "days", u.signs.size());
    }

    /** Once a day; each sign-in gives 5 coins. */
    private Object signIn(Call c) {
        User u = user(c.me());
        if (!u.signs.add(LocalDate.now())) throw new Fail(REFUSED, "今天已经签到过了");
        u.coins += 5;
        return null;
    }

    /** type 0 reports a user (uid), 1 a post (postId), 2 a reply (replyId). */
    private Object report(Call c) {
        String me = c.me();
        int type = Call.toInt(c.f("type"), -1);
        String reason = c.need("reason");
        String target = type == 0 ? c.f("uid") : type == 1 ? c.f("postId") : type == 2 ? c.f("replyId") : "";
        Map<String, ?> pool = type == 0 ? st.users : type == 1 ? st.posts : type == 2 ? st.replies : null;
        if (pool == null || !pool.containsKey(target)) throw new Fail(NOT_FOUND, "举报对象不存在");
        st.reports.add(obj("from", me, "type", type, "target", target, "reason", reason, "time", st.now()));
        return null;
    }

    private Object advice(Call c) {
        st.advice.add(obj("from", c.uid, "advice", c.need("advice"), "time", st.now()));
        return null;
    }

    /** A code made by addRedeemCode works once and gives its coins and membership. */
    private Object redeem(Call c) {
        User u = user(c.me());
        Store.Redeem r = st.redeems.get(c.f("code"));
        if (r == null) throw new Fail(REFUSED, "兑换码无效");
        if (r.used) throw new Fail(NOT_ALLOWED, "兑换码已被使用");
        r.used = true;
        u.coins += r.coins;
        if (r.member) u.vip = true;
        return null;
    }
}
