// Stand-in for the NetEase IM SDK: a picture message's file.
package com.netease.nimlib.sdk.msg.attachment;

import android.net.Uri;

import java.io.File;

public class ImageAttachment implements MsgAttachment {
    private final String path;

    public ImageAttachment(File file) {
        this.path = file.getAbsolutePath();
    }

    public String getPath() {
        return path;
    }

    public String getThumbUrl() {
        return Uri.fromFile(new File(path)).toString();
    }
}
