package GameApplication.NinjaMission;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest extends GameHarness {

    @BeforeClass
    public static void start() throws Exception {
        startGame();
    }

    @Test
    public void splashForTwoSecondsThenCoverThenTitleMenu() throws Exception {
        enter(5);
        frames(2);
        assertEquals(5, canvas.currentState);
        Thread.sleep(2100);
        frames(2);
        assertEquals(10, canvas.currentState);
        press('7');
        frames(1);
        assertEquals(15, canvas.currentState);
        assertArrayEquals(new String[] {"New game", "Continue game", "Settings", "Instructions", "About", "Exit game"},
                canvas.menuItems);
        assertEquals(0, canvas.getScrollPos());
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
