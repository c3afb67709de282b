/*
 * Uploads diary pages to the diary service in a chain of HTTP posts driven by state, calling
 * DiaryDb.removePage for each page sent whole. The constructor checks for entries and stored
 * credentials, reads chunk size and archive policy, and posts a login; receiveText handles each
 * reply by state: 1 after login, 2 after a chunk, 3 after logout. sendNextChunk builds each post
 * from the last page in EntryListCanvas.tableList. A reply not starting with SUCCESS shows an
 * alert and leaves state 0, ending the chain.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class WebArchiveForm implements CommandListener, Refreshable, ResponseListener {
    private Form form;
    private Command closeCommand = new Command(Localizer.translate("Закрыть"), Command.OK, 1);
    private Command exitCommand = new Command(Localizer.translate("Выход"), Command.EXIT, 1);
    private Command backCommand = new Command(Localizer.translate("Назад"), Command.CANCEL, 1);
    private String userId;
    /**
     * Pages still to send; set once after login and lowered only when a whole page went out.
     */
    private int pagesLeft = 0;
    private int state = 0;
    private Display display;
    private ProgressItem progress;
    private String user;
    private String pass;
    private int archivePolicy;
	/**
	 * Set when a page did not fit into one post; resumeIndex is then the first entry of the next
	 * post for that page.
	 */
	private boolean chunkPending = false;
	private int resumeIndex = 0;
    private int maxPostLength = 1000;

    public WebArchiveForm(Display display) {
        String len;
        this.display = display;
		chunkPending = false;
		resumeIndex = 0;

        // A missing setting falls back to 1000; a non-numeric one makes parseInt throw out of the
        // constructor.
        if ((len = MobileDiary.getUsrData("maxHttpPostLength")) == null)
            maxPostLength = 1000;
        else {
            maxPostLength = Integer.parseInt(len);
        }

		// With no entries, or below with missing credentials, the constructor returns before
		// building the form or joining FormsVec.
		if (DiaryDb.countEntries(EntryListCanvas.tableList) == 0) { 
				Alert alert = new Alert("Нет записей", "Архив пуст!!!", null, AlertType.ERROR);
				alert.setTimeout(3000);
				this.display.setCurrent(alert);
				return;
		}

        user = MobileDiary.getUsrData("user");
        pass = MobileDiary.getUsrData("pass");

        if (user == null || pass == null || (user = user.trim()).length() == 0 || (pass = pass.trim()).length() == 0) {
            Alert alert = new Alert("Нет имени пользователя или пароля!", 
				   "Пожалуйста зарегистрируйтесь как новый пользователь "
				   + "или сохранить имя пользователя & пароль в опциях", 
				   null, AlertType.ERROR);
            alert.setTimeout(3000);
            this.display.setCurrent(alert);
            return;
        }

        archivePolicy = 0;
        String policy;
        int tmp;

        if ((policy = MobileDiary.getUsrData("archivePolicy")) != null &&
            (tmp = Integer.parseInt(policy)) >= 0 &&
            tmp <= 3) {
            archivePolicy = tmp;
        }

        form = new Form(Localizer.translate("Web архив"));
        progress = new ProgressItem("Начало архивации");
        form.append(progress);

        form.addCommand(closeCommand);
        form.addCommand(exitCommand);
        form.addCommand(backCommand);

        String url = "http://www.diary-service.example/diary/process_mobile.php";
        String body = "sublogin=1&pass=" + DateFormatter.encode(pass) + "&user=" + DateFormatter.encode(user) + "\r\n";

        // State is set before the request is created, so the login reply is read as state 1.
        state = 1;
        new HttpRequest(this.display, this, url, body, progress);

        form.setCommandListener(this);
        this.display.setCurrent(form);
        MobileDiary.FormsVec.addElement(this);
    }

    public final void show() {
        display.setCurrent(form);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand || c == closeCommand) {
            MobileDiary.returnToPrevForm();
        } else if (c == exitCommand) {
            MobileDiary.exitApp();
        }
    }

    public final void receiveText(String payload) {
        System.out.println("Received: payload=" + payload);
		String url;
        String encUser;
        String body;

		Alert alert;


        switch (state) {
            case 1:
				state = 0;
                if (payload.startsWith("SUCCESS")) {
                    System.out.println("Пользователь успешно подключен!!!");
                    // The id is what follows the 8-character SUCCESS_ prefix; e.g. SUCCESS_42
                    // gives 42.
                    userId = payload.substring("SUCCESS_".length());
                    System.out.println("Received: userId=" + userId);

                    // Отсылаем на сервер
					// Сперва определимся с количеством записей для отсылки.
					int pagesToSend = 4;
					int noOfPages = EntryListCanvas.tableList.size();

					if (archivePolicy == 0)
						pagesToSend = 4;
					else if (archivePolicy == 1)
						pagesToSend = 8;
					else if (archivePolicy == 2)
						pagesToSend = 12;
					else if (archivePolicy == 3)
						pagesToSend = noOfPages;

					// Policies 0, 1 and 2 send up to 4, 8 or 12 pages and 3 sends all; the count
					// is capped at the pages present, e.g. policy 2 with 5 pages gives 5.
					if (pagesToSend > noOfPages) {
						pagesLeft = noOfPages;
					} else {
						pagesLeft = pagesToSend;
					}

					state = 2;
					sendNextChunk();
                } else {
                    alert = new Alert("Ошибка аутентификации!!!");
                    alert.setString("Payload:" + payload);
                    alert.setTimeout(5000);
                    display.setCurrent(alert);
                }
                break;
            case 2:
                state = 0;
				if (payload.startsWith("SUCCESS")) {
					// Запись успешно отослана! 
					if (!chunkPending) {
						// Cut the record only if it was completely sent...
						DiaryDb.removePage(EntryListCanvas.tableList, "diaryTable");
						pagesLeft--;
					}

					// sendNextChunk always reads the last element of tableList, so it moves to
					// another page only when removePage changes that list; with chunkPending set
					// it continues the same page.
					if (pagesLeft > 0) {
						// Записей еще много. Продолжаем архивацию!!!
						state = 2;
						sendNextChunk();
					} else {
						// Уже все отослано!!! Выходим!!!
						url = "http://www.diary-service.example/diary/process_mobile.php";
						encUser = DateFormatter.encode(user);
						// Logout carries the userId from the login reply; its reply is read as
						// state 3.
						body = "sublogout=1&userid=" + userId + "&user=" + encUser + 
											"&entry=nothing" + "\r\n";
						System.out.println("Logging out:" + body);
						state = 3;
						new HttpRequest(display, this, url, body, progress);
					}
				} else {
					// A failed chunk leaves the page on the phone and state at 0, ending the
					// archive run.
					alert = new Alert("Архивирование не удалось!!! Попробуйте позже.", 
											payload, null, AlertType.ERROR);
					alert.setTimeout(30000);
					display.setCurrent(alert);
				}
                break;
            case 3:
                state = 0;
                progress.setLabel("Готово");
                progress.stop();

                alert = new Alert("Архив завершен.", 
                    Localizer.translate("Записи были удалены из телефона. Используйте  Веб-архив  для доступа к записям."), 
                    null, AlertType.INFO);
                alert.setTimeout(4000);
                display.setCurrent(alert);
                break;
            default: break;
        }
    }

    // Sends the entries of the last page, split into chunks of at most maxPostLength bytes.
    private void sendNextChunk() {
        // The size check runs after an entry is appended and never after the last one, so a post
        // can exceed maxPostLength. E.g. limit 1000 and four 400-byte entries: after entries 0 and
        // 1 the text is 806 bytes, after entry 2 it is 1206, so entries 0 to 2 go now and entry 3
        // follows with resumeIndex 3.
        String url;
        String encUser;
        String body;
        String entry, encs;
        DiaryPage page;
        DiaryEntry entries[];

        page = (DiaryPage) EntryListCanvas.tableList.lastElement();
        url = "http://www.diary-service.example/diary/process_mobile.php";
        encUser = DateFormatter.encode(user);
        entries = DiaryDb.loadEntries("diaryTable", page.id);
        String entryStr = "<page>";

		int start = 0;
		if (chunkPending) {
			chunkPending = false;
			start = resumeIndex;
		}

        for (int i = start; i < entries.length; i++) {
            // Tags use the entry's index in the page, not in the chunk, so a resumed chunk
            // continues the numbering, e.g. entry3 and icon3.
            String tag = "entry" + i;
            String iconTag = "icon" + i;
            String iconStr = "<" + iconTag + ">" + entries[i].iconId + "</" + iconTag + ">";
            entry = iconStr + "<" + tag + ">" + entries[i].date +
                      DateFormatter.format(entries[i].text) + "</" + tag + ">";

            System.out.println("entryStr=" + entry);
            entryStr += entry;

			if (i < entries.length - 1) {
				try {
					if (entryStr.getBytes("UTF-8").length > maxPostLength) {
						// Can't stuff all entries...
						chunkPending = true;
						resumeIndex = i + 1;
						break;
					}
				} catch (Throwable t) {
					System.out.println(t);
				}
			}
        }

        entryStr += "</page>";
        encs = DateFormatter.encode(entryStr);

        body = "subinsert=1&userid=" + userId + "&user=" + encUser + 
                        "&entry=" + encs + "&nothing=nothing" + "\r\n";
        new HttpRequest(display, this, url, body, progress);
    }
}
