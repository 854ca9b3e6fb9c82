// Stand-in for the app's HTTP server (the root Globle points at): JDK HttpServer + Gson, in-memory store seeded from stubs/server/seed.json.
package km0server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * The app's server. Every API call is POST /api/&lt;Globle getter name without "get"&gt; with a form body and
 * answers {result, message, data, ...}; result 0 is ok. Listens on 127.0.0.1 only.
 * Settings: system properties km0.port (main only, default 8765) and km0.seed (default stubs/server/seed.json;
 * the files/ folder beside it is served under /files/). In the seed, "{root}" stands for this server's root URL.
 */
public class KmServer {
	static final int PAGE = 10;
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final Comparator<Post> NEWEST = (a, b) -> a.ctime != b.ctime ? Long.compare(b.ctime, a.ctime) : b.pid - a.pid;

	// Store records. Gson reads them from the seed; Att, Part and Ad also go out as they are.
	static class User { int uid, type, is_admin, invite_bound; long ctime; String thirty_uid, nickname, head_icon, province, city, occupation, des, mobile, invite_code; }
	static class Forme { int fid, type, post_if, show_order, admin_id; String name, des, pic_path, logo, access_path, circle_name; }
	static class Att { int rtype, pid, imgWidth, imgHeight; String access_path, litimg, vmpic, rdes, title; }
	static class Part { int pid, refer_cost; String type, name, pic, content; List<Att> attatchs; }
	static class Post { int pid, type, uid, fid, stickoff, essenceoff, scantimes, refer_cost; long ctime; String title, content, address, recommend; List<Att> attatchs; List<Part> parts; Map<String, String> parameters; }
	static class Comment { int pcid, pid, uid; long ctime; String content; }
	static class Reply { int crid, pcid, uid, to_uid; long ctime; String content; }
	static class Msg { int umid, notified_uid, type, id, pid, contype, actor, status = 1; long ctime; String text; boolean listed; }
	static class Topic { int tid, chosen; String name, logo; List<Integer> pids; }
	static class Ad { int pid, type; String pic_path; }
	static class Seed { List<User> users; List<Forme> formes; List<Topic> topics; Map<String, List<Ad>> ads; List<Post> posts; List<Comment> comments; List<Reply> replies; List<int[]> follows; }

	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<String, Integer> byThirty = new HashMap<>();
	final Map<Integer, Forme> formes = new LinkedHashMap<>();
	final Map<Integer, Post> posts = new LinkedHashMap<>();
	final Map<Integer, Part> parts = new HashMap<>();
	final Map<Integer, Comment> comments = new LinkedHashMap<>();
	final Map<Integer, Reply> replies = new LinkedHashMap<>();
	final Map<Integer, Msg> msgs = new LinkedHashMap<>();
	final Map<Integer, Topic> topics = new LinkedHashMap<>();
	Map<String, List<Ad>> ads = new HashMap<>();
	final Map<Integer, Set<Integer>> follows = new HashMap<>(); // follower -> followees, in follow order
	final Map<Integer, Set<Integer>> likes = new HashMap<>(); // pid -> uids
	final Map<Integer, List<Integer>> collects = new HashMap<>(); // uid -> pids, oldest collect first
	final Map<Integer, Integer> calls = new HashMap<>(); // shopper uid -> phone calls
	final List<String> feedbacks = new ArrayList<>(); // texts sent from the feedback form, oldest first
	final Map<String, byte[]> files = new HashMap<>(); // served path -> bytes (seed files and uploads)
	int seqUid, seqPid, seqPcid, seqCrid, seqUmid;
	final Random rnd = new Random();
	HttpServer http;
	String root;

	/** Starts a server on 127.0.0.1:port (0 picks a free port) with the seed from km0.seed. */
	public static KmServer start(int port) throws IOException {
		KmServer s = new KmServer();
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		s.root = "http://127.0.0.1:" + s.http.getAddress().getPort();
		s.load(new File(System.getProperty("km0.seed", "stubs/server/seed.json")));
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
	}

	/** e.g. "http://127.0.0.1:8765", no trailing slash. */
	public String root() {
		return root;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		KmServer s = start(Integer.getInteger("km0.port", 8765));
		System.out.println("km0 server at " + s.root);
	}

	void load(File f) throws IOException {
		Seed s = GSON.fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("{root}", root), Seed.class);
		File[] fs = new File(f.getAbsoluteFile().getParentFile(), "files").listFiles();
		if (fs != null)
			for (File x : fs)
				files.put("/files/" + x.getName(), Files.readAllBytes(x.toPath()));
		long now = now();
		for (User u : nn(s.users)) {
			if (u.invite_code == null) u.invite_code = code();
			if (u.ctime == 0) u.ctime = now;
			users.put(u.uid, u);
			byThirty.put(u.thirty_uid, u.uid);
			seqUid = Math.max(seqUid, u.uid);
		}
		for (Forme x : nn(s.formes)) {
			if (x.logo == null) x.logo = x.pic_path;
			formes.put(x.fid, x);
		}
		List<Post> ps = nn(s.posts);
		for (int i = 0; i < ps.size(); i++) { // seed posts are listed oldest first, an hour and a half apart
			Post x = ps.get(i);
			if (x.ctime == 0) x.ctime = now - 5400L * (ps.size() - i);
			x.attatchs = lit(x.attatchs);
			posts.put(x.pid, x);
			seqPid = Math.max(seqPid, x.pid);
			for (Part t : nn(x.parts)) {
				t.attatchs = lit(t.attatchs);
				parts.put(t.pid, t);
				seqPid = Math.max(seqPid, t.pid);
			}
		}
		List<Comment> cs = nn(s.comments);
		for (int i = 0; i < cs.size(); i++) {
			Comment c = cs.get(i);
			if (c.ctime == 0) c.ctime = now - 600L * (cs.size() - i);
			comments.put(c.pcid, c);
			seqPcid = Math.max(seqPcid, c.pcid);
		}
		for (Reply r : nn(s.replies)) {
			if (r.ctime == 0) r.ctime = comments.get(r.pcid).ctime + 60 * r.crid;
			replies.put(r.crid, r);
			seqCrid = Math.max(seqCrid, r.crid);
		}
		for (Topic t : nn(s.topics)) {
			if (t.pids == null) t.pids = new ArrayList<>();
			topics.put(t.tid, t);
		}
		if (s.ads != null) ads = s.ads;
		for (int[] a : nn(s.follows))
			follows.computeIfAbsent(a[0], k -> new LinkedHashSet<>()).add(a[1]);
	}

	synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith("/api/"))
				send(ex, 200, "application/json; charset=utf-8", GSON.toJson(api(path.substring(5), form(new String(body, StandardCharsets.UTF_8)))));
			else if (path.equals("/upload"))
				upload(ex, body);
			else
				page(ex, path);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
		}
	}

	Object api(String n, Map<String, String> p) {
		User v = users.get(byThirty.getOrDefault(s(p, "thirty_uid"), num(p, "login_uid"))); // viewer
		User me = v != null ? v : users.get(num(p, "uid")); // viewer where "uid" names the viewer
		Post x = posts.get(num(p, "pid"));
		List<Object> none = new ArrayList<>();
		switch (n) {
		// login, account, invite
		case "CheckLogin":
			return v != null ? ok(null) : err(2, "登录已失效,请重新登录", null);
		case "LoginQQUrl":
		case "LoginWeiBoUrl": {
			String t = s(p, "thirty_uid");
			if (t.isEmpty()) return err(1, "登录信息不完整", 0);
			User u = users.get(byThirty.get(t));
			Map<String, Object> r;
			if (u == null) {
				u = new User();
				u.uid = ++seqUid;
				u.thirty_uid = t;
				u.nickname = s(p, "nickname").isEmpty() ? "用户" + u.uid : s(p, "nickname");
				u.head_icon = s(p, "icon").isEmpty() ? root + "/files/avatar.png" : s(p, "icon");
				u.province = s(p, "province");
				u.city = s(p, "city");
				u.occupation = u.des = u.mobile = "";
				u.type = 1;
				u.invite_code = code();
				u.ctime = now();
				users.put(u.uid, u);
				byThirty.put(t, u.uid);
				r = ok(u.uid);
				r.put("new_if", 1);
			} else {
				r = ok(u.uid);
				r.put("new_if", 0);
			}
			return r;
		}
		case "IsInviteBind":
			return v == null ? err(2, "用户不存在", 0) : ok(v.invite_bound);
		case "InviteBind": {
			User u = users.get(num(p, "uid"));
			if (u == null) return err(2, "用户不存在", 0);
			for (User o : users.values())
				if (o != u && o.invite_code.equalsIgnoreCase(s(p, "access_code").trim())) {
					u.invite_bound = 1;
					return ok(1);
				}
			return err(1, "邀请码无效", 0);
		}
		case "GetInviteCode":
			return me == null ? err(2, "用户不存在", null) : ok(me.invite_code);
		case "Exit":
			return ok(null);
		case "GetUserInfo": {
			User u = users.get(num(p, "uid"));
			if (u == null) return err(4, "用户不存在", null);
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("uid", u.uid);
			m.put("nickname", u.nickname);
			m.put("head_icon", u.head_icon);
			m.put("occupation", u.occupation);
			m.put("type", u.type);
			m.put("attent_if", follows(v, u.uid));
			return ok(m);
		}
		case "EditInfo": {
			User u = users.get(num(p, "uid"));
			if (u == null) return err(2, "用户不存在", null);
			if (s(p, "nickname").trim().isEmpty()) return err(1, "昵称不能为空", null);
			u.nickname = s(p, "nickname").trim();
			if (!s(p, "icon").isEmpty()) u.head_icon = s(p, "icon");
			return ok(null);
		}
		case "Mobile_statistics":
			calls.merge(num(p, "shopper_uid"), 1, Integer::sum);
			return ok(null);
		case "Feedback": // from the feedback stand-in's form
			if (s(p, "content").trim().isEmpty()) return err(1, "内容不能为空", null);
			feedbacks.add(s(p, "content").trim());
			return ok(null);
		// follows and users
		case "Attention":
		case "CancelAttention": {
			int to = num(p, n.equals("Attention") ? "attented_uid" : "offattented_uid");
			if (v == null) return err(2, "请先登录", null);
			if (!users.containsKey(to)) return err(4, "用户不存在", null);
			if (n.equals("CancelAttention")) follows.getOrDefault(v.uid, Collections.emptySet()).remove(to);
			else if (to != v.uid) follows.computeIfAbsent(v.uid, k -> new LinkedHashSet<>()).add(to);
			return ok(null);
		}
		case "GetMyAttentionList":
		case "GetMyFansList": {
			int owner = num(p, "uid");
			List<User> l = new ArrayList<>();
			if (n.equals("GetMyAttentionList")) {
				for (int f : follows.getOrDefault(owner, Collections.emptySet())) l.add(users.get(f));
			} else {
				for (User u : users.values()) if (follows(u, owner) == 1) l.add(u);
			}
			List<Object> rows = new ArrayList<>();
			for (User u : page(l, num(p, "maxnum"))) rows.add(userRow(u, v, n.equals("GetMyFansList") ? "attent_uid" : "attented_uid"));
			return ok(rows);
		}
		case "GetRecommendUser": {
			List<User> l = new ArrayList<>();
			for (User u : users.values()) if (u != v) l.add(u);
			l.sort((a, b) -> a.type >= 3 != b.type >= 3 ? (a.type >= 3 ? -1 : 1) : a.uid - b.uid); // merchants first
			List<Object> rows = new ArrayList<>();
			for (User u : page(l, num(p, "maxnum"))) rows.add(userRow(u, v, null));
			return ok(rows);
		}
		// messages
		case "IfNewMessage": {
			if (v == null) return err(2, "请先登录", 0);
			for (Msg m : msgs.values()) if (m.notified_uid == v.uid && !m.listed) return ok(1);
			return ok(0);
		}
		case "GetMineMessage": {
			Map<String, Object> kind = new LinkedHashMap<>();
			List<Object> rows = new ArrayList<>();
			kind.put("data", rows);
			if (v == null) return err(2, "请先登录", kind);
			List<Msg> l = new ArrayList<>();
			for (Msg m : msgs.values()) if (m.notified_uid == v.uid) l.add(0, m);
			for (Msg m : page(l, num(p, "maxnum"))) { // read state is the client's (no endpoint tells it); listing only ends the new-message notice
				rows.add(msg(m));
				m.listed = true;
			}
			return ok(kind);
		}
		case "DeleteMessage":
			msgs.remove(num(p, "umid"));
			return ok(null);
		// forums, tools, topics, ads
		case "GetForme":
		case "GetTools":
		case "GetCircle": {
			List<Forme> l = new ArrayList<>();
			for (Forme f : formes.values()) if (n.equals("GetCircle") || f.type == (n.equals("GetForme") ? 1 : 2)) l.add(f);
			l.sort((a, b) -> a.show_order != b.show_order ? b.show_order - a.show_order : a.type != b.type ? a.type - b.type : a.fid - b.fid);
			return ok(l);
		}
		case "GetAD":
			return ok(ads.getOrDefault(s(p, "advtkey"), new ArrayList<Ad>()));
		case "GetEssenceChosen":
		case "GetEssence": {
			List<Topic> l = new ArrayList<>();
			for (Topic t : topics.values()) if (n.equals("GetEssence") || t.chosen == 1) l.add(t);
			List<Object> rows = new ArrayList<>();
			for (Topic t : n.equals("GetEssence") ? page(l, num(p, "maxnum")) : l) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("tid", t.tid);
				m.put("name", t.name);
				m.put("logo", t.logo);
				rows.add(m);
			}
			return ok(rows);
		}
		case "GetEssencePost": {
			Topic t = topics.get(num(p, "tid"));
			Map<String, Object> r;
			if (t == null) {
				r = err(4, "专题不存在", none);
				r.put("comment", "");
			} else {
				List<Post> l = new ArrayList<>();
				for (int pid : t.pids) if (posts.containsKey(pid)) l.add(posts.get(pid));
				r = ok(rows(page(l, num(p, "maxnum")), me));
				r.put("comment", t.name);
			}
			return r;
		}
		// post lists
		case "RecomendByDay": {
			Comparator<Post> byDate = (a, b) -> a.recommend.equals(b.recommend) ? NEWEST.compare(a, b) : b.recommend.compareTo(a.recommend);
			List<Post> l = page(find(a -> a.recommend != null && a.type == 1, byDate), num(p, "maxnum"));
			l.addAll(page(find(a -> a.recommend != null && a.type == 2, byDate), num(p, "carmaxnum"), PAGE / 2));
			l.sort(byDate);
			return ok(rows(l, v));
		}
		case "MoticarSearch":
			return ok(rows(page(find(a -> a.type == 2, NEWEST), num(p, "maxnum")), me));
		case "Square":
			return ok(rows(page(find(a -> a.type == 1 && a.fid == 0, NEWEST), num(p, "maxnum")), v));
		case "ModeLast": {
			int fid = num(p, "fid");
			Comparator<Post> top = (a, b) -> a.stickoff != b.stickoff ? b.stickoff - a.stickoff : NEWEST.compare(a, b);
			return ok(rows(page(find(a -> a.type == 1 && a.fid == fid, top), num(p, "maxnum")), v));
		}
		case "ModeChosen": {
			int fid = num(p, "fid");
			return ok(rows(page(find(a -> a.type == 1 && a.fid == fid && a.essenceoff == 1, NEWEST), num(p, "maxnum")), v));
		}
		case "GetMainChosen":
			return ok(rows(page(find(a -> a.type == 1 && a.essenceoff == 1, NEWEST), num(p, "maxnum")), v));
		case "GetLastChosen":
			return ok(rows(page(find(a -> a.type == 1 && a.fid != 0, NEWEST), num(p, "maxnum")), v));
		case "GetAttentionChosen": {
			if (v == null) return err(2, "请先登录", none);
			return ok(rows(page(find(a -> follows(v, a.uid) == 1, NEWEST), num(p, "maxnum")), v));
		}
		case "SearchPost": {
			String k = s(p, "keys").trim().toLowerCase();
			if (k.isEmpty()) return ok(none);
			return ok(rows(page(find(a -> (str(a.title) + "\n" + str(a.content)).toLowerCase().contains(k), NEWEST), num(p, "maxnum")), v));
		}
		case "MinePost":
		case "MoticarMine": {
			int owner = num(p, "uid"), type = n.equals("MinePost") ? 1 : 2;
			return ok(rows(page(find(a -> a.uid == owner && a.type == type, NEWEST), num(p, "maxnum")), v));
		}
		case "MineCollect": {
			List<Post> l = new ArrayList<>();
			for (int pid : collects.getOrDefault(num(p, "uid"), Collections.emptyList())) if (posts.containsKey(pid)) l.add(0, posts.get(pid));
			return ok(rows(page(l, num(p, "maxnum")), v));
		}
		// single post and actions
		case "GetSinglePost":
		case "Moticar":
			if (x == null) return err(4, "帖子已删除", null);
			x.scantimes++;
			return ok(post(x, me));
		case "Motipart": {
			Part t = parts.get(num(p, "pid"));
			return t == null ? err(4, "配件不存在", null) : ok(t);
		}
		case "GetComment": {
			List<Comment> l = new ArrayList<>();
			for (Comment c : comments.values()) if (c.pid == num(p, "pid")) l.add(0, c);
			List<Object> rows = new ArrayList<>();
			for (Comment c : page(l, num(p, "maxnum"))) rows.add(comment(c));
			return ok(rows);
		}
		case "Comment": {
			if (v == null) return err(2, "请先登录", null);
			if (x == null) return err(4, "帖子已删除", null);
			if (s(p, "content").trim().isEmpty()) return err(1, "内容不能为空", null);
			Comment c = new Comment();
			c.pcid = ++seqPcid;
			c.pid = x.pid;
			c.uid = v.uid;
			c.content = s(p, "content");
			c.ctime = now();
			comments.put(c.pcid, c);
			notify(x.uid, v, 2, c.pcid, x, " 评论了你的帖子: " + c.content);
			return ok(null);
		}
		case "BackToComment": {
			Comment c = comments.get(num(p, "pcid"));
			if (v == null) return err(2, "请先登录", null);
			if (c == null || !posts.containsKey(c.pid)) return err(4, "评论已删除", null);
			if (s(p, "content").trim().isEmpty()) return err(1, "内容不能为空", null);
			Reply r = new Reply();
			r.crid = ++seqCrid;
			r.pcid = c.pcid;
			r.uid = v.uid;
			r.to_uid = users.containsKey(num(p, "to_uid")) ? num(p, "to_uid") : 0;
			r.content = s(p, "content");
			r.ctime = now();
			replies.put(r.crid, r);
			Post post = posts.get(c.pid);
			Map<Integer, String> to = new LinkedHashMap<>(); // one message each: the named user, the comment's author, the post's author
			if (r.to_uid != 0) to.put(r.to_uid, " 回复了你: ");
			to.putIfAbsent(c.uid, " 回复了你的评论: ");
			to.putIfAbsent(post.uid, " 在你的帖子中回复: ");
			for (Map.Entry<Integer, String> e : to.entrySet()) notify(e.getKey(), v, 3, r.crid, post, e.getValue() + r.content);
			return ok(null);
		}
		case "Favorite": {
			if (v == null) return err(2, "请先登录", null);
			if (x == null) return err(4, "帖子已删除", null);
			if (likes.computeIfAbsent(x.pid, k -> new LinkedHashSet<>()).add(v.uid)) notify(x.uid, v, 1, x.pid, x, " 赞了你的帖子");
			return ok(null);
		}
		case "Collect":
		case "CancelCollect": {
			if (v == null) return err(2, "请先登录", null);
			if (x == null) return err(4, "帖子已删除", null);
			List<Integer> l = collects.computeIfAbsent(v.uid, k -> new ArrayList<>());
			l.remove(Integer.valueOf(x.pid));
			if (n.equals("Collect")) l.add(x.pid);
			return ok(null);
		}
		case "DeletePost": {
			if (x == null) return ok(null);
			if (v == null || v.uid != x.uid && !admin(v, x)) return err(3, "没有权限", null);
			posts.remove(x.pid);
			if (x.parts != null) for (Part t : x.parts) parts.remove(t.pid);
			likes.remove(x.pid);
			for (List<Integer> l : collects.values()) l.remove(Integer.valueOf(x.pid));
			for (Topic t : topics.values()) t.pids.remove(Integer.valueOf(x.pid));
			for (Iterator<Comment> it = comments.values().iterator(); it.hasNext(); ) {
				Comment c = it.next();
				if (c.pid != x.pid) continue;
				it.remove();
				replies.values().removeIf(r -> r.pcid == c.pcid);
			}
			msgs.values().removeIf(m -> m.pid == x.pid);
			return ok(null);
		}
		case "SetTop":
		case "SetPerfect":
			if (x == null) return err(4, "帖子已删除", null);
			if (v == null || !admin(v, x)) return err(3, "没有权限", null);
			if (n.equals("SetTop")) x.stickoff = 1 - x.stickoff;
			else x.essenceoff = 1 - x.essenceoff;
			return ok(null);
		case "Share": {
			if (x == null) return err(4, "帖子已删除", null);
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("post_url", root + "/share/post?pid=" + x.pid + "&type=" + x.type);
			m.put("pic_url", x.attatchs.isEmpty() ? root + "/files/icon.png" : x.attatchs.get(0).access_path);
			m.put("title", x.title);
			m.put("content", des(x.content));
			return ok(m);
		}
		case "NewPost":
		case "NewPostSimple": {
			if (v == null) return err(2, "请先登录", 0);
			int fid = n.equals("NewPost") ? num(p, "fid") : 0;
			Forme f = formes.get(fid);
			if (fid != 0 && (f == null || f.type != 1)) return err(4, "版块不存在", 0);
			if (f != null && f.post_if == 2) return err(3, "该版块不允许发帖", 0);
			Post a = new Post();
			a.title = s(p, "title");
			a.content = s(p, "content");
			a.address = s(p, "address");
			a.attatchs = s(p, "attatchs").isEmpty() ? new ArrayList<Att>() : lit(GSON.<List<Att>>fromJson(new String(Base64.getMimeDecoder().decode(s(p, "attatchs")), StandardCharsets.UTF_8), new TypeToken<List<Att>>() {}.getType()));
			if (fid != 0 ? a.title.trim().isEmpty() || a.content.trim().isEmpty() : a.content.trim().isEmpty() && a.attatchs.isEmpty())
				return err(1, "内容不能为空", 0);
			a.pid = ++seqPid;
			a.type = 1;
			a.uid = v.uid;
			a.fid = fid;
			a.ctime = now();
			posts.put(a.pid, a);
			Map<String, Object> r = ok(a.pid);
			r.put("type", 1);
			return r;
		}
		default:
			return err(4, "没有这个接口: " + n, none);
		}
	}

	// one post as PostItemData, with counts and flags for viewer v
	Map<String, Object> post(Post x, User v) {
		User a = users.get(x.uid);
		Forme f = formes.get(x.fid);
		Set<Integer> lk = likes.getOrDefault(x.pid, Collections.emptySet());
		int cc = 0;
		for (Comment c : comments.values())
			if (c.pid == x.pid) {
				cc++;
				for (Reply r : replies.values()) if (r.pcid == c.pcid) cc++;
			}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("pid", x.pid);
		m.put("type", x.type);
		m.put("uid", x.uid);
		m.put("fid", x.fid);
		m.put("head_icon", a.head_icon);
		m.put("nickname", a.nickname);
		m.put("fname", f != null ? f.name : x.type == 2 ? "改装案例" : "广场");
		m.put("title", str(x.title));
		m.put("des", des(x.content));
		m.put("content", str(x.content));
		m.put("stickoff", x.stickoff);
		m.put("essenceoff", x.essenceoff);
		m.put("favortimes", lk.size());
		m.put("commenttimes", cc);
		m.put("scantimes", x.scantimes);
		m.put("attatchs", x.attatchs);
		m.put("ctime", x.ctime);
		m.put("attent_if", follows(v, x.uid));
		m.put("favor_if", v != null && lk.contains(v.uid) ? 1 : 0);
		m.put("collect_if", v != null && collects.getOrDefault(v.uid, Collections.emptyList()).contains(x.pid) ? 1 : 0);
		m.put("date", x.recommend != null ? x.recommend : new SimpleDateFormat("yyyy-MM-dd").format(new Date(x.ctime * 1000)));
		m.put("address", str(x.address));
		if (x.type == 2) {
			int made = 0;
			for (Post o : posts.values()) if (o.uid == x.uid && o.type == 2) made++;
			m.put("parts", nn(x.parts));
			m.put("parameters", x.parameters != null ? x.parameters : new HashMap<String, String>());
			m.put("refer_cost", x.refer_cost);
			m.put("production_num", made);
			m.put("city", a.city);
			m.put("occupation", a.occupation);
			m.put("mobile", a.mobile);
		}
		return m;
	}

	List<Object> rows(List<Post> l, User v) {
		List<Object> rows = new ArrayList<>();
		for (Post x : l) rows.add(post(x, v));
		return rows;
	}

	List<Post> find(Predicate<Post> f, Comparator<Post> order) {
		List<Post> l = new ArrayList<>();
		for (Post x : posts.values()) if (f.test(x)) l.add(x);
		l.sort(order);
		return l;
	}

	Map<String, Object> comment(Comment c) {
		Map<String, Object> m = new LinkedHashMap<>();
		User a = users.get(c.uid);
		m.put("pcid", c.pcid);
		m.put("uid", c.uid);
		m.put("head_icon", a.head_icon);
		m.put("nickname", a.nickname);
		m.put("content", c.content);
		m.put("ctime", c.ctime);
		List<Object> back = new ArrayList<>();
		for (Reply r : replies.values()) {
			if (r.pcid != c.pcid) continue;
			Map<String, Object> b = new LinkedHashMap<>();
			User ra = users.get(r.uid), to = users.get(r.to_uid);
			b.put("crid", r.crid);
			b.put("uid", r.uid);
			b.put("nickname", ra.nickname);
			b.put("head_icon", ra.head_icon);
			b.put("content", r.content);
			b.put("ctime", r.ctime);
			b.put("to_uid", r.to_uid);
			b.put("to_nickname", to != null ? to.nickname : "");
			back.add(b);
		}
		m.put("commentreply", back);
		return m;
	}

	// AttentionUserData; key names the field that also carries the row user's uid (attent_uid for fans, attented_uid for followees)
	Map<String, Object> userRow(User u, User v, String key) {
		int fans = 0;
		for (Set<Integer> s : follows.values()) if (s.contains(u.uid)) fans++;
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("uid", u.uid);
		if (key != null) m.put(key, u.uid);
		m.put("nickname", u.nickname);
		m.put("head_icon", u.head_icon);
		m.put("occupation", u.occupation);
		m.put("des", u.des);
		m.put("type", u.type);
		m.put("ctime", u.ctime);
		m.put("attent_if", follows(v, u.uid));
		m.put("self_attent", follows.getOrDefault(u.uid, Collections.emptySet()).size());
		m.put("other_attent", fans);
		return m;
	}

	Map<String, Object> msg(Msg x) {
		User a = users.get(x.actor);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("umid", x.umid);
		m.put("type", x.type);
		m.put("id", x.id);
		m.put("content", a.nickname + x.text);
		m.put("notified_uid", x.notified_uid);
		m.put("ctime", x.ctime);
		m.put("head_icon", a.head_icon);
		m.put("pid", x.pid);
		m.put("status", x.status);
		m.put("contype", x.contype);
		return m;
	}

	// a message to user "to" about post x, unless the actor is that user
	void notify(int to, User actor, int type, int id, Post x, String text) {
		if (to == actor.uid || !users.containsKey(to)) return;
		Msg m = new Msg();
		m.umid = ++seqUmid;
		m.notified_uid = to;
		m.type = type;
		m.id = id;
		m.pid = x.pid;
		m.contype = x.type;
		m.actor = actor.uid;
		m.text = text;
		m.ctime = now();
		msgs.put(m.umid, m);
	}

	int follows(User v, int uid) {
		return v != null && follows.getOrDefault(v.uid, Collections.emptySet()).contains(uid) ? 1 : 0;
	}

	// a global admin, or the admin of the post's forum
	boolean admin(User v, Post x) {
		Forme f = formes.get(x.fid);
		return v.is_admin == 1 || f != null && f.admin_id == v.uid;
	}

	// POST /upload?save_name=/post/{year}/{mon}/{random}{.suffix}, body = the image; the DeTuYun stand-in's CDN
	void upload(HttpExchange ex, byte[] body) throws IOException {
		String q = ex.getRequestURI().getRawQuery();
		ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(body));
		Iterator<ImageReader> it = ImageIO.getImageReaders(in);
		if (!it.hasNext()) {
			send(ex, 400, "application/json; charset=utf-8", "{\"message\":\"not an image\"}");
			return;
		}
		ImageReader r = it.next();
		r.setInput(in);
		String fmt = r.getFormatName().toLowerCase();
		Calendar c = Calendar.getInstance();
		String url = form(q == null ? "" : q).get("save_name")
				.replace("{year}", String.valueOf(c.get(Calendar.YEAR)))
				.replace("{mon}", String.format("%02d", c.get(Calendar.MONTH) + 1))
				.replace("{random}", String.format("%016x", rnd.nextLong()))
				.replace("{.suffix}", fmt.equals("jpeg") ? ".jpg" : "." + fmt);
		files.put(url, body);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("url", url);
		m.put("image-width", r.getWidth(0));
		m.put("image-height", r.getHeight(0));
		send(ex, 200, "application/json; charset=utf-8", GSON.toJson(m));
	}

	// GET pages: stored files, the agreement, share and uninstall pages
	void page(HttpExchange ex, String path) throws IOException {
		byte[] b = files.get(path);
		if (b != null) {
			String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
			String type = ext.equals("html") ? "text/html; charset=utf-8" : ext.equals("jpg") ? "image/jpeg" : ext.equals("mp4") ? "video/mp4" : "image/" + ext;
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(b);
			}
		} else if (path.equals("/agreement.html")) {
			html(ex, 200, "用户协议", "<p>欢迎使用零公里。注册即表示你同意:发布的内容须真实合法,不得侵犯他人权益;"
					+ "你授权本社区展示你发布的帖子、图片和评论;违反规定的内容可被删除。</p>");
		} else if (path.equals("/share/post")) {
			Post x = posts.get(num(form(str(ex.getRequestURI().getRawQuery())), "pid"));
			if (x == null) {
				html(ex, 404, "帖子已删除", "<p>帖子已删除</p>");
				return;
			}
			StringBuilder s = new StringBuilder("<p>" + esc(users.get(x.uid).nickname) + "</p><p>" + esc(str(x.content)) + "</p>");
			for (Att a : x.attatchs) s.append("<p><img src=\"").append(esc(a.access_path)).append("\" style=\"max-width:100%\"></p>");
			html(ex, 200, str(x.title).isEmpty() ? des(x.content) : x.title, s.toString());
		} else if (path.equals("/index.php/home/public/uninstall")) {
			html(ex, 200, "再见", "<p>你已卸载零公里。欢迎随时回来!</p>");
		} else {
			html(ex, 404, "404", "<p>Not found</p>");
		}
	}

	void html(HttpExchange ex, int code, String title, String body) throws IOException {
		send(ex, code, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>");
	}

	static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	static Map<String, Object> ok(Object data) {
		return err(0, "ok", data);
	}

	static Map<String, Object> err(int result, String message, Object data) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("result", result);
		m.put("message", message);
		m.put("data", data);
		return m;
	}

	// a form or query string; a name without "=" gets ""
	static Map<String, String> form(String s) throws IOException {
		Map<String, String> m = new HashMap<>();
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return m;
	}

	static String s(Map<String, String> p, String k) {
		return str(p.get(k));
	}

	static int num(Map<String, String> p, String k) {
		String s = s(p, k).trim();
		return s.isEmpty() ? 0 : Integer.parseInt(s);
	}

	static String str(String s) {
		return s == null ? "" : s;
	}

	// the summary lists show: the first 60 characters of the content
	static String des(String s) {
		s = str(s);
		return s.codePointCount(0, s.length()) > 60 ? s.substring(0, s.offsetByCodePoints(0, 60)) : s;
	}

	static String esc(String s) {
		return str(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static <T> List<T> page(List<T> l, int from) {
		return page(l, from, PAGE);
	}

	// the items after the "from" the client already shows
	static <T> List<T> page(List<T> l, int from, int size) {
		from = Math.max(0, Math.min(from, l.size()));
		return new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
	}

	static <T> List<T> nn(List<T> l) {
		return l != null ? l : new ArrayList<T>();
	}

	// attachments always a list, each with a thumbnail (the full image serves as one)
	static List<Att> lit(List<Att> l) {
		l = nn(l);
		for (Att a : l) if (a.litimg == null) a.litimg = a.access_path;
		return l;
	}

	String code() {
		String c = "";
		for (int i = 0; i < 6; i++) c += "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(rnd.nextInt(32));
		return c;
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
