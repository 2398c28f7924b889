// Stand-in for MobTech ShareSDK's listener (share and sign-in service, not rebuilt): the three callbacks the app overrides.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
