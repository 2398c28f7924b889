// Stand-in for Tencent TMSDK's position-config lookup (ad/coin service, not rebuilt): the position
// the config names, in one plain format.
package com.tmsdk.module.coin;

import java.util.ArrayList;

public class AdConfigManager {
    public static AdRequestData getSimplePositionAdConfig(AdConfig config) {
        AdRequestData data = new AdRequestData();
        data.positionId = config.positionId;
        data.positionFormatTypes = new ArrayList<Integer>();
        data.positionFormatTypes.add(1);
        return data;
    }
}
