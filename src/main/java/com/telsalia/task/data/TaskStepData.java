package com.telsalia.task.data;

import android.net.Uri;

/**
 * One step of a task: its type and name, the owner's title, link or text and sample picture,
 * and, while a worker fills it in, the collected text or picture. The two Uris are the local
 * pictures picked on this device; they are not part of the JSON.
 */
public class TaskStepData {

    private String stepType;
    private String stepName;
    private String title;
    private String url;
    private String data;
    private String pic;
    private String isEdit;
    private String collectInfo;
    private String collectPic;
    private String step;
    private transient Uri imageUri;
    private transient Uri collectImageUri;

    public void setStepType(String stepType) {
        this.stepType = stepType;
    }

    public String getStepType() {
        return stepType;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    public String getStepName() {
        return stepName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPic() {
        return pic;
    }

    public void setIsEdit(String isEdit) {
        this.isEdit = isEdit;
    }

    public String getIsEdit() {
        return isEdit;
    }

    public void setCollectInfo(String collectInfo) {
        this.collectInfo = collectInfo;
    }

    public String getCollectInfo() {
        return collectInfo;
    }

    public void setCollectPic(String collectPic) {
        this.collectPic = collectPic;
    }

    public String getCollectPic() {
        return collectPic;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getStep() {
        return step;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setCollectImageUri(Uri collectImageUri) {
        this.collectImageUri = collectImageUri;
    }

    public Uri getCollectImageUri() {
        return collectImageUri;
    }
}
