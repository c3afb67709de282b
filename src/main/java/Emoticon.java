import javax.microedition.lcdui.Image;

/**
 * One row of EmoticonRenderer.emoticonTable with its image.
 */
public final class Emoticon {
    public int index;
    public Image image;
    public String imageName;

    public Emoticon(int index, Image image, String imageName) {
        this.index = index;
        this.image = image;
        this.imageName = imageName;
    }
}
