/*
 * Replacement backend: notices (send with pictures and optional SMS, received lists, the 60 s poll) and the
 * recipient lists the send screen picks from (grades, classes, teachers; the students come from
 * ClassWorkEndpoints and SettingEndpoints).
 * Table "notice": msgId, typeId, typeName, typeDataId, typeDataName, title, content, sender, senderName, date,
 * expiry, sms, photos (URLs), receivers (teacher ids: all teachers but the sender for type 0, the chosen
 * teachers for types 4/5), delivered (teacher ids the poll or the new-notice list has already given it to; the
 * older-notice list gives any).
 */
package com.galnefen.stubserver;

import static com.galnefen.stubserver.StubServer.fail;
import static com.galnefen.stubserver.StubServer.ok;
import static com.galnefen.stubserver.StubServer.reply;
import static com.galnefen.stubserver.StubServer.store;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

class NoticeEndpoints {

    /** pictures are kept with the file service's files and served by it */
    static final String PHOTO_PATH = "http://127.0.0.1:" + StubServer.FILE_PORT + "/files";

    static void register(Map<String, StubServer.Endpoint> e) {
        store.add("smsTemplate", "name", "放假通知", "content", "明天放假一天，请家长安排好孩子。");
        store.add("smsTemplate", "name", "接送提醒", "content", "今天提前一小时放学，请按时接孩子。");
        e.put("findClassTypeList", r -> list("grade", "ClassTypeID", "ClassTypeName"));
        e.put("findClassList", r -> list("class", "CLASSID", "CLASSNAME"));
        e.put("findTeacherList", r -> list("teacher", "TeacherID", "TeacherName"));
        e.put("checkSmsNumber", r -> reply(1, "本月还可发送100条短信",
                Store.row("ModelList", rows(store.table("smsTemplate"), "name", "MODELNAME", "content", "MODELCONTENT"))));
        e.put("clientUploadCommon", r -> {
            List<String> names = new ArrayList<>();
            for (int i = 0; r.files.containsKey("photoRes" + i); i++) {
                String name = "notice" + store.newId() + ".jpg";
                FileEndpoints.keep(name, r.files.get("photoRes" + i));
                names.add(name);
            }
            return names.isEmpty() ? fail("没有图片") : ok(Store.row("fileNames", String.join(";", names), "path", PHOTO_PATH));
        });
        e.put("pnMessageAddNew3", NoticeEndpoints::add);
        e.put("pnMessageAdd", NoticeEndpoints::add);
        e.put("findPnNewMsgAndroid", r -> ok(items(deliver(r.get("Receiver")))));
        e.put("findPnOldMsgList", r -> ok(items(received(r.get("Receiver"), r.get("Date"), Integer.parseInt(r.get("PageNum"))))));
        e.put("findPnMessage", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> n : deliver(r.get("userId"))) {
                List<?> photos = (List<?>) n.get("photos");
                out.add(Store.row("PNTITLE", n.get("title"), "PNCONTENT", n.get("content"), "PNSENDER", n.get("senderName"),
                        "PNENTERDATE", n.get("date"), "STATUS", photos.isEmpty() ? "0" : "1", "FILES", urls(photos, "FILEURL")));
            }
            return ok(out);
        });
    }

    private static Object add(StubServer.Request r) {
        Map<String, Object> sender = store.first("teacher", "id", r.get("m_strUserID"));
        if (sender == null || r.get("pnTitle") == null || r.get("pnTitle").isEmpty()) {
            return fail("通知发送失败");
        }
        List<Object> receivers = new ArrayList<>();
        String type = r.get("typeId");
        if ("0".equals(type)) {
            store.table("teacher").forEach(t -> receivers.add(t.get("id")));
            receivers.remove(sender.get("id"));
        } else if ("4".equals(type) || "5".equals(type)) {
            receivers.addAll(Arrays.asList(r.get("typeDataId").split(",")));
        }
        List<String> photos = new ArrayList<>();
        String names = r.get("photoNames");
        for (String name : names == null || names.isEmpty() ? new String[0] : names.split(";")) {
            photos.add(PHOTO_PATH + "/" + name);
        }
        store.add("notice", "msgId", store.newId(), "typeId", type, "typeName", r.get("typeName"),
                "typeDataId", r.get("typeDataId"), "typeDataName", r.get("typeDataName"), "title", r.get("pnTitle"),
                "content", r.get("pnContent"), "sender", sender.get("id"), "senderName", sender.get("name"),
                "date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "expiry", r.get("m_strTime"),
                "sms", "1".equals(r.get("Is_sms")), "photos", photos, "receivers", receivers, "delivered", new ArrayList<>());
        return reply(1, "发送成功", "");
    }

    /** Notices to this teacher not given to them yet, newest first; from now on they count as given. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> deliver(String teacher) {
        List<Map<String, Object>> out = received(teacher, "9999", Integer.MAX_VALUE);
        out.removeIf(n -> ((List<Object>) n.get("delivered")).contains(teacher));
        out.forEach(n -> ((List<Object>) n.get("delivered")).add(teacher));
        return out;
    }

    /** Notices to this teacher dated before {@code before}, newest first, at most {@code max}. */
    private static List<Map<String, Object>> received(String teacher, String before, int max) {
        List<Map<String, Object>> out = store.find("notice",
                n -> ((List<?>) n.get("receivers")).contains(teacher) && ((String) n.get("date")).compareTo(before) < 0);
        out.sort((a, b) -> ((String) b.get("date")).compareTo((String) a.get("date")));
        return out.subList(0, Math.min(max, out.size()));
    }

    private static List<Map<String, Object>> items(List<Map<String, Object>> notices) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> n : notices) {
            out.add(Store.row("MSGID", n.get("msgId"), "PNTITLE", n.get("title"), "PNCONTENT", n.get("content"),
                    "PNSENDER", n.get("senderName"), "PNENTERDATE", n.get("date"), "FILEURL", urls((List<?>) n.get("photos"), "PHOTOURL")));
        }
        return out;
    }

    private static List<Map<String, Object>> urls(List<?> photos, String key) {
        List<Map<String, Object>> out = new ArrayList<>();
        photos.forEach(p -> out.add(Store.row(key, p)));
        return out;
    }

    private static Object list(String table, String idKey, String nameKey) {
        return ok(rows(store.table(table), "id", idKey, "name", nameKey));
    }

    private static List<Map<String, Object>> rows(List<Map<String, Object>> table, String from1, String to1, String from2, String to2) {
        List<Map<String, Object>> out = new ArrayList<>();
        table.forEach(row -> out.add(Store.row(to1, row.get(from1), to2, row.get(from2))));
        return out;
    }
}
