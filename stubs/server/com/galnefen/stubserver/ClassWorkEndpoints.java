/*
 * Replacement backend: class work (children of a class, attendance / morning check, daily records,
 * home visits).
 */
package com.galnefen.stubserver;

import static com.galnefen.stubserver.StubServer.fail;
import static com.galnefen.stubserver.StubServer.ok;
import static com.galnefen.stubserver.StubServer.store;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ClassWorkEndpoints {

    static void register(Map<String, StubServer.Endpoint> e) {
        e.put("findStudentListByClassId", r -> {
            Map<String, Object> c = store.first("class", "id", r.get("classId"));
            if (c == null) {
                return fail("班级不存在");
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> s : students(r.get("classId"))) {
                rows.add(Store.row("STUDENTID", s.get("id"), "STUDENTNAME", s.get("name"), "STUDENTGUID", s.get("id"),
                        "CLASSNAME", c.get("name"), "CLASSID", c.get("id")));
            }
            return ok(rows);
        });
    }

    static List<Map<String, Object>> students(String classId) {
        return store.find("student", s -> s.get("classId").equals(classId));
    }
}
