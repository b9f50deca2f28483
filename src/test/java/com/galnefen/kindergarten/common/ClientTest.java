package com.galnefen.kindergarten.common;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galnefen.kindergarten.AppTest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.junit.Test;

public class ClientTest extends AppTest {

    /** loopj's handler holds the callback weakly: the answer still reaches it when the GC runs before the main thread reads it. */
    @Test
    public void answerReachesACallbackNothingElseHolds() throws Exception {
        boolean[] answered = {false};
        RequestParams params = new RequestParams();
        params.put("Account", "li");
        params.put("Password", "123456");
        Client.post("teacherLogin", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                answered[0] = true;
            }
        });
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            Thread.sleep(10);
        }
        Thread.sleep(200); // the request thread has ended: its messages wait on the main thread
        System.gc();
        waitFor(() -> answered[0]);
    }
}
