package com.galnefen.kindergarten.hx;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import java.util.HashSet;
import java.util.Set;

/**
 * 环信初始化、新消息通知和登出
 */
public class XxtyHxSDKHelper {

    private static XxtyHxSDKHelper instance;

    private Context appContext;
    private HXDefaultModel hxModel;

    /**
     * 初始化或登出后发来消息的联系人和消息条数
     */
    private Set<String> fromUsers = new HashSet<>();
    private int messageNum;

    public static synchronized XxtyHxSDKHelper getInstance() {
        if (instance == null) {
            instance = new XxtyHxSDKHelper();
        }
        return instance;
    }

    public void onInit(Context context) {
        appContext = context.getApplicationContext();
        hxModel = new XxtyHxModel(appContext);
        // 只在应用主进程初始化
        String processName = getProcessName();
        if (hxModel.getAppProcessName() != null && processName != null && !processName.equals(hxModel.getAppProcessName())) {
            return;
        }
        fromUsers.clear();
        messageNum = 0;
        EMChatManager.getInstance().init(appContext);
    }

    public void logout(EMCallBack callback) {
        fromUsers.clear();
        messageNum = 0;
        EMChatManager.getInstance().logout(callback);
    }

    private String getProcessName() {
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
