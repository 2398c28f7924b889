package com.telsalia.task.data;

import com.telsalia.task.entity.CrimeEntity;
import java.util.List;

/**
 * The dark room: the list of banned users.
 */
public class DarkRoomData {

    private VariablesBean Variables;

    public void setVariables(VariablesBean Variables) {
        this.Variables = Variables;
    }

    public VariablesBean getVariables() {
        return Variables;
    }

    public static class VariablesBean {

        private List<CrimeEntity> crimelist;

        public void setCrimelist(List<CrimeEntity> crimelist) {
            this.crimelist = crimelist;
        }

        public List<CrimeEntity> getCrimelist() {
            return crimelist;
        }
    }
}
