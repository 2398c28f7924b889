// Stand-in for the NetEase IM SDK: builds messages from the logged-in account (see NIMClient).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

public class MessageBuilder {
    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return new NIMClient.Message(sessionId, sessionType, MsgTypeEnum.text, text, null, System.currentTimeMillis());
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        return new NIMClient.Message(sessionId, sessionType, MsgTypeEnum.image, "", new ImageAttachment(file), System.currentTimeMillis());
    }

    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration) {
        return new NIMClient.Message(sessionId, sessionType, MsgTypeEnum.audio, "", new AudioAttachment(file, duration), System.currentTimeMillis());
    }

    /** A message that is never sent: only the anchor (conversation and time) of a history query. */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        return new NIMClient.Message(sessionId, sessionType, MsgTypeEnum.text, "", null, time);
    }
}
