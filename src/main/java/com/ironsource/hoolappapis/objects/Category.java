package com.ironsource.hoolappapis.objects;

/**
 * name is private here and separate from Base's name, so getName and getCategoryName can return different
 * values.
 */
public class Category extends BaseItem {
    private String name;
    private String label;
    private String description;
    
    public final void setLabel(String label) {
        this.label = label;
    }

    public final String getCategoryName() {
        return name;
    }

    public final void setCategoryName(String name) {
        this.name = name;
    }
    
    /**
     * 
     * @return string with the category description
     */
    public final String getDescription() {
        return description;
    }

    /**
     * 
     * @param description string with the category description
     */
    public final void setDescription(String description) {
        this.description = description;
    }
}
