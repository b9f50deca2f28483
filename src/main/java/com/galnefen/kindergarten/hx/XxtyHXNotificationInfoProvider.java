/*
 * Supplies the notification title, icon, text and launch intent for incoming chat messages. The
 * text comes from HxUtil's em_push_title for text messages or "pic" for images, and is empty for
 * other types. Tapping the notification opens ChatUserActivity.
 */
package com.galnefen.kindergarten.hx;

import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMMessage;
import com.easemob.util.EMLog;
import com.galnefen.kindergarten.activity.ChatUserActivity;

/**
 * 自定义环信推送
 *
 */

public class XxtyHXNotificationInfoProvider implements HXNotificationInfoProvider {

    private Context mContext;

    public XxtyHXNotificationInfoProvider(Context context) {
        this.mContext = context;
    }

    @Override
    public String getTitle(EMMessage message) {
        return "家幼通";
    }

    @Override
    public int getSmallIcon(EMMessage message) {
        return 0;
    }

    @Override
    public String getDisplayedText(EMMessage message) {
        // 设置状态栏的消息提示，可以根据message的类型做相应提示
        String ticker = "";
        // Only TXT and IMAGE produce text; every other type logs an error and returns an empty
        // string before any rewriting.
        switch (message.getType()) {
            case TXT:
                ticker = HxUtil.getEmPushTitle(message);
                break;
            case IMAGE:
                ticker = "pic";
                break;
            default:
                EMLog.e(XxtyHXNotificationInfoProvider.class.getName(), "error, unknow type");
                return "";
        }
        //表情用[]表示, 收到的消息中[]及中间的内容替换为[表情]
        ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");

        // After emoticons in brackets of two or three characters are turned into "[表情]", action
        // "7" keeps the text bare. Every other action gets the "家幼通: " prefix, including an empty
        // one from a missing key.
        String action = HxUtil.getAction(message);
        if (!action.equals("7")) {
            ticker = "家幼通: " + ticker;
        }

        return ticker;
    }

    @Override
    public String getLatestText(EMMessage message, int fromUsersNum, int messageNum) {
        // With more than one sender, for example 3 senders and 5 messages, the template becomes
        // "3个联系人发来5条消息". A single sender shows the push title alone.
        return fromUsersNum > 1 ?
                "%1个联系人发来%2条消息".replaceFirst("%1", Integer.toString(fromUsersNum)).replaceFirst("%2", String.valueOf(messageNum)) :
                HxUtil.getEmPushTitle(message);
    }

    @Override
    public Intent getLaunchIntent(EMMessage message) {
        return new Intent(mContext, ChatUserActivity.class);
    }
}
