// Stand-in for bytedance adnet's https setup (network library not served): g calls it before each
// https connection; the JDK's default TLS setup is kept, so it does nothing.
package com.bytedance.sdk.adnet.d;

public class b {
    public static void a() {
    }
}
