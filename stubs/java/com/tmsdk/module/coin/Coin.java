// Stand-in for Tencent TMSDK's coin balance (ad/coin service, not rebuilt): nothing is read from it.
package com.tmsdk.module.coin;

public class Coin {
}
