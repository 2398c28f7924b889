// Stand-in for Tencent TMSDK's manager factory (ad/coin service, not rebuilt): one coin manager per process.
package com.tmsdk.module.coin;

public class ManagerCreator {
    private static final CoinManager COIN = new CoinManager();

    @SuppressWarnings("unchecked")
    public static <T> T getManager(Class<T> clazz) {
        return (T) COIN;
    }
}
