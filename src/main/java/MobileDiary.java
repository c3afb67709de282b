/*
 * Starts the diary and opens either the PIN prompt or the entry list, chosen by a stored setting.
 * App-wide state is kept in statics: the stack of open screens and a string map of settings.
 * Settings live in memory through getUsrData and putUsrData and reach the record store "usrData"
 * only when saveUsrData is called; loadUsrData reads them back once per start. Screens are pushed
 * onto FormsVec elsewhere and popped by returnToPrevForm, which shows the new top through
 * Refreshable.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet. It keeps the stack of open screens (FormsVec) and the user's settings, which are
 * stored in the record store "usrData".
 */
public final class MobileDiary extends MIDlet {
    public static Vector FormsVec = new Vector();
    private static MobileDiary instance;
    private static Hashtable usrData = new Hashtable();
    private Display display;

    public MobileDiary() {
        instance = this;
    }

    protected void startApp() {
        // A non-null display means startApp is being called again after a pause, so the screens
        // already built are kept rather than rebuilt.
        if (display != null) {
            return;
        }
        display = Display.getDisplay(this);
        FormsVec = new Vector();
        Localizer.init();
        // Settings load before the language is applied and before the first screen is built, so
        // that screen already sees them.
        loadUsrData();
        String language = getUsrData("language");
        if (language != null) {
            Localizer.setLanguage(Integer.parseInt(language));
        }
        if ("1".equals(getUsrData("enablePinAccessFlag"))) {
            new PinEntryForm(display);
        } else {
            new EntryListCanvas(display);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public static MIDlet returnInstance() {
        return instance;
    }

    public static void exitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    /* Drops the screen on top and shows the one beneath it. */
    public static void returnToPrevForm() {
        // With one screen on the stack it is removed and nothing new is shown; with an empty stack
        // nothing happens.
        if (FormsVec.size() > 0) {
            FormsVec.removeElementAt(FormsVec.size() - 1);
        }
        if (FormsVec.size() > 0) {
            ((Refreshable) FormsVec.lastElement()).show();
        }
    }

    public static void openUrl(String url) {
        try {
            // platformRequest returns true when the MIDlet must exit before the platform can
            // handle the request, so the app ends in that case.
            if (instance.platformRequest(url)) {
                exitApp();
            }
        } catch (Exception e) {
            System.out.println("platformRequest: " + e);
        }
    }

    public static String getUsrData(String key) {
        return (String) usrData.get(key);
    }

    public static void putUsrData(String key, String value) {
        // Hashtable rejects a null key or value with a NullPointerException, so callers must pass
        // both.
        usrData.put(key, value);
    }

    public static void saveUsrData() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The single record is laid out as an int count followed by that many UTF key and
            // value pairs; loadUsrData reads them in the same order.
            out.writeInt(usrData.size());
            Enumeration keys = usrData.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                out.writeUTF(key);
                out.writeUTF((String) usrData.get(key));
            }
            byte[] b = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("usrData", true);
            // Only one record is kept: the first save adds it, which gives it id 1 in a fresh
            // store, and later saves overwrite id 1.
            if (store.getNumRecords() == 0) {
                store.addRecord(b, 0, b.length);
            } else {
                store.setRecord(1, b, 0, b.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("saveUsrData: " + e);
        }
    }

    private static void loadUsrData() {
        // The map is replaced before reading, so after a read error the entries read up to that
        // point remain and the rest are absent.
        usrData = new Hashtable();
        try {
            RecordStore store = RecordStore.openRecordStore("usrData", true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int n = in.readInt(); n > 0; n--) {
                    usrData.put(in.readUTF(), in.readUTF());
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("loadUsrData: " + e);
        }
    }
}
