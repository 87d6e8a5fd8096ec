/*
 * Server stand-in (stubs/server): the exam and message calls (exam/*, notify/*).
 * Exams come from seed/exams.json: a question bank ("questions", each option with its "right"
 * flag) and exams naming their questions, with "limit" attempts per user (0 = unlimited). A saved
 * paper is scored against the right options: a question counts when the options the user checked
 * are exactly its right options (single, multiple and true/false alike). Each result keeps the
 * answered paper, as the history list hands it to the review screen. Messages are notices
 * (parentId 0) with their replies; a reply's idStr is the forum post it names (posts 101..103 of
 * seed/forum.json). push(...) adds a notice and gives the pass-through payload the Getui
 * stand-in delivers to the app.
 */
package portal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExamApi {

    private final PortalServer server;
    /** question id → question with right flags */
    private final Map<Long, JSONObject> questions = new HashMap<>();
    /** the exams in list order: {"idStr","name","times","limit","questionIds"} */
    public final List<JSONObject> exams = new ArrayList<>();
    /** every scored paper, newest first: an ExamInfo plus "userId" */
    public final List<JSONObject> results = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** all messages: {"idStr","parentId","userName","createTime","content"} */
    public final List<JSONObject> messages = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** user id → the notices the user has opened */
    private final Map<Long, Set<Long>> readNotices = new HashMap<>();

    ExamApi(final PortalServer server) throws IOException {
        this.server = server;
        JSONObject seed = PortalServer.seed("exams.json");
        JSONArray bank = seed.getJSONArray("questions");
        for (int i = 0; i < bank.size(); i++) {
            questions.put(bank.getJSONObject(i).getLongValue("idStr"), bank.getJSONObject(i));
        }
        JSONArray seedExams = seed.getJSONArray("exams");
        for (int i = 0; i < seedExams.size(); i++) {
            exams.add(seedExams.getJSONObject(i));
        }
        JSONArray seedResults = seed.getJSONArray("results");
        for (int i = 0; i < seedResults.size(); i++) {
            JSONObject r = seedResults.getJSONObject(i);
            JSONObject exam = exam(r.getLongValue("examId"));
            JSONObject answers = r.getJSONObject("answers");
            JSONArray paper = paper(exam, false);
            for (int q = 0; q < paper.size(); q++) {
                JSONObject question = paper.getJSONObject(q);
                JSONArray chosen = answers.getJSONArray(question.getString("idStr"));
                JSONArray options = question.getJSONArray("options");
                for (int o = 0; o < options.size(); o++) {
                    JSONObject option = options.getJSONObject(o);
                    option.put("checked", chosen != null && chosen.contains(option.getIntValue("idStr")));
                }
            }
            Date when = new Date(System.currentTimeMillis() - r.getLongValue("daysAgo") * 86400000L);
            score(r.getLongValue("userId"), exam, paper, when);
        }
        JSONArray seedMessages = seed.getJSONArray("messages");
        for (int i = 0; i < seedMessages.size(); i++) {
            messages.add(seedMessages.getJSONObject(i));
        }

        // 1015 可参加的考试：分页，numberOfTimes 为剩余次数（0 不限，-1 已用完）
        server.route("exam/list", new Api() {
            @Override
            public JSONObject call(Req req) {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject exam : exams) {
                    JSONObject item = summary(exam);
                    item.put("numberOfTimes", remaining(req.userId(), exam));
                    list.add(item);
                }
                return Resp.page(list, req);
            }
        });
        // 1016 试卷：题目与选项，不带正确答案
        server.route("exam/load", new Api() {
            @Override
            public JSONObject call(Req req) {
                JSONObject exam = exam(req.longParam("examId", 0));
                if (exam == null) {
                    return Resp.error(1, "考试不存在");
                }
                if (remaining(req.userId(), exam) < 0) {
                    return Resp.error(1, "考试次数已用完");
                }
                JSONObject data = summary(exam);
                data.put("numberOfTimes", remaining(req.userId(), exam));
                data.put("queArray", paper(exam, true));
                return Resp.data(data);
            }
        });
        // 1017 交卷：按正确选项评分，计一次考试，保存成绩与答卷
        server.route("exam/save", new Api() {
            @Override
            public JSONObject call(Req req) {
                JSONObject exam = exam(req.longParam("examId", 0));
                if (exam == null) {
                    return Resp.error(1, "考试不存在");
                }
                if (remaining(req.userId(), exam) < 0) {
                    return Resp.error(1, "考试次数已用完");
                }
                JSONArray content;
                try {
                    content = JSON.parseArray(req.param("content"));
                } catch (RuntimeException e) {
                    return Resp.error(1, "答卷格式错误");
                }
                if (content == null) {
                    return Resp.error(1, "答卷为空");
                }
                // 用户所选：题目 id → 选中的选项 id
                Map<Long, Set<Long>> chosen = new HashMap<>();
                for (int i = 0; i < content.size(); i++) {
                    JSONObject q = content.getJSONObject(i);
                    Set<Long> ids = new HashSet<>();
                    JSONArray options = q.getJSONArray("options");
                    for (int o = 0; options != null && o < options.size(); o++) {
                        if (options.getJSONObject(o).getBooleanValue("checked")) {
                            ids.add(options.getJSONObject(o).getLongValue("idStr"));
                        }
                    }
                    chosen.put(q.getLongValue("idStr"), ids);
                }
                JSONArray paper = paper(exam, false);
                for (int q = 0; q < paper.size(); q++) {
                    JSONObject question = paper.getJSONObject(q);
                    Set<Long> ids = chosen.get(question.getLongValue("idStr"));
                    JSONArray options = question.getJSONArray("options");
                    for (int o = 0; o < options.size(); o++) {
                        JSONObject option = options.getJSONObject(o);
                        option.put("checked", ids != null && ids.contains(option.getLongValue("idStr")));
                    }
                }
                JSONObject result = score(req.userId(), exam, paper, new Date());
                return Resp.data(publicResult(result));
            }
        });
        // 1018 已完成的考试：本人成绩，最新在前，带答卷
        server.route("exam/history", new Api() {
            @Override
            public JSONObject call(Req req) {
                List<JSONObject> list = new ArrayList<>();
                synchronized (results) {
                    for (JSONObject r : results) {
                        if (r.getLongValue("userId") == req.userId()) {
                            list.add(publicResult(r));
                        }
                    }
                }
                return Resp.page(list, req);
            }
        });
        // 1045 消息：不带 parentId 为通知列表（最新回复在前），带 parentId 为该通知的回复
        server.route("notify/list", new Api() {
            @Override
            public JSONObject call(Req req) {
                long userId = req.userId();
                List<JSONObject> list = new ArrayList<>();
                if (req.params.containsKey("parentId")) {
                    long parentId = req.longParam("parentId", -1);
                    synchronized (ExamApi.this) {
                        read(userId).add(parentId);
                    }
                    for (JSONObject m : snapshot()) {
                        if (m.getLongValue("parentId") == parentId) {
                            list.add(row(m, m, false));
                        }
                    }
                } else {
                    for (JSONObject m : snapshot()) {
                        if (m.getLongValue("parentId") == 0) {
                            JSONObject last = m;
                            for (JSONObject reply : snapshot()) {
                                if (reply.getLongValue("parentId") == m.getLongValue("idStr")
                                        && reply.getString("createTime").compareTo(last.getString("createTime")) >= 0) {
                                    last = reply;
                                }
                            }
                            boolean unread;
                            synchronized (ExamApi.this) {
                                unread = !read(userId).contains(m.getLongValue("idStr"));
                            }
                            list.add(row(m, last, unread));
                        }
                    }
                    Collections.sort(list, new Comparator<JSONObject>() {
                        @Override
                        public int compare(JSONObject a, JSONObject b) {
                            return b.getString("lastReplyTime").compareTo(a.getString("lastReplyTime"));
                        }
                    });
                }
                return Resp.page(list, req);
            }
        });
    }

    /**
     * 新通知：加入消息列表，返回个推透传的内容 {"type","idStr","notifyFileType","notifyFileUrl"}。
     * type 为 KS（考试）、BBS（版块）、KM（课程包）、KC、TZ（文件）。
     */
    public byte[] push(String type, long idStr, String notifyFileType, String notifyFileUrl, String content) {
        JSONObject notice = new JSONObject();
        notice.put("idStr", server.nextId());
        notice.put("parentId", 0);
        notice.put("userName", "系统通知");
        notice.put("createTime", now(new Date()));
        notice.put("content", content);
        messages.add(notice);
        JSONObject payload = new JSONObject();
        payload.put("type", type);
        payload.put("idStr", idStr);
        payload.put("notifyFileType", notifyFileType);
        payload.put("notifyFileUrl", notifyFileUrl);
        return payload.toJSONString().getBytes(StandardCharsets.UTF_8);
    }

    /** Attempts left: 0 when unlimited, -1 when used up. */
    public synchronized int remaining(long userId, JSONObject exam) {
        int limit = exam.getIntValue("limit");
        if (limit <= 0) {
            return 0;
        }
        int left = limit - attempts(userId, exam.getLongValue("idStr"));
        return left > 0 ? left : -1;
    }

    /** The papers the user has handed in for the exam. */
    public int attempts(long userId, long examId) {
        int n = 0;
        synchronized (results) {
            for (JSONObject r : results) {
                if (r.getLongValue("userId") == userId && r.getLongValue("idStr") == examId) {
                    n++;
                }
            }
        }
        return n;
    }

    public JSONObject exam(long id) {
        for (JSONObject exam : exams) {
            if (exam.getLongValue("idStr") == id) {
                return exam;
            }
        }
        return null;
    }

    /** Scores an answered paper (options carry "checked"), keeps it as the user's result. */
    private synchronized JSONObject score(long userId, JSONObject exam, JSONArray paper, Date when) {
        double score = 0;
        for (int q = 0; q < paper.size(); q++) {
            JSONObject question = paper.getJSONObject(q);
            JSONArray options = question.getJSONArray("options");
            boolean good = true;
            for (int o = 0; o < options.size(); o++) {
                JSONObject option = options.getJSONObject(o);
                if (option.getBooleanValue("checked") != option.getBooleanValue("right")) {
                    good = false;
                }
            }
            question.put("goodAnswer", good);
            if (good) {
                score += question.getDoubleValue("score");
            }
        }
        JSONObject result = summary(exam);
        result.put("userId", userId);
        result.put("numberOfTimes", attempts(userId, exam.getLongValue("idStr")) + 1);
        result.put("score", score);
        result.put("createTime", now(when));
        result.put("queArray", paper);
        results.add(0, result);
        return result;
    }

    /** The list fields of an exam; the total is the sum of its questions, the pass mark 60 %. */
    private JSONObject summary(JSONObject exam) {
        double total = 0;
        JSONArray ids = exam.getJSONArray("questionIds");
        for (int i = 0; i < ids.size(); i++) {
            total += questions.get(ids.getLongValue(i)).getDoubleValue("score");
        }
        JSONObject item = new JSONObject();
        item.put("idStr", exam.getLongValue("idStr"));
        item.put("name", exam.getString("name"));
        item.put("times", exam.getIntValue("times"));
        item.put("totalScore", total);
        item.put("passMark", total * 0.6);
        return item;
    }

    /** A fresh copy of the exam's questions; without the right flags when handed out to answer. */
    private JSONArray paper(JSONObject exam, boolean hideAnswers) {
        JSONArray paper = new JSONArray();
        JSONArray ids = exam.getJSONArray("questionIds");
        for (int i = 0; i < ids.size(); i++) {
            JSONObject question = JSON.parseObject(questions.get(ids.getLongValue(i)).toJSONString());
            JSONArray options = question.getJSONArray("options");
            for (int o = 0; o < options.size(); o++) {
                JSONObject option = options.getJSONObject(o);
                if (hideAnswers) {
                    option.remove("right");
                } else {
                    option.put("right", option.getBooleanValue("right"));
                }
                option.put("checked", false);
            }
            paper.add(question);
        }
        return paper;
    }

    private static JSONObject publicResult(JSONObject result) {
        JSONObject copy = (JSONObject) result.clone();
        copy.remove("userId");
        return copy;
    }

    private JSONObject row(JSONObject message, JSONObject last, boolean unread) {
        JSONObject row = new JSONObject();
        row.put("idStr", message.getLongValue("idStr"));
        row.put("newMsg", unread);
        row.put("lastReplyUserName", last.getString("userName"));
        row.put("lastReplyTime", last.getString("createTime"));
        row.put("content", message.getString("content"));
        return row;
    }

    private List<JSONObject> snapshot() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    private Set<Long> read(long userId) {
        Set<Long> set = readNotices.get(userId);
        if (set == null) {
            set = new HashSet<>();
            readNotices.put(userId, set);
        }
        return set;
    }

    private static String now(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
