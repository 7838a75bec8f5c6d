/*
 * Describes one issue subcategory, with its own code and the categoryTypeCode it carries.
 */
package com.velmevex.volttic.volttic.pojo;

public class IssueSubCategory {
    /**
     * An int that is set and read only through its accessor pair. It stays 0 until set.
     */
    private int categoryTypeCode;
    private String subCategory;
    private int code;

    public int getCategoryTypeCode() {
        return categoryTypeCode;
    }

    public void setCategoryTypeCode(int categoryTypeCode) {
        this.categoryTypeCode = categoryTypeCode;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
