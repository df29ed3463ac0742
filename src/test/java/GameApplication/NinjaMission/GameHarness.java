package GameApplication.NinjaMission;

import java.lang.reflect.Field;
import java.util.Map;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import IxneFen.GameAppMIDlet;

/**
 * Starts the real MIDlet once in MicroEmulator's headless mode, in this JVM, stops its frame
 * thread and lets the tests run the frames themselves: keys go in through keyPressed and
 * keyReleased, frames through paint.
 */
public abstract class GameHarness {

    // MicroEmulator's key codes
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final int STAR = 42, POUND = 35;

    static GameAppMIDlet midlet;
    static NinjaCanvas canvas;
    private static Image screen;

    static synchronized void startGame() throws Exception {
        if (midlet != null) {
            return;
        }
        // Set before MicroEmulator starts so that no AWT display is needed.
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--usesystemclassloader", "IxneFen.GameAppMIDlet"});
        // Polls at most 200 × 50 ms = 10 s until MicroEmulator has created the MIDlet.
        for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == null; i++) {
            Thread.sleep(50);
        }
        midlet = (GameAppMIDlet) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.game;
        // Waits, again at most 10 s, while the canvas is still in state 5 with its change of state
        // pending.
        for (int i = 0; i < 200 && canvas.currentState == 5 && canvas.stateChanged; i++) {
            Thread.sleep(50);
        }
        // With running cleared and no thread left in GameScreen.run, frames come only from the
        // tests' own paint calls.
        canvas.running = false;
        waitForThreadsIn("IxneFen.GameScreen", "run", 0);
        // An off-screen image the size of the canvas; every frame paints into it.
        screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
    }

    /**
     * The live threads inside the given method, counting a thread that has just been started and
     * has not reached its first frame yet.
     */
    static int threadsIn(String className, String method) {
        int count = 0;
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = thread.getValue();
            // A thread that has not started running may show an empty stack; "Thread-" is the
            // default name of an unnamed thread, so such threads count as inside.
            boolean inside = stack.length == 0 && thread.getKey().getName().startsWith("Thread-");
            for (int i = 0; i < stack.length; i++) {
                inside |= stack[i].getClassName().equals(className) && stack[i].getMethodName().equals(method);
            }
            if (inside) {
                count++;
            }
        }
        return count;
    }

    /** Waits, at most 30 s, until that many threads are inside the method; returns how many are. */
    static int waitForThreadsIn(String className, String method, int count) throws InterruptedException {
        // 600 × 50 ms gives the 30 s limit; the final count tells the caller whether it was
        // reached.
        for (int i = 0; i < 600 && threadsIn(className, method) != count; i++) {
            Thread.sleep(50);
        }
        return threadsIn(className, method);
    }

    /** Waits until every music track started so far has made and started its player. */
    static void waitForTracks() throws InterruptedException {
        // Each track starts on a thread that runs SoundManager.run; none left there means every
        // player has been made.
        waitForThreadsIn("IxneFen.SoundManager", "run", 0);
    }

    /** Runs n frames the way the game thread does: one paint each. */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            canvas.paint(screen.getGraphics());
        }
    }

    /** Presses and releases a key, then runs one frame. */
    static void press(int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
        frames(1);
    }

    /** Holds a key down for n frames. */
    static void hold(int key, int n) {
        canvas.keyPressed(key);
        frames(n);
        canvas.keyReleased(key);
    }

    /** Enters a state as the game does on a change of state, and runs its first frame. */
    static void enter(int state) {
        canvas.setState((byte) state);
        frames(1);
    }

    /** Runs frames until the game is in the given state, at most n of them. */
    static void until(int state, int n) {
        for (int i = 0; i < n && canvas.currentState != state; i++) {
            frames(1);
        }
    }

    /** From the title menu, New game: loading, area 1 and its briefing, skipped with a key, then play. */
    static void newGame() {
        // Deleting the save first means every new game starts in area 1 with no terminal used.
        deleteStore("Ninja");
        enter(15);
        // Item 0 of the title menu is New game.
        while (canvas.getScrollPos() != 0) {
            press(UP);
        }
        press(FIRE);
        // 50 is the area's briefing; the second FIRE skips it, and 75 is play.
        until(50, 10);
        press(FIRE);
        until(75, 10);
    }

    static MissionPlayState playState() throws Exception {
        return (MissionPlayState) field(canvas, "playState");
    }

    /**
     * Walks up the superclasses, since the field may be declared in a parent; the
     * NoSuchFieldException escapes only when no class declares it.
     */
    static Object field(Object owner, String name) throws Exception {
        Class c = owner.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException ex) {
                c = c.getSuperclass();
                if (c == null) {
                    throw ex;
                }
            }
        }
    }

    static int number(Object owner, String name) throws Exception {
        return ((Number) field(owner, name)).intValue();
    }

    /** Empties a record store, as on a phone where the game never ran. */
    static void deleteStore(String name) {
        try {
            // Deleting a store that does not exist throws; that already matches a fresh phone, so
            // every exception is ignored.
            RecordStore.deleteRecordStore(name);
        } catch (Exception ex) {
        }
    }
}
