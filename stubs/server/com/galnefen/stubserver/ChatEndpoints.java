/*
 * Replacement backend: the chat contacts of a teacher, by class (the parents of the children of each of
 * the teacher's classes; a parent's chat account is the parent's id).
 */
package com.galnefen.stubserver;

import static com.galnefen.stubserver.StubServer.fail;
import static com.galnefen.stubserver.StubServer.ok;
import static com.galnefen.stubserver.StubServer.store;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ChatEndpoints {

    static void register(Map<String, StubServer.Endpoint> e) {
        e.put("findEasemobUserList", r -> {
            Map<String, Object> t = store.first("teacher", "id", r.get("UserId"));
            if (t == null) {
                return fail("用户不存在");
            }
            List<Map<String, Object>> classes = new ArrayList<>();
            for (Object classId : (List<?>) t.get("classes")) {
                List<Map<String, Object>> users = new ArrayList<>();
                for (Map<String, Object> s : store.find("student", s -> classId.equals(s.get("classId")))) {
                    users.add(Store.row("EASEMOBACCOUNT", s.get("parentId"), "EASEMOBNAME", s.get("parentName"),
                            "HEADPHOTOURL", ""));
                }
                classes.add(Store.row("CLASSID", classId, "CLASSNAME", store.first("class", "id", classId).get("name"),
                        "EASEMOBUSERLIST", users));
            }
            return ok(classes);
        });
    }
}
