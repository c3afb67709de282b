/*
 * Shows a wait form with a progress item while an HttpRequest posts a body to a URL, then shows
 * the reply and forwards it to an optional ResponseListener. It registers itself in
 * MobileDiary.FormsVec; its commands cancel the request and exit, cancel and go back, or go back
 * once the reply is shown.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class PostWaitScreen implements CommandListener, Refreshable, ResponseListener {
    private Display display;
    private Form waitForm;
    private ProgressItem progress;
    private int progressIndex;
    private HttpRequest request;
    private Command doneCommand;
    private Command cancelCommand;
    private Command backCommand;
    private ResponseListener listener;

    public PostWaitScreen(Display display, String url, String body, ResponseListener listener) {
        doneCommand = new Command("Готово", Command.ITEM, 1);
        cancelCommand = new Command(Localizer.translate("Выход"), Command.ITEM, 1);
        backCommand = new Command(Localizer.translate("Назад"), Command.ITEM, 1);

        this.listener = listener;

        this.display = display;

        waitForm = new Form("Ожидание...");
        waitForm.addCommand(cancelCommand);
        waitForm.addCommand(backCommand);

        progress = new ProgressItem("Ожидание Http Post...");
        // Index kept so receiveText can swap the progress item for the reply text.
        progressIndex = waitForm.append(progress);

        this.display.setCurrent(waitForm);
        request = new HttpRequest(this.display, this, url, body, progress);
 
        waitForm.setCommandListener(this);
        MobileDiary.FormsVec.addElement(this);
    }

    public final void receiveText(String payload) {
        progress.stop();
        waitForm.delete(progressIndex);
        waitForm.append("Receive:" + payload);
        // Done appears only after a reply; before that only Exit and Back are offered.
        waitForm.addCommand(doneCommand);

        // With a null listener the reply is only shown on this form.
        if (listener != null) listener.receiveText(payload);
    }

    public final void show() {
        // Returns to the previous form instead of redisplaying this one.
        MobileDiary.returnToPrevForm();
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == cancelCommand) {
            progress.stop();
            request.cancel();
            MobileDiary.exitApp();
        } else if (c == backCommand) {
            progress.stop();
            request.cancel();
            MobileDiary.returnToPrevForm();
        } else if (c == doneCommand) MobileDiary.returnToPrevForm();
    }
}
