package app.model;

/**
 * One reason a course can be reported for; Report keeps them in spinner order.
 */
public class ReportReason {
    private String id;
    private String reason;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
