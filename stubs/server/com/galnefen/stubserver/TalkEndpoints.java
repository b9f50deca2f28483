/*
 * Replacement backend: posts (说说) of the teachers, their likes, comments and replies. A post's pictures are
 * the files uploaded over the block socket under the batch number teaTalkMsgAdd gave it (Store.files).
 * Tables: talk (id, accountId, content, time, batch, praise = ids that like it), talkComment (id, talkId,
 * accountId, content, time), talkReply (id, commentId, accountId, byAccountId, content, time).
 */
package com.galnefen.stubserver;

import static com.galnefen.stubserver.StubServer.fail;
import static com.galnefen.stubserver.StubServer.ok;
import static com.galnefen.stubserver.StubServer.store;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class TalkEndpoints {

    /** 说说的数据类型 (DataType) */
    static final String TALK_TYPE = "1";

    static void register(Map<String, StubServer.Endpoint> e) {
        // file service: the post, then its pictures over the socket under batchNumber
        e.put("teaTalkMsgAdd", r -> {
            if (store.first("teacher", "id", r.get("userId")) == null) {
                return fail("用户不存在");
            }
            String id = store.newId();
            store.add("talk", "id", id, "accountId", r.get("userId"), "content", r.get("talkContent"),
                    "time", System.currentTimeMillis(), "batch", "B" + id, "praise", new TreeSet<String>());
            return ok(Store.row("batchNumber", "B" + id));
        });
        e.put("findTalkMsgList", r -> {
            List<Map<String, Object>> talks = myTalks(r.get("UserId"));
            List<Map<String, Object>> page = new ArrayList<>();
            for (Map<String, Object> t : page(talks, r)) {
                List<Map<String, Object>> files = new ArrayList<>(), replies = new ArrayList<>();
                for (String url : store.files((String) t.get("batch"))) {
                    files.add(Store.row("PHOTOURL", url));
                }
                for (Map<String, Object> c : comments(t.get("id"))) {
                    replies.add(reply(c, null));
                    for (Map<String, Object> rp : store.find("talkReply", x -> c.get("id").equals(x.get("commentId")))) {
                        replies.add(reply(rp, c));
                    }
                }
                page.add(Store.row("DATAID", t.get("id"), "NTYPEID", TALK_TYPE, "ACCOUNTID", t.get("accountId"),
                        "ACCOUNTTYPE", "2", "ACCOUNTNAME", name(t.get("accountId")), "HEADURL", photo(t.get("accountId")),
                        "NTIME", String.valueOf(t.get("time")), "NTCONTENT", t.get("content"),
                        "IS_PRAISE", praise(t).contains(r.get("UserId")) ? "1" : "0", "SHAREHTML", "",
                        "NTFILES", files, "REPLYLIST", replies));
            }
            return ok(page);
        });
        e.put("findTeaTalkList", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            // a post without pictures has a null FILELIST
            for (Map<String, Object> t : myTalks(r.get("UserId"))) {
                List<Map<String, Object>> files = new ArrayList<>();
                for (String url : store.files((String) t.get("batch"))) {
                    files.add(Store.row("FILEURL", url));
                }
                list.add(Store.row("TALKID", t.get("id"), "TALKCONTENT", t.get("content"),
                        "TALKDATE", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(t.get("time")), "FILELIST", files.isEmpty() ? null : files));
            }
            return list.isEmpty() ? StubServer.reply(2, "暂无数据", list) : ok(list);
        });
        e.put("findTalkMsgById", r -> {
            Map<String, Object> t = store.first("talk", "id", r.get("DataId"));
            if (t == null) {
                return fail("说说已删除");
            }
            List<Map<String, Object>> photos = new ArrayList<>(), praises = new ArrayList<>();
            for (String url : store.files((String) t.get("batch"))) {
                photos.add(Store.row("PHOTOURL", url));
            }
            for (String id : praise(t)) {
                praises.add(Store.row("ACCOUNTID", id, "ACCOUNTTYPE", type(id), "PHOTOHEADURL", photo(id)));
            }
            return ok(Store.row("LOGID", t.get("id"), "LOGDATE", t.get("time"), "LOGCONTENT", t.get("content"),
                    "DATAACCOUNTID", t.get("accountId"), "DATAACCOUNTTYPE", 2, "DATAACCOUNTNAME", name(t.get("accountId")),
                    "HEADPHOTOURL", photo(t.get("accountId")), "IS_PUBLIC", 1,
                    "IS_PRAISE", praise(t).contains(r.get("UserId")) ? 1 : 0, "PHOTOURLLIST", photos,
                    "PRAISELIST", praises, "SHAREHTML", ""));
        });
        e.put("findTalkCommentsList", r -> {
            List<Map<String, Object>> all = comments(r.get("TalkId"));
            List<Map<String, Object>> page = new ArrayList<>();
            for (Map<String, Object> c : page(all, r)) {
                page.add(comment(c));
            }
            return ok(Store.row("COMMENTSLIST", page, "COUNT", all.size()));
        });
        e.put("talkMsgPraiseAdd", r -> {
            Map<String, Object> t = store.first("talk", "id", r.get("DataId"));
            if (t == null) {
                return fail("说说已删除");
            }
            if (!praise(t).remove(r.get("UserId"))) {
                praise(t).add(r.get("UserId"));
            }
            return ok("");
        });
        // the list screen and the detail screen comment with the same fields; each reads the comment in its own form
        e.put("talkListCommentsAdd", r -> {
            Map<String, Object> c = addComment(r);
            return c == null ? fail("说说已删除") : ok(reply(c, null));
        });
        e.put("talkMsgCommentsAdd", r -> {
            Map<String, Object> c = addComment(r);
            return c == null ? fail("说说已删除") : ok(comment(c));
        });
        e.put("replyCommentsAdd", r -> {
            Map<String, Object> c = store.first("talkComment", "id", r.get("CommentsId"));
            return c == null ? fail("评论已删除") : ok(addReply(r, c, c.get("accountId")));
        });
        e.put("replyMsgAdd", r -> {
            Map<String, Object> to = store.first("talkReply", "id", r.get("ReplyId"));
            return to == null ? fail("回复已删除")
                    : ok(addReply(r, store.first("talkComment", "id", to.get("commentId")), to.get("accountId")));
        });
        e.put("teaTalkMsgDel", r -> {
            Map<String, Object> t = store.first("talk", "id", r.get("TalkId"));
            if (t == null || !t.get("accountId").equals(r.get("UserId"))) {
                return fail("不能删除");
            }
            store.table("talk").remove(t);
            return ok("");
        });
    }

    /** The rows of the page asked for by PageNo (from 1) and PageSize. */
    private static List<Map<String, Object>> page(List<Map<String, Object>> rows, StubServer.Request r) {
        int size = Integer.parseInt(r.get("PageSize")), from = (Integer.parseInt(r.get("PageNo")) - 1) * size;
        return rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()));
    }

    /** The teacher's posts, newest first. */
    private static List<Map<String, Object>> myTalks(String userId) {
        List<Map<String, Object>> talks = store.find("talk", t -> t.get("accountId").equals(userId));
        java.util.Collections.reverse(talks);
        return talks;
    }

    /** A post's comments, newest first. */
    private static List<Map<String, Object>> comments(Object talkId) {
        List<Map<String, Object>> list = store.find("talkComment", c -> c.get("talkId").equals(talkId));
        java.util.Collections.reverse(list);
        return list;
    }

    @SuppressWarnings("unchecked")
    private static Set<String> praise(Map<String, Object> talk) {
        return (Set<String>) talk.get("praise");
    }

    private static Map<String, Object> addComment(StubServer.Request r) {
        if (store.first("talk", "id", r.get("DataId")) == null) {
            return null;
        }
        return store.add("talkComment", "id", store.newId(), "talkId", r.get("DataId"), "accountId", r.get("UserId"),
                "content", r.get("Content"), "time", System.currentTimeMillis());
    }

    private static Map<String, Object> addReply(StubServer.Request r, Map<String, Object> comment, Object byAccountId) {
        Map<String, Object> reply = store.add("talkReply", "id", store.newId(), "commentId", comment.get("id"),
                "accountId", r.get("UserId"), "byAccountId", byAccountId, "content", r.get("ReplyContent"),
                "time", System.currentTimeMillis());
        return reply(reply, comment);
    }

    /** A comment (comment = null, REPLYFLAG 0) or a reply to one, as the reply lists show them. */
    private static Map<String, Object> reply(Map<String, Object> row, Map<String, Object> comment) {
        Object by = comment == null ? null : row.get("byAccountId");
        return Store.row("REPLYID", comment == null ? null : row.get("id"),
                "COMMENTSID", comment == null ? row.get("id") : comment.get("id"), "REPLYFLAG", comment == null ? 0 : 1,
                "REPLYACCOUNTID", row.get("accountId"), "REPLYACCOUNTNAME", name(row.get("accountId")),
                "REPLYACCOUNTTYPE", type(row.get("accountId")), "REPLYCONTENT", row.get("content"),
                "BYREPLYACCOUNTID", by, "BYREPLYACCOUNTNAME", by == null ? "" : name(by),
                "BYREPLYACCOUNTTYPE", by == null ? 0 : type(by), "REPLYDATE", String.valueOf(row.get("time")));
    }

    /** A comment with its replies, as the detail screen shows it. */
    private static Map<String, Object> comment(Map<String, Object> c) {
        List<Map<String, Object>> replies = new ArrayList<>();
        for (Map<String, Object> rp : store.find("talkReply", x -> c.get("id").equals(x.get("commentId")))) {
            replies.add(reply(rp, c));
        }
        return Store.row("COMMENTSID", c.get("id"), "ACCOUNTID", c.get("accountId"), "ACCOUNTTYPE", type(c.get("accountId")),
                "ACCOUNTNAME", name(c.get("accountId")), "HEADPHOTO", photo(c.get("accountId")), "CONTENT", c.get("content"),
                "COMMENTSDATE", c.get("time"), "REPLYLIST", replies);
    }

    /** 2 for a teacher, 1 for a parent. */
    private static int type(Object accountId) {
        return store.first("teacher", "id", accountId) != null ? 2 : 1;
    }

    private static String name(Object accountId) {
        Map<String, Object> t = store.first("teacher", "id", accountId);
        Map<String, Object> s = store.first("student", "parentId", accountId);
        return t != null ? (String) t.get("name") : s != null ? (String) s.get("parentName") : "";
    }

    private static Object photo(Object accountId) {
        Map<String, Object> t = store.first("teacher", "id", accountId);
        return t != null ? t.get("photo") : "";
    }
}
