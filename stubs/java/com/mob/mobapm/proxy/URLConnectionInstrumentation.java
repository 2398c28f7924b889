// Stand-in for MobTech MobAPM's connection wrapper (APM service, not rebuilt): hands the connection back as it is.
package com.mob.mobapm.proxy;

import java.net.URLConnection;

public class URLConnectionInstrumentation {
    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
