/*
 * Keeps diary entries in RMS. Each page is a record store name_<id> whose records each hold a
 * date, a text and an icon id. name_tableList holds one record per page id, written as decimal
 * text. Callers keep a Vector of DiaryPage with the newest page at index 0. insertRecord writes to
 * that front page and opens a new one once the front page has PAGE_SIZE records, and removePage
 * drops the page at the end. The current page id and page count are mirrored in MobileDiary user
 * data. Entries are addressed by page id and record id, so editing and deleting take a DiaryEntry
 * from loadEntries. The entry and page methods print and swallow their failures, while loadTables
 * and createTables throw.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * The diary in RMS. Entries are kept in pages of PAGE_SIZE, each page a record store name_<id>;
 * the ids of the pages are the records of name_tableList. The list of pages is held newest first.
 */
public final class DiaryDb {
    /**
     * With 5 records a page is full; isFull also needs MAX_PAGES pages, which gives 20 × 5 = 100
     * entries.
     */
    public static final int PAGE_SIZE = 5;
    public static final int MAX_PAGES = 20;

    public static void loadTables(Vector list, String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name + "_tableList", false);
        try {
            list.removeAllElements();
            // Record ids run from 1 to getNextRecordID()-1; removed ids throw
            // InvalidRecordIDException and are skipped. The list comes out in record order, and
            // sortTables puts it newest first.
            for (int id = 1; id < store.getNextRecordID(); id++) {
                try {
                    list.addElement(new DiaryPage(Integer.parseInt(new String(store.getRecord(id)))));
                } catch (javax.microedition.rms.InvalidRecordIDException e) {
                    // a removed page
                }
            }
        } finally {
            // Closing in finally also covers a record that is not a number.
            store.closeRecordStore();
        }
    }

    /* Newest page, the one with the highest id, first. */
    public static void sortTables(Vector list) {
        // Insertion sort by descending id: [3, 5, 4] becomes [5, 4, 3]; equal ids keep their
        // order.
        for (int i = 1; i < list.size(); i++) {
            DiaryPage page = (DiaryPage) list.elementAt(i);
            int j = i;
            while (j > 0 && ((DiaryPage) list.elementAt(j - 1)).id < page.id) {
                list.setElementAt(list.elementAt(j - 1), j);
                j--;
            }
            list.setElementAt(page, j);
        }
    }

    /* Creates the page list: the noOfTable pages up to currDiaryTable, newest first. */
    public static void createTables(String name, int currDiaryTable, int noOfTable, Vector list)
            throws Exception {
        RecordStore store = RecordStore.openRecordStore(name + "_tableList", true);
        list.removeAllElements();
        // For example, currDiaryTable 7 with noOfTable 3 adds ids 5, 6 and 7 to tableList;
        // inserting each at index 0 leaves the list as [7, 6, 5].
        for (int id = currDiaryTable - noOfTable + 1; id <= currDiaryTable; id++) {
            byte[] b = Integer.toString(id).getBytes();
            store.addRecord(b, 0, b.length);
            list.insertElementAt(new DiaryPage(id), 0);
        }
        store.closeRecordStore();
    }

    public static boolean isFull(Vector list) {
        // The count is read from the store named diaryTable, and only the newest page is checked.
        return list.size() >= MAX_PAGES
                && countPage("diaryTable", (DiaryPage) list.firstElement()) >= PAGE_SIZE;
    }

    public static void insertRecord(Vector list, String name, String date, String text, int iconId) {
        try {
            DiaryPage page = list.isEmpty() ? null : (DiaryPage) list.firstElement();
            // A new page is needed when none exists or the front page already has PAGE_SIZE
            // records. With an empty list, the id continues from currDiaryTable in user data;
            // otherwise it is one above the front page.
            if (page == null || countPage(name, page) >= PAGE_SIZE) {
                page = new DiaryPage(page == null ? lastPageId() + 1 : page.id + 1);
                RecordStore tables = RecordStore.openRecordStore(name + "_tableList", true);
                byte[] b = Integer.toString(page.id).getBytes();
                tables.addRecord(b, 0, b.length);
                tables.closeRecordStore();
                list.insertElementAt(page, 0);
                // Keeps lastPageId and the saved page count in step with the list.
                MobileDiary.putUsrData("currDiaryTable", Integer.toString(page.id));
                MobileDiary.putUsrData("noOfTable", Integer.toString(list.size()));
                MobileDiary.saveUsrData();
            }
            // Created on demand, because a fresh page has no store yet.
            RecordStore store = RecordStore.openRecordStore(name + "_" + page.id, true);
            byte[] b = toBytes(date, text, iconId);
            store.addRecord(b, 0, b.length);
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("insertRecord: " + e);
        }
    }

    public static int countEntries(Vector list) {
        int total = 0;
        for (int i = 0; i < list.size(); i++) {
            total += countPage("diaryTable", (DiaryPage) list.elementAt(i));
        }
        return total;
    }

    /* count entries, newest first, after skipping offset of them. */
    public static DiaryEntry[] loadEntries(Vector list, String name, int offset, int count) {
        Vector found = new Vector(count);
        // Pages are walked newest first, and each page from its last record back, so entries come
        // out newest first across pages. For example, with two full pages, offset 3 and count 4
        // skip three of the front page, take its other two, then take the two newest of the next
        // page.
        for (int i = 0; i < list.size() && found.size() < count; i++) {
            DiaryEntry[] page = loadEntries(name, ((DiaryPage) list.elementAt(i)).id);
            for (int j = page.length - 1; j >= 0 && found.size() < count; j--) {
                if (offset > 0) {
                    offset--;
                } else {
                    found.addElement(page[j]);
                }
            }
        }
        DiaryEntry[] entries = new DiaryEntry[found.size()];
        found.copyInto(entries);
        return entries;
    }

    /* The entries of one page, oldest first. */
    public static DiaryEntry[] loadEntries(String name, int pageId) {
        Vector found = new Vector(PAGE_SIZE);
        try {
            // Opened with create set, so reading a page whose store is missing creates it empty.
            RecordStore store = RecordStore.openRecordStore(name + "_" + pageId, true);
            // Ids freed by deleteEntry are skipped; the id is kept in recordId so that saveEntry
            // and deleteEntry can find the record again.
            for (int id = 1; id < store.getNextRecordID(); id++) {
                byte[] b;
                try {
                    b = store.getRecord(id);
                } catch (javax.microedition.rms.InvalidRecordIDException e) {
                    continue;
                }
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
                DiaryEntry entry = new DiaryEntry();
                // The read order must match toBytes: date, then text, then the int icon id.
                entry.date = in.readUTF();
                entry.text = in.readUTF();
                entry.iconId = in.readInt();
                entry.tableId = pageId;
                entry.recordId = id;
                found.addElement(entry);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("loadEntries: " + e);
        }
        DiaryEntry[] entries = new DiaryEntry[found.size()];
        found.copyInto(entries);
        return entries;
    }

    public static void deleteEntry(Vector list, String name, DiaryEntry entry) {
        try {
            RecordStore store = RecordStore.openRecordStore(name + "_" + entry.tableId, false);
            // Deleting leaves a gap in the record ids and lowers getNumRecords, so countPage drops
            // and insertRecord can add to the front page again.
            store.deleteRecord(entry.recordId);
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("deleteEntry: " + e);
        }
    }

    public static void saveEntry(String name, DiaryEntry entry) {
        try {
            RecordStore store = RecordStore.openRecordStore(name + "_" + entry.tableId, false);
            byte[] b = toBytes(entry.date, entry.text, entry.iconId);
            // Overwrites in place, so the entry keeps its page and record id.
            store.setRecord(entry.recordId, b, 0, b.length);
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("saveEntry: " + e);
        }
    }

    /* Drops the last page of the list, the oldest, with its record store. */
    public static void removePage(Vector list, String name) {
        // The list must not be empty, or lastElement throws NoSuchElementException.
        DiaryPage page = (DiaryPage) list.lastElement();
        list.removeElement(page);
        try {
            RecordStore.deleteRecordStore(name + "_" + page.id);
        } catch (Exception e) {
            System.out.println("removePage: " + e);
        }
        try {
            RecordStore tables = RecordStore.openRecordStore(name + "_tableList", true);
            // Matches the page id as decimal text and deletes every record holding it.
            for (int id = 1; id < tables.getNextRecordID(); id++) {
                try {
                    if (new String(tables.getRecord(id)).equals(Integer.toString(page.id))) {
                        tables.deleteRecord(id);
                    }
                } catch (javax.microedition.rms.InvalidRecordIDException e) {
                    // removed before
                }
            }
            tables.closeRecordStore();
        } catch (Exception e) {
            System.out.println("removePage: " + e);
        }
        MobileDiary.putUsrData("noOfTable", Integer.toString(list.size()));
        MobileDiary.saveUsrData();
    }

    /**
     * Opening without create throws for a missing store, which counts as 0 records.
     */
    private static int countPage(String name, DiaryPage page) {
        try {
            RecordStore store = RecordStore.openRecordStore(name + "_" + page.id, false);
            int n = store.getNumRecords();
            store.closeRecordStore();
            return n;
        } catch (Exception e) {
            return 0;
        }
    }

    private static int lastPageId() {
        String curr = MobileDiary.getUsrData("currDiaryTable");
        // With no saved value this gives 0, so the first page gets id 1.
        return curr == null ? 0 : Integer.parseInt(curr);
    }

    /**
     * writeUTF writes a length prefix, so the date and the text are each limited to 65535 encoded
     * bytes.
     */
    private static byte[] toBytes(String date, String text, int iconId) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(date);
        out.writeUTF(text);
        out.writeInt(iconId);
        return bytes.toByteArray();
    }
}
