package lorrevan.com.bodymecanix.model.entity;

/**
 * A workout of the history list: when it started ("yyyy-MM-dd HH:mm:ss"), its activity name and
 * its duration in minutes, all as text.
 */
public class HistoryItem {
    public String date;
    public String activity;
    public String duration;

    /**
     * date must keep the "yyyy-MM-dd HH:mm:ss" form, since it is parsed back with that pattern.
     */
    public HistoryItem(String date, String activity, String duration) {
        this.date = date;
        this.activity = activity;
        this.duration = duration;
    }
}
