package IxneFen;

import GameApplication.NinjaMission.NinjaCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/*
 * 
 * GameAppMIDlet class
 * 
 */

public class GameAppMIDlet extends MIDlet {

    private boolean started = true;					// Is application started for the first time?
    public NinjaCanvas game = new NinjaCanvas(this);					// Main game view
    public SoundManager soundManager;
    public static Display display;					// Used for vibration
    
    // Constructor
    public GameAppMIDlet() {
        GameScreen.frameDelay = 120;
        soundManager = new SoundManager();
    }

    public void startApp() throws MIDletStateChangeException {
        if (game != null) {			// If game canvas is loaded
            if (started) {				// If application is launched for the first time
                started = false;

                // Display.getDisplay(this) is only called here, inside startApp, once the MIDlet
                // is running; the static display field is later read by SoundManager.vibrate.
                Display.getDisplay(this).setCurrent(game);

                display = Display.getDisplay(this);

                // The setSoundManager call must come before game.start(), because start() loads
                // settings only when soundManager is non-null.
                game.setState((byte) 5);				// Set initial game state
                game.running = true;				// Set it do run thread
                game.setSoundManager(soundManager);
                game.start();				// Start new thread
            } else {
                // otherwise
                game.running = true;
                // Each resume calls start() again, which reloads the fonts and settings and
                // creates a new game thread.
                game.start();
            }
        }
    }

    public void pauseApp() {
        if (game != null) {
            game.running = false;
        }

        notifyPaused();
    }

    public void destroyApp(boolean unconditional) {
        if (game != null) {
            game.running = false;
        }

        notifyDestroyed();
    }
}
/* End of GameAppMIDlet class */
