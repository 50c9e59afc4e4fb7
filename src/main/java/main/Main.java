/*
 * Drives the application lifecycle around the shared DeviceCanvas: the constructor records this
 * MIDlet for getInstance, the first startApp fetches the canvas and calls init with this MIDlet,
 * later starts call resume, and pauseApp calls pause. exit runs destroyApp, which notifies the
 * platform, sleeps one second, then drops the canvas reference.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.DeviceCanvas;

public final class Main extends MIDlet {
    private DeviceCanvas engine;
    private static Main instance;

    public Main() {
        instance = this;
        Display.getDisplay(this);
    } 

    public final void startApp() throws MIDletStateChangeException {
	// A null engine means this is the first start, so the canvas is initialised rather than
	// resumed.
	if (engine == null) {
	    engine = DeviceCanvas.getInstance();
	    engine.init(this);
	    return;
	}
	engine.resume();
    }

    public final void pauseApp() {
        engine.pause();
    }

    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
	notifyDestroyed();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
	engine = null;
    }

    public final void exit() {
	try {
	    destroyApp(true);
	} catch (MIDletStateChangeException e) {
	    e.printStackTrace();
	}
    }

    public static void vibrate(int duration) {
    }

    public static Main getInstance() {
	return instance;
    }
}
