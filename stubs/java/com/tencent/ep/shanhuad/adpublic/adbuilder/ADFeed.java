// Stand-in for coral's feed ads (ad service, not rebuilt): load answers one blank feed item per position.
package com.tencent.ep.shanhuad.adpublic.adbuilder;

import android.content.Context;

import com.tencent.ep.shanhuad.adpublic.ShanHuAD;
import com.tencent.ep.shanhuad.adpublic.models.AdID;

import java.util.ArrayList;
import java.util.List;

public class ADFeed {
    public interface FeedViewCreator {
    }

    public interface FeedListener {
        void onFeedLoaded(List<FeedViewCreator> list);
    }

    public void load(Context context, final FeedListener listener, final List<AdID> ids) {
        ShanHuAD.post(new Runnable() {
            @Override
            public void run() {
                List<FeedViewCreator> list = new ArrayList<FeedViewCreator>();
                for (int i = 0; i < ids.size(); i++) {
                    list.add(new FeedViewCreator() {
                    });
                }
                listener.onFeedLoaded(list);
            }
        });
    }
}
