// Stand-in for Tencent TMSDK's position data (ad/coin service, not rebuilt).
package com.tmsdk.module.coin;

import java.util.List;

public class AdRequestData {
    public int positionId;
    public List<Integer> positionFormatTypes;
}
