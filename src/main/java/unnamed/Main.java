/*
 * A minimal MIDlet: its constructor shows a new StartScreen, given this MIDlet, on the display,
 * and its lifecycle callbacks do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Main extends MIDlet {

    public Main() {
        Display.getDisplay(this).setCurrent(new StartScreen(this));
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    public void startApp() throws MIDletStateChangeException {
    }

    public void pauseApp() {
    }
}
