/*
 * Checks that an uncaught exception on a new thread reaches CrashHandler, which writes a crashLog
 * row to the store and then calls System.exit. A SecurityManager records the exit call and parks
 * the thread so the JVM keeps running. The manager is removed in finally, so later tests run
 * without it.
 */
package com.galnefen.kindergarten.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galnefen.kindergarten.App;
import com.galnefen.kindergarten.AppTest;
import com.galnefen.kindergarten.common.exception.CrashHandler;
import com.galnefen.stubserver.StubServer;

import java.security.Permission;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;

public class CrashReportTest extends AppTest {

    @Test
    @SuppressWarnings("removal")
    public void uncaughtExceptionIsReportedThenTheProcessEnds() throws Exception {
        login("li", "123456");
        // Logging in leaves CrashHandler installed as the default handler.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        // here the system's own handler, which the crash handler hands over to, does nothing, and System.exit is only recorded
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
        // Running init again after the no-op handler is set makes CrashHandler the default once
        // more, now in front of the no-op handler.
        CrashHandler.getInstance().init(App.getInstance());
        boolean[] exited = {false};
        System.setSecurityManager(new SecurityManager() {
            // An empty checkPermission lets every other action of the test and the app pass while
            // the manager is installed.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // the process would end here: the exiting thread stops for good
                exited[0] = true;
                while (true) {
                    LockSupport.park();
                }
            }
        });
        try {
            Thread crash = new Thread(() -> {
                throw new IllegalStateException("测试崩溃");
            });
            crash.start();
            waitFor(() -> exited[0]);
            crash.join();
        } finally {
            System.setSecurityManager(null);
        }
        // The first crashLog row is the report; it must hold the exception's class and message and
        // li's kindergarten id.
        Map<String, Object> report = StubServer.store.table("crashLog").get(0);
        assertTrue(((String) report.get("Exception")).contains("IllegalStateException: 测试崩溃"));
        assertEquals("K1", report.get("KindId"));
    }
}
