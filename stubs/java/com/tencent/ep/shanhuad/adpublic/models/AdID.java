// Stand-in for coral's ad position id (ad service, not rebuilt).
package com.tencent.ep.shanhuad.adpublic.models;

public class AdID {
    public final int positionId;

    public AdID(int positionId, int width, int height) {
        this.positionId = positionId;
    }

    public AdID(int positionId, String extra, int width, int height) {
        this.positionId = positionId;
    }
}
