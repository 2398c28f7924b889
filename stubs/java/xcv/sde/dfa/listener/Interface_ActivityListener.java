// Stand-in for the offers wall's window listener (ad service, not rebuilt): the one callback the app overrides.
package xcv.sde.dfa.listener;

import android.content.Context;

public interface Interface_ActivityListener {
    void onActivityDestroy(Context context);
}
