package com.telsalia.task.entity;

/**
 * Names of the site's extended credits.
 */
public class ExtCreditsEntity {

    public static class CreditsEntity {

        private String title;

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }
}
