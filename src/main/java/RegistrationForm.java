/*
 * Registration screen that collects account details, checks them in a fixed order and, once all
 * pass, posts them as a form-encoded request through PostWaitScreen. Each failed check shows a
 * three-second Alert and returns without sending. PostWaitScreen reports back through receiveText.
 * On a SUCCESS reply it stores the user name, password and email in MobileDiary and marks the form
 * registered, so later show calls step back to the previous screen.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class RegistrationForm implements CommandListener, Refreshable, ResponseListener
{
    private Form form;
    private TextField usernameField; 
    private TextField passwordField; 
    private TextField passwordConfirmField; 
    private TextField emailField; 
    private TextField birthDateField;
    private TextField countryField;
    private ChoiceGroup genderGroup;
    private ChoiceGroup timezoneGroup;
    private ChoiceGroup publicGroup;
    private Command acceptCommand=new Command(Localizer.translate("Принять"),Command.OK,1);
    private Command exitCommand=new Command(Localizer.translate("Выход"),Command.EXIT,1);
    private Command backCommand=new Command(Localizer.translate("Назад"),Command.CANCEL,1);
    private Command countryCommand=new Command(Localizer.translate("Выбор страны"),Command.OK,1);
    private Display display;
    private String[] yesNoOptions={Localizer.translate("Нет"),Localizer.translate("Да")};
    /**
     * Order fixes the gender code sent: index 0 becomes 1 and index 1 becomes 2.
     */
    private String[] genderOptions={"Женщина", "Мужчина"};
    private boolean registered=false;
    /**
     * Each pair is an offset and its place names. The popup shows both joined by a comma, e.g.
     * "+5.5,India", but only the offset is sent.
     */
    private String[][] timezoneOptions={ {"-12","Dateline"} , {"-11","Samoa"},{"-10","Hawaii"},{"-9","Alaska"} ,{"-8","Pacific"},{"-7","Mountain"},{"-6","Central, Mexico City"},{"-5","Eastern, Bagota"},{"-4","Atlantic, Santiago"},{"-3.5","Newfoundland"},{"-3","Buenos Aires"},{"-2","Mid-Atlantic"},{"-1","Azores, Cape Verde"},{"+0","GMT, London, Lisbon"},{"+1","Amsterdam, Berlin, Rome"},{"+2","Athens, Cairo, Pretoria"},{"+3","Baghdad, Moscow, Nairobi"},{"+3.5","Tehran"},{"+4","Caucasus ,Kabul"},{"+5","Islamabab, "},{"+5.5","India"},{"+5.75","Nepal"},{"+6","Astana, Dhaka"},{"+6.5","Myanmar"},{"+7","Bangkok, Krasnoyarsk"},{"+8","China , Perth, Singapore"},{"+9","Tokyo, Korea, Yakutsk"},{"+9.5","Adelaide, Darwin"},{"+10","Sydney, Vladivostok"},{"+11","Magadan, Solomon Is."},{"+12","Fiji, New Zealand"},{"+13","Tonga"}};
    
    public RegistrationForm(Display display)
    {
	this.display=display;
	form=new Form(Localizer.translate("Регистрация"));
	emailField=new TextField(Localizer.translate("Email"),"",40,TextField.EMAILADDR);
	usernameField=new TextField(Localizer.translate("Имя пользователя"),"",40,TextField.ANY);
	passwordField=new TextField(Localizer.translate("Пароль"),"",40,TextField.PASSWORD);
	passwordConfirmField=new TextField(Localizer.translate("Пароль(Повтор)"),"",40,TextField.PASSWORD);
	publicGroup=new ChoiceGroup(Localizer.translate("Разрешить чтение другим?"),ChoiceGroup.EXCLUSIVE,yesNoOptions,null);
	// Pre-filled with a valid date in day/month/year form; every failed date check resets the
	// field to this value.
	birthDateField=new TextField("Дата рождения","31/12/1999",10,TextField.ANY);
	countryField=new TextField("Страна","Нет",100,TextField.UNEDITABLE);
	String[] timezoneStrings=new String[timezoneOptions.length];
	for(int i=0;i<timezoneStrings.length;i++)
	    timezoneStrings[i]=timezoneOptions[i][0]+","+timezoneOptions[i][1];
	timezoneGroup=new ChoiceGroup("Часовой пояс",ChoiceGroup.POPUP,timezoneStrings,null);
	genderGroup=new ChoiceGroup("Пол",ChoiceGroup.POPUP,genderOptions,null);
      	form.addCommand(acceptCommand);
	form.addCommand(exitCommand);
	form.addCommand(backCommand);
	form.addCommand(countryCommand);
	form.append(usernameField);
	form.append(emailField);
	form.append(passwordField);
	form.append(passwordConfirmField);
	form.append(publicGroup);
	form.append(birthDateField);
	form.append(countryField);
	form.append(timezoneGroup);
	form.append(genderGroup);
	form.setCommandListener(this);
	this.display.setCurrent(form);
        // Like MenuCanvas, becomes the current screen as soon as it is built and joins
        // MobileDiary.FormsVec.
        MobileDiary.FormsVec.addElement(this);
    }
    public final void show()
    {
	if(!registered)
	    display.setCurrent(form);
	else
	{
	    MobileDiary.returnToPrevForm();
	}
    }

    public final void commandAction(Command e,Displayable s)
    {
    if(e==backCommand)
        {
	    MobileDiary.returnToPrevForm();
        }
    else    
    if(e==exitCommand)
	MobileDiary.exitApp();
    else
	if(e==countryCommand)
	{
	    // The picker is given countryField. The accept check then needs a value other than the
	    // "Нет" placeholder, and findIndex must resolve it to an index other than -1.
	    new CountryPicker(display,countryField);
	    return;
	}
	else
	    if(e==acceptCommand)
	    {
		// Checks run in this order and stop at the first failure: user name, email, matching
		// passwords, country, then birth date.
		if(usernameField.getString().length()==0)
		{
		    Alert alert=new Alert("Введите Имя пользователя");
		    alert.setTimeout(3000);
		    display.setCurrent(alert);
		    return;
		}
		else if(emailField.getString().length()==0)
		{
		    Alert alert=new Alert("Введите email");
		    alert.setTimeout(3000);
		    display.setCurrent(alert);
		    return;
		}
		else if(passwordField.getString().equals(passwordConfirmField.getString())==false)
		{
		    Alert alert=new Alert("Пожалуйста убедитесь, что пароли вводятся одни и те же!");
		    alert.setTimeout(3000);
		    display.setCurrent(alert);
		    return;
		}
		else if(countryField.getString().length()==0 || countryField.getString().equals("Нет"))
		{
		    Alert alert=new Alert("Выберите страну!");
		    alert.setTimeout(3000);
		    display.setCurrent(alert);
		    return;
		}

		int countryNumber;
		if((countryNumber=CountryPicker.findIndex(countryField.getString()))==-1)
		{
		    Alert alert=new Alert("Выберите страну!");
		    alert.setTimeout(3000);
		    display.setCurrent(alert);
		    return;
		}

		// split the birth date "day/month/year" into its parts
		String birthDate=this.birthDateField.getString();
		String[] nums=new String[3];
		int numberOfNums=0;
		// Splits on "/" into at most three parts. "31/12/1999" gives "31", "12" and "1999" with
		// numberOfNums 3. "31/12/" stops at 2 because the remainder is empty. A fourth part, as in
		// "1/2/3/4", bumps numberOfNums to 4, so the check below rejects it.
		while(birthDate.length()!=0)
		{
		    if(numberOfNums==nums.length)
		    {
			numberOfNums++;
			break;
		    }
		    int pos;
		    if((pos=birthDate.indexOf("/"))==-1)
		    {
			nums[numberOfNums]=birthDate;
			numberOfNums++;
			break;
		    }
		    nums[numberOfNums]=birthDate.substring(0,pos);
		    numberOfNums++;
		    birthDate=birthDate.substring(pos+1);
		}
		if(numberOfNums!=3)
		{
		    Alert alert=new Alert("Неверная Дата рождения!");
		    alert.setTimeout(3000);
		    this.birthDateField.setString("31/12/1999");
		    display.setCurrent(alert);
		    return;
		}
		int day,month,year;
		try
		{
		     day=Integer.parseInt(nums[0]);
		     month=Integer.parseInt(nums[1]);
		     year=Integer.parseInt(nums[2]);
		     // Values are only checked against fixed bounds: day 1 to 31, month 1 to 12, year 1900
		     // to 2020. A non-numeric part lands in the catch below instead.
		     if( day<1 || day>31 || month<1 || month >12 || year<1900 ||year>2020)
		     {
			 Alert alert=new Alert("Неверная Дата рождения!");
			 alert.setTimeout(3000);
			 this.birthDateField.setString("31/12/1999");
			 display.setCurrent(alert);
			 return;
		     }
		}
		catch(NumberFormatException ex)
		{
		    Alert alert=new Alert("Неверная Дата рождения!");
		    alert.setTimeout(3000);
		    this.birthDateField.setString("31/12/1999");
		    display.setCurrent(alert);
		    return;

		}
		System.out.println("year="+year);
		System.out.println("month="+month);
		System.out.println("day="+day);

		// 0 means not public and 1 public, matching the order of yesNoOptions.
		int publicness=publicGroup.getSelectedIndex();
		int gender=genderGroup.getSelectedIndex()+1;
		// Only the offset column of the chosen zone is sent, e.g. "+5.5" for India, after
		// DateFormatter.encode as with the text fields.
		String timezone=DateFormatter.encode(timezoneOptions[timezoneGroup.getSelectedIndex()][0]);
		String url="http://www.diary-service.example/diary/process_mobile.php";
		String username=DateFormatter.encode(this.usernameField.getString());
		String email=DateFormatter.encode(emailField.getString());
		String password=DateFormatter.encode(passwordField.getString());
		
		// Parameters are joined in this order and the body ends with CRLF; country is the index
		// from findIndex, not the displayed name.
		String request="subjoin=1&email="+email;
		request+="&pass="+password;
		request+="&user="+username;
		request+="&public="+publicness;
		request+="&country="+countryNumber;
		request+="&gender="+gender;
		request+="&year="+year;
		request+="&month="+month;
		request+="&day="+day;
		request+="&timezone="+timezone+"\r\n";

		// PostWaitScreen is given this form as its ResponseListener, so the reply is handled in
		// receiveText.
		new PostWaitScreen(display,url,request,this);
		return;
		
	    }
    }

    public final void receiveText(String response)
    {
	// A reply not starting with SUCCESS is ignored and leaves the form as it was. On success the
	// raw field values, not the encoded ones, are saved.
	if(response.startsWith("SUCCESS"))
	{
	    MobileDiary.putUsrData("user",usernameField.getString());
	    MobileDiary.putUsrData("pass",passwordField.getString());
	    MobileDiary.putUsrData("email",emailField.getString());
	    MobileDiary.saveUsrData();
	    System.out.println("Пользователь успешно зарегистирован!!!");
	    registered=true;
	}
    }
    
}
