/*
 * Rotates Ad objects for display, counts showings per id and builds the click-through request. The
 * first getCurrentAd call starts one AdFetchThread and returns a placeholder until addAd fills the
 * list, then moves to the next ad each time refreshSeconds pass. Counts live in a Vector mirrored
 * to record 2 of a per-publisher, per-site RecordStore, are reloaded by the constructor, and
 * openAd sends and clears them. Every store access swallows exceptions, so a failed open only
 * disables persistence.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class AdManager {
    private MIDlet midlet;
    private int publisherId;
    private int siteId;
    private long refreshSeconds;

    private Vector ads = new Vector();
    private int currentIndex = 0;
    /**
     * Set by fetchAds and never cleared, so only one fetch is started per manager.
     */
    private boolean fetching;
    private long fetchStartTime;

    private Ad currentAd;
    /**
     * Prefix of the click URL in openAd; it must hold the address and query that come before
     * &version, since nothing else is prepended.
     */
    public String extraParams = "";
    /**
     * Stops saveImpressions from writing counts that openAd is about to send and clear.
     */
    private boolean clickInProgress = false;

    private RecordStore store;
    private Vector impressions = new Vector();
    private String errorText = "";

    private long lastShownTime;
 
    private String userAgent;
    private Ad noAdAd = new Ad(-1, "", "Бесплатно");
    private Ad loadingAd = new Ad(0, "", "Ждите.. Загрузка..");

    public AdManager(MIDlet midlet, int publisherId, int siteId, int refreshSeconds) {
        this.midlet = midlet;
        this.publisherId = publisherId;
        this.siteId = siteId;
        this.refreshSeconds = refreshSeconds;

        try {
            // Named e.g. MAD_12_34; if opening fails, store stays null and every later access
            // throws into an empty catch.
            store = RecordStore.openRecordStore("MAD" + "_" + publisherId + "_" + siteId, true);
        } catch (Exception e) {}

        loadImpressions();
    }

    public final Ad getCurrentAd() {
        if (!fetching) fetchAds();

        if (ads.size() == 0) {
            // Loading shows for 10 seconds after the fetch starts unless an error is set: at 4000
            // ms it shows loading, at 12000 ms the no-ad entry.
            if (errorText.equals("") && System.currentTimeMillis() - fetchStartTime < 10000) {
                currentAd = loadingAd;
            } else {
                setErrorText("No ads found");
                currentAd = noAdAd;
            }
        } else {
            if (lastShownTime == 0) {
                lastShownTime = System.currentTimeMillis();
                currentAd = (Ad) ads.elementAt(currentIndex);
                incrementImpression(currentAd.id);
            } else if (refreshSeconds != 0 && lastShownTime + refreshSeconds * 1000 < System.currentTimeMillis()) {
                if (currentAd.getType() == 2) currentAd.reset();

                currentIndex = (currentIndex + 1) % ads.size();
                lastShownTime = System.currentTimeMillis();
                currentAd = (Ad) ads.elementAt(currentIndex);
                incrementImpression(currentAd.id);
            }

            if (currentAd.getType() == 2) currentAd.manager = this;
        }

        return currentAd;
    }

    public final void openAd(Ad ad) {
        // Id 0 is ignored; a negative id opens a fixed address; any other id sends the click id
        // with the pending counts.
        if (ad.id == 0) return;

        String appUrl = null;

        if (ad.id < 0) {
            appUrl = "http://wap.getjar.com";
        } else {
            clickInProgress = true;

            appUrl = extraParams + "&version=" + "1.1" + "&clickID=" + ad.id;
            String imps = serializeImpressions();

            if (!imps.equals("")) appUrl += "&imps=" + imps;
        }

        try {
            // platformRequest returns true when the MIDlet must exit before the request is served,
            // hence notifyDestroyed; counts are cleared only if no exception occurs, otherwise
            // they wait for the next click.
            if (midlet.platformRequest(appUrl)) midlet.notifyDestroyed();

            clearImpressions();
            clickInProgress = false;
        } catch (Exception e) {
            clickInProgress = false;
        }
    }

    private void fetchAds() {
        fetchStartTime = System.currentTimeMillis();
        fetching = true;
        new AdFetchThread(publisherId, siteId, getUserAgent(), readCachedAd(), this).start();
    }

    public final String getUserAgent() {
        // Cached once found; the Unknown fallback is not cached, so all three lookups repeat on
        // each call.
        if (userAgent != null) return userAgent;

        // Try the available device identification properties in turn
        userAgent = midlet.getAppProperty("DOWNLOADED_WITH_USER_AGENT");

        if (userAgent != null) return userAgent;

        userAgent = System.getProperty("microedition.platform");

        if (userAgent != null) return userAgent;

        userAgent = System.getProperty("device.model");

        if (userAgent != null) return userAgent;

        return "Unknown";
    }

    private String readCachedAd() {
        String ad = "";

        try {
            // Record ids follow the order of addRecord calls, so ids 1 and 2 depend on whether
            // addCacheRecord or saveImpressions adds first.
            byte[] b = store.getRecord(1);
            ad = new String(b, 0, b.length);
        } catch (Exception e) {
        }

        return ad;
    }

    private void incrementImpression(int adNumber) {
        boolean isNew = true;

        for (int i = 0; i < impressions.size(); i++)
            if (((ImpressionCount) impressions.elementAt(i)).adId == adNumber) {
                ((ImpressionCount) impressions.elementAt(i)).count++;
                isNew = false;
                break;
            }

        if (isNew) impressions.addElement(new ImpressionCount(adNumber, 1));

        saveImpressions();
    }

    private void decrementImpression(int adNumber) {
        // Changes memory only; the store sees the lower count at the next save.
        for (int i = 0; i < impressions.size(); i++)
            if (((ImpressionCount) impressions.elementAt(i)).adId == adNumber) {
                ((ImpressionCount) impressions.elementAt(i)).count--;
                break;
            }
    }

    private void saveImpressions() {
        if (clickInProgress) return;

        String imps = serializeImpressions();

        try {
            // setRecord fails until record 2 exists; addRecord then takes the next free id.
            store.setRecord(2, imps.getBytes(), 0, imps.length());
        } catch (Exception e) {
            try {
                store.addRecord(imps.getBytes(), 0, imps.length());
            } catch (Exception e2) {}
        }
    }

    public final String serializeImpressions() {
        String imps = "";

        for (int i = 0; i < impressions.size(); i++) {
            ImpressionCount impression = (ImpressionCount) impressions.elementAt(i);

            // E.g. id 5 shown twice and id 7 once gives 5-2,7-1; counts of zero or less are
            // skipped.
            if (impression.count > 0) imps += (imps.equals("") ? "" : ",") + impression.adId + "-" + impression.count;
        }

        return imps;
    }

    private void loadImpressions() {
        byte[] impsBytes = null;

        try {
            if ((impsBytes = store.getRecord(2)).length == 0) return;
        } catch (Exception e) {
            return;
        }

        String[] impsTokens = AdFetchThread.split(new String(impsBytes, 0, impsBytes.length), ",", 0);

        for (int i = 0; i < impsTokens.length; i++) {
            String[] impAndCount = AdFetchThread.split(impsTokens[i], "-", 2);
            impressions.addElement(new ImpressionCount(AdFetchThread.parseInt(impAndCount[0]), AdFetchThread.parseInt(impAndCount[1])));
        }
    }

    public final void clearImpressions() {
        try {
            store.setRecord(2, new byte[0], 0, 0);
        } catch (Exception e) {}

        impressions.removeAllElements();
    }

    public final void addAd(Ad ad) {
        ads.addElement(ad);
    }

    public final void addCacheRecord(String adString) {
        try {
            byte[] b = adString.getBytes();

            store.addRecord(b, 0, b.length);
        } catch (Exception e) {
            return;
        }
    }

    public final void setErrorText(String error) {
        if (errorText.equals("")) errorText = error;
    }

    public final void onAdDismissed(Canvas canvas) {
        // While ads exist, getCurrentAd keeps returning the no-ad entry until the next rotation
        // replaces it.
        decrementImpression(currentAd.id);
        currentAd = noAdAd;
        canvas.repaint();
    }
}
