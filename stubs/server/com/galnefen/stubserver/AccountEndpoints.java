/*
 * Replacement backend: login and the teacher's own account.
 */
package com.galnefen.stubserver;

import static com.galnefen.stubserver.StubServer.fail;
import static com.galnefen.stubserver.StubServer.ok;
import static com.galnefen.stubserver.StubServer.store;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AccountEndpoints {

    static void register(Map<String, StubServer.Endpoint> e) {
        e.put("teacherLogin", r -> {
            Map<String, Object> t = store.first("teacher", "account", r.get("Account"));
            if (t == null || !t.get("password").equals(r.get("Password"))) {
                return fail("账号或密码错误");
            }
            List<Map<String, Object>> classData = new ArrayList<>();
            for (Object id : (List<?>) t.get("classes")) {
                Map<String, Object> c = store.first("class", "id", id);
                classData.add(Store.row("ClassName", c.get("name"), "ClassID", id,
                        "ClassType", store.first("grade", "id", c.get("gradeId")).get("name")));
            }
            return ok(Store.row("TeacherId", t.get("id"), "KindId", Store.KIND_ID, "PartitionCode", Store.PARTITION_CODE,
                    "NickName", t.get("nickName"), "Photo", t.get("photo"),
                    "Permission", Store.row("RoleType", t.get("role"), "ClassData", classData)));
        });
    }
}
