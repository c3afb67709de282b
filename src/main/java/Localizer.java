/*
 * Maps a fixed set of Russian UI strings to one of two languages. init indexes every row of
 * strings by its first column, setLanguage picks a column, and translate returns that column for a
 * known key or the key itself otherwise. init must run before any translate call, because
 * translations stays null until then and the lookup would throw NullPointerException.
 */
import java.util.Hashtable;

public final class Localizer
{
    private static Hashtable translations;
    /**
     * Column of each row that translate returns: 0 yields the Russian key itself and 1 the Italian
     * text.
     */
    private static int languageIndex; 
    public static String[][] strings=

    { 
	{"Опции","Opzioni"},
	{"Регистрация","Registrati"},
	{"Выход","Uscita"},
	{"Добавить запись","Aggiungi Entrata"},
	{"Изменить","Modifica"},
	{"Удалить","Elimina"},
	{"Изменить/Удалить","Modifica/Elimina"},
	{"Архив","Archivia"},
	{"Web архив","Archivia su web"},
	{"Отправить другу","Invitare amico"},
	{"Отправить сообщение","Invia msg di testo"},
	{"Поиск в архиве","Cerca Archivio"},
	{"Поиск","Cerca Archivio"},
	{"Поиск:(3 или более букв)","Cerca Archivio(Minimo 3 lettere)"},
	{"Сохранить","Salva"},
	{"Настроение","Umore"},
	{"Смайлы","Inserisci Emoticon"},
	{"Закрыть","Annulla"},
	{"Имя пользователя","Nome Utente"},
	{"Email","Email"},
	{"Пароль","Password"},
	{"Пароль(Повтор)","Password(ripeti)"},
	{"Разрешить чтение другим пользователям?","Permetti ad altri di leggere?"},
        {"Нет","No"},
	{"Да","Si"},
	{"Язык:","Lingua"},
	{"PhoneNum:(Example: 0163809999 or Select from Phonebook)","Numero Di Telefono:"},
	{"Принять","Invia"},
	{"Posting","Pubblica Messaggio"},
	{"Архивация","Archiviato"},
	{"Отправить","Invia"},
	{"Просмотр","Anteprima"},
	{"Назад","Ritorna"},
	{"Номер телефона","Numero di telefono"},
	{"3 или более букв","Minimo 3 lettere"},
	{"Web архив","Archivia su Web"},
	{"Архив завершен","Archiviazione completata"},
	{"Записи были удалены из телефона.Используй  Веб-архив для доступа к записям.",
	 "Le entrate sono state cancellate dal telefono. Usa 'Archivio Web' per accedere alle entrate."
	},
	{"Страница:","Pagina:"}
	
    };
    public static void init()
    {
	translations=new Hashtable(20);
	languageIndex=0;
	// Rows are put in order, so a key that appears twice, such as "Web архив", keeps the later row
	// and translates to "Archivia su Web".
	for(int i=0;i<strings.length;i++)
	{
	    translations.put(strings[i][0],strings[i]);
	    System.out.println("Команды:"+strings[i][0]);

	}

    }
    public static void setLanguage(int languageIndex)
    {
	Localizer.languageIndex=languageIndex;
    }

    /**
     * Input that is not a key comes back unchanged in any language, e.g. "Выбор страны". A known
     * key with languageIndex outside 0..1 throws ArrayIndexOutOfBoundsException.
     */
    public static String translate(String value)
    {
	String[] replacement;
	if((replacement=(String[])translations.get(value))!=null)
	    return replacement[languageIndex];
	else
	    return value;
    }
}
