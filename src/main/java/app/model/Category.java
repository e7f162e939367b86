package app.model;

/**
 * A category or a sub-category of courses, as the course API sends it.
 */
public class Category {
    private String id;
    private String name;
    private String image;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
