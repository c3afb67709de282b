/**
 * One diary entry. tableId is the page that holds it and recordId its record in that page.
 */
public final class DiaryEntry {
    public String date;
    public String text;
    public int iconId;
    public int tableId;
    public int recordId;
}
