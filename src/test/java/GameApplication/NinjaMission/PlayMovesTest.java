package GameApplication.NinjaMission;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import IxneFen.GameEnvironment.Terrain;

/**
 * Play in area 1 (jobs 4 and 5). Every case starts a new game, where the ninja stands on the floor
 * of the bottom layer (layer 3, y 540 to 719, feet at 710), and moves him along that floor to where
 * the case starts. A new game keeps the last ninja's shuriken and grenade counts (loadStage carries
 * them over), so cases that count them set them first.
 */
public class PlayMovesTest extends GameHarness {

    /**
     * 710, his feet, less his height of 47.
     */
    static final int FLOOR_TOP = 663;   // the ninja's top when his feet are on layer 3's floor

    @BeforeClass
    public static void start() throws Exception {
        startGame();
    }

    /** Puts the ninja at (x, y) with nothing under him yet, and the view 40 units left of him. */
    private static NinjaSprite place(MissionPlayState play, int x, int y) {
        // Only x follows him; the view's y stays as it was.
        NinjaSprite ninja = play.ninja;
        ninja.shiftX((short) (x - ninja.posX));
        ninja.moveBy((short) (y - ninja.posY));
        ninja.platform = null;
        play.setPosition((short) (x - 40), play.getPosY());
        return ninja;
    }

    /**
     * The first enemy of the given tile of layer 3.
     */
    private static Enemy enemy(MissionPlayState play, int tile) {
        return ((GameStage) play.layers[3].tiles[tile]).enemies[0];
    }

    @Test
    public void walkingMovesTheNinjaAndTheViewScrolls() throws Exception {
        newGame();
        MissionPlayState play = playState();
        NinjaSprite ninja = play.ninja;
        // Three frames let him settle before the start is measured.
        frames(3);
        int x = ninja.posX, viewX = play.getPosX();
        hold(RIGHT, 6);
        // 6 frames at 10 a frame: 60 units.
        assertEquals(x + 60, ninja.posX);
        assertEquals(110, ninja.action);     // walking right with the sword
        // The view scrolls by the same 60.
        assertEquals(viewX + 60, play.getPosX());
        frames(1);
        assertEquals(120, ninja.action);     // standing once the key is up
        assertEquals(x + 60, ninja.posX);
    }

    @Test
    public void guardsPatrolAndTurnAndCamerasSweepWhileTheNinjaIsOutOfSight() throws Exception {
        newGame();
        MissionPlayState play = playState();
        // behind the wall of tile 5, whose guard walks from 1740 to its right end, 1800, and back
        NinjaSprite ninja = place(play, 1490, FLOOR_TOP);
        Enemy guard = enemy(play, 5);
        frames(5);
        assertEquals(18, guard.action);
        assertEquals(1740 + 10, guard.posX);    // 2 a frame
        // At most 40 frames for the guard to reach its end and turn (19).
        for (int i = 0; i < 40 && guard.action != 19; i++) {
            frames(1);
        }
        assertEquals(19, guard.action);      // turned at the right end
        assertEquals(1800, guard.rightX);
        int x = guard.posX;
        frames(5);
        // Back at 2 a frame: 10 to the left in 5 frames.
        assertEquals(x - 10, guard.posX);

        // the camera of tile 3 looks left (33) and right (32) in turn, with sweeps (34) between
        place(play, 1130, FLOOR_TOP);
        Enemy camera = enemy(play, 3);
        boolean[] seen = new boolean[3];
        for (int i = 0; i < 130 && !(seen[0] && seen[1] && seen[2]); i++) {
            frames(1);
            // Actions 32 to 34 map to 0 to 2; any other action fails the index.
            seen[camera.action - 32] = true;
        }
        assertArrayEquals(new boolean[] {true, true, true}, seen);
        // He was never seen: no alarm, full health, still in play.
        assertFalse(ninja.alarmActivated);
        assertEquals(5, ninja.health);
        assertEquals(75, canvas.currentState);
    }

    @Test
    public void walkingStopsAtAWallAndTheNinjaLandsOnAFloor() throws Exception {
        newGame();
        MissionPlayState play = playState();
        Terrain tile = play.layers[3].tiles[4];
        NinjaSprite ninja = place(play, 1470, 600);
        frames(2);
        assertNull(ninja.platform);
        // 600 + 2 × 14 = 628.
        assertEquals(628, ninja.posY);          // falling 14 a frame
        frames(3);
        assertSame(tile.floors[0], ninja.platform);
        // A tile's floors are local to the tile; layer 3 begins at y 540.
        assertEquals(tile.floors[0].top + 540, ninja.bottomY);
        assertEquals(120, ninja.action);
        // the wall of tile 5 runs from x 1512 to 1522
        hold(RIGHT, 6);
        // He stops with his right side at 1509, three short of the wall at 1512.
        assertEquals(1509, ninja.rightX);
        assertEquals(FLOOR_TOP, ninja.posY);
    }

    @Test
    public void aJumpRisesAndLandsAndASecondJumpInTheAirNeedsDoubleJump() throws Exception {
        newGame();
        MissionPlayState play = playState();
        NinjaSprite ninja = place(play, 650, FLOOR_TOP);
        // One frame to land first.
        frames(1);
        hold(UP, 4);
        // 4 frames at 14 a frame: 56 up.
        assertEquals(FLOOR_TOP - 56, ninja.posY);
        assertEquals(1, ninja.jumpCount);
        frames(1);
        assertEquals(72, ninja.action);      // falling
        int y = ninja.posY;
        hold(UP, 2);
        // 2 × 14 = 28 down.
        assertEquals(y + 28, ninja.posY);       // falls on: one jump only
        frames(3);
        assertEquals(FLOOR_TOP, ninja.posY);
        assertNotNull(ninja.platform);
        assertEquals(0, ninja.jumpCount);

        // the item in tile 4 teaches the double jump
        place(play, 1455, FLOOR_TOP);
        frames(1);
        hold(DOWN, 1);
        assertEquals(2, ninja.maxJumps);
        assertArrayEquals(new String[] {"Obtained new ability:", "  'DOUBLE JUMP'", "Jump in the air"}, canvas.menuItems);
        place(play, 650, FLOOR_TOP);
        frames(1);
        hold(UP, 4);
        frames(1);
        y = ninja.posY;
        hold(UP, 2);
        assertEquals(y - 14, ninja.posY);       // up again
        assertEquals(2, ninja.jumpCount);
        frames(3);
        y = ninja.posY;
        hold(UP, 2);
        // Still 28 down in two frames.
        assertEquals(y + 28, ninja.posY);       // no third jump
        assertEquals(2, ninja.jumpCount);
    }

    @Test
    public void climbingTheLadderLeadsToTheLayerAboveAndTheViewFollows() throws Exception {
        newGame();
        MissionPlayState play = playState();
        // the ladder from x 439 to 461 hangs from layer 2's floor (530) down to 650
        NinjaSprite ninja = place(play, 441, FLOOR_TOP);
        frames(1);
        canvas.keyPressed(UP);
        frames(2);                              // jumps and takes hold
        assertEquals(9, ninja.platform.state);
        assertEquals(FLOOR_TOP - 24, ninja.posY);
        int action = ninja.action;
        frames(1);
        assertEquals(FLOOR_TOP - 34, ninja.posY);   // 10 a frame
        // Climbing alternates between actions 30 and 35 each frame.
        assertEquals(action == 30 ? 35 : 30, ninja.action);
        // At most 20 frames, until he is off the ladder (no platform).
        for (int i = 0; i < 20 && ninja.platform != null; i++) {
            frames(1);
        }
        canvas.keyReleased(UP);
        frames(8);
        // 530 is layer 2's floor.
        assertEquals(530, ninja.bottomY);
        assertNotNull(ninja.platform);
        assertEquals(2, number(play, "layerIndex"));
        assertEquals(play.layers[2].offsetY - number(play, "height"), play.getPosY());
    }

    @Test
    public void sevenAndNineDashOnlyOnceLearned() throws Exception {
        newGame();
        MissionPlayState play = playState();
        NinjaSprite ninja = place(play, 330, FLOOR_TOP);
        frames(1);
        // Without skill 6, '9' does nothing.
        hold('9', 2);
        assertEquals(330, ninja.posX);
        assertEquals(120, ninja.action);
        ninja.skills[6] = true;             // learned in area 3
        hold('9', 1);
        assertEquals(50, ninja.action);
        frames(4);
        // 4 × 40 = 160.
        assertEquals(330 + 160, ninja.posX);    // 40 a frame
        frames(4);
        // 8 more in the glide: 168 in all.
        assertEquals(330 + 168, ninja.posX);    // then a short glide, and he stands
        assertEquals(120, ninja.action);
        hold('7', 1);
        // '7' is the same dash to the left, back to 330, ending in action 125.
        frames(8);
        assertEquals(330, ninja.posX);
        assertEquals(125, ninja.action);
    }

    @Test
    public void zeroChangesTheWeapon() throws Exception {
        newGame();
        NinjaSprite ninja = playState().ninja;
        assertEquals(0, ninja.weapon);         // sword
        hold('0', 1);
        assertEquals(1, ninja.weapon);         // shuriken
        // Held for three frames it changes once: 1 to 0, skipping the grenade without skill 5.
        hold('0', 3);
        assertEquals(0, ninja.weapon);         // once per press; no flash grenade yet
        ninja.skills[5] = true;             // learned in area 2
        hold('0', 1);
        // Two presses: sword, shuriken, flash grenade.
        hold('0', 1);
        assertEquals(2, ninja.weapon);         // flash grenade
        hold('0', 1);
        assertEquals(0, ninja.weapon);
    }

    @Test
    public void threeShurikensKillAGuard() throws Exception {
        newGame();
        MissionPlayState play = playState();
        // behind the guard of tile 1, which walks away to the right
        NinjaSprite ninja = place(play, 330, FLOOR_TOP);
        Enemy guard = enemy(play, 1);
        // Set here because a new game keeps the last game's counts.
        ninja.shurikenCount = 5;
        frames(1);
        // '0' switches to shurikens.
        hold('0', 1);
        for (int shot = 1; shot <= 3; shot++) {
            hold('5', 1);
            assertEquals(5 - shot, ninja.shurikenCount);
            // At most 10 frames for the shot to finish (shotDirection 0).
            for (int i = 0; i < 10 && ninja.shotDirection != 0; i++) {
                frames(1);
            }
            // Each hit takes 40 of 100: 60, 20, then dead.
            assertEquals(100 - 40 * shot, guard.health);
            frames(2);
        }
        assertEquals(24, guard.action);      // dying
    }

    @Test
    public void aSwordHitFromBehindKillsAGuard() throws Exception {
        newGame();
        MissionPlayState play = playState();
        // just behind the guard of tile 1, which walks away to the right
        NinjaSprite ninja = place(play, 340, FLOOR_TOP);
        Enemy guard = enemy(play, 1);
        frames(3);
        hold('5', 1);
        // Actions 10 to 19 are the swing.
        assertEquals(1, ninja.action / 10);  // swinging
        assertEquals(100, guard.health);
        // Two frames later the hit lands; from behind it takes all 100.
        frames(2);
        assertEquals(0, guard.health);
        assertEquals(24, guard.action);
        assertEquals(120, ninja.action);
    }

    @Test
    public void aGuardInRangeShootsEachHitCostsHealthAndAtZeroTheNinjaIsKilled() throws Exception {
        newGame();
        MissionPlayState play = playState();
        // in front of the guard of tile 1, which walks towards him
        NinjaSprite ninja = place(play, 500, FLOOR_TOP);
        Enemy guard = enemy(play, 1);
        // At most 80 frames for the first hit.
        for (int i = 0; i < 80 && ninja.health == 5; i++) {
            frames(1);
        }
        assertEquals(4, ninja.health);
        assertEquals(60, ninja.action);      // hurt
        assertEquals(20, guard.action);      // facing him to shoot
        assertEquals(75, canvas.currentState);
        // At most 150 more frames for the other four hits.
        for (int i = 0; i < 150 && canvas.currentState == 75; i++) {
            frames(1);
        }
        assertEquals(95, canvas.currentState);
        assertTrue(ninja.health <= 0);
        assertArrayEquals(new String[] {"You are killed", "Infiltration failed"}, canvas.menuItems);
    }

    @Test
    public void aCameraConeRaisesTheAlarmAndAFlashGrenadeBlindsItForAWhile() throws Exception {
        newGame();
        MissionPlayState play = playState();
        // left of the camera of tile 3, where its left cone (action 33) reaches
        NinjaSprite ninja = place(play, 945, FLOOR_TOP);
        Enemy camera = enemy(play, 3);
        frames(1);
        ninja.weapon = 2;
        // Set here because a new game keeps the last game's count.
        ninja.grenadeCount = 3;
        hold('5', 1);
        assertEquals(2, ninja.grenadeCount);
        assertTrue(ninja.flashActive);
        boolean coneOnHim = false;
        // For 45 frames the cone passes over him while the flash lasts, and no alarm is raised.
        for (int i = 0; i < 45; i++) {
            frames(1);
            coneOnHim |= camera.action == 33;
            assertFalse(ninja.alarmActivated);
        }
        assertTrue(coneOnHim);
        assertEquals(75, canvas.currentState);
        // Once the flash is over, the camera sees him within 200 frames.
        for (int i = 0; i < 200 && canvas.currentState == 75; i++) {
            frames(1);
        }
        assertFalse(ninja.flashActive);
        assertTrue(ninja.alarmActivated);
        assertEquals(95, canvas.currentState);
        assertArrayEquals(new String[] {"Alarm activated", "Infiltration failed"}, canvas.menuItems);
    }

    @Test
    public void pickingUpShurikensAddsFive() throws Exception {
        newGame();
        MissionPlayState play = playState();
        // the shuriken item of tile 5 lies at x 1530, right of the wall
        NinjaSprite ninja = place(play, 1526, FLOOR_TOP);
        ninja.shurikenCount = 5;
        frames(1);
        // 5 + 5 = 10.
        hold(DOWN, 1);
        assertEquals(10, ninja.shurikenCount);
        assertEquals(40, ninja.action);      // crouching
        assertEquals("Shuriken X 5", field(play, "message"));
        // A second crouch adds nothing: the item is gone.
        hold(DOWN, 1);
        assertEquals(10, ninja.shurikenCount);          // taken once
    }
}
