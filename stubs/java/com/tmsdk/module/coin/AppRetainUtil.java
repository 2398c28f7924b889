// Stand-in for Tencent TMSDK's retained-app list (ad/coin service, not rebuilt): no app is retained here.
package com.tmsdk.module.coin;

import java.util.ArrayList;
import java.util.List;

public class AppRetainUtil {
    public static List<AppRetainModel> getLastNDAYList(int days) {
        return new ArrayList<AppRetainModel>();
    }
}
