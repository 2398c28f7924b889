/*
 * Holds one parsed forum task response: forum has the category blocks for the list header and task
 * has the task rows. Parsing fills it through the setters.
 */
package com.telsalia.task.activity.tasklist;

import com.telsalia.task.data.TaskRewardData;
import com.telsalia.task.entity.CatlistBean;

import java.util.List;

public class TaskForumData {
    private List<CatlistBean> forum;
    private List<TaskRewardData> task;

    public List<CatlistBean> getForum() {
        return forum;
    }

    public void setForum(List<CatlistBean> forum) {
        this.forum = forum;
    }

    public List<TaskRewardData> getTask() {
        return task;
    }

    public void setTask(List<TaskRewardData> task) {
        this.task = task;
    }

}
