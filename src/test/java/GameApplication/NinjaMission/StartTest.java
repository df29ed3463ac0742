/*
 * Checks game start-up through the shared harness, which starts the game once for the whole class.
 * The tests cover the state changes from the first screen to the menu, the thread count as the
 * host pauses and resumes, and the stage, layers, health and first message after a new game.
 */
package GameApplication.NinjaMission;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest extends GameHarness {

    @BeforeClass
    public static void start() throws Exception {
        startGame();
    }

    @Test
    public void splashForTwoSecondsThenCoverThenTitleMenu() throws Exception {
        long shown = System.currentTimeMillis();
        enter(5);
        frames(2);
        assertEquals(5, canvas.currentState);
        // Polls at most 200 times at 50 ms, about ten seconds, so a stuck state 5 ends the loop
        // and fails the next assertion.
        for (int i = 0; i < 200 && canvas.currentState == 5; i++) {
            Thread.sleep(50);
            frames(1);
        }
        assertEquals(10, canvas.currentState);
        // Timing starts before enter, so this proves state 5 lasted over two seconds.
        assertTrue(System.currentTimeMillis() - shown > 2000);
        frames(1);
        press('7');
        frames(1);
        assertEquals(15, canvas.currentState);
        assertArrayEquals(new String[] {"New game", "Continue game", "Settings", "Instructions", "About", "Exit game"},
                canvas.menuItems);
        assertEquals(0, canvas.getScrollPos());
    }

    @Test
    public void pauseEndsTheFrameThreadSoThatResumeRunsOnlyOne() throws Exception {
        MIDletAccess host = MIDletBridge.getMIDletAccess(midlet);
        enter(70);
        try {
            host.startApp();
            assertEquals(1, waitForThreadsIn("IxneFen.GameScreen", "run", 1));
            host.pauseApp();
            // The count must fall to 0 before the restart, so the last check expects one thread,
            // not two.
            assertEquals(0, waitForThreadsIn("IxneFen.GameScreen", "run", 0));
            host.startApp();
            assertEquals(1, waitForThreadsIn("IxneFen.GameScreen", "run", 1));
        } finally {
            // Runs even when an assertion fails, so no frame thread is left running into later
            // tests.
            canvas.running = false;
            waitForThreadsIn("IxneFen.GameScreen", "run", 0);
        }
    }

    @Test
    public void newGameLoadsAreaOneBriefsAndPlays() throws Exception {
        newGame();
        assertEquals(75, canvas.currentState);
        assertEquals(1, canvas.phase);
        MissionPlayState play = playState();
        assertEquals(1, number(play, "currentStage"));
        assertEquals(4, play.layers.length);
        assertEquals(5, play.ninja.health);
        // the area's intro lines
        assertEquals(3, play.messageState);
        assertEquals("AREA 1", ((String[]) field(play, "currentMessages"))[0]);
    }
}
