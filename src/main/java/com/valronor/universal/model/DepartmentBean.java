package com.valronor.universal.model;

/**
 * A department under a top class (CLASS type 2).
 */
public class DepartmentBean {

    /**
     * This has the same shape as DiseaseTypeBean but is kept as a separate type.
     */
    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
