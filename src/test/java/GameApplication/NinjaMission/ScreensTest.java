/*
 * Checks the title menu and its screens, the pause menu, saves, settings, the map, music and text
 * wrapping through the shared harness. title(n) enters the title state and steps the cursor down n
 * times. press sends a key and runs one frame, and record reads record 1 of a store directly
 * through RMS. Every case shares one canvas and its record stores. Cases that depend on saved data
 * delete the store first, and the settings case turns vibration back on before it ends.
 */
package GameApplication.NinjaMission;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.junit.Test;

import IxneFen.GameScreen;
import IxneFen.SoundManager;

public class ScreensTest extends GameHarness {

    @BeforeClass
    public static void start() throws Exception {
        startGame();
    }

    /** The title menu with its cursor on the given item. */
    private static void title(int item) {
        // The cursor is assumed to start at item 0 after entering, as the first assertion of the
        // cursor case confirms.
        enter(15);
        for (int i = 0; i < item; i++) {
            press(DOWN);
        }
    }

    private static byte[] record(String store) throws Exception {
        // Opening with create set to true gives an empty store instead of an exception, and
        // finally closes the store even when getRecord fails.
        RecordStore rs = RecordStore.openRecordStore(store, true);
        try {
            return rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }

    @Test
    public void titleMenuSelectsEachScreen() {
        title(2);
        press(FIRE);
        assertEquals(105, canvas.currentState);
        title(3);
        // The digit 5 selects like FIRE, and either soft key also acts on an item.
        press('5');
        assertEquals(115, canvas.currentState);
        title(4);
        press(LEFT_SOFT);
        assertEquals(120, canvas.currentState);
        title(0);
        press(RIGHT_SOFT);
        assertEquals(45, canvas.currentState);
        title(0);
        press(FIRE);
        assertEquals(20, canvas.currentState);
    }

    @Test
    public void exitGameDestroysTheMidlet() {
        // startGame stopped the frame loop, so running is set to true first; otherwise checking
        // that exit clears it would prove nothing.
        canvas.running = true;
        title(5);
        press(FIRE);
        assertEquals(45, canvas.currentState);
        frames(1);
        assertFalse(canvas.running);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void menuCursorMovesWithArrowsAndDigitsAndWrapsAtBothEnds() {
        title(0);
        // The digits 8 and 2 move down and up like the arrows; UP from item 0 wraps to 5, the last
        // of six items, and DOWN wraps back.
        press('8');
        press('8');
        assertEquals(2, canvas.getScrollPos());
        press('2');
        press(UP);
        assertEquals(0, canvas.getScrollPos());
        press(UP);
        assertEquals(5, canvas.getScrollPos());
        press(DOWN);
        assertEquals(0, canvas.getScrollPos());
    }

    @Test
    public void continueWithNoSaveStartsANewGame() throws Exception {
        // Continue with no record behaves like New game: loading state 20, then area 1.
        newGame();
        deleteStore("Ninja");
        canvas.phase = 0;
        title(1);
        press(FIRE);
        assertEquals(20, canvas.currentState);
        until(50, 10);
        assertEquals(1, canvas.phase);
    }

    @Test
    public void continueResumesTheSavedAreaPointItemsAndSkills() throws Exception {
        newGame();
        // A sprite built with null arguments serves here only as the source of a save record.
        NinjaSprite save = new NinjaSprite((short) 0, (short) 0, (byte) 0, null, null);
        save.savedPhase = 2;
        save.savedStage = 3;
        save.shurikenCount = 7;
        save.grenadeCount = 2;
        save.missionFlags[0] = true;
        save.skills[5] = true;
        canvas.saveGame(save);
        title(1);
        press(FIRE);
        // With a record present, Continue goes to state 30, not 20, and reaches play within 10
        // frames.
        assertEquals(30, canvas.currentState);
        until(75, 10);
        assertEquals(75, canvas.currentState);
        MissionPlayState play = playState();
        assertEquals(2, canvas.phase);
        assertEquals(2, number(play, "currentStage"));
        assertEquals(7, play.ninja.shurikenCount);
        assertEquals(2, play.ninja.grenadeCount);
        assertTrue(play.ninja.missionFlags[0]);
        assertTrue(play.ninja.skills[5]);
    }

    @Test
    public void saveKeepsItsByteLayoutThroughSaveGameAndLoadSave() throws Exception {
        deleteStore("Ninja");
        NinjaSprite save = new NinjaSprite((short) 0, (short) 0, (byte) 0, null, null);
        save.shurikenCount = 9;
        save.health = 5;
        save.missionFlags[0] = true;
        save.missionFlags[2] = true;
        save.missionFlags[4] = true;
        save.savedPhase = 3;
        save.savePoint = 6;
        save.savedStage = 2;
        save.skills[4] = true;
        save.skills[7] = true;
        save.skills[1] = true;
        save.grenadeCount = 11;
        canvas.saveGame(save);
        // Saving twice checks that the second save replaces record 1 instead of adding another
        // record.
        canvas.saveGame(save);
        // The four bytes pack several fields each through shifts. Skill 1, set above, reads back
        // false, so only skills 4 and 7 survive the round trip.
        assertArrayEquals(new byte[] {(9 << 3) + 5, (3 << 4) + 5, (6 << 3) + 2, (byte) (0x90 + 11)}, record("Ninja"));
        NinjaSprite load = canvas.loadSave();
        assertEquals(9, load.shurikenCount);
        assertEquals(5, load.health);
        assertArrayEquals(new boolean[] {true, false, true, false, false}, load.missionFlags);
        assertEquals(3, load.savedPhase);
        assertEquals(6, load.savePoint);
        assertEquals(2, load.savedStage);
        assertArrayEquals(new boolean[] {false, false, false, false, true, false, false, true}, load.skills);
        assertEquals(11, load.grenadeCount);
        // Four zero bytes clear every flag and skill, so loading replaces the values already in
        // the sprite instead of merging with them.
        load.fromBytes(new byte[4]);
        assertArrayEquals(new boolean[5], load.missionFlags);
        assertArrayEquals(new boolean[8], load.skills);
    }

    @Test
    public void settingsSwitchSoundAndVibrationAndKeepThemForTheNextStart() throws Exception {
        deleteStore("Game");
        canvas.soundManager.musicEnabled = true;
        canvas.soundManager.vibrationEnabled = true;
        title(2);
        press(FIRE);
        assertArrayEquals(new String[] {"Sound ON", "Vibration ON"}, canvas.menuItems);
        // Each toggle rewrites the one-byte "Game" record at once, before the screen is left;
        // LEFT_SOFT toggles like FIRE.
        press(FIRE);
        assertEquals("Sound OFF", canvas.menuItems[0]);
        assertArrayEquals(new byte[] {0x02}, record("Game"));
        press(DOWN);
        press(LEFT_SOFT);
        assertEquals("Vibration OFF", canvas.menuItems[1]);
        assertArrayEquals(new byte[] {0x00}, record("Game"));
        press(UP);
        press(FIRE);
        assertArrayEquals(new byte[] {0x04}, record("Game"));
        // A fresh SoundManager reads the store the way the next start would, and sees sound on and
        // vibration off.
        SoundManager nextStart = new SoundManager();
        nextStart.loadSettings();
        assertTrue(nextStart.isMusicEnabled());
        assertFalse(nextStart.isVibrationEnabled());
        press(RIGHT_SOFT);
        assertEquals(15, canvas.currentState);
        // Vibration is turned back on so that later cases run with the same settings.
        canvas.soundManager.setVibrationEnabled(true);
    }

    @Test
    public void instructionsScrollAndAboutShowsAndBothGoBack() {
        title(3);
        press(FIRE);
        frames(1);
        assertEquals("Game rules:", canvas.menuItems[0]);
        // Each frame with DOWN held scrolls 10 units: three frames give -30, and one frame of UP
        // gives back -20.
        hold(DOWN, 3);
        assertEquals(-30, canvas.getScrollOffset());
        hold(UP, 1);
        assertEquals(-20, canvas.getScrollOffset());
        press(RIGHT_SOFT);
        assertEquals(15, canvas.currentState);
        title(4);
        press(FIRE);
        assertEquals("Ninja Mission", canvas.menuItems[1]);
        press(RIGHT_SOFT);
        assertEquals(15, canvas.currentState);
        // a scrolling list with nothing in it draws without a scrollbar
        title(3);
        press(FIRE);
        // An empty list of items must still draw, and with nothing to scroll no scrollbar is
        // shown.
        canvas.setWrappedItems(new String[0], 22, true);
        frames(1);
        assertFalse(canvas.isScrollBarDrawn());
    }

    @Test
    public void pauseAndInGameMenuResumeAndLeadBack() {
        newGame();
        press(RIGHT_SOFT);
        assertEquals(70, canvas.currentState);
        assertArrayEquals(new String[] {"Resume game", "Settings", "Back to title"}, canvas.menuItems);
        press(FIRE);
        assertEquals(75, canvas.currentState);
        press(RIGHT_SOFT);
        press(DOWN);
        press(FIRE);
        assertEquals(105, canvas.currentState);
        press(RIGHT_SOFT);
        assertEquals(70, canvas.currentState);
        press(UP);
        press(FIRE);
        // Here UP wraps to the last pause item, which opens state 71 with seven items; in play,
        // LEFT_SOFT opens the same state directly.
        assertEquals(71, canvas.currentState);
        assertEquals(7, canvas.menuItems.length);
        press(FIRE);
        assertEquals(75, canvas.currentState);
        press(LEFT_SOFT);
        assertEquals(71, canvas.currentState);
        assertEquals("Resume game", canvas.menuItems[0]);
    }

    @Test
    public void mapShowsTheFloorsReachedAndGoesBack() throws Exception {
        newGame();
        // The back buffer is read through reflection so the drawn map can be sampled at pixel (60,
        // 150).
        Image shown = (Image) field(canvas, "backBuffer");
        int[] pixel = new int[1];
        press(POUND);
        assertEquals(65, canvas.currentState);
        shown.getRGB(pixel, 0, 1, 60, 150, 1, 1);
        assertEquals(0x330000, pixel[0] & 0xFFFFFF);
        // The sampled colour changes once skill 7 is on, the skill the map terminal grants.
        playState().ninja.skills[7] = true;
        frames(1);
        shown.getRGB(pixel, 0, 1, 60, 150, 1, 1);
        assertEquals(0x000066, pixel[0] & 0xFFFFFF);
        press(POUND);
        assertEquals(75, canvas.currentState);
        // Both POUND and RIGHT_SOFT leave the map and go back to play.
        press(POUND);
        press(RIGHT_SOFT);
        assertEquals(75, canvas.currentState);
    }

    @Test
    public void musicPlaysTheTitleMapAndGameOverTracksOnlyWhileSoundIsOn() throws Exception {
        SoundManager sound = canvas.soundManager;
        sound.musicEnabled = true;
        newGame();
        Player[] players = (Player[]) field(sound, "musicPlayers");
        // waitForTracks waits until no thread is left in SoundManager.run, so the player slots
        // below are settled before they are read.
        waitForTracks();
        press(POUND);
        waitForTracks();
        assertNotNull(players[1]);
        assertNull(players[0]);
        enter(95);
        waitForTracks();
        assertNull(players[1]);
        assertNotNull(players[2]);
        sound.musicEnabled = false;
        // With music off, entering the title leaves slot 0 empty; turned back on, the same entry
        // fills it.
        enter(15);
        waitForTracks();
        assertNull(players[0]);
        sound.musicEnabled = true;
        enter(15);
        waitForTracks();
        assertNotNull(players[0]);
    }

    @Test
    public void quickRequestsEachPlayTheirOwnTrackAndOpenOnlyItsMusic() throws Exception {
        SoundManager sound = canvas.soundManager;
        sound.musicEnabled = true;
        Player[] players = (Player[]) field(sound, "musicPlayers");
        // closeAll first, so players left from earlier cases don't count.
        sound.closeAll();
        sound.playTrack(1, 4);
        sound.playTrack(1, 5);
        waitForTracks();
        assertNotNull(players[3]);
        assertNotNull(players[4]);
        // no other track's file, such as the terminal's, is left open
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                assertFalse(Files.readSymbolicLink(fd.toPath()).toString().endsWith("operate.mid"));
            } catch (IOException closed) {
            }
        }
        sound.closeAll();
    }

    @Test
    public void wrapTextBreaksAtSpacesWithinTheWidthAndCutsALongerWord() {
        // At width 10, "Sword can" has 9 characters, and adding " slay" would make 14, so the line
        // breaks; at width 5, "shurikens" is longer than a line and is cut into "shuri" and
        // "kens".
        assertArrayEquals(new String[] {"Sword can", "slay", "enemies", "quickly."},
                GameScreen.wrapText("Sword can slay enemies quickly.", 10));
        assertArrayEquals(new String[] {"Use", "shuri", "kens"}, GameScreen.wrapText("Use shurikens", 5));
    }
}
