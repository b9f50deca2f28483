package com.galnefen.kindergarten.hx;

import android.content.Intent;

import com.easemob.chat.EMMessage;

/**
 * 自定义右上角的显示信息
 * 
 */
public interface HXNotificationInfoProvider {

	/**
     * 消息发送方的名称
     *
     * @param message
     * @return
     */
    String getTitle(EMMessage message);

    /**
     * 消息发送方的头像的资源ID
     *
     * @return
     */
    int getSmallIcon(EMMessage message);

    /**
     * 消息中显示的内容
     *
     * @param message
     * @return
     */
    String getDisplayedText(EMMessage message);

    /**
     * 消息显示的最后一条内容
     *
     * @param message
     * @return
     */
    String getLatestText(EMMessage message, int fromUsersNum, int messageNum);

    /**
     * 返回点击notification打开的intent
     *
     * @param message
     * @return
     */
    Intent getLaunchIntent(EMMessage message);
}
