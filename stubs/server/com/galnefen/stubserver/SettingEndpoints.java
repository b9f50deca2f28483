/*
 * Replacement backend: the teacher's profile, password and head photo, other people's profiles, the
 * student list for the local cache, the version check, feedback and crash logs.
 */
package com.galnefen.stubserver;

import static com.galnefen.stubserver.StubServer.fail;
import static com.galnefen.stubserver.StubServer.ok;
import static com.galnefen.stubserver.StubServer.reply;
import static com.galnefen.stubserver.StubServer.store;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class SettingEndpoints {

    private static final String[] POSTS = {"", "园长", "班主任", "教师"};

    static void register(Map<String, StubServer.Endpoint> e) {
        e.put("updatePassword", r -> {
            Map<String, Object> t = store.first("teacher", "id", r.get("UserId"));
            if (t == null || !t.get("password").equals(r.get("OldPassword"))) {
                return fail("原密码错误");
            }
            t.put("password", r.get("NewPassword"));
            return ok("");
        });
        e.put("findUserMsg", r -> {
            Map<String, Object> t = store.first("teacher", "id", r.get("UserId"));
            if (t == null) {
                return fail("用户不存在");
            }
            return ok(Store.row("UserName", t.get("name"), "PostName", POSTS[(Integer) t.get("role")], "ClassNames",
                    String.join(",", classNames(t)), "BIRTHDAY", t.get("birthday"), "Ethnic", t.get("ethnic"),
                    "Gender", t.get("sex"), "MobilePhone", t.get("phone"), "AccountAddress", t.get("address"),
                    "Idnumber", t.get("idNumber")));
        });
        e.put("userMsgUpdate", r -> {
            Map<String, Object> t = store.first("teacher", "id", r.get("UserId"));
            if (t == null) {
                return fail("用户不存在");
            }
            t.putAll(Store.row("name", r.get("UserName"), "birthday", r.get("Birthday"), "ethnic", r.get("Ethnic"),
                    "sex", r.get("Gender"), "phone", r.get("MobilePhone"), "address", r.get("AccountAddress"),
                    "idNumber", r.get("Idnumber")));
            return ok("");
        });
        e.put("headPhotoUpload", r -> {
            Map<String, Object> t = store.first("teacher", "id", r.get("UserId"));
            byte[] data = r.files.get("photoRes");
            if (t == null || data == null) {
                return fail("上传失败");
            }
            t.put("photo", FileEndpoints.keep(r.get("PhotoName"), data));
            return ok(t.get("photo"));
        });
        e.put("findOtherUserMsgById", r -> {
            if ("1".equals(r.get("AccountType"))) {
                Map<String, Object> s = store.first("student", "parentId", r.get("AccountId"));
                if (s == null) {
                    return fail("用户不存在");
                }
                return ok(Store.row("HEADPHOTOURL", s.get("photo"), "STUDENTNAME", s.get("name"), "CLASSNAME",
                        store.first("class", "id", s.get("classId")).get("name"), "BIRTHDAY", s.get("birthday"),
                        "JOINDATE", s.get("joinDate")));
            }
            Map<String, Object> t = store.first("teacher", "id", r.get("AccountId"));
            if (t == null) {
                return fail("用户不存在");
            }
            return ok(Store.row("USERID", t.get("id"), "USERNAME", t.get("name"), "POSTNAME", POSTS[(Integer) t.get("role")],
                    "MOBILEPHONE", t.get("phone"), "GENDER", t.get("sex"), "CLASSNAME", String.join(",", classNames(t)),
                    "HEADPHOTOURL", t.get("photo")));
        });
        e.put("findStudentMsgByUser", r -> {
            Map<String, Object> t = store.first("teacher", "id", r.get("UserId"));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> s : store.find("student", s -> t != null && ((List<?>) t.get("classes")).contains(s.get("classId")))) {
                rows.add(Store.row("CLASSID", s.get("classId"), "CLASSNAME", store.first("class", "id", s.get("classId")).get("name"),
                        "STUDENTID", s.get("id"), "STUDENTNAME", s.get("name"), "STUDENTGUID", s.get("id")));
            }
            return ok(rows);
        });
        e.put("checkVersionCode", r -> {
            Map<String, Object> latest = null;
            for (Map<String, Object> v : store.table("appVersion")) {
                if (latest == null || (Integer) v.get("VersionCode") > (Integer) latest.get("VersionCode")) {
                    latest = v;
                }
            }
            if (latest == null || (Integer) latest.get("VersionCode") <= Integer.parseInt(r.get("VersionCode"))) {
                return reply(2, "当前已是最新版本", "");
            }
            return ok(latest);
        });
        e.put("opinionAddNew", r -> {
            store.table("opinion").add(new java.util.LinkedHashMap<>(r.params));
            return ok("");
        });
        e.put("logAndroidAdd", r -> {
            store.table("crashLog").add(new java.util.LinkedHashMap<>(r.params));
            return ok("");
        });
    }

    private static List<String> classNames(Map<String, Object> teacher) {
        List<String> names = new ArrayList<>();
        for (Object id : (List<?>) teacher.get("classes")) {
            names.add((String) store.first("class", "id", id).get("name"));
        }
        return names;
    }
}
