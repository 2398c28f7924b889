// Stand-in for Tencent GDT's banner listener (ad service, not rebuilt): only a parameter type, never implemented.
package com.qq.e.o.ads.v2.ads.banner;

public interface BannerADListener {
}
