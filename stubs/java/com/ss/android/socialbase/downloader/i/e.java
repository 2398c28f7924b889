// Stand-in for the ss downloader's response (downloader library not served): what g's answer implements.
package com.ss.android.socialbase.downloader.i;

import java.io.IOException;
import java.io.InputStream;

public interface e {
    /** The body. */
    InputStream a() throws IOException;

    /** A response header. */
    String a(String name);

    /** The status code. */
    int b() throws IOException;

    void c();

    /** Releases the connection. */
    void d();
}
