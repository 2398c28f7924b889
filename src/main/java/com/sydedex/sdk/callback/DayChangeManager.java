package com.sydedex.sdk.callback;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 新的一天（当日首次打开卡券页）时通知签到监听者，在主线程回调
 */
public class DayChangeManager {
    private static final DayChangeManager instance = new DayChangeManager();
    private final List<DayChangeListener> listeners = new ArrayList<>();

    public interface DayChangeListener {
        void onDayChanged(boolean changed);
    }

    public static DayChangeManager getInstance() {
        return instance;
    }

    public synchronized void addListener(DayChangeListener listener) {
        listeners.add(listener);
    }

    public void setDayChanged(final boolean changed) {
        final List<DayChangeListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (DayChangeListener l : copy) {
                    l.onDayChanged(changed);
                }
            }
        });
    }
}
