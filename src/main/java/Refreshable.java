/**
 * A screen kept on MobileDiary.FormsVec: show() puts it on the display again when the screen
 * above it returns.
 */
public interface Refreshable {
    public void show();
}
