package com.sydedex.sdk.callback;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用安装事件转发：BootReceiver 收到安装广播后交给这里，再通知监听者（数据为 "package:包名"）
 */
public class AppInstallManager {
    private static final AppInstallManager instance = new AppInstallManager();
    private AppInstallListener listener;
    private final List<AppInstallListener> listeners = new ArrayList<>();

    public interface AppInstallListener {
        void listener(String data);
    }

    public static AppInstallManager getInstance() {
        return instance;
    }

    public synchronized void setListener(AppInstallListener listener) {
        this.listener = listener;
    }

    public synchronized void addListener(AppInstallListener listener) {
        listeners.add(listener);
    }

    public synchronized void unregister() {
        listener = null;
    }

    public void dispatchInstalled(String data) {
        List<AppInstallListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
            if (listener != null) {
                copy.add(listener);
            }
        }
        for (AppInstallListener l : copy) {
            l.listener(data);
        }
    }
}
