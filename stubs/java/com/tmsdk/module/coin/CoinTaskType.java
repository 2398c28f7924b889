// Stand-in for Tencent TMSDK's task group (ad/coin service, not rebuilt).
package com.tmsdk.module.coin;

import java.util.ArrayList;

public class CoinTaskType {
    public ArrayList<CoinTask> coinTasks;
}
