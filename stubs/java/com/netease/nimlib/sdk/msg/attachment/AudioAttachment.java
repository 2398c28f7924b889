// Stand-in for the NetEase IM SDK: a voice message's file and length.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.File;

public class AudioAttachment implements MsgAttachment {
    private final String path;
    private final long duration;

    public AudioAttachment(File file, long duration) {
        this.path = file.getAbsolutePath();
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    /** Length in milliseconds. */
    public long getDuration() {
        return duration;
    }
}
