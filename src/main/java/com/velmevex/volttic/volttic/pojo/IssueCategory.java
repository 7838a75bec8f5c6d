/*
 * Describes a category of issues, with its code and a nested list of IssueSubCategory entries.
 */
package com.velmevex.volttic.volttic.pojo;

import java.util.List;

public class IssueCategory {
    private String category;
    private int code;
    /**
     * The list is stored as given by setSubCategories and returned as that same list, not a copy.
     */
    private List<IssueSubCategory> subCategories;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<IssueSubCategory> getSubCategories() {
        return subCategories;
    }

    public void setSubCategories(List<IssueSubCategory> subCategories) {
        this.subCategories = subCategories;
    }
}
