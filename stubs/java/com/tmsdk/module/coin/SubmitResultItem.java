// Stand-in for Tencent TMSDK's submit result (ad/coin service, not rebuilt): only a type.
package com.tmsdk.module.coin;

public class SubmitResultItem {
}
