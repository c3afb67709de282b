/**
 * One page of the diary: up to DiaryDb.PAGE_SIZE entries in the record store name_<id>.
 */
public final class DiaryPage {
    public int id;

    public DiaryPage(int id) {
        this.id = id;
    }

    public String toString() {
        return Integer.toString(id);
    }
}
