// Stand-in for Tencent TMSDK's coin task (ad/coin service, not rebuilt): status 1 = claimable.
package com.tmsdk.module.coin;

public class CoinTask {
    public int task_status;
}
