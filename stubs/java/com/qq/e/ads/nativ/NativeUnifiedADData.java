// Stand-in for Tencent GDT's unified native ad data (ad service, not rebuilt): only a parameter type.
package com.qq.e.ads.nativ;

public interface NativeUnifiedADData {
}
