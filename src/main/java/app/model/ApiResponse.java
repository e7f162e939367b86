package app.model;

import java.util.ArrayList;

/**
 * The reply of every typed course API call; code is the JSON "code", 200 when done.
 */
public class ApiResponse {
    private int code;
    private ArrayList<Course> courses;
    private ArrayList<Category> categories;
    private ArrayList<Category> subCategories;

    public int getCode() {
        return code;
    }

    public ArrayList<Course> getCourses() {
        return courses;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public ArrayList<Category> getSubCategories() {
        return subCategories;
    }
}
