// Stand-in for Tencent TMSDK's ad manager (ad/coin service, not rebuilt): only constructed.
package com.tmsdk.module.coin;

public class AdManagerImpl {
}
