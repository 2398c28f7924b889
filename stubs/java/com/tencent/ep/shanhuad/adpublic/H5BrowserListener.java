// Stand-in for coral's click handler interface (ad service, not rebuilt).
package com.tencent.ep.shanhuad.adpublic;

import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;
import com.tencent.qqpim.discovery.AdDisplayModel;

public interface H5BrowserListener {
    void openAppDetailPage(AdMetaInfo model, AdDisplayModel displayModel);

    void openH5(String jumpUrl);
}
