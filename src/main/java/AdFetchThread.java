import java.util.Vector;

/**
 * Fetches the ads for a publisher and site from the ad server and hands them to the AdManager.
 * The reply is the click address on its first line, then one ad a line: id|image address|text.
 */
public final class AdFetchThread extends Thread {
    private static final String AD_URL = "http://ad-server.example/ads/get.php";
    private int publisherId;
    private int siteId;
    private String userAgent;
    private String cachedAd;
    private AdManager manager;

    public AdFetchThread(int publisherId, int siteId, String userAgent, String cachedAd,
            AdManager manager) {
        this.publisherId = publisherId;
        this.siteId = siteId;
        this.userAgent = userAgent;
        this.cachedAd = cachedAd;
        this.manager = manager;
    }

    public void run() {
        String reply;
        try {
            byte[] b = HttpRequest.get(AD_URL + "?pid=" + publisherId + "&sid=" + siteId + "&ua="
                    + DateFormatter.encode(userAgent));
            reply = new String(b, "UTF-8");
            if (cachedAd.length() == 0) {
                manager.addCacheRecord(reply);
            }
        } catch (Exception e) {
            if (cachedAd.length() == 0) {
                manager.setErrorText(e.toString());
                return;
            }
            reply = cachedAd;
        }
        String[] lines = split(reply, "\n", 0);
        manager.extraParams = lines[0].trim();
        for (int i = 1; i < lines.length; i++) {
            String[] fields = split(lines[i], "|", 3);
            if (fields.length == 3) {
                manager.addAd(new Ad(parseInt(fields[0]), fields[1].trim(), fields[2].trim()));
            }
        }
    }

    /* The parts of s between the delimiters; with a limit above 0, at most limit parts. */
    public static String[] split(String s, String delimiter, int limit) {
        Vector parts = new Vector();
        int start = 0;
        int pos;
        while ((limit == 0 || parts.size() < limit - 1)
                && (pos = s.indexOf(delimiter, start)) != -1) {
            parts.addElement(s.substring(start, pos));
            start = pos + delimiter.length();
        }
        parts.addElement(s.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /* 0 when s is no number. */
    public static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
