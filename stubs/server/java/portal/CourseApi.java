/*
 * Server stand-in (stubs/server): the course calls (coursetype/*, course/*, consult/*, banner/*, studyrecord/*, user/learn_*, user/*Favorite).
 * Course types, courses with their attachments, banners and evaluations come from seed/courses.json.
 * Each attachment names a file of seed/files/ ("file"); it is served with seedFile and handed out as
 * attachmentUrl. An attachment whose file is not there yet is left out, so the server still starts.
 * Favourites are kept per user and toggled by each call; isFavorite is worked out for the asking
 * user. Study records (1033) go into server.studyRecords, and the learning lists are read from them.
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
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CourseApi {

    private final PortalServer server;
    /** the course types in list order, with "recommend" and picUrl/iconUrl as served URLs */
    public final List<JSONObject> courseTypes = new ArrayList<>();
    /** the courses in list order, each with its served "attachments" */
    public final List<JSONObject> courses = new ArrayList<>();
    /** the banners, image and file names turned into served URLs */
    public final List<JSONObject> banners = new ArrayList<>();
    /** all evaluations and replies: {"idStr","parentId","courseTypeId","userId","content","createTime"} */
    public final List<JSONObject> consults = new ArrayList<>();
    /** user id → favourite course type ids / course ids, in the order they were added */
    public final Map<Long, Set<Long>> typeFavorites = new HashMap<>();
    public final Map<Long, Set<Long>> courseFavorites = new HashMap<>();

    CourseApi(PortalServer server) throws IOException {
        this.server = server;
        JSONObject seed = PortalServer.seed("courses.json");
        JSONArray types = seed.getJSONArray("courseTypes");
        for (int i = 0; i < types.size(); i++) {
            JSONObject type = types.getJSONObject(i);
            type.put("picUrl", fileUrls(type.getString("picUrl")));
            type.put("iconUrl", fileUrls(type.getString("iconUrl")));
            courseTypes.add(type);
        }
        JSONArray seedCourses = seed.getJSONArray("courses");
        for (int i = 0; i < seedCourses.size(); i++) {
            JSONObject course = seedCourses.getJSONObject(i);
            JSONArray attachments = new JSONArray();
            JSONArray seedAttachments = course.getJSONArray("attachments");
            for (int a = 0; a < seedAttachments.size(); a++) {
                JSONObject attachment = seedAttachments.getJSONObject(a);
                String file = attachment.getString("file");
                try {
                    attachment.put("attachmentUrl", server.seedFile(file));
                } catch (IOException e) {
                    continue; // 文件还没有：不提供这个课件
                }
                attachment.remove("file");
                attachment.put("fileSize", server.files.get(file).length);
                String name = attachment.getString("name");
                attachment.put("fileSuffix", name.substring(name.lastIndexOf('.')));
                attachment.put("courseId", course.getLongValue("idStr"));
                attachments.add(attachment);
            }
            course.put("attachments", attachments);
            courses.add(course);
        }
        JSONArray seedBanners = seed.getJSONArray("banners");
        for (int i = 0; i < seedBanners.size(); i++) {
            JSONObject banner = seedBanners.getJSONObject(i);
            banner.put("bannerImgUrl", fileUrls(banner.getString("bannerImgUrl")));
            banner.put("notifyFileUrl", fileUrls(banner.getString("notifyFileUrl")));
            banners.add(banner);
        }
        JSONArray seedConsults = seed.getJSONArray("consults");
        for (int i = 0; i < seedConsults.size(); i++) {
            consults.add(seedConsults.getJSONObject(i));
        }
        JSONObject favorites = seed.getJSONObject("favorites");
        JSONArray typeFav = favorites.getJSONArray("courseTypes");
        for (int i = 0; i < typeFav.size(); i++) {
            set(typeFavorites, typeFav.getJSONObject(i).getLongValue("userId")).add(typeFav.getJSONObject(i).getLongValue("courseTypeId"));
        }
        JSONArray courseFav = favorites.getJSONArray("courses");
        for (int i = 0; i < courseFav.size(); i++) {
            set(courseFavorites, courseFav.getJSONObject(i).getLongValue("userId")).add(courseFav.getJSONObject(i).getLongValue("courseId"));
        }

        // 1025 首页轮播图
        server.route("banner/list", new Api() {
            @Override
            public JSONObject call(Req req) {
                synchronized (CourseApi.this) {
                    return Resp.datas(new ArrayList<>(banners));
                }
            }
        });
        // 1006 科目列表：分页，name 按名称筛选
        server.route("coursetype/list", new Api() {
            @Override
            public JSONObject call(Req req) {
                synchronized (CourseApi.this) {
                    String name = req.param("name").trim();
                    List<JSONObject> list = new ArrayList<>();
                    for (JSONObject type : courseTypes) {
                        if (name.isEmpty() || type.getString("name").contains(name)) {
                            list.add(typeView(type, req.userId()));
                        }
                    }
                    return Resp.page(list, req);
                }
            }
        });
        // 1007 推荐科目
        server.route("coursetype/recommendation", new Api() {
            @Override
            public JSONObject call(Req req) {
                synchronized (CourseApi.this) {
                    List<JSONObject> list = new ArrayList<>();
                    for (JSONObject type : courseTypes) {
                        if (type.getBooleanValue("recommend")) {
                            list.add(typeView(type, req.userId()));
                        }
                    }
                    return Resp.page(list, req);
                }
            }
        });
        // 1011 科目详情：picUrl 为逗号分隔的图片
        server.route("coursetype/info", new Api() {
            @Override
            public JSONObject call(Req req) {
                synchronized (CourseApi.this) {
                    JSONObject type = courseType(req.longParam("idStr", 0));
                    if (type == null) {
                        return Resp.error(1, "科目不存在");
                    }
                    return Resp.data(typeView(type, req.userId()));
                }
            }
        });
        // 1010 收藏/取消收藏科目（切换）
        server.route("coursetype/favorite", new Api() {
            @Override
            public JSONObject call(Req req) {
                synchronized (CourseApi.this) {
                    long id = req.longParam("courseTypeId", 0);
                    if (courseType(id) == null) {
                        return Resp.error(1, "科目不存在");
                    }
                    return toggle(set(typeFavorites, req.userId()), id);
                }
            }
        });
        // 1012 课程列表：按 courseTypeId 或按 name 搜索，分页
        server.route("course/list", new Api() {
            @Override
            public JSONObject call(Req req) {
                synchronized (CourseApi.this) {
                    long typeId = req.longParam("courseTypeId", 0);
                    String name = req.param("name").trim();
                    List<JSONObject> list = new ArrayList<>();
                    for (JSONObject course : courses) {
                        if (typeId > 0 && course.getLongValue("courseTypeId") != typeId) {
                            continue;
                        }
                        if (!name.isEmpty() && !course.getString("name").contains(name)) {
                            continue;
                        }
                        list.add(courseView(course, req.userId()));
                    }
                    return Resp.page(list, req);
                }
            }
        });
        // 1013 收藏/取消收藏课程（切换）
        server.route("course/favorite", new Api() {
            @Override
            public JSONObject call(Req req) {
                synchronized (CourseApi.this) {
                    long id = req.longParam("courseId", 0);
                    if (course(id) == null) {
                        return Resp.error(1, "课程不存在");
                    }
                    return toggle(set(courseFavorites, req.userId()), id);
                }
            }
        });
        // 1014 课件地址与上次播放位置
        server.route("course/attachment_url", new Api() {
            @Override
            public JSONObject call(Req req) {
                synchronized (CourseApi.this) {
                    JSONObject attachment = attachment(req.longParam("courseAttachmentId", 0));
                    if (attachment == null) {
                        return Resp.error(1, "课件不存在");
                    }
                    JSONObject data = new JSONObject();
                    data.put("idStr", attachment.getLongValue("idStr"));
                    data.put("attachmentUrl", attachment.getString("attachmentUrl"));
                    data.put("timePoint", attachment.getIntValue("timePoint"));
                    return Resp.data(data);
                }
            }
        });
        // 1019 评论列表：parentId 为空时是科目下的评论；否则是该评论（楼主在前）及其下所有回复
        server.route("consult/list", new Api() {
            @Override
            public JSONObject call(Req req) {
                synchronized (CourseApi.this) {
                    long parentId = req.longParam("parentId", 0);
                    List<JSONObject> list = new ArrayList<>();
                    if (parentId == 0) {
                        long typeId = req.longParam("courseTypeId", 0);
                        for (JSONObject consult : consults) {
                            if (consult.getLongValue("parentId") == 0 && consult.getLongValue("courseTypeId") == typeId) {
                                list.add(consultView(consult));
                            }
                        }
                        Collections.reverse(list); // 新的在前
                    } else {
                        JSONObject topic = consult(parentId);
                        if (topic == null) {
                            return Resp.error(1, "评论不存在");
                        }
                        list.add(consultView(topic));
                        for (JSONObject reply : replies(parentId)) {
                            list.add(consultView(reply));
                        }
                    }
                    return Resp.page(list, req);
                }
            }
        });
        // 1020 发表评论或回复：内容不能为空
        server.route("consult/reply", new Api() {
            @Override
            public JSONObject call(Req req) {
                synchronized (CourseApi.this) {
                    String content = req.param("content").trim();
                    if (content.isEmpty()) {
                        return Resp.error(1, "评论内容不能为空");
                    }
                    long parentId = req.longParam("parentId", 0);
                    long typeId = req.longParam("courseTypeId", 0);
                    if (parentId != 0) {
                        JSONObject parent = consult(parentId);
                        if (parent == null) {
                            return Resp.error(1, "评论不存在");
                        }
                        typeId = parent.getLongValue("courseTypeId");
                    } else if (courseType(typeId) == null) {
                        return Resp.error(1, "科目不存在");
                    }
                    JSONObject consult = new JSONObject();
                    consult.put("idStr", server.nextId());
                    consult.put("parentId", parentId);
                    consult.put("courseTypeId", typeId);
                    consult.put("userId", req.userId());
                    consult.put("content", content);
                    consult.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                    consults.add(consult);
                    return Resp.data(consultView(consult));
                }
            }
        });
        // 1032 我的评论：本人发表的评论，带科目名称
        server.route("consult/my_consult", new Api() {
            @Override
            public JSONObject call(Req req) {
                synchronized (CourseApi.this) {
                    List<JSONObject> list = new ArrayList<>();
                    for (JSONObject consult : consults) {
                        if (consult.getLongValue("parentId") == 0 && consult.getLongValue("userId") == req.userId()) {
                            JSONObject view = consultView(consult);
                            JSONObject type = courseType(consult.getLongValue("courseTypeId"));
                            view.put("courseTypeName", type == null ? "" : type.getString("name"));
                            list.add(view);
                        }
                    }
                    Collections.reverse(list);
                    return Resp.page(list, req);
                }
            }
        });
        // 1030 收藏的科目
        server.route("user/courseTypeFavorite", new Api() {
            @Override
            public JSONObject call(Req req) {
                synchronized (CourseApi.this) {
                    List<JSONObject> list = new ArrayList<>();
                    for (Long id : set(typeFavorites, req.userId())) {
                        JSONObject type = courseType(id);
                        if (type != null) {
                            list.add(typeView(type, req.userId()));
                        }
                    }
                    return Resp.page(list, req);
                }
            }
        });
        // 1031 收藏的课程：按科目分组 {idStr, name, courses}
        server.route("user/courseFavorite", new Api() {
            @Override
            public JSONObject call(Req req) {
                synchronized (CourseApi.this) {
                    Map<Long, JSONObject> groups = new LinkedHashMap<>();
                    for (Long id : set(courseFavorites, req.userId())) {
                        JSONObject course = course(id);
                        if (course == null) {
                            continue;
                        }
                        long typeId = course.getLongValue("courseTypeId");
                        JSONObject group = groups.get(typeId);
                        if (group == null) {
                            JSONObject type = courseType(typeId);
                            group = new JSONObject();
                            group.put("idStr", typeId);
                            group.put("name", type == null ? "" : type.getString("name"));
                            group.put("courses", new JSONArray());
                            groups.put(typeId, group);
                        }
                        group.getJSONArray("courses").add(courseView(course, req.userId()));
                    }
                    return Resp.page(new ArrayList<>(groups.values()), req);
                }
            }
        });
        // 1033 学习记录：记下学习时长，并更新用户的学习课程数
        server.route("studyrecord/save", new Api() {
            @Override
            public JSONObject call(Req req) {
                synchronized (CourseApi.this) {
                    JSONObject record = new JSONObject();
                    record.put("userId", req.userId());
                    record.put("courseAttachmentId", req.longParam("courseAttachmentId", 0));
                    record.put("time", req.longParam("time", 0));
                    server.studyRecords.add(record);
                    req.user.put("studyCourseCount", learnedCourses(req.userId()).size());
                    return Resp.ok();
                }
            }
        });
        // 1034 学习过的科目
        server.route("user/learn_coursetype", new Api() {
            @Override
            public JSONObject call(Req req) {
                synchronized (CourseApi.this) {
                    List<JSONObject> list = new ArrayList<>();
                    for (Map.Entry<Long, List<JSONObject>> entry : learnedByType(req.userId()).entrySet()) {
                        list.add(typeView(courseType(entry.getKey()), req.userId()));
                    }
                    return Resp.page(list, req);
                }
            }
        });
        // 1035 学习过的课程：按科目分组，科目带 courses
        server.route("user/learn_course", new Api() {
            @Override
            public JSONObject call(Req req) {
                synchronized (CourseApi.this) {
                    List<JSONObject> list = new ArrayList<>();
                    for (Map.Entry<Long, List<JSONObject>> entry : learnedByType(req.userId()).entrySet()) {
                        JSONObject view = typeView(courseType(entry.getKey()), req.userId());
                        JSONArray learned = new JSONArray();
                        for (JSONObject course : entry.getValue()) {
                            learned.add(courseView(course, req.userId()));
                        }
                        view.put("courses", learned);
                        list.add(view);
                    }
                    return Resp.page(list, req);
                }
            }
        });
    }

    /** "a.jpg,b.jpg" → the served URLs of the files that exist, joined by commas. */
    private String fileUrls(String names) {
        if (names == null || names.isEmpty()) {
            return "";
        }
        StringBuilder urls = new StringBuilder();
        for (String name : names.split(",")) {
            try {
                String url = server.seedFile(name.trim());
                urls.append(urls.length() == 0 ? "" : ",").append(url);
            } catch (IOException e) {
                // 文件还没有：不给这张图
            }
        }
        return urls.toString();
    }

    private static Set<Long> set(Map<Long, Set<Long>> map, long userId) {
        Set<Long> set = map.get(userId);
        if (set == null) {
            set = new LinkedHashSet<>();
            map.put(userId, set);
        }
        return set;
    }

    private static JSONObject toggle(Set<Long> favorites, long id) {
        boolean favorite = !favorites.remove(id);
        if (favorite) {
            favorites.add(id);
        }
        JSONObject env = Resp.ok(favorite ? "收藏成功" : "已取消收藏");
        JSONObject data = new JSONObject();
        data.put("isFavorite", favorite);
        env.getJSONObject("body").put("data", data);
        return env;
    }

    public JSONObject courseType(long id) {
        for (JSONObject type : courseTypes) {
            if (type.getLongValue("idStr") == id) {
                return type;
            }
        }
        return null;
    }

    public JSONObject course(long id) {
        for (JSONObject course : courses) {
            if (course.getLongValue("idStr") == id) {
                return course;
            }
        }
        return null;
    }

    public JSONObject attachment(long id) {
        for (JSONObject course : courses) {
            JSONArray attachments = course.getJSONArray("attachments");
            for (int i = 0; i < attachments.size(); i++) {
                if (attachments.getJSONObject(i).getLongValue("idStr") == id) {
                    return attachments.getJSONObject(i);
                }
            }
        }
        return null;
    }

    public JSONObject consult(long id) {
        for (JSONObject consult : consults) {
            if (consult.getLongValue("idStr") == id) {
                return consult;
            }
        }
        return null;
    }

    public boolean isTypeFavorite(long userId, long courseTypeId) {
        synchronized (this) {
            return set(typeFavorites, userId).contains(courseTypeId);
        }
    }

    public boolean isCourseFavorite(long userId, long courseId) {
        synchronized (this) {
            return set(courseFavorites, userId).contains(courseId);
        }
    }

    /** All replies under an evaluation, replies to replies included, oldest first. */
    private List<JSONObject> replies(long parentId) {
        Set<Long> thread = new HashSet<>();
        thread.add(parentId);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject consult : consults) { // 回复总在被回复的评论之后
            if (thread.contains(consult.getLongValue("parentId"))) {
                thread.add(consult.getLongValue("idStr"));
                list.add(consult);
            }
        }
        return list;
    }

    private JSONObject typeView(JSONObject type, long userId) {
        JSONObject view = (JSONObject) type.clone();
        view.remove("recommend");
        view.put("isFavorite", set(typeFavorites, userId).contains(type.getLongValue("idStr")));
        return view;
    }

    private JSONObject courseView(JSONObject course, long userId) {
        JSONObject view = (JSONObject) course.clone();
        view.put("isFavorite", set(courseFavorites, userId).contains(course.getLongValue("idStr")));
        return view;
    }

    private JSONObject author(long userId) {
        JSONObject user = server.user(userId);
        JSONObject author = new JSONObject();
        author.put("idStr", userId);
        author.put("nickname", user == null ? "" : user.getString("nickname"));
        author.put("name", user == null ? "" : user.getString("name"));
        author.put("headImgUrl", user == null ? "" : user.getString("headImgUrl"));
        return author;
    }

    private JSONObject consultView(JSONObject consult) {
        JSONObject view = new JSONObject();
        view.put("idStr", consult.getLongValue("idStr"));
        view.put("parentId", consult.getLongValue("parentId"));
        view.put("courseTypeId", consult.getLongValue("courseTypeId"));
        view.put("content", consult.getString("content"));
        view.put("createTime", consult.getString("createTime"));
        view.put("createUser", author(consult.getLongValue("userId")));
        List<JSONObject> replies = replies(consult.getLongValue("idStr"));
        view.put("replyCount", replies.size());
        if (!replies.isEmpty()) {
            JSONObject last = replies.get(replies.size() - 1);
            JSONObject lastReply = new JSONObject();
            lastReply.put("idStr", last.getLongValue("idStr"));
            lastReply.put("parentId", last.getLongValue("parentId"));
            lastReply.put("courseTypeId", last.getLongValue("courseTypeId"));
            lastReply.put("content", last.getString("content"));
            lastReply.put("createTime", last.getString("createTime"));
            lastReply.put("createUser", author(last.getLongValue("userId")));
            view.put("lastReply", lastReply);
        }
        return view;
    }

    /** The courses the user has study records in, latest studied first. */
    private List<JSONObject> learnedCourses(long userId) {
        List<JSONObject> list = new ArrayList<>();
        List<JSONObject> records = new ArrayList<>(server.studyRecords);
        for (int i = records.size() - 1; i >= 0; i--) {
            JSONObject record = records.get(i);
            if (record.getLongValue("userId") != userId) {
                continue;
            }
            JSONObject attachment = attachment(record.getLongValue("courseAttachmentId"));
            JSONObject course = attachment == null ? null : course(attachment.getLongValue("courseId"));
            if (course != null && !list.contains(course)) {
                list.add(course);
            }
        }
        return list;
    }

    /** The learned courses grouped by their course type, latest studied type first. */
    private Map<Long, List<JSONObject>> learnedByType(long userId) {
        Map<Long, List<JSONObject>> byType = new LinkedHashMap<>();
        for (JSONObject course : learnedCourses(userId)) {
            long typeId = course.getLongValue("courseTypeId");
            if (courseType(typeId) == null) {
                continue;
            }
            List<JSONObject> list = byType.get(typeId);
            if (list == null) {
                list = new ArrayList<>();
                byType.put(typeId, list);
            }
            list.add(course);
        }
        return byType;
    }
}
