/*
 * Holds one course. Its setters have names that differ from its getters: setCrid writes id,
 * setCourseName writes name, and so on, while screens read through the getters. No field has a
 * default, so one that is never set reads as null.
 */
package app.model;

/**
 * A course as the API sends it and as CourseDbHelper stores it: the setters fill the same fields
 * that the getters read.
 */
public class Course {
    private String id;
    private String name;
    private String description;
    private String image;
    private String categoryId;
    private String subCategoryId;

    public String getId() {
        return id;
    }

    /**
     * Fills the id that CourseDetails compares with its "id" extra.
     */
    public void setCrid(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setCourseName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setCourseDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCourseCategory(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getSubCategoryId() {
        return subCategoryId;
    }

    public void setCourseSubCategory(String subCategoryId) {
        this.subCategoryId = subCategoryId;
    }
}
