// Stand-in for MobTech ShareSDK's entry point (share and sign-in service, not rebuilt): one Platform per
// name, never null. No account signs in unless a test sets one with setAccount.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<>();
    private static final Map<String, HashMap<String, Object>> accounts = new HashMap<>();

    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }

    /** For tests only: the user info that showUser on this platform hands back; null signs nobody in. */
    public static synchronized void setAccount(String name, HashMap<String, Object> account) {
        if (account == null) {
            accounts.remove(name);
        } else {
            accounts.put(name, account);
        }
    }

    static synchronized HashMap<String, Object> getAccount(String name) {
        HashMap<String, Object> account = accounts.get(name);
        return account == null ? null : new HashMap<>(account);
    }
}
