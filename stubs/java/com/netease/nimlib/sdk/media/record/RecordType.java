// Stand-in for the NetEase IM SDK: the format of a recording.
package com.netease.nimlib.sdk.media.record;

public enum RecordType {
    AAC
}
