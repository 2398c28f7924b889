// Stand-in for the offers wall (ad service, not rebuilt): no wall opens, so showOffersWall reports
// the window closed at once, on the main thread.
package xcv.sde.dfa.os;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import xcv.sde.dfa.listener.Interface_ActivityListener;

public class OffersManager {
    private static OffersManager instance;
    private final Context context;
    private String userId;

    private OffersManager(Context context) {
        this.context = context;
    }

    public static synchronized OffersManager getInstance(Context context) {
        if (instance == null) {
            instance = new OffersManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setCustomUserId(String userId) {
        this.userId = userId;
    }

    public void setUsingServerCallBack(boolean usingServerCallBack) {
    }

    public void onAppLaunch() {
    }

    public void onAppExit() {
    }

    public void showOffersWall(final Interface_ActivityListener listener) {
        Log.d("OffersManager", "showOffersWall userId=" + userId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onActivityDestroy(context);
            }
        });
    }
}
