// Stand-in for the ss downloader's connection factory (downloader library not served): what
// com.bytedance...downloadnew.a.a.g implements; the downloader host calls it.
package com.ss.android.socialbase.downloader.i;

import java.io.IOException;
import java.util.List;

public interface f {
    /** Opens url with the headers; null when there is no 2xx answer. */
    e a(int id, String url, List<com.ss.android.socialbase.downloader.g.e> headers) throws IOException;
}
