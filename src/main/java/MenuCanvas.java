/*
 * Full-screen canvas that lists every emoticon code with its image name, drawn by EmoticonRenderer
 * from a MenuModel. buildMenu rebuilds that model each time the screen is shown. Key presses move
 * a cursor that paint passes to the renderer, and the Back and Exit commands hand control to
 * MobileDiary.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class MenuCanvas extends Canvas implements CommandListener,Refreshable
{
    private  MenuModel menuModel;
    private  Display display;
    private Command exitCommand=new Command(Localizer.translate("Выход"),Command.EXIT,1);
    private Command backCommand=new Command(Localizer.translate("Назад"),Command.BACK,1);
    private int cursor;


    public MenuCanvas(Display display)
    {
	this.display=display;    
 	this.setCommandListener(this);     
	this.addCommand(exitCommand);
	this.addCommand(backCommand);
	buildMenu();
	// Registers itself in MobileDiary.FormsVec and becomes the current screen at once; Localizer
	// must already be initialised because the command fields translate their labels.
	MobileDiary.FormsVec.addElement(this);
	this.display.setCurrent(this);
    }
    public final void show()
    {
	buildMenu();
	display.setCurrent(this);
    }
      public final void paint(Graphics graphics)
      {  
	  EmoticonRenderer.draw
	      (
               menuModel,
	       graphics,
	       cursor,
	       false,
	       false,
	       0,
	       0,
	       1
	       );

      }

      public final void commandAction(Command c,Displayable d)
      {
	  if(c==backCommand)
	      {
		  MobileDiary.returnToPrevForm();
		  return;
	      }
	  else
	      if(c==exitCommand)
		  MobileDiary.exitApp();
	      else
		  return;
      }

    public final void keyPressed(int keyCode)
	{
	    int action=getGameAction(keyCode);
	    System.out.println("keyPressed() is called "+this.getKeyName(keyCode));
	    switch(action)
		{
		case Canvas.UP:
			        System.out.println("Key UP pressed");
				// UP and DOWN set the cursor to the fixed values 1 and 2 rather than stepping it;
				// other game actions do nothing.
				cursor=1;
				repaint();
				break;
                case Canvas.DOWN:
		        System.out.println("Key DOWN pressed");
 			cursor=2;
 	  		repaint();
			break;
		default:
		}

	}
private void buildMenu()
{
 // Each rebuild resets the cursor to 0 and replaces the previous model.
 cursor=0;
 menuModel=new MenuModel();

 EmoticonRenderer.bind
          (
       	    menuModel,this
	  );
    // Hashtable enumeration order is unspecified, so the order of emoticons can vary. Each entry
    // adds its image name with argument 1, then its code with 0.
    Enumeration keys=EmoticonRenderer.emoticonsByCode.keys(); 
    while(keys.hasMoreElements())
   {
       String key=(String)keys.nextElement();
       Emoticon emoticon=(Emoticon)EmoticonRenderer.emoticonsByCode.get(key);
       EmoticonRenderer.addText(emoticon.imageName,menuModel,1);
       EmoticonRenderer.addText(key,menuModel,0);
   }
}
}
