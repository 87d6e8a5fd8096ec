/*
 * Server stand-in (stubs/server): the forum calls (forum/*, forumpost/*, user/forumPostFavorite).
 * Boards and posts start from seed/forum.json. A post is a thread (parentId 0, with a subject),
 * a floor (parentId = a thread) or a reply to a floor (parentId = a floor). Posts, uploaded images
 * and voice clips, favourites per user, reports and deletions are kept in memory.
 */
package portal;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ForumApi {

    private final PortalServer server;
    /** the boards {"idStr","name","picUrl"} */
    public final JSONArray boards = new JSONArray();
    /**
     * every post, oldest first: {"idStr","forumId","parentId","authorId","subject","message",
     * "createTime","images":[url],"audio":url,"attachments":[{"url","typeImgUrl","originalName"}],
     * "status":"ok"|"failed","approvalMsg","deleted"}
     */
    public final List<JSONObject> posts = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** user id → the post ids the user favours */
    public final Map<Long, Set<Long>> favorites = Collections.synchronizedMap(new HashMap<Long, Set<Long>>());
    /** the reports {"userId","forumPostId","message","createTime"} */
    public final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<JSONObject>());

    ForumApi(final PortalServer server) throws IOException {
        this.server = server;
        JSONObject seed = PortalServer.seed("forum.json");
        JSONArray seedBoards = seed.getJSONArray("boards");
        for (int i = 0; i < seedBoards.size(); i++) {
            JSONObject b = seedBoards.getJSONObject(i);
            JSONObject board = new JSONObject();
            board.put("idStr", b.getLongValue("idStr"));
            board.put("name", b.getString("name"));
            board.put("picUrl", seedUrl(b.getString("pic")));
            boards.add(board);
        }
        JSONArray seedPosts = seed.getJSONArray("posts");
        for (int i = 0; i < seedPosts.size(); i++) {
            JSONObject p = seedPosts.getJSONObject(i);
            JSONObject post = newPost(p.getLongValue("idStr"), p.getLongValue("forumId"), p.getLongValue("parentId"),
                    p.getLongValue("authorId"), p.getString("subject"), p.getString("message"), p.getString("createTime"));
            JSONArray images = p.getJSONArray("images");
            for (int j = 0; images != null && j < images.size(); j++) {
                String url = seedUrl(images.getString(j));
                if (!url.isEmpty()) {
                    post.getJSONArray("images").add(url);
                }
            }
            post.put("audio", seedUrl(p.getString("audio")));
            JSONArray attachments = p.getJSONArray("attachments");
            for (int j = 0; attachments != null && j < attachments.size(); j++) {
                JSONObject a = attachments.getJSONObject(j);
                String url = seedUrl(a.getString("file"));
                if (!url.isEmpty()) {
                    JSONObject attachment = new JSONObject();
                    attachment.put("url", url);
                    attachment.put("typeImgUrl", "");
                    attachment.put("originalName", a.getString("originalName"));
                    post.getJSONArray("attachments").add(attachment);
                }
            }
            if (p.containsKey("approvalMsg")) {
                post.put("status", "failed");
                post.put("approvalMsg", p.getString("approvalMsg"));
            }
            posts.add(post);
        }
        JSONArray seedFavorites = seed.getJSONArray("favorites");
        for (int i = 0; seedFavorites != null && i < seedFavorites.size(); i++) {
            JSONObject f = seedFavorites.getJSONObject(i);
            favoritesOf(f.getLongValue("userId")).add(f.getLongValue("forumPostId"));
        }

        // 1040 版块列表（name 为空时全部）
        server.route("forum/list", new Api() {
            @Override
            public JSONObject call(Req req) {
                String name = req.param("name").trim();
                List<JSONObject> list = new ArrayList<>();
                for (int i = 0; i < boards.size(); i++) {
                    JSONObject board = (JSONObject) boards.getJSONObject(i).clone();
                    if (!name.isEmpty() && !board.getString("name").contains(name)) {
                        continue;
                    }
                    board.put("postCount", threadsOf(board.getLongValue("idStr")).size());
                    list.add(board);
                }
                return Resp.page(list, req);
            }
        });
        // 1023 版块的主题，新的在前
        server.route("forumpost/list", new Api() {
            @Override
            public JSONObject call(Req req) {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject post : threadsOf(req.longParam("forumId", 0))) {
                    list.add(view(post, req.userId()));
                }
                Collections.reverse(list);
                return Resp.page(list, req);
            }
        });
        // 1042 帖子（或楼层）详情：第 0 页的第一项是它本身，其后是它的直接回复，早的在前
        server.route("forumpost/details", new Api() {
            @Override
            public JSONObject call(Req req) {
                JSONObject parent = post(req.longParam("parentId", 0));
                if (parent == null || !visible(parent)) {
                    return Resp.error(1, "帖子不存在或已删除");
                }
                List<JSONObject> children = new ArrayList<>();
                for (JSONObject child : childrenOf(parent.getLongValue("idStr"))) {
                    children.add(view(child, req.userId()));
                }
                JSONObject env = Resp.page(children, req);
                if (req.intParam("index", 0) <= 0) {
                    env.getJSONObject("body").getJSONArray("datas").add(0, view(parent, req.userId()));
                }
                return env;
            }
        });
        // 1041 发帖 / 评论主题 / 回复楼层（multipart：images 多个、audio 一个）
        server.route("forumpost/save", new Api() {
            @Override
            public JSONObject call(Req req) {
                String subject = req.param("subject").trim();
                String message = req.param("message").trim();
                long parentId = req.longParam("parentId", 0);
                long forumId = req.longParam("forumId", 0);
                if (message.isEmpty()) {
                    return Resp.error(1, "请填写正文");
                }
                if (parentId > 0) {
                    JSONObject parent = post(parentId);
                    if (parent == null || !visible(parent)) {
                        return Resp.error(1, "帖子不存在或已删除");
                    }
                    forumId = parent.getLongValue("forumId");
                    subject = "";
                } else {
                    if (board(forumId) == null) {
                        return Resp.error(1, "版块不存在");
                    }
                    if (subject.isEmpty()) {
                        return Resp.error(1, "请填写标题");
                    }
                }
                JSONObject post = newPost(server.nextId(), forumId, parentId, req.userId(), subject, message, now());
                for (Req.Upload upload : req.uploads("images")) {
                    post.getJSONArray("images").add(server.storeFile(suffix(upload.fileName, ".jpg"), upload.bytes));
                }
                List<Req.Upload> audio = req.uploads("audio");
                if (!audio.isEmpty()) {
                    post.put("audio", server.storeFile(suffix(audio.get(0).fileName, ".amr"), audio.get(0).bytes));
                }
                posts.add(post);
                return Resp.ok("发表成功");
            }
        });
        // 1047 收藏 / 取消收藏（切换）
        server.route("forumpost/favorite", new Api() {
            @Override
            public JSONObject call(Req req) {
                JSONObject post = post(req.longParam("forumPostId", 0));
                if (post == null || !visible(post)) {
                    return Resp.error(1, "帖子不存在或已删除");
                }
                Set<Long> set = favoritesOf(req.userId());
                Long id = post.getLongValue("idStr");
                if (!set.remove(id)) {
                    set.add(id);
                    return Resp.ok("收藏成功");
                }
                return Resp.ok("已取消收藏");
            }
        });
        // 1048 删除自己的帖子（连同其回复）
        server.route("forumpost/remove", new Api() {
            @Override
            public JSONObject call(Req req) {
                JSONObject post = post(req.longParam("forumPostId", 0));
                if (post == null || !visible(post)) {
                    return Resp.error(1, "帖子不存在或已删除");
                }
                if (post.getLongValue("authorId") != req.userId()) {
                    return Resp.error(1, "只能删除自己的帖子");
                }
                post.put("deleted", true);
                return Resp.ok();
            }
        });
        // 1049 举报
        server.route("forumpost/report", new Api() {
            @Override
            public JSONObject call(Req req) {
                long id = req.longParam("forumPostId", 0);
                JSONObject post = post(id);
                if (post == null || !visible(post)) {
                    return Resp.error(1, "帖子不存在或已删除");
                }
                if (reported(id, req.userId())) {
                    return Resp.error(1, "您已经举报过该帖子了");
                }
                JSONObject report = new JSONObject();
                report.put("userId", req.userId());
                report.put("forumPostId", id);
                report.put("message", req.param("message"));
                report.put("createTime", now());
                reports.add(report);
                return Resp.ok();
            }
        });
        // 1052 搜索主题：searchType 0 按标题，1 按创建人
        server.route("forumpost/search", new Api() {
            @Override
            public JSONObject call(Req req) {
                String keyword = req.param("keyword").trim();
                boolean byAuthor = req.intParam("searchType", 0) == 1;
                List<JSONObject> list = new ArrayList<>();
                if (!keyword.isEmpty()) {
                    for (JSONObject post : snapshot()) {
                        if (!isThread(post) || !visible(post) || !"ok".equals(post.getString("status"))) {
                            continue;
                        }
                        boolean match;
                        if (byAuthor) {
                            JSONObject author = server.user(post.getLongValue("authorId"));
                            match = author != null && (contains(author.getString("name"), keyword)
                                    || contains(author.getString("nickname"), keyword));
                        } else {
                            match = contains(post.getString("subject"), keyword);
                        }
                        if (match) {
                            list.add(view(post, req.userId()));
                        }
                    }
                }
                Collections.reverse(list);
                return Resp.page(list, req);
            }
        });
        // 1046 我的帖子：type 0 我发起的，1 我参与的，2 回复我的，3 审核失败
        server.route("forumpost/my_forum_post", new Api() {
            @Override
            public JSONObject call(Req req) {
                long me = req.userId();
                int type = req.intParam("type", 0);
                List<JSONObject> list = new ArrayList<>();
                Set<Long> joined = new HashSet<>();
                for (JSONObject post : snapshot()) {
                    if (!visible(post)) {
                        continue;
                    }
                    boolean mine = post.getLongValue("authorId") == me;
                    boolean ok = "ok".equals(post.getString("status"));
                    JSONObject thread = threadOf(post);
                    if (type == 0 && mine && ok && isThread(post)) {
                        list.add(myPost(post, post, post));
                    } else if (type == 1 && mine && ok && !isThread(post)
                            && joined.add(thread.getLongValue("idStr"))) {
                        list.add(myPost(thread, post, post));
                    } else if (type == 2 && !mine && ok && !isThread(post)) {
                        JSONObject parent = post(post.getLongValue("parentId"));
                        if (parent != null && parent.getLongValue("authorId") == me) {
                            list.add(myPost(thread, post, post));
                        }
                    } else if (type == 3 && mine && !ok) {
                        JSONObject item = myPost(thread, post, post);
                        item.put("approvalMsg", post.getString("approvalMsg"));
                        list.add(item);
                    }
                }
                Collections.reverse(list);
                return Resp.page(list, req);
            }
        });
        // 1050 我收藏的帖子（整个列表，不分页）
        server.route("user/forumPostFavorite", new Api() {
            @Override
            public JSONObject call(Req req) {
                List<JSONObject> list = new ArrayList<>();
                for (Long id : new ArrayList<>(favoritesOf(req.userId()))) {
                    JSONObject post = post(id);
                    if (post != null && visible(post)) {
                        list.add(view(post, req.userId()));
                    }
                }
                Collections.reverse(list);
                return Resp.datas(list);
            }
        });
    }

    private JSONObject newPost(long id, long forumId, long parentId, long authorId, String subject, String message, String createTime) {
        JSONObject post = new JSONObject();
        post.put("idStr", id);
        post.put("forumId", forumId);
        post.put("parentId", parentId);
        post.put("authorId", authorId);
        post.put("subject", subject == null ? "" : subject);
        post.put("message", message == null ? "" : message);
        post.put("createTime", createTime);
        post.put("images", new JSONArray());
        post.put("audio", "");
        post.put("attachments", new JSONArray());
        post.put("status", "ok");
        post.put("deleted", false);
        return post;
    }

    /** Serves a seed file and gives its URL; "" when it isn't there, so the server still starts. */
    private String seedUrl(String name) {
        if (name == null || name.isEmpty()) {
            return "";
        }
        try {
            return server.seedFile(name);
        } catch (IOException e) {
            System.err.println("forum seed: " + e.getMessage());
            return "";
        }
    }

    public Set<Long> favoritesOf(long userId) {
        synchronized (favorites) {
            Set<Long> set = favorites.get(userId);
            if (set == null) {
                set = Collections.synchronizedSet(new LinkedHashSet<Long>());
                favorites.put(userId, set);
            }
            return set;
        }
    }

    public boolean reported(long postId, long userId) {
        for (JSONObject r : new ArrayList<>(reports)) {
            if (r.getLongValue("forumPostId") == postId && r.getLongValue("userId") == userId) {
                return true;
            }
        }
        return false;
    }

    private List<JSONObject> snapshot() {
        synchronized (posts) {
            return new ArrayList<>(posts);
        }
    }

    public JSONObject post(long id) {
        for (JSONObject post : snapshot()) {
            if (post.getLongValue("idStr") == id) {
                return post;
            }
        }
        return null;
    }

    private JSONObject board(long id) {
        for (int i = 0; i < boards.size(); i++) {
            if (boards.getJSONObject(i).getLongValue("idStr") == id) {
                return boards.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean isThread(JSONObject post) {
        return post.getLongValue("parentId") == 0;
    }

    private JSONObject threadOf(JSONObject post) {
        JSONObject p = post;
        while (p != null && !isThread(p)) {
            JSONObject parent = post(p.getLongValue("parentId"));
            if (parent == null) {
                break;
            }
            p = parent;
        }
        return p;
    }

    /** Not deleted, nor under a deleted post. */
    private boolean visible(JSONObject post) {
        JSONObject p = post;
        while (p != null) {
            if (p.getBooleanValue("deleted")) {
                return false;
            }
            p = isThread(p) ? null : post(p.getLongValue("parentId"));
        }
        return true;
    }

    /** The board's shown threads, oldest first. */
    private List<JSONObject> threadsOf(long forumId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject post : snapshot()) {
            if (isThread(post) && post.getLongValue("forumId") == forumId && visible(post)
                    && "ok".equals(post.getString("status"))) {
                list.add(post);
            }
        }
        return list;
    }

    /** The shown direct replies, oldest first. */
    private List<JSONObject> childrenOf(long parentId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject post : snapshot()) {
            if (post.getLongValue("parentId") == parentId && !post.getBooleanValue("deleted")
                    && "ok".equals(post.getString("status"))) {
                list.add(post);
            }
        }
        return list;
    }

    private JSONObject author(long userId) {
        JSONObject user = server.user(userId);
        JSONObject author = new JSONObject();
        author.put("idStr", userId);
        author.put("name", user == null ? "" : user.getString("name"));
        author.put("nickname", user == null ? "" : user.getString("nickname"));
        author.put("headImgUrl", user == null ? "" : user.getString("headImgUrl"));
        return author;
    }

    /** A post as the app's ForumModel reads it, for the viewer. */
    private JSONObject view(JSONObject post, long viewer) {
        long id = post.getLongValue("idStr");
        JSONObject v = new JSONObject();
        v.put("idStr", id);
        v.put("forumId", post.getLongValue("forumId"));
        v.put("subject", post.getString("subject"));
        v.put("message", post.getString("message"));
        v.put("contentString", post.getString("message"));
        v.put("createTime", post.getString("createTime"));
        v.put("isFavorite", favoritesOf(viewer).contains(id));
        v.put("isReport", reported(id, viewer));
        v.put("author", author(post.getLongValue("authorId")));
        JSONArray images = new JSONArray();
        JSONArray urls = post.getJSONArray("images");
        for (int i = 0; i < urls.size(); i++) {
            JSONObject image = new JSONObject();
            image.put("url", urls.getString(i));
            images.add(image);
        }
        v.put("images", images);
        if (!post.getString("audio").isEmpty()) {
            JSONObject audio = new JSONObject();
            audio.put("url", post.getString("audio"));
            v.put("audio", audio);
        }
        v.put("attachments", post.getJSONArray("attachments"));
        List<JSONObject> children = childrenOf(id);
        v.put("replyCount", children.size());
        if (!children.isEmpty()) {
            JSONObject last = children.get(children.size() - 1);
            JSONObject lastReply = new JSONObject();
            lastReply.put("idStr", last.getLongValue("idStr"));
            lastReply.put("message", last.getString("message"));
            lastReply.put("contentString", last.getString("message"));
            lastReply.put("author", author(last.getLongValue("authorId")));
            v.put("lastReply", lastReply);
        }
        return v;
    }

    /** A row of "my posts" as the app's ForumPost reads it: the thread it opens, the text shown. */
    private JSONObject myPost(JSONObject thread, JSONObject post, JSONObject by) {
        JSONObject board = board(thread.getLongValue("forumId"));
        JSONObject item = new JSONObject();
        item.put("idStr", thread.getLongValue("idStr"));
        item.put("forumId", thread.getLongValue("forumId"));
        item.put("subject", thread.getString("subject"));
        item.put("message", post.getString("message"));
        item.put("createTime", post.getString("createTime"));
        item.put("forumName", board == null ? "" : board.getString("name"));
        item.put("replyCount", childrenOf(thread.getLongValue("idStr")).size());
        item.put("author", author(by.getLongValue("authorId")));
        return item;
    }

    private static boolean contains(String text, String keyword) {
        return text != null && text.contains(keyword);
    }

    private static String suffix(String fileName, String def) {
        if (fileName != null && fileName.lastIndexOf('.') > 0) {
            return fileName.substring(fileName.lastIndexOf('.'));
        }
        return def;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
