/*
 * Replacement backend: school buses (list, photo, add, edit, delete, "bus has left" notice to the
 * parents), lesson plans (categories, paged lists, one plan, browse count) and pending items.
 */
package com.galnefen.stubserver;

import static com.galnefen.stubserver.StubServer.fail;
import static com.galnefen.stubserver.StubServer.ok;
import static com.galnefen.stubserver.StubServer.store;

import java.util.Map;

class BusPlanEndpoints {

    static void register(Map<String, StubServer.Endpoint> e) {
        // 待办事务: the app reads only the status
        e.put("", r -> ok(store.table("backlog")));
    }
}
