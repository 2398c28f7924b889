/*
 * Hands any object given to HippoAdListObjects straight to the last registered listener, on the
 * caller's thread. When no listener is set, the object is dropped.
 */
package com.sydedex.sdk.view;

import android.content.Context;

public class HippoAdListObject {
    private HippoAdListObjectListener listener;

    protected Context mContext;

    private static volatile HippoAdListObject manager = null;


    public HippoAdListObject(Context ctx) {
        mContext = ctx;
    }

    public static HippoAdListObject getInstance(Context ctx) {
        if (manager == null) {
            synchronized (HippoAdListObject.class) {
                if (manager == null) {
                    // Only the context from the first call is kept, and later calls return this
                    // instance whatever context they pass.
                    manager = new HippoAdListObject(ctx);
                }
            }
        }
        return manager;
    }

    public void HippoAdListObjects(Object list) {
        if (listener != null) {
            listener.onObjectReceived(list);
        }
    }

    public void setHippoAdListObjectListener(HippoAdListObjectListener HippoAdListObjectListener) {
        listener = HippoAdListObjectListener;
    }

    public interface HippoAdListObjectListener {
        void onObjectReceived(Object list);
    }
}
