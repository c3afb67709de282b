/*
 * Main diary screen: draws one page of diary entries from the tables in the shared tableList under
 * a banner, each row showing an optional mood icon, an optional timestamp and the entry text.
 * offset marks the first entry of the page. Left and Right move it by DiaryDb.PAGE_SIZE and reload
 * through refreshEntries, while Up and Down only store a scroll request in cursor, which paint
 * hands to EmoticonRenderer.draw with page numbers and arrow flags. The constructor restores or
 * creates the table list before the first load. The menu commands open the entry, settings,
 * archive, messaging and emoticon screens, passing the loaded entries where needed.
 */
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class EntryListCanvas extends Canvas implements CommandListener,
                                                                  Refreshable,
                                                                  ResponseListener {
    private Command timeCommand;
    private Command exitCommand, addEntryCommand, editCommand, registerCommand;
    private Command archiveCommand, sponsorsCommand, backCommand, optionsCommand;
    private Command webArchiveCommand, sendFriendCommand;
    private Command sendMessageCommand, searchCommand;
    private Command emoticonsCommand;

    private Display display;
    private MenuModel buffer;
    private int cursor;
    private String selectedKey;
    /**
     * Entries of the current page as returned by loadEntries; passed to the edit and message
     * screens so they act on what is shown.
     */
    private DiaryEntry[] entries;
    /**
     * Static so other screens can reach it; EntryEditForm passes it to DiaryDb.deleteEntry. It is
     * replaced with a new Vector whenever this canvas is constructed.
     */
    public static Vector tableList;
    private int tableIndex;
    private Image banner;
    private int offset;
    /**
     * Set to 1 when a new entry is being added so the next refreshEntries starts again from the
     * first page; cleared there.
     */
    private int resetOffset;


    public EntryListCanvas(Display display) {

        exitCommand = new Command(Localizer.translate("Выход"), Command.EXIT, 1);
        timeCommand = new Command("Время", Command.ITEM, 1); 
        backCommand = new Command(Localizer.translate("Назад"), Command.BACK, 1);

        addEntryCommand = new Command(Localizer.translate("Добавить запись"), Command.ITEM, 1);
        editCommand = new Command(Localizer.translate("Изменить/Удалить"), Command.ITEM, 1);
        
        registerCommand= new Command(Localizer.translate("Регистрация"), Command.ITEM, 1);
        archiveCommand= new Command(Localizer.translate("Архив"), Command.ITEM, 1);
        optionsCommand = new Command(Localizer.translate("Опции"), Command.ITEM, 1);
        webArchiveCommand = new Command(Localizer.translate("Web архив"), Command.ITEM, 1);
    	sendFriendCommand = new Command(Localizer.translate("Отправить другу"), Command.ITEM, 1);
    	sendMessageCommand = new Command(Localizer.translate("Отправить сообщение"), Command.ITEM, 1);
    	searchCommand = new Command(Localizer.translate("Поиск в архиве"), Command.ITEM, 1);
    	emoticonsCommand = new Command("Emoticons", Command.ITEM, 1);
    	sponsorsCommand = new Command(Localizer.translate("Спонсоры"), Command.ITEM, 1);
    	
        buffer = null;
        selectedKey = null;

        this.display = display;
        setCommandListener(this);
        addCommand(exitCommand);
        addCommand(addEntryCommand);
        addCommand(editCommand);
        addCommand(registerCommand);
        addCommand(archiveCommand);
        addCommand(optionsCommand);
        addCommand(webArchiveCommand);
        addCommand(sendFriendCommand);
        addCommand(sendMessageCommand);
        addCommand(searchCommand);
        addCommand(sponsorsCommand);
        addCommand(timeCommand);
        addCommand(emoticonsCommand);

        tableList = new Vector(10);

		resetOffset = 0;
        offset = 0;
        /* Restore data about recent DiaryTables */
        try {
            // The control store is opened only to test that it exists; with createIfNecessary
            // false, openRecordStore throws when it is absent, and any exception from loading or
            // sorting also leads to the fallback below.
            RecordStore controlStore =
                RecordStore.openRecordStore("diaryTable_tableList", false);
            controlStore.closeRecordStore();
            DiaryDb.loadTables(tableList, "diaryTable");
            DiaryDb.sortTables(tableList);
        } catch (Exception e) {
            /* It's ok, just means we don't have a RecordStore
             * associated with the control store */
            try {
                // Without a control store, tables are created from the saved current table index
                // and table count, or from 0 and 0 when either setting is missing; errors here are
                // swallowed and loading continues with whatever tableList holds.
                String currTable = MobileDiary.getUsrData("currDiaryTable");
                String noTable = MobileDiary.getUsrData("noOfTable");
                int i;
                if(currTable != null && noTable != null) {
                    i = Integer.parseInt(noTable);
                    tableIndex = Integer.parseInt(currTable);
                } else {
                	tableIndex = 0;
                	i = 0;
                }
                DiaryDb.createTables("diaryTable", tableIndex, i, tableList);
                System.out.println("list of table:" + tableList.toString());
            } catch(Exception ee) {
                // failures here are ignored
            }
        }

        EmoticonRenderer.init();
		try {
			banner = Image.createImage("/banner.png");
		} catch(Exception ex) {
			System.out.println("Ошибка загрузки изображения баннера!!!");
		}
        // The first page is loaded only after tableList is ready, since loadEntries and
        // countEntries read it.
        refreshEntries();
        MobileDiary.FormsVec.addElement(this);
        this.display.setCurrent(this);
    }

    public final void show() {
        refreshEntries();
        if(selectedKey != null) {
            System.out.println("SelectedKey=" + selectedKey);
        }
        this.display.setCurrent(this);
    }

    public final void receiveText(String str) {
        System.out.println("Recv:" + str);
    }

    public final void paint(Graphics g) {
		boolean up = false;
		boolean dn = false;
		if (offset > 0) {
			up = true;
        }
	    // Page numbers are one-based and rounded up: with a page size of 10, 25 entries and offset
	    // 10, totalPage is 2 + 1 = 3 and pageIndex is 2, and both arrows show because offset is
	    // above 0 and 20 is below 25. An empty diary still reports one page.
	    int total = DiaryDb.countEntries(tableList);
		int totalPage = (total / DiaryDb.PAGE_SIZE);
		int pageIndex = (offset/DiaryDb.PAGE_SIZE) + 1;
		if(total % DiaryDb.PAGE_SIZE != 0) {
		    totalPage += 1;
		}
		if (totalPage <= 0) {
		    totalPage = 1;
		}

		if (offset + DiaryDb.PAGE_SIZE < total)
		    dn = true;
		int scrollLines = 1;
		// Lines per scroll step come from the numOfLinesToScroll setting, defaulting to 1.
		String numScroll = MobileDiary.getUsrData("numOfLinesToScroll");
		if(numScroll != null) {
		    scrollLines = Integer.parseInt(numScroll);
		}
		if(buffer != null) {
		    EmoticonRenderer.draw(buffer, g, cursor, dn, up,
		        pageIndex, totalPage, scrollLines);
		    // Cleared only after a draw so one key press scrolls once.
		    cursor = 0;
		}
    }

    public final void commandAction(Command c, Displayable d) {
        if(c == backCommand) {
            MobileDiary.returnToPrevForm();

        } else if(c == addEntryCommand) { //Add entry
            // Requests a jump back to the first page on the next refresh after the entry form.
            resetOffset = 1;
            new DiaryEntryForm(display);

        } else if(c == exitCommand)
            MobileDiary.exitApp();
        
        else if(c == editCommand) {
            new RecordEditList(display, entries, tableIndex);
        } else if(c == registerCommand) {
		    new RegistrationForm(display);
		} else if(c == archiveCommand) {
		    new WebArchiveForm(display);
		} else if(c == optionsCommand) {
		    new SettingsForm(display);
		} else if(c == emoticonsCommand) {
		    new EmoticonPicker(display, this);
		} else if(c == webArchiveCommand) {
		    String usr = MobileDiary.getUsrData("user");
		    String pass = MobileDiary.getUsrData("pass");
		    if((usr != null) && (usr.length() != 0)
		            && (pass != null) && (pass.length() != 0)) { 
		        // Credentials are encoded with DateFormatter.encode and sent as query parameters;
		        // the log line leaves out the password parameter.
		        String mobileLogin = "mobilelogin=1&";
		        String userParam = "user="+DateFormatter.encode(usr)+"&";
		        String passParam = "pass="+DateFormatter.encode(pass);
		        String url = "http://www.diary-host.example/diary/process.php?";
		        String webUrl = url + mobileLogin + userParam + passParam;
                System.out.println("Access url:" + url + mobileLogin + userParam);
		        MobileDiary.openUrl(webUrl);
		    } else {
				// A missing or empty user name or password shows a three-second error alert
				// instead of opening the address.
				Alert nullalert = new Alert("Нет имени пользователя или пароля!", 
				"Пожалуйста зарегистрируйтесь,как новый пользователь или"+
				" сохранить имя пользователя & пароль в Меню>Опции",
				null, AlertType.ERROR);
				nullalert.setTimeout(3000);
				display.setCurrent(nullalert);
		    }
		} else if(c == sendFriendCommand) {
    		String usr = MobileDiary.getUsrData("user");
		    // The invitation text includes the user name only when one is stored.
		    if(usr == null) {
		        new SmsComposer(display, "Загрузите MobileDiary с 'www.diary-host.example/diary/main.php'.");
		    } else {
		        new SmsComposer(display, "Читайте свои записи на www.diary-host.example/diary/read_other.php введя свое имя пользователя'" + usr + "'.");
		    }
		} else if(c == sendMessageCommand) {
		    new RecordSelector(display, entries, tableIndex);
		} else if(c == searchCommand) {
		    new SearchForm(display);
		} else if(c == timeCommand) {
            Alert timeAlert = new Alert("Время/Дата",
				DateFormatter.now(), null, AlertType.INFO);
            timeAlert.setTimeout(3000);
            display.setCurrent(timeAlert);
        } else if(c == sponsorsCommand) {
            // Opens a BannerCanvas driven by a new AdManager built for the application instance.
            AdManager adManager = new AdManager(MobileDiary.returnInstance(), 
                43647, 9211, 60);
            new BannerCanvas(display, adManager);
	    }
    }

    /* Process key press events.
     */
    public final void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        System.out.println("keyPressed() is called " + getKeyName(keyCode));
        if (action == Canvas.UP) {
            System.out.println("Key UP pressed");
            // scroll direction: 1 up, 2 down
            cursor = 1;
            repaint();
        } else if (action == Canvas.DOWN) {
            System.out.println("Key DOWN pressed");
            cursor = 2;
            repaint();
        } else if (action == Canvas.LEFT) { /* Go Next */
			// Left pages forward: offset grows by one page only while entries remain past the
			// current page, so with a page size of 10 and 25 entries it goes 0, 10, 20 and stops.
			int total = DiaryDb.countEntries(tableList);
            System.out.println("Key LEFT pressed: total_entry=" + total);
            System.out.println("Key LEFT pressed: curr_offset=" + offset);
			if (offset + DiaryDb.PAGE_SIZE < total) {
			    offset += DiaryDb.PAGE_SIZE;
			    refreshEntries();
			    repaint();
			}
		} else if (action == Canvas.RIGHT) { /* Go Prev */
			System.out.println("Key RIGHT pressed");
			// offset only changes in steps of PAGE_SIZE from 0, so this check keeps it from going
			// below 0.
			if (offset > 0) {
				offset -= DiaryDb.PAGE_SIZE;
				refreshEntries();
				repaint();
			}
        }
    }
    private void refreshEntries() {
        if(resetOffset == 1) {
            offset = 0;
            resetOffset = 0;
        }

        // Display settings are reread on every refresh: date and time formats default to 0, and
        // timestamps show unless displayTimestamp holds a value other than 1.
        String df = MobileDiary.getUsrData("dateFormat");
        String tf = MobileDiary.getUsrData("timeFormat");
        String dto = MobileDiary.getUsrData("displayTimestamp");
        int dateFormat = 0;
        int timeFormat = 0;
        boolean displayTimestamp = true;
        if(df != null) {
            dateFormat = Integer.parseInt(df);
        }
        if(tf != null) {
            timeFormat = Integer.parseInt(tf);
        }
        if(dto != null) {
            if(Integer.parseInt(dto) == 1) {
                displayTimestamp = true;
            } else {
                displayTimestamp = false;
            }
        }

        cursor = 0;
        // The whole model is rebuilt each time, with the banner first and oneColumn set to 1, then
        // one row per loaded entry; a null result from loadEntries leaves only the banner.
        buffer = new MenuModel();
        EmoticonRenderer.bind(buffer, this);
        buffer.oneColumn = 1;
        EmoticonRenderer.addImage(banner, buffer, 0);

        System.out.println("Before DiaryDb.loadEntries(): tableList:" + tableList.toString());
        entries = DiaryDb.loadEntries(tableList, "diaryTable", offset, DiaryDb.PAGE_SIZE);
        if (entries != null) {
            System.out.println("EntryArry length=" + entries.length);
            for(int i = 0; i < entries.length; ++i) {

                // An iconId of 0 or less means no mood icon; otherwise the row index is turned
                // into code text through emoticonTable and back into an Emoticon through
                // emoticonsByCode to get its image.
                int iconIndex = entries[i].iconId;
                boolean hasIcon = false;
                // iconData is a scratch model whose icon, plus the date prefix when timestamps are
                // on, is rendered by imageFor into one image added as the row's leading image.
                MenuModel iconData = new MenuModel();
                EmoticonRenderer.bind(iconData, this);
                if(iconIndex > 0) {
                    hasIcon = true;
                    String iconCode = EmoticonRenderer.emoticonTable
                        [iconIndex][EmoticonRenderer.textColumn];
                    Emoticon em = (Emoticon)EmoticonRenderer.emoticonsByCode
                        .get(iconCode);
                    EmoticonRenderer.addImage(em.image, iconData, 0);
                }

                String str;
                if (displayTimestamp == true) {
                    str = DateFormatter.decorate(entries[i].date,
                        dateFormat, timeFormat) + " - ";
                    EmoticonRenderer.addText(str, iconData, 0);
                    EmoticonRenderer.addImage(EmoticonRenderer.imageFor(iconData),
                        buffer, 0);
                    str = entries[i].text;
                    EmoticonRenderer.addText(str, buffer, 1);

                } else {
                    EmoticonRenderer.addImage(EmoticonRenderer.imageFor(iconData),
                        buffer, 0);
                    str = " - " + entries[i].text;
                    // Without a timestamp the text carries the " - " separator and is added with
                    // flag 1 when the row has no icon and 0 when it has one.
                    if(hasIcon == false) {
                        EmoticonRenderer.addText(str, buffer, 1);
                    } else {
                        EmoticonRenderer.addText(str, buffer, 0);
                    }
                }
            }
        }
    }
}
