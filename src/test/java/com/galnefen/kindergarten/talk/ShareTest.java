package com.galnefen.kindergarten.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galnefen.kindergarten.App;
import com.galnefen.kindergarten.AppTest;
import com.galnefen.kindergartenfamily.ui.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends AppTest {

    @Test
    public void weChatCallbackShowsTheShareResult() {
        Intent failed = new Intent(App.getInstance(), WXEntryActivity.class).putExtra("_wxapi_baseresp_errcode", -3);
        WXEntryActivity callback = start(WXEntryActivity.class, failed);
        assertEquals("微信分享失败", ShadowToast.getTextOfLatestToast());
        assertTrue(callback.isFinishing());
    }
}
