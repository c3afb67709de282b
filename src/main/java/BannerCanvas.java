/*
 * Shows an advertising screen. paint draws the banner image, then a bold hint line beneath it,
 * then fetches the current ad from adManager and draws it below the hint. The Open command and the
 * FIRE key both pass the last painted ad to adManager.openAd. Back returns to the previous screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that shows the banner image, a hint line and the ad currently supplied by adManager. The
 * Open command and the FIRE key both open that ad.
 */
public final class BannerCanvas extends Canvas

        implements CommandListener, Refreshable {

    public Display display;
    public AdManager adManager = null;
    private MenuModel menu = null;
    public Ad ad = null;
    public Command openCommand = new Command("Открыть", Command.ITEM, 1);
    public Command backCommand = new Command("Назад", Command.ITEM, 1);
    private Image bannerImage;

    public BannerCanvas(Display display, AdManager adManager) {
        this.display = display;
        try {
            // The image is read from the JAR root. On failure bannerImage stays null and the
            // message is only printed.
            bannerImage = Image.createImage("/banner.png");
        } catch (Exception e) {
            System.out.println("Ошибка при загрузке!!!");
        }
        // initMenu runs after the image load because it adds bannerImage to the menu model as
        // entry 0.
        initMenu();
        this.adManager = adManager;
        addCommand(openCommand);
        addCommand(backCommand);
        setCommandListener(this);
        this.display.setCurrent(this);

        // The canvas is appended to the shared MobileDiary.FormsVec only after it has been made
        // current.
        MobileDiary.FormsVec.addElement(this);
    }

    private void initMenu() {
        menu = new MenuModel();
        EmoticonRenderer.bind(menu, this);

        menu.oneColumn = 1;
        EmoticonRenderer.addImage(bannerImage, menu, 0);
        EmoticonRenderer.addText("Выберите Открыть", menu, 1);
    }

    public final void show() {
        display.setCurrent(this);
    }

    public final void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.drawImage(bannerImage, 2, 2, Graphics.LEFT | Graphics.TOP);
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(f);
        // The banner's top is at y=2, and the hint sits 2 pixels below the banner, at y = image
        // height + 4.
        g.drawString("Нажмите Выбор для открытия",
                2, bannerImage.getHeight() + 2 + 2,
                Graphics.LEFT | Graphics.TOP);

        // ad is set only here. Key and command handlers therefore open the ad last painted, or
        // null before the first paint.
        ad = adManager.getCurrentAd();
        ad.width = getWidth() - 4;
        ad.setTextColor(0);
        ad.setBackgroundColor(16698497);
        // The ad starts 2 pixels below the hint line. With a 40-pixel banner and a 14-pixel font,
        // y = 40 + 2 + 4 + 14 = 60. Its width of getWidth() - 4 at x = 2 leaves a 2-pixel margin
        // on each side.
        ad.draw(this, g, 2, bannerImage.getHeight() + 2 + 4 + f.getHeight(), true);
    }

    public final void keyPressed(int keyCode) {
        int gameAction = this.getGameAction(keyCode);
        System.out.println("keyPressed() is called " + super.getKeyName(keyCode));

        // getGameAction maps the raw key code, so FIRE matches whichever key the device assigns to
        // that game action.
        if (gameAction == Canvas.FIRE) {
            adManager.openAd(ad);
        }
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == openCommand) {
            adManager.openAd(ad);
        } else {
            if (c == backCommand) {
                MobileDiary.returnToPrevForm();
            }
        }
    }

}
