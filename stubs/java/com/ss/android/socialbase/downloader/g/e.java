// Stand-in for the ss downloader's request header (downloader library not served): a name and a value.
package com.ss.android.socialbase.downloader.g;

public class e {
    private final String name;
    private final String value;

    public e(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String a() {
        return name;
    }

    public String b() {
        return value;
    }
}
