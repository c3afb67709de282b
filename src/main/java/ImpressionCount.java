/**
 * How many times an ad was shown.
 */
public final class ImpressionCount {
    public int adId;
    public int count;

    public ImpressionCount(int adId, int count) {
        this.adId = adId;
        this.count = count;
    }
}
