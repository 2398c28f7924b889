// Stand-in for MobTech ShareSDK's Platform (share and sign-in service, not rebuilt): a share reports
// complete; showUser answers cancelled unless a test has set the account (ShareSDK.setAccount).
// Callbacks are posted to the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    private static final int ACTION_USER_INFO = 1;
    private static final int ACTION_SHARE = 2;

    private final String name;
    private PlatformActionListener listener;
    private boolean authorized;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The stand-in is itself the platform's client, so it is always there. */
    public boolean isClientValid() {
        return true;
    }

    public boolean isAuthValid() {
        return authorized;
    }

    public void removeAccount(boolean removeCookie) {
        authorized = false;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void showUser(String account) {
        final PlatformActionListener l = listener;
        final HashMap<String, Object> user = ShareSDK.getAccount(name);
        post(new Runnable() {
            @Override
            public void run() {
                if (user == null) {
                    l.onCancel(Platform.this, ACTION_USER_INFO);
                } else {
                    authorized = true;
                    l.onComplete(Platform.this, ACTION_USER_INFO, user);
                }
            }
        });
    }

    public void share(ShareParams params) {
        Log.d("ShareSDK", "share to " + name + ": " + params.values);
        final PlatformActionListener l = listener;
        post(new Runnable() {
            @Override
            public void run() {
                l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
            }
        });
    }

    private void post(final Runnable callback) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public static class ShareParams {
        private final HashMap<String, Object> values = new HashMap<>();

        public ShareParams() {
        }

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setSite(String site) {
            values.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            values.put("siteUrl", siteUrl);
        }

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }
    }
}
