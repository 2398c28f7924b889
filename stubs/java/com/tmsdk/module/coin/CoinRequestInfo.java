// Stand-in for Tencent TMSDK's coin request (ad/coin service, not rebuilt).
package com.tmsdk.module.coin;

public class CoinRequestInfo {
    public String accountId;
    public String loginKey;
}
