package lorrevan.com.bodymecanix.model.entity;

/**
 * One sensor reading, read from a row "created_at v heart v breath v o2 v temp v calories" joined
 * by "v" (DB_tool.readParameter, or History_three from the server's answer). Spaces around the
 * values are ignored; a missing or unreadable value is 0.
 */
public class ParameterItem {
    public String date;
    public float heart;
    public float breath;
    public float o2;
    public float temp;
    public float calories;

    public ParameterItem(String row) {
        // split never returns an empty array, so parts[0] exists. It drops trailing empty fields,
        // which read() then treats as 0.
        String[] parts = row.split("v");
        date = parts[0].trim();
        heart = read(parts, 1);
        breath = read(parts, 2);
        o2 = read(parts, 3);
        temp = read(parts, 4);
        calories = read(parts, 5);
    }

    private static float read(String[] parts, int index) {
        // A short row, for example "datev72", gives 72 for heart and 0 for the rest.
        if (index >= parts.length) {
            return 0;
        }
        try {
            return Float.parseFloat(parts[index].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
