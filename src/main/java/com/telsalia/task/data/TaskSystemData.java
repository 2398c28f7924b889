package com.telsalia.task.data;

import com.telsalia.task.entity.MessageEntity;
import java.util.List;

/**
 * The daily system tasks.
 */
public class TaskSystemData {

    private MessageEntity Message;
    private VariablesBean Variables;

    public void setMessage(MessageEntity Message) {
        this.Message = Message;
    }

    public MessageEntity getMessage() {
        return Message;
    }

    public void setVariables(VariablesBean Variables) {
        this.Variables = Variables;
    }

    public VariablesBean getVariables() {
        return Variables;
    }

    public static class VariablesBean {

        private List<TasklistBean> tasklist;

        public void setTasklist(List<TasklistBean> tasklist) {
            this.tasklist = tasklist;
        }

        public List<TasklistBean> getTasklist() {
            return tasklist;
        }

        public static class TasklistBean {

            private String taskid;
            private String name;
            private String icon;
            private String bonus;
            private String csc;

            public void setTaskid(String taskid) {
                this.taskid = taskid;
            }

            public String getTaskid() {
                return taskid;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getName() {
                return name;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public String getIcon() {
                return icon;
            }

            public void setBonus(String bonus) {
                this.bonus = bonus;
            }

            public String getBonus() {
                return bonus;
            }

            public void setCsc(String csc) {
                this.csc = csc;
            }

            public String getCsc() {
                return csc;
            }
        }
    }
}
