/*
 * An interest area: a title and its list of SonBean children. SonBean equality and hash use only
 * id, so two SonBeans with the same id but different titles count as equal in sets and in contains
 * or remove.
 */
package com.valronor.universal.model;

import java.util.List;

/**
 * An interest area (INTEREST type 1) with its sub-interests; SonBean is also a saved pick (type 3).
 */
public class InterestBean {

    private String title;
    private List<SonBean> son;

    public String getTitle() {
        return title;
    }

    public List<SonBean> getSon() {
        return son;
    }

    public static class SonBean {
        private int id;
        private String title;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public boolean equals(Object o) {
            // instanceof is false for null, so equals(null) returns false instead of throwing.
            return o instanceof SonBean && ((SonBean) o).id == id;
        }

        @Override
        public int hashCode() {
            return id;
        }

        public static class SonBeanInfo {
        }
    }
}
