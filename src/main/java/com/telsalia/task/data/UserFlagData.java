/*
 * Holds three strings with plain accessors, each null until set; the two new-user values are
 * strings, not booleans, so a check on them has to interpret their text.
 */
package com.telsalia.task.data;

public class UserFlagData {

    private String newUserPackage;
    private String newUserTask;
    private String downUrl;

    public void setNewUserPackage(String newUserPackage) {
        this.newUserPackage = newUserPackage;
    }

    public String getNewUserPackage() {
        return newUserPackage;
    }

    public void setNewUserTask(String newUserTask) {
        this.newUserTask = newUserTask;
    }

    public String getNewUserTask() {
        return newUserTask;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getDownUrl() {
        return downUrl;
    }
}
