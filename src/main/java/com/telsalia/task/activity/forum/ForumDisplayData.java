package com.telsalia.task.activity.forum;

import com.telsalia.task.entity.ThreadListEntity;
import java.util.List;

/**
 * A forum with its threads and the unit of its rewards.
 */
public class ForumDisplayData {

    private VariablesBean Variables;

    public void setVariables(VariablesBean Variables) {
        this.Variables = Variables;
    }

    public VariablesBean getVariables() {
        return Variables;
    }

    public static class VariablesBean {

        private ForumBean forum;
        private List<ThreadListEntity> forum_threadlist;
        private String reward_unit;

        public void setForum(ForumBean forum) {
            this.forum = forum;
        }

        public ForumBean getForum() {
            return forum;
        }

        public void setForum_threadlist(List<ThreadListEntity> forum_threadlist) {
            this.forum_threadlist = forum_threadlist;
        }

        public List<ThreadListEntity> getForum_threadlist() {
            return forum_threadlist;
        }

        public void setReward_unit(String reward_unit) {
            this.reward_unit = reward_unit;
        }

        public String getReward_unit() {
            return reward_unit;
        }

        public static class ForumBean {

            private String fid;
            private String name;

            public void setFid(String fid) {
                this.fid = fid;
            }

            public String getFid() {
                return fid;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getName() {
                return name;
            }
        }
    }
}
