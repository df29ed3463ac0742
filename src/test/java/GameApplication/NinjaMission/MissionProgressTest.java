/*
 * Drives mission progress from the test thread. Each case starts a new game, places the ninja with
 * put, holds a key for a frame or two, and then reads the outcome back through public fields and
 * the reflective field and number helpers. The assertions follow the game's state numbers: 75 is
 * play, 85 comes right after an exit, 55 is the next area loading, 95 is the failure screen and 15
 * is the title. The canvas is static and shared by every case, so each case calls newGame first.
 * put writes layerIndex on GameEntity and moves the view before it runs the landing frame.
 */
package GameApplication.NinjaMission;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

import IxneFen.GameEnvironment.GameEntity;
import IxneFen.GameEnvironment.Terrain;
import IxneFen.GameEnvironment.GameObject2D.Projectile2D;

/** Jobs 6 and 14: terminals, doors, lifts, the areas' exits, the final phase and the debug keys. */
public class MissionProgressTest extends GameHarness {

    @BeforeClass
    public static void start() throws Exception {
        // startGame returns at once when a midlet already exists, so the emulator is started only
        // once per JVM, even across test classes.
        startGame();
    }

    @Test
    public void terminalSavesTheGameShowsItsMessagesAndSetsItsFlag() throws Exception {
        // newGame deletes the "Ninja" store, so the record read below can only come from the
        // terminal in this case.
        newGame();
        MissionPlayState play = playState();
        // triggers[4] is the terminal, and put stands the ninja on its bottom edge at its left
        // side.
        Projectile2D map = room(play).triggers[4];
        put(map.left, map.bottom);
        // One frame with UP held is enough to use the terminal, and the save is written during
        // that frame.
        hold(UP, 1);
        // loadSave reads the record back: phase 1, save point 4 (the same index as the trigger
        // used) and mission flag 0.
        NinjaSprite saved = canvas.loadSave();
        assertEquals(1, saved.savedPhase);
        assertEquals(4, saved.savePoint);
        assertTrue(saved.missionFlags[0]);
        assertTrue(play.ninja.missionFlags[0]);
        assertEquals(1, play.messageState);
        assertArrayEquals(new String[] {"Game saved.", "Map obtained.", "Use map to see ", "objective location"},
                (String[]) field(play, "currentMessages"));
        // applyMissionFlags: the map's floor is known and the terminal is now a plain save point
        assertTrue(play.ninja.skills[7]);
        assertEquals(3, map.state);

        // On the second use the terminal is in state 3, so it writes the save again but shows only
        // "Game saved."; the deleted record reappears with save point 4.
        deleteStore("Ninja");
        put(map.left, map.bottom);
        hold(UP, 1);
        assertEquals("Game saved.", field(play, "message"));
        assertEquals(Boolean.TRUE, field(play, "messageShown"));
        assertEquals(4, canvas.loadSave().savePoint);
    }

    @Test
    public void debugKeysGiveSkillsAmmunitionObjectivesTheNextAreaAndTheAlarm() throws Exception {
        newGame();
        MissionPlayState play = playState();
        // Health is lowered first, so the refill to 5 by key 3 can be seen.
        play.ninja.health = 2;
        debugKey('3');
        assertEquals(30, play.ninja.shurikenCount);
        assertEquals(15, play.ninja.grenadeCount);
        assertEquals(5, play.ninja.health);
        // Key 2 turns on all eight skills, and maxJumps becomes 2 along with them.
        debugKey('2');
        assertArrayEquals(new boolean[] {true, true, true, true, true, true, true, true}, play.ninja.skills);
        assertEquals(2, play.ninja.maxJumps);
        // Key 9 sets mission flags 0 to 3; flag 4 stays false.
        debugKey('9');
        assertArrayEquals(new boolean[] {true, true, true, true, false}, play.ninja.missionFlags);
        // area 1's objectives through applyMissionFlags: terminals done, door and gate keys, the skill item taken
        Terrain room = room(play);
        assertEquals(3, room.triggers[4].state);
        assertEquals(3, room.triggers[5].state);
        assertEquals(3, room.triggers[6].state);
        // The mask gives an unsigned value, so 0x8c compares equal even if keyFlags is a signed
        // byte.
        assertEquals(0x8c, play.ninja.keyFlags & 0xff);
        assertEquals(10, ((GameStage) play.layers[3].tiles[4]).item.state);
        // Key 1 goes straight to the next area, through the same 85, 55, 75 sequence as walking
        // out of an exit.
        debugKey('1');
        assertNextArea(2);
        debugKey('8');
        // debugKey runs no frame after the star, so the alarm shows up as state 95 only after this
        // frame.
        frames(1);
        assertEquals(95, canvas.currentState);
        assertArrayEquals(new String[] {"Alarm activated", "Infiltration failed"}, canvas.menuItems);
    }

    @Test
    public void lockedDoorNeedsAKeyAndTheKeyTerminalOpensItToItsLinkedDoor() throws Exception {
        newGame();
        MissionPlayState play = playState();
        Projectile2D door = room(play).triggers[2];
        // A door's kind indexes the trigger of the door it leads to, in the same array.
        Projectile2D linked = room(play).triggers[door.kind];
        // Five units in from the left edge, so the ninja stands inside the door's span.
        put(door.left + 5, door.bottom);
        // Without a key, two frames of UP only show the message, and the ninja stays within the
        // door.
        hold(UP, 2);
        assertEquals("You need a key.", field(play, "message"));
        assertEquals(Boolean.TRUE, field(play, "messageShown"));
        assertTrue(play.ninja.posX >= door.left && play.ninja.rightX <= door.right);

        Projectile2D keyTerminal = room(play).triggers[5];
        put(keyTerminal.left, keyTerminal.bottom);
        hold(UP, 1);
        assertTrue(play.ninja.missionFlags[1]);
        assertEquals("Key obtained.", ((String[]) field(play, "currentMessages"))[1]);
        // Only the two bits in 0xc are checked; any other key bits are ignored.
        assertEquals(0xc, play.ninja.keyFlags & 0xc);

        put(door.left + 5, door.bottom);
        // With the key, one frame of UP moves him to the linked door: his feet on its bottom, the
        // view on layer 1, and its x beyond 1000.
        hold(UP, 1);
        assertTrue(play.ninja.posX >= linked.left && play.ninja.rightX <= linked.right);
        assertEquals(linked.bottom, play.ninja.bottomY);
        assertEquals(1, number(play, "layerIndex"));
        // The view's top is the layer's offsetY minus the view height, which is the same rule put
        // uses.
        assertEquals(play.layers[1].offsetY - number(play, "height"), number(play, "posY"));
        assertTrue(number(play, "posX") > 1000);
    }

    @Test
    public void areaOneExitLeadsToAreaTwo() throws Exception {
        newGame();
        // the ledge under the top of area 1, below its exit at x 2200 to 2300
        put(2230, 54);
        // UP stays held across frames until the state leaves 75, at most 10 frames, because
        // reaching the exit takes more than one frame.
        canvas.keyPressed(UP);
        for (int i = 0; i < 10 && canvas.currentState == 75; i++) {
            frames(1);
        }
        canvas.keyReleased(UP);
        assertNextArea(2);
        // Area 2 starts the ninja at x 2136 and shows the area's name as the first message.
        assertEquals(2136, playState().ninja.posX);
        assertEquals("AREA 2", ((String[]) field(playState(), "currentMessages"))[0]);
    }

    @Test
    public void liftMovesOncePoweredAndCarriesTheNinjaOutOfAreaTwo() throws Exception {
        newGame();
        debugKey('1');
        // Four frames cover the one frame plus two that assertNextArea needs, so play has resumed
        // in area 2.
        frames(4);
        MissionPlayState play = playState();
        // the first tile of the top layer: its local coordinates are world coordinates
        Projectile2D lift = play.layers[0].tiles[0].mechanisms[0];
        short rest = lift.top;
        put(lift.left + 5, lift.top);
        // Before the power is on, the lift keeps its top over 20 frames and the ninja stays
        // standing on it.
        frames(20);
        assertEquals(rest, lift.top);
        assertEquals(lift.top, play.ninja.bottomY);

        // triggers[3] powers the lift: it sets mission flag 1 and shows "Platform activated".
        Projectile2D power = room(play).triggers[3];
        put(power.left, power.bottom);
        hold(UP, 1);
        assertTrue(play.ninja.missionFlags[1]);
        assertEquals("Platform activated", ((String[]) field(play, "currentMessages"))[1]);

        put(lift.left + 5, lift.top);
        for (int i = 0; i < 80 && canvas.currentState == 75; i++) {
            frames(1);
            if (canvas.currentState == 75) {
                // On every frame still in play, his feet must match the lift's top, which shows he
                // rides it; the loop ends when the area changes or after 80 frames.
                assertEquals(lift.top, play.ninja.bottomY);
            }
        }
        assertTrue(lift.top < 40);
        // the lift rises to the top of area 2, whose exit leads to area 3
        assertNextArea(3);
    }

    @Test
    public void finalPhaseCountdownStartsAndEscapingDownTheFloorsShowsTheEnding() throws Exception {
        newGame();
        // Three jumps with key 1 take the game from area 1 to phase 4.
        for (int i = 0; i < 3; i++) {
            debugKey('1');
            frames(4);
        }
        assertEquals(4, canvas.phase);
        MissionPlayState play = playState();
        // both viruses planted: the red room's terminal becomes the detonator
        play.ninja.missionFlags[0] = play.ninja.missionFlags[1] = play.ninja.missionFlags[2] = true;
        // applyMissionFlags with phase 4 works out the trigger states again from the flags set
        // above, which turns trigger 6 into state 7.
        play.applyMissionFlags((byte) 4);
        Projectile2D detonator = room(play).triggers[6];
        assertEquals(7, detonator.state);
        put(detonator.left, detonator.bottom);
        hold(UP, 1);
        assertTrue(play.countingDown);
        assertEquals("Detonation activated.", ((String[]) field(play, "currentMessages"))[0]);

        // down through the gaps in the bottom floors of areas 3 and 2
        fallTo(140, 2);
        // The countdown carries on after the change of area.
        assertTrue(playState().countingDown);
        fallTo(2230, 1);
        play = playState();
        Projectile2D exit = room(play).triggers[8];
        // The exit's kind is -1, unlike a door, whose kind indexes its linked trigger.
        assertEquals(-1, exit.kind);
        put(exit.left + 5, exit.bottom);
        hold(UP, 1);
        // 85 comes first, then 25 within 5 frames; the ending then runs unattended for up to 2000
        // frames before it reaches the title, state 15.
        assertEquals(85, canvas.currentState);
        until(25, 5);
        assertEquals(25, canvas.currentState);
        until(15, 2000);
        assertEquals(15, canvas.currentState);
    }

    @Test
    public void countdownRunningOutEndsTheMissionAndTheNextGameStartsWithoutIt() throws Exception {
        newGame();
        for (int i = 0; i < 3; i++) {
            debugKey('1');
            frames(4);
        }
        MissionPlayState play = playState();
        // In phase 4, key 9 starts the countdown directly.
        debugKey('9');
        assertTrue(play.countingDown);
        play.countdownStart -= 740;                      // skip to the countdown's last seconds
        frames(5);
        assertEquals(75, canvas.currentState);
        until(95, 10);
        assertEquals(95, canvas.currentState);
        // Health is still above zero, so the failure came from the countdown and not from damage.
        assertTrue(play.ninja.health > 0);
        assertArrayEquals(new String[] {"You are killed", "Infiltration failed"}, canvas.menuItems);

        // A fresh newGame starts without the countdown, so it does not carry over between games.
        newGame();
        frames(5);
        assertEquals(75, canvas.currentState);
        assertFalse(playState().countingDown);
    }

    @Test
    public void viewFollowsTheNinjaDownAndUpALadderToAnotherLayer() throws Exception {
        newGame();
        MissionPlayState play = playState();
        Projectile2D ladder = room(play).triggers[0];
        put(ladder.left + 1, ladder.top);
        // Standing at the ladder's top puts the view on layer 2; layers are 180 high, so the layer
        // is posY / 180, for example 560 / 180 = 3.
        assertEquals(2, number(play, "layerIndex"));
        // Twenty frames holding DOWN bring him down into layer 3, and five more frames let the
        // view settle there; 25 frames of UP bring him back.
        hold(DOWN, 20);
        frames(5);
        assertEquals(3, play.ninja.posY / 180);
        assertEquals(3, number(play, "layerIndex"));
        assertEquals(play.layers[3].offsetY - number(play, "height"), number(play, "posY"));
        hold(UP, 25);
        frames(10);
        assertEquals(2, play.ninja.posY / 180);
        assertEquals(2, number(play, "layerIndex"));
        assertEquals(play.layers[2].offsetY - number(play, "height"), number(play, "posY"));
    }

    private static Terrain room(MissionPlayState play) throws Exception {
        // field walks up the superclasses, so the private room field is found wherever it is
        // declared.
        return (Terrain) field(play, "room");
    }

    /** A digit, then '*', which acts at once; the next frame is left to the caller. */
    private static void debugKey(char digit) {
        // press runs one frame after the digit; the star is sent without a frame, because star
        // acts at once.
        press(digit);
        canvas.keyPressed(STAR);
        canvas.keyReleased(STAR);
    }

    /** After an exit: 85, then 55 in the next phase, then play in that area. */
    private static void assertNextArea(int area) throws Exception {
        assertEquals(85, canvas.currentState);
        // One frame per step: 85 becomes 55 with the phase set to the area, and after two more
        // frames play resumes with currentStage equal to the area.
        frames(1);
        assertEquals(55, canvas.currentState);
        assertEquals(area, canvas.phase);
        frames(2);
        assertEquals(75, canvas.currentState);
        assertEquals(area, number(playState(), "currentStage"));
    }

    /** Drops the ninja in the bottom layer at x and lets him fall out of the area into the one below. */
    private static void fallTo(int x, int area) throws Exception {
        // y 700 lies in layer 3 (700 / 180 = 3); the fall out of the area is waited for as 55,
        // then 75, and canvas.level must follow.
        put(x, 700);
        until(55, 10);
        until(75, 3);
        frames(2);
        assertEquals(75, canvas.currentState);
        assertEquals(area, number(playState(), "currentStage"));
        assertEquals(area, canvas.level);
    }

    /** Puts the ninja just above world (x, feet), with the view on his layer, and runs a frame to land him. */
    private static void put(int x, int feet) throws Exception {
        MissionPlayState play = playState();
        NinjaSprite ninja = play.ninja;
        // shiftX and moveBy take a distance, so target minus current is passed; feet - 2 keeps him
        // two units above the ground, so the next frame lands him.
        ninja.shiftX((short) (x - ninja.posX));
        ninja.moveBy((short) (feet - 2 - ninja.bottomY));
        // The platform, the frozen flag and the action are reset so that no climb or earlier move
        // carries over into the landing.
        ninja.platform = null;
        ninja.frozen = false;
        ninja.action = 120;
        int layer = ninja.posY / 180;
        // layerIndex is declared on GameEntity, and getDeclaredField does not search superclasses,
        // so the field is looked up there.
        Field state = GameEntity.class.getDeclaredField("layerIndex");
        state.setAccessible(true);
        state.set(play, (byte) layer);
        // The view sits 80 left of the ninja, clamped to 0..2399-width; with a width of 240, x
        // 2230 gives min(2150, 2159) = 2150, and x 50 gives 0.
        play.setPosition((short) Math.max(0, Math.min(x - 80, 2399 - number(play, "width"))),
                (short) (play.layers[layer].offsetY - number(play, "height")));
        frames(1);
    }
}
