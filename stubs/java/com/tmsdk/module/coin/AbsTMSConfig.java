// Stand-in for Tencent TMSDK's config (ad/coin service, not rebuilt).
package com.tmsdk.module.coin;

public abstract class AbsTMSConfig {
    public abstract String getServerAddress();
}
