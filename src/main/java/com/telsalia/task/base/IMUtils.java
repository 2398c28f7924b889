package com.telsalia.task.base;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * The chat (IM) account of the session: login with the uid and IM token of CommonData, and the
 * notices sent to a member's chat.
 */
public class IMUtils {

    public static void login(String account, String token, RequestCallback<LoginInfo> callback) {
        NIMClient.getService(AuthService.class).login(new LoginInfo(account, token)).setCallback(callback);
    }

    /** Sends toUid a text marked with its kind (tips), e.g. "submit" or "audit". */
    public static void sendText(String toUid, String text, String tips) {
        IMMessage message = MessageBuilder.createTextMessage(toUid, SessionTypeEnum.P2P, text);
        Map<String, Object> extension = new HashMap<>();
        extension.put("tips", tips);
        message.setRemoteExtension(extension);
        NIMClient.getService(MsgService.class).sendMessage(message, false);
    }
}
