import javax.microedition.lcdui.Gauge;

/**
 * A running progress gauge that stops when the work is done.
 */
public final class ProgressItem extends Gauge {
    public ProgressItem(String label) {
        super(label, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
    }

    public void stop() {
        setValue(Gauge.CONTINUOUS_IDLE);
    }
}
