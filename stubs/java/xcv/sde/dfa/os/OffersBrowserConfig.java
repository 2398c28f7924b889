// Stand-in for the offers wall's browser settings (ad service, not rebuilt): no wall is shown, so the
// settings are taken and dropped.
package xcv.sde.dfa.os;

import android.content.Context;

public class OffersBrowserConfig {
    private static OffersBrowserConfig instance;

    public static synchronized OffersBrowserConfig getInstance(Context context) {
        if (instance == null) {
            instance = new OffersBrowserConfig();
        }
        return instance;
    }

    public void setBrowserTitleText(String text) {
    }

    public void setBrowserTitleBackgroundColor(int color) {
    }

    public void setPointsLayoutVisibility(boolean visible) {
    }
}
