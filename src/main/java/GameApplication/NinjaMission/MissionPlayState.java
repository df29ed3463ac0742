/*
 * Runs one playable mission area. loadStage builds a world of four 180-unit layers, each cut into
 * eight 300-unit GameStage sections, plus a room object that holds world-space triggers, and it
 * creates the NinjaSprite inside that world. Each frame, update takes the pressed key bits and
 * handles the thrown shot, the enemies and lifts of the sections under the view's edges, dashes,
 * landing, climbing, doors, save points, pickups and walking, and calls scrollBy and setPosition
 * so the view follows the ninja. render draws those sections, the room, the ninja and any message,
 * and advances frameCounter, which every timer in update reads. applyMissionFlags turns the
 * ninja's missionFlags into skills, key bits, trigger states and director state changes. update,
 * render, applyMissionFlags and restorePlayer all read ninja, layers or room, so loadStage must
 * run before any of them, and restorePlayer must follow the loadStage whose ninja it edits.
 */
package GameApplication.NinjaMission;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import IxneFen.GameScreen;
import IxneFen.GameEnvironment.GameEntity;
import IxneFen.GameEnvironment.Layer;
import IxneFen.GameEnvironment.Terrain;
import IxneFen.GameEnvironment.GameObject2D.Projectile2D;
import IxneFen.GameEnvironment.GameObject2D.Rect2D;

/**
 * The view rectangle is the inherited posX, posY, width and height in world units, with right and
 * bottom read as its far edges. update, scrollBy and setPosition move this rectangle, and render
 * draws whatever world content falls inside it. The inherited layers, room and layerIndex fields
 * it reads are set by loadStage and setPosition.
 */
public class MissionPlayState extends GameEntity {
    //Game sprites and NPC's
    public NinjaSprite ninja = null;

    //Control stuff
    private NinjaCanvas director = null;
    /**
     * Area number, starting at 1 and set by loadStage for stages 1 to 3. It picks render's
     * background colour, decides which top or bottom exits update honours, chooses the branch in
     * applyMissionFlags type 4 and fills savedStage in phase 4. Loading stage 4 leaves it
     * unchanged.
     */
    private byte currentStage = 0x01;
    /**
     * One flag for each stageNum from 0 to 4. loadStage sets the flag for 0 to 3 and returns it as
     * its result. Loading stage 4 returns true without touching index 4, so callers must stay
     * within the array's five entries.
     */
    public boolean[] stageLoaded = {false, false, false, false, false};

    /**
     * setPosition sets this when either edge of the ninja leaves the layer the view is on. It
     * stays set across frames until the view has settled on a layer, and while it is set each
     * setPosition call moves posY one step.
     */
    private boolean resetPending = false;
    /**
     * Controls every lift movement in update. Stage 1 and stage 3 loads in their own phase set it
     * true, and a stage 2 load in its own phase sets it false. applyMissionFlags type 2 with
     * missionFlags[1] turns it back on. Other loads leave it as it was.
     */
    private boolean liftsPowered = true;
    /**
     * Seeded from the clock, so the flash noise in render differs between runs. render is the only
     * reader shown here.
     */
    public Random random = new Random(System.currentTimeMillis());
    /**
     * applyMissionFlags type 4 sets this once, in stage 3. While it is true, render draws the
     * timer and skips single-line notices, save points skip director.saveGame, and a door with no
     * link calls director.changeState(85).
     */
    public boolean countingDown = false;
    /**
     * The frameCounter value at which the countdown began. render measures the elapsed frames from
     * this value.
     */
    public int countdownStart = 0;
    /**
     * Message sets for the loaded area. Entry [0] is the title pair shown by showStageIntro, [1]
     * to [3] are the texts of objective triggers in states 4 to 6, and [4] is the text for trigger
     * states 7 and 8 and for picking up a state 11 item. loadStage rebuilds it only for stage 4 or
     * when the phase equals the stage, so a revisit keeps the previous set.
     */
    private String[][] messages = null;
    /**
     * The message set on screen now. render draws it as text lines in messageState 1. In states 2
     * and 3 it has already been handed to director.setItems, and render asks the director to draw
     * it.
     */
    private String[] currentMessages = null;
    /**
     * Selects which multi-line display render runs: 0 is none, 1 is text lines, 2 is the
     * director's item list and 3 is the same list over a translucent band. render drops it back to
     * 0 once 40 frames have passed since messageStart.
     */
    public byte messageState = 0;
    /**
     * The frameCounter value at which the current messageState display began. It is the start of
     * that display's 40-frame window.
     */
    public int messageStart = 0;
    /**
     * Text of the one-line notice, such as a missing key, a save or a pickup. It is drawn while
     * messageShown is true.
     */
    private String message = null;

    /**
     * True while the one-line notice should be shown; render clears it after 40 frames. It is
     * drawn only while messageState is 0 and no countdown runs, so the notice can time out unseen
     * behind a longer display.
     */
    private boolean messageShown = false;

    /**
     * The frameCounter value at which message was set, and the start of its 40-frame window.
     */
    private int messageTime = 0x00;

    //Sprite images
    public Image[] sceneImages = null;
    /**
     * loadNinjaFrames fills this with 12 images, and loadStage leaves it alone, so it survives
     * stage changes. render draws the ninja only once this array is non-null.
     */
    public Image[] ninjaFrames = null;
    /**
     * Five enemy images loaded by loadStage. Half the width of the fifth image sets the width of
     * every category 1 enemy, so these images must load before the enemies are built.
     */
    public Image[] enemyFrames = null;
    /**
     * Loaded by loadStage. A third of its width and its full height size every category 16 enemy.
     */
    public Image cameraImage = null;
    /**
     * Loaded by loadStage. Half its width and its full height size every category 32 enemy.
     */
    public Image gunImage = null;

    /**
     * Records only the screen placement, the view size and the director, with the world position
     * at 0, 0. ninja stays null until loadStage runs, which is why loadStage has to come before
     * update, render and restorePlayer.
     */
    public MissionPlayState(short screenX, short screenY, short viewWidth, short viewHeight, NinjaCanvas director) {
        // The world x and y are passed as 0; loadStage later moves the view to the stage's
        // starting spot.
        super(screenX, screenY, (short) 0, (short) 0, viewWidth, viewHeight);
        this.director = director;
    }

    /**
     * Moves the view sideways by horizontal, then eases it toward the ninja, clamps it to the
     * world and hands over to setPosition for the vertical part. update calls it with 0 every
     * frame for the easing alone, with 40 or -40 during a dash and with 10 or -10 while walking.
     * The step is refused, and the rest of the method skipped, when the ninja is close to the
     * world edge on the side opposite the scroll.
     */
    public void scrollBy(short horizontal) {
        // A zero step skips both branches and goes straight to the easing.
        if (horizontal > 0) {

            // While the ninja's left edge is within 25 units of x 0, a rightward step is refused
            // and the method returns. That call then also does no easing, no clamping and no
            // setPosition.
            if (ninja.posX < 25) {
                return;
            }

            // The view moves by the full step here; the caller shifts the ninja separately with
            // shiftX.
            posX += horizontal;
        } else if (horizontal < 0) {

            // Mirror of the check above. With the ninja's right edge past 2374, within 25 units of
            // the world's last x of 2399, a leftward step returns at once.
            if (ninja.rightX > 2374) {
                return;
            }

            // The negative step moves the view left by its full size.
            posX += horizontal;
        }

        // action is read as two decimal digits: a last digit below 5 with a tens digit other
        // than 3 keeps the ninja near the left of the view, anything else near the right.
        if ((ninja.action % 10 < 5) && (ninja.action / 10 != 3)) {
            // Facing right, if the ninja's left edge is at least 25 units inside the view's left
            // edge, the view moves 10 right. For example, view posX 100 and ninja posX 140 give a
            // gap of 40, so posX becomes 110. Later frames keep closing the gap until it is under
            // 25.
            if ((ninja.posX - posX) >= 25) {
                posX += 10;
            }
        } else {
            // Facing left, if at least 25 units lie between the ninja's right edge and the view's
            // right edge, the view moves 10 left. This widens the space on the side he faces.
            if (((posX + width) - ninja.rightX) >= 25) {
                posX -= 10;
            }
        }

        // Clamps the view's right edge to 2399, the last world x. With width 176 and posX 2230,
        // the right edge would be 2406, which is at least 2399, so posX becomes 2223.
        if ((posX + width) >= 2399) {
            posX = (short) (2399 - width);
        }
        // Clamps the left edge at 0, because the easing above can push posX below zero near the
        // start of the world.
        if (posX <= 0) {
            posX = 0;
        }

        // This is the overridden setPosition below, so the vertical follow runs on every
        // horizontal move as well.
        setPosition(posX, posY);
    }

    /**
     * Handles the vertical follow. After applying (x, y), it marks resetPending when either edge
     * of the ninja lies outside the view's layer. Each call then moves posY one step. While the
     * ninja's top is in another layer, the view either takes that layer at once or pans 14 units
     * at a time. Once the ninja is back inside layerIndex, posY eases by 20 toward offsetY -
     * height and the flag clears on arrival. Leaving a layer also resets that layer's enemies and
     * pickups.
     */
    public void setPosition(short x, short y) {
        // Saved so the reset of the old layer's enemies and items runs only when this call
        // actually changes layerIndex.
        byte currentLayer = layerIndex;

        // Applied at once so the view sits at (x, y) even when no follow step runs. The base call
        // at the end applies any later change to posY.
        super.setPosition(x, y);

        // A layer is 180 units tall, so y / 180 gives its index; a ninja top at 400 is in layer 2.
        // The top is tested first and the bottom second, so a ninja standing across a layer
        // boundary also starts a reset.
        if ((ninja.posY / 180) != layerIndex) {
            resetPending = true;
        } else if ((ninja.bottomY / 180) != layerIndex) {
            // A bottom edge in the next layer, with the top still in layerIndex, starts the easing
            // branch further down.
            resetPending = true;
        }

        // Runs on every call while the flag stays set, so a reset finishes over several frames.
        if (resetPending) {
            // The ninja's top is outside the view's layer, so the view changes layer. If only the
            // bottom edge is outside, this is skipped and the easing branch aims at layerIndex's
            // own offset.
            if ((ninja.posY / 180) != layerIndex) {
                // Snap to the ninja's layer when it has a non-projectile platform, otherwise pan toward it
                if (ninja.platform != null && !(ninja.platform instanceof Projectile2D)) {
                    // When the ninja stands on a floor, block or room object, his layer is taken
                    // at once. posY then catches up through the easing branch on later calls,
                    // because resetPending stays set.
                    layerIndex = (byte) (ninja.posY / 180);
                } else {
                    // With no platform, or a projectile platform, the view pans 14 units toward the
                    // ninja's vertical midpoint, checked twice per call, so up to 28 units each
                    // frame.
                    if (((ninja.bottomY + ninja.posY) / 2) > (posY + bottom) / 2) {
                        posY = (short) (posY + 14);
                    } else if (((ninja.bottomY + ninja.posY) / 2) < (posY + bottom) / 2) {
                        posY = (short) (posY - 14);
                    }

                    // The base position is set between the two steps, and the second comparison
                    // reads bottom again. Together the two steps move the view up to 28 units in
                    // one call.
                    super.setPosition(this.posX, posY);

                    if (((ninja.bottomY + ninja.posY) / 2) > (posY + bottom) / 2) {
                        posY = (short) (posY + 14);
                    } else if (((ninja.bottomY + ninja.posY) / 2) < (posY + bottom) / 2) {
                        posY = (short) (posY - 14);
                    }

                    // Once the view's bottom reaches the next layer's offsetY, posY snaps to that
                    // offsetY - height and the reset ends. For example, with layerIndex 0 and a
                    // next layer at offsetY 359, any bottom of 359 or more puts posY at 359 -
                    // height. layerIndex then follows the ninja's top.
                    if (((layerIndex + 1) < layers.length) && layers[layerIndex + 1].offsetY <= bottom) {
                        posY = (short) (layers[layerIndex + 1].offsetY - height);
                        resetPending = false;
                        // This is the only place layerIndex changes during a pan, so the view
                        // keeps its old layer index for the whole pan.
                        layerIndex = (byte) (ninja.posY / 180);
                    }
                }

                // On leaving a layer, its category 0x01 enemies go back to their default action
                // with health 100, and items with subtype 13 or 14 copy that subtype into their
                // state.
                if (currentLayer != layerIndex) {

                    // Walks the layer that was left, currentLayer, rather than the new one. Each
                    // entry is cast to GameStage, the only Terrain type loadStage places in its
                    // layers.
                    for (byte tile = 0; tile < layers[currentLayer].tiles.length; ++tile) {
                        GameStage stage = (GameStage) layers[currentLayer].tiles[tile];

                        // Sections without enemies hold null rather than an empty array, so each
                        // list is checked before use.
                        if (stage.enemies != null) {
                            for (byte hazard = 0; hazard < stage.enemies.length; ++hazard) {
                                // Only category 1 enemies are reset; other categories, such as 16
                                // and 32, keep whatever state they reached.
                                switch (stage.enemies[hazard].category) {
                                    case 0x01:
                                        stage.enemies[hazard].action = stage.enemies[hazard].defaultAction;
                                        stage.enemies[hazard].health = 100;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }//End special tile objects

                        // update sets a collected item to state 10. Copying subtype 13 or 14 back
                        // into state makes the item state 13 or 14 again, which update's pickup
                        // switch accepts, so these pickups can be taken again after the ninja
                        // comes back. Items with other subtypes stay collected.
                        if (stage.item != null) {

                            switch (stage.item.subtype) {
                                case 13:
                                case 14:
                                    stage.item.state = stage.item.subtype;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }//End loop through tiles
                }
            } else {
                // The ninja is fully back inside layerIndex. posY eases 20 units per call toward
                // offsetY - height, the position that puts the view's bottom at the layer's
                // offsetY.
                if (posY < (layers[layerIndex]).offsetY - height) {
                    posY = (short) (posY + 20);
                } else if (posY > (layers[layerIndex]).offsetY - height) {
                    posY = (short) (posY - 20);
                }

                // Within 20 of the target, posY snaps onto it and the reset ends, so the 20-unit
                // steps cannot overshoot back and forth. For example, posY 100 with target 139
                // steps to 120, and the remaining gap of 19 is within 20, so posY becomes 139.
                if (Math.abs(posY - ((layers[layerIndex]).offsetY - height)) <= 20) {
                    posY = (short) ((layers[layerIndex]).offsetY - height);
                    resetPending = false;
                }
            }


        }

        // Applies whatever posY the steps above produced; on calls with no reset pending it
        // repeats the position set at the start.
        super.setPosition(this.posX, posY);
    }

    // One frame of play: stage exits, the thrown shuriken, enemies, moving platforms,
    // dashing, landing and the handling of the pressed keys.
    public void update(short keys) {
        // The ninja's layer comes from his top edge. Integer division truncates toward zero, so a
        // top slightly above 0, such as -10, still gives layer 0.
        IxneFen.GameEnvironment.Layer layer = layers[ninja.posY / 180];
        // This value is subtracted from world y throughout update to get the y used by this
        // layer's sections, whose geometry loadStage builds in local coordinates.
        short layerTop = layer.offsetX;
        // Tiles are 300 units wide; the tile under the ninja's horizontal centre, e.g. posX 590
        // and rightX 610 give 600/300 = tile 2.
        GameStage midTile = (GameStage) layer.tiles[(ninja.posX + ninja.rightX) / 2 / 300];
        // midTile serves the climbable triggers and item pickups; its originX turns world x into
        // section-local x, e.g. world 610 in the section at 600 is local 10.
        short midTileX = midTile.originX;
        // rightTile and leftTile are the sections under the ninja's right and left edges, and they
        // are the same section unless he straddles a 300-unit boundary. The walking, landing,
        // climbing and dash-start tests use them.
        GameStage rightTile = (GameStage) layer.tiles[ninja.rightX / 300];
        short rightTileX = rightTile.originX;
        GameStage leftTile = (GameStage) layer.tiles[ninja.posX / 300];
        short leftTileX = leftTile.originX;
        // The tens digit of the action, fixed at the start of the frame for the sword test; group
        // 1 is what the weapon 0 attack sets (10 or 15). The units digit gives the facing
        // throughout update: below 5 means facing right, which is the direction attacks, shots and
        // dashes then take.
        byte actionGroup = (byte) (ninja.action / 10);
        // farTile and nearTile are the sections under the view's right and left edges. Shots,
        // enemies and lifts are processed here only in these two sections. When the view lies
        // inside one section, both names refer to the same object, and the code compares them by
        // reference so that nothing runs twice.
        GameStage farTile = (GameStage) layer.tiles[right / 300];
        GameStage nearTile = (GameStage) layer.tiles[posX / 300];
        short farTileX = farTile.originX;
        short nearTileX = nearTile.originX;
        // Falling out of the bottom of the map leaves the stage
        if (ninja.bottomY > 720) {
            // 720 is the bottom of layer 3, the lowest layer, and only stages 2 and 3 act when the
            // ninja falls past it; stage 1 does nothing here.
            switch (currentStage) {
                case 2:
                case 3:
                    // level goes down and lastStage records the area that was left. In stages 2
                    // and 3, loadStage reads lastStage to choose where the ninja appears.
                    director.level--;
                    director.lastStage = currentStage;
                    director.changeState((byte) 55);
                    break;
                default:
                    break;
            }
        }
        // Leaving through the top of the map
        if (ninja.posY + 14 < 0) {
            // This switch runs once more than 14 units of the ninja are above world y 0. Stage 3
            // has no case, so it has no top exit.
            switch (currentStage) {
                case 1:
                    // Stage 1's exit spans x 2200 to 2300 over the ninja's height. In the stage's
                    // own phase it sets missionFlags[4], which applyMissionFlags turns into
                    // director.changeState(85). Otherwise level goes up and the director switches
                    // to state 55, as for the bottom exit.
                    if (GameEntity.bodyOverlaps(ninja, (short) 2200, ninja.posY, (short) 2300, ninja.bottomY)) {
                        if (currentStage == director.phase) {
                            ninja.missionFlags[4] = true;
                            applyMissionFlags(director.phase);
                            // Leaves the switch, so the level change below is skipped.
                            break;
                        }
                        director.level++;
                        director.lastStage = currentStage;
                        director.changeState((byte) 55);
                    }
                    break;
                case 2:
                    // Stage 2's exit spans x 100 to 200 and otherwise follows stage 1's rules.
                    if (GameEntity.bodyOverlaps(ninja, (short) 100, ninja.posY, (short) 200, ninja.bottomY)) {
                        if (currentStage == director.phase) {
                            ninja.missionFlags[4] = true;
                            applyMissionFlags(director.phase);
                            break;
                        }
                        director.level++;
                        director.lastStage = currentStage;
                        director.changeState((byte) 55);
                    }
                    break;
                default:
                    break;
            }
        }
        // With a step of 0, scrollBy runs only its easing, clamping and vertical follow, before
        // the shot and enemies move this frame.
        scrollBy((short) 0);
        // Thrown shuriken
        if (ninja.shotDirection == 2) {
            // The shot travels 25 units per frame. Direction 2 moves right, 1 moves left, and 0
            // means no shot is in flight; these are the values the attack code below sets.
            ninja.shotX += 25;
        } else if (ninja.shotDirection == 1) {
            ninja.shotX -= 25;
        }
        if (ninja.shotDirection != 0) {
            // Tile obstacles store tile-local x, so the world shot x is shifted by the tile's
            // originX. The wall gets a wider margin (30) than blocks (10).
            if (farTile.wall != null && GameEntity.overlapsHorizontally(farTile.wall, (short) (ninja.shotX - 30 - farTileX),
                    (short) (ninja.shotX + 10 + 30 - farTileX))) {
                // For example, shotX 620 in a section with originX 600 tests local x -10 to 60
                // against the wall. The wall is tested on x only, so it stops shots at any height.
                ninja.shotDirection = 0;
            }
            if (farTile.blocks != null) {
                for (byte index = 0; index < farTile.blocks.length; index++) {
                    // Blocks are tested on both axes, with a local y span of shotY - 8 to shotY -
                    // 4. Several hits only set shotDirection to 0 again.
                    if (GameEntity.overlapsHorizontally(farTile.blocks[index], (short) (ninja.shotX - 10 - farTileX),
                            (short) (ninja.shotX + 10 + 10 - farTileX)) && GameEntity.overlapsVertically(farTile.blocks[index],
                            (short) (ninja.shotY - 8 - layerTop), (short) (ninja.shotY + 4 - 8 - layerTop))) {
                        ninja.shotDirection = 0;
                    }
                }
            }
            // The near section is checked only when it is a different object, so no section is
            // tested twice.
            if (farTile != nearTile) {
                if (nearTile.wall != null && GameEntity.overlapsHorizontally(nearTile.wall, (short) (ninja.shotX - 30 - nearTileX),
                        (short) (ninja.shotX + 10 + 30 - nearTileX))) {
                    ninja.shotDirection = 0;
                }
                if (nearTile.blocks != null) {
                    for (byte index = 0; index < nearTile.blocks.length; index++) {
                        if (GameEntity.overlapsHorizontally(nearTile.blocks[index], (short) (ninja.shotX - 10 - nearTileX),
                                (short) (ninja.shotX + 10 + 10 - nearTileX)) && GameEntity.overlapsVertically(nearTile.blocks[index],
                                (short) (ninja.shotY - 8 - layerTop), (short) (ninja.shotY + 4 - 8 - layerTop))) {
                            ninja.shotDirection = 0;
                        }
                    }
                }
            }
        }
        // Enemies: sword and shuriken hits, then whether walls block their way to the ninja
        if (farTile.enemies != null) {
            // Enemies are walked in array order. A sword hit on one enemy ends the loop, as
            // explained below, so earlier entries are the ones handled first.
            for (byte index = 0; index < farTile.enemies.length; index++) {
                // Only category 1 enemies take sword hits, and only while the ninja's action is in
                // group 1. The blow reaches 40 units past his right edge when he faces right, or
                // past his left edge when he faces left, over his full height.
                if (actionGroup == 1 && farTile.enemies[index].category == 1) {
                    if (ninja.action % 10 < 5) {
                        if (GameEntity.bodyOverlaps(farTile.enemies[index], ninja.rightX, ninja.posY, (short) (ninja.rightX + 40), ninja.bottomY)) {
                            // Facing right, an enemy with an even action loses all its health at
                            // once, and one with an odd action takes 15 damage; facing left, it is
                            // the other way round. The same parity decides which side of the enemy
                            // the line-of-sight checks below look toward.
                            if ((farTile.enemies[index].action & 1) == 0) {
                                farTile.enemies[index].health = 0;
                                // Every sword hit ends with break, which leaves the whole enemy
                                // loop. This enemy and any later ones in the section then skip the
                                // shot check, line of sight and update for this frame.
                                break;
                            }
                            farTile.enemies[index].takeDamage((byte) 15);
                            break;
                        }
                    } else if (GameEntity.bodyOverlaps(farTile.enemies[index], (short) (ninja.posX - 40), ninja.posY, ninja.posX, ninja.bottomY)) {
                        if ((farTile.enemies[index].action & 1) == 0) {
                            farTile.enemies[index].takeDamage((byte) 15);
                            break;
                        }
                        farTile.enemies[index].health = 0;
                        break;
                    }
                }
                // Shots hit only living enemies. A hit costs 40 health and ends the shot, so one
                // shot damages at most one enemy.
                if (farTile.enemies[index].health > 0) {
                    if (ninja.shotDirection == 2) {
                        // A rightward shot is tested over shotX - 10 to shotX + 10 and a leftward
                        // one over shotX to shotX + 20, each one unit tall at shotY. Enemies hold
                        // world coordinates, so no section offset is subtracted here.
                        if (GameEntity.bodyOverlaps(farTile.enemies[index], (short) (ninja.shotX - 10), ninja.shotY,
                                (short) (ninja.shotX + 10), (short) (ninja.shotY + 1))) {
                            farTile.enemies[index].takeDamage((byte) 40);
                            ninja.shotDirection = 0;
                        }
                    } else if (ninja.shotDirection == 1 && GameEntity.bodyOverlaps(farTile.enemies[index], ninja.shotX, ninja.shotY,
                            (short) (ninja.shotX + 10 + 10), (short) (ninja.shotY + 1))) {
                        farTile.enemies[index].takeDamage((byte) 40);
                        ninja.shotDirection = 0;
                    }
                }
                // lineOfSight starts at 2 each frame, then blocks and barriers can lower it. 0 is
                // set when an obstacle also covers the enemy's top 3 units, 1 when it only covers
                // lower down. The last matching check wins.
                farTile.enemies[index].lineOfSight = 2;
                // Only blocks overlapping the enemy's 32-unit band below its top count as cover.
                if (farTile.blocks != null) {
                    for (byte wall = 0; wall < farTile.blocks.length; wall++) {
                        if (GameEntity.overlapsVertically(farTile.blocks[wall], (short) (farTile.enemies[index].posY - layerTop),
                                (short) (farTile.enemies[index].posY + 32 - layerTop))) {
                            // An even action looks across the gap from the enemy's right edge to
                            // the ninja's left edge, and an odd one across the gap from the
                            // ninja's right edge to the enemy's left edge. The first block found
                            // in that gap sets the result and stops the block loop.
                            if ((farTile.enemies[index].action & 1) == 0) {
                                if (GameEntity.overlapsHorizontally(farTile.blocks[wall], (short) (farTile.enemies[index].rightX - farTileX),
                                        (short) (ninja.posX - farTileX))) {
                                    if (GameEntity.overlapsVertically(farTile.blocks[wall], (short) (farTile.enemies[index].posY - layerTop),
                                            (short) (farTile.enemies[index].posY + 3 - layerTop))) {
                                        farTile.enemies[index].lineOfSight = 0;
                                        break;
                                    }
                                    farTile.enemies[index].lineOfSight = 1;
                                    break;
                                }
                            } else if (GameEntity.overlapsHorizontally(farTile.blocks[wall], (short) (ninja.rightX - farTileX),
                                    (short) (farTile.enemies[index].posX - farTileX))) {
                                if (GameEntity.overlapsVertically(farTile.blocks[wall], (short) (farTile.enemies[index].posY - layerTop),
                                        (short) (farTile.enemies[index].posY + 3 - layerTop))) {
                                    farTile.enemies[index].lineOfSight = 0;
                                    break;
                                }
                                farTile.enemies[index].lineOfSight = 1;
                                break;
                            }
                        }
                    }
                }
                // A barrier between enemy and ninja always forces lineOfSight 0, overriding any
                // block result above.
                if (farTile.wall != null) {
                    // The same parity picks the gap for the wall: enemy right edge to ninja left
                    // edge for an even action, and the reverse for an odd one.
                    if ((farTile.enemies[index].action & 1) == 0) {
                        if (GameEntity.overlapsHorizontally(farTile.wall, (short) (farTile.enemies[index].rightX - farTileX),
                                (short) (ninja.posX - farTileX))) {
                            farTile.enemies[index].lineOfSight = 0;
                        }
                    } else if (GameEntity.overlapsHorizontally(farTile.wall, (short) (ninja.rightX - farTileX),
                            (short) (farTile.enemies[index].posX - farTileX))) {
                        farTile.enemies[index].lineOfSight = 0;
                    }
                }
                // Blocks of the near section count for far-section enemies as well, with the gap
                // always taken from the ninja's right edge to the enemy's left edge. This loop has
                // no break, so the last matching block decides.
                if (nearTile != farTile && nearTile.blocks != null) {
                    for (byte wall = 0; wall < nearTile.blocks.length; wall++) {
                        if (GameEntity.overlapsVertically(nearTile.blocks[wall], (short) (farTile.enemies[index].posY - layerTop),
                                (short) (farTile.enemies[index].posY + 32 - layerTop)) && GameEntity.overlapsHorizontally(nearTile.blocks[wall],
                                (short) (ninja.rightX - nearTileX), (short) (farTile.enemies[index].posX - nearTileX))) {
                            if (GameEntity.overlapsVertically(nearTile.blocks[wall], (short) (farTile.enemies[index].posY - layerTop),
                                    (short) (farTile.enemies[index].posY + 3 - layerTop))) {
                                farTile.enemies[index].lineOfSight = 0;
                            } else {
                                farTile.enemies[index].lineOfSight = 1;
                            }
                        }
                        // The near section's wall is tested inside the block loop. It therefore
                        // counts only when the near section has blocks, and it is tested once per
                        // block.
                        if (nearTile.wall != null && GameEntity.overlapsHorizontally(nearTile.wall, (short) (ninja.rightX - nearTileX),
                                (short) (farTile.enemies[index].posX - nearTileX))) {
                            farTile.enemies[index].lineOfSight = 0;
                        }
                    }
                }
                // The enemy updates after its lineOfSight is settled for this frame, so it sees
                // this frame's line-of-sight result.
                farTile.enemies[index].update(ninja);
            }
        }
        // Runs the same passes for the near section's enemies. It is skipped when both names refer
        // to one section, so no enemy is hit or updated twice in a frame.
        if (nearTile != farTile && nearTile.enemies != null) {
            for (byte index = 0; index < nearTile.enemies.length; index++) {
                if (actionGroup == 1 && nearTile.enemies[index].category == 1) {
                    if (ninja.action % 10 < 5) {
                        if (GameEntity.bodyOverlaps(nearTile.enemies[index], ninja.rightX, ninja.posY, (short) (ninja.rightX + 40), ninja.bottomY)) {
                            if ((nearTile.enemies[index].action & 1) == 0) {
                                nearTile.enemies[index].health = 0;
                                break;
                            }
                            nearTile.enemies[index].takeDamage((byte) 15);
                            break;
                        }
                    } else if (GameEntity.bodyOverlaps(nearTile.enemies[index], (short) (ninja.posX - 40), ninja.posY, ninja.posX, ninja.bottomY)) {
                        if ((nearTile.enemies[index].action & 1) == 0) {
                            nearTile.enemies[index].takeDamage((byte) 15);
                            break;
                        }
                        nearTile.enemies[index].health = 0;
                        break;
                    }
                }
                if (nearTile.enemies[index].health > 0) {
                    if (ninja.shotDirection == 2) {
                        if (GameEntity.bodyOverlaps(nearTile.enemies[index], (short) (ninja.shotX - 10), ninja.shotY,
                                (short) (ninja.shotX + 10), (short) (ninja.shotY + 1))) {
                            nearTile.enemies[index].takeDamage((byte) 40);
                            ninja.shotDirection = 0;
                        }
                    } else if (ninja.shotDirection == 1 && GameEntity.bodyOverlaps(nearTile.enemies[index], ninja.shotX, ninja.shotY,
                            (short) (ninja.shotX + 10 + 10), (short) (ninja.shotY + 1))) {
                        nearTile.enemies[index].takeDamage((byte) 40);
                        ninja.shotDirection = 0;
                    }
                }
                // The near-section enemies start at 2 as well, and the checks below can lower the
                // value just as for the far section.
                nearTile.enemies[index].lineOfSight = 2;
                if (nearTile.blocks != null) {
                    for (byte wall = 0; wall < nearTile.blocks.length; wall++) {
                        if (GameEntity.overlapsVertically(nearTile.blocks[wall], (short) (nearTile.enemies[index].posY - layerTop),
                                (short) (nearTile.enemies[index].posY + 32 - layerTop))) {
                            if ((nearTile.enemies[index].action & 1) == 0) {
                                if (GameEntity.overlapsHorizontally(nearTile.blocks[wall], (short) (nearTile.enemies[index].rightX - nearTileX),
                                        (short) (ninja.posX - nearTileX))) {
                                    if (GameEntity.overlapsVertically(nearTile.blocks[wall], (short) (nearTile.enemies[index].posY - layerTop),
                                            (short) (nearTile.enemies[index].posY + 3 - layerTop))) {
                                        nearTile.enemies[index].lineOfSight = 0;
                                        break;
                                    }
                                    nearTile.enemies[index].lineOfSight = 1;
                                    break;
                                }
                            } else if (GameEntity.overlapsHorizontally(nearTile.blocks[wall], (short) (ninja.rightX - nearTileX),
                                    (short) (nearTile.enemies[index].posX - nearTileX))) {
                                if (GameEntity.overlapsVertically(nearTile.blocks[wall], (short) (nearTile.enemies[index].posY - layerTop),
                                        (short) (nearTile.enemies[index].posY + 3 - layerTop))) {
                                    nearTile.enemies[index].lineOfSight = 0;
                                    break;
                                }
                                nearTile.enemies[index].lineOfSight = 1;
                                break;
                            }
                        }
                    }
                }
                if (nearTile.wall != null) {
                    if ((nearTile.enemies[index].action & 1) == 0) {
                        if (GameEntity.overlapsHorizontally(nearTile.wall, (short) (nearTile.enemies[index].rightX - nearTileX),
                                (short) (ninja.posX - nearTileX))) {
                            nearTile.enemies[index].lineOfSight = 0;
                        }
                    } else if (GameEntity.overlapsHorizontally(nearTile.wall, (short) (ninja.rightX - nearTileX),
                            (short) (nearTile.enemies[index].posX - nearTileX))) {
                        nearTile.enemies[index].lineOfSight = 0;
                    }
                }
                // Far-section blocks are tested over the gap from the enemy's right edge to the
                // ninja's left edge, whatever the enemy's action. There is no break, so the last
                // matching block decides.
                if (farTile.blocks != null) {
                    for (byte wall = 0; wall < farTile.blocks.length; wall++) {
                        if (GameEntity.overlapsVertically(farTile.blocks[wall], (short) (nearTile.enemies[index].posY - layerTop),
                                (short) (nearTile.enemies[index].posY + 32 - layerTop)) && GameEntity.overlapsHorizontally(farTile.blocks[wall],
                                (short) (nearTile.enemies[index].rightX - farTileX), (short) (ninja.posX - farTileX))) {
                            if (GameEntity.overlapsVertically(farTile.blocks[wall], (short) (nearTile.enemies[index].posY - layerTop),
                                    (short) (nearTile.enemies[index].posY + 3 - layerTop))) {
                                nearTile.enemies[index].lineOfSight = 0;
                            } else {
                                nearTile.enemies[index].lineOfSight = 1;
                            }
                        }
                    }
                }
                // The far wall forces 0 over that same gap.
                if (farTile.wall != null && GameEntity.overlapsHorizontally(farTile.wall, (short) (nearTile.enemies[index].rightX - farTileX),
                        (short) (ninja.posX - farTileX))) {
                    nearTile.enemies[index].lineOfSight = 0;
                }
                // As with the far section, the enemy updates only after its line of sight for this
                // frame is final.
                nearTile.enemies[index].update(ninja);
            }
        }
        // Moving platforms, carrying the ninja along when he stands on one
        if (farTile.mechanisms != null) {
            // Lift movement for this frame. The loops below use the section's own mechanisms list,
            // and a single lift object can appear in more than one section.
            for (byte index = 0; index < farTile.mechanisms.length; index++) {
                // Only mechanisms in states 5 and 6 move here; doors in states 7 to 12 are
                // skipped. The sign of kind gives the direction: a positive kind rises 3 units per
                // frame and a negative kind sinks 3.
                switch (farTile.mechanisms[index].state) {
                    case 5:
                    case 6:
                        // When the lifts are unpowered nothing here moves, so a ninja riding a
                        // lift stays put.
                        if (liftsPowered) {
                            if (farTile.mechanisms[index].kind > 0) {
                                short previousTop = farTile.mechanisms[index].top;
                                farTile.mechanisms[index].top -= 3;
                                farTile.mechanisms[index].bottom -= 3;
                                // A kind 5 lift stops rising at y 45 and kind 6 at y 0. The bottom
                                // is shifted by the same overshoot. For example, top 43 and
                                // bottom 63 become 45 and 65.
                                if (farTile.mechanisms[index].state == 5 && farTile.mechanisms[index].top <= 45) {
                                    // Setting kind to -10 sends the lift into the sinking branch
                                    // on the next frame.
                                    farTile.mechanisms[index].kind = -10;
                                    farTile.mechanisms[index].bottom = (short) (farTile.mechanisms[index].bottom - farTile.mechanisms[index].top + 45);
                                    farTile.mechanisms[index].top = 45;
                                }
                                if (farTile.mechanisms[index].state == 6 && farTile.mechanisms[index].top <= 0) {
                                    farTile.mechanisms[index].kind = -10;
                                    farTile.mechanisms[index].bottom = (short) (farTile.mechanisms[index].bottom - farTile.mechanisms[index].top + 0);
                                    farTile.mechanisms[index].top = 0;
                                }
                                // Compared by reference, so only the lift the ninja stands on
                                // carries him. He moves by exactly the distance its top moved,
                                // including any clamping.
                                if (ninja.platform == farTile.mechanisms[index]) {
                                    ninja.moveBy((short) (farTile.mechanisms[index].top - previousTop));
                                }
                                // Leaves the switch, so a lift that has just risen is not lowered
                                // again by the branch below in the same frame.
                                break;
                            }
                            // The sinking branch handles negative kinds; a kind of 0 matches
                            // neither branch and never moves.
                            if (farTile.mechanisms[index].kind < 0) {
                                short previousTop = farTile.mechanisms[index].top;
                                farTile.mechanisms[index].top += 3;
                                farTile.mechanisms[index].bottom += 3;
                                // The lower end is bottom 171 for both kinds here; the kind 6
                                // check after it cannot fire again once bottom is clamped.
                                if (farTile.mechanisms[index].bottom >= 171) {
                                    // Setting kind to 10 makes the lift rise again on the next
                                    // frame.
                                    farTile.mechanisms[index].kind = 10;
                                    // top is rebuilt from the lift height, e.g. top 160 and
                                    // bottom 174 become 157 and 171.
                                    farTile.mechanisms[index].top = (short) (171 - (farTile.mechanisms[index].bottom - farTile.mechanisms[index].top));
                                    farTile.mechanisms[index].bottom = 171;
                                }
                                if (farTile.mechanisms[index].state == 6 && farTile.mechanisms[index].bottom >= 171) {
                                    farTile.mechanisms[index].kind = 10;
                                    farTile.mechanisms[index].top = (short) (171 - (farTile.mechanisms[index].bottom - farTile.mechanisms[index].top));
                                    farTile.mechanisms[index].bottom = 171;
                                }
                                if (ninja.platform == farTile.mechanisms[index]) {
                                    ninja.moveBy((short) (farTile.mechanisms[index].top - previousTop));
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // Applies the same lift motion to the near section when it is a different object, so each
        // section's list is processed once per frame.
        if (nearTile != farTile && nearTile.mechanisms != null) {
            for (byte index = 0; index < nearTile.mechanisms.length; index++) {
                switch (nearTile.mechanisms[index].state) {
                    case 5:
                    case 6:
                        if (liftsPowered) {
                            if (nearTile.mechanisms[index].kind > 0) {
                                short previousTop = nearTile.mechanisms[index].top;
                                nearTile.mechanisms[index].top -= 3;
                                nearTile.mechanisms[index].bottom -= 3;
                                if (nearTile.mechanisms[index].state == 5 && nearTile.mechanisms[index].top <= 45) {
                                    nearTile.mechanisms[index].kind = -10;
                                    nearTile.mechanisms[index].bottom = (short) (nearTile.mechanisms[index].bottom - nearTile.mechanisms[index].top + 45);
                                    nearTile.mechanisms[index].top = 45;
                                }
                                if (nearTile.mechanisms[index].state == 6 && nearTile.mechanisms[index].top <= 0) {
                                    nearTile.mechanisms[index].kind = -10;
                                    nearTile.mechanisms[index].bottom = (short) (nearTile.mechanisms[index].bottom - nearTile.mechanisms[index].top + 0);
                                    nearTile.mechanisms[index].top = 0;
                                }
                                if (ninja.platform == nearTile.mechanisms[index]) {
                                    ninja.moveBy((short) (nearTile.mechanisms[index].top - previousTop));
                                }
                                break;
                            }
                            if (nearTile.mechanisms[index].kind < 0) {
                                short previousTop = nearTile.mechanisms[index].top;
                                nearTile.mechanisms[index].top += 3;
                                nearTile.mechanisms[index].bottom += 3;
                                // Here the lower end is tested per state, with the same bottom of
                                // 171 for both states.
                                if (nearTile.mechanisms[index].state == 5 && nearTile.mechanisms[index].bottom >= 171) {
                                    nearTile.mechanisms[index].kind = 10;
                                    nearTile.mechanisms[index].top = (short) (171 - (nearTile.mechanisms[index].bottom - nearTile.mechanisms[index].top));
                                    nearTile.mechanisms[index].bottom = 171;
                                }
                                if (nearTile.mechanisms[index].state == 6 && nearTile.mechanisms[index].bottom >= 171) {
                                    nearTile.mechanisms[index].kind = 10;
                                    nearTile.mechanisms[index].top = (short) (171 - (nearTile.mechanisms[index].bottom - nearTile.mechanisms[index].top));
                                    nearTile.mechanisms[index].bottom = 171;
                                }
                                if (ninja.platform == nearTile.mechanisms[index]) {
                                    ninja.moveBy((short) (nearTile.mechanisms[index].top - previousTop));
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // State 6 lifts in the layer below the ninja's also run, using the section under his left
        // edge. Such a lift can rise to the top of its own layer while he is above it. Only state
        // 6 is handled here.
        if (ninja.posY / 180 + 1 < layers.length) {
            IxneFen.GameEnvironment.Terrain belowTile = layers[ninja.posY / 180 + 1].tiles[ninja.posX / 300];
            if (belowTile.mechanisms != null) {
                for (byte index = 0; index < belowTile.mechanisms.length; index++) {
                    switch (belowTile.mechanisms[index].state) {
                        case 6:
                            if (liftsPowered) {
                                if (belowTile.mechanisms[index].kind > 0) {
                                    short previousTop = belowTile.mechanisms[index].top;
                                    belowTile.mechanisms[index].top -= 3;
                                    belowTile.mechanisms[index].bottom -= 3;
                                    // A state 6 lift rises to local top 0, the top edge of its
                                    // layer.
                                    if (belowTile.mechanisms[index].top <= 0) {
                                        belowTile.mechanisms[index].kind = -10;
                                        belowTile.mechanisms[index].bottom = (short) (belowTile.mechanisms[index].bottom - belowTile.mechanisms[index].top + 0);
                                        belowTile.mechanisms[index].top = 0;
                                    }
                                    if (ninja.platform == belowTile.mechanisms[index]) {
                                        ninja.moveBy((short) (belowTile.mechanisms[index].top - previousTop));
                                    }
                                    break;
                                }
                                if (belowTile.mechanisms[index].kind < 0) {
                                    short previousTop = belowTile.mechanisms[index].top;
                                    belowTile.mechanisms[index].top += 3;
                                    belowTile.mechanisms[index].bottom += 3;
                                    if (belowTile.mechanisms[index].bottom >= 171) {
                                        belowTile.mechanisms[index].kind = 10;
                                        belowTile.mechanisms[index].top = (short) (171 - (belowTile.mechanisms[index].bottom - belowTile.mechanisms[index].top));
                                        belowTile.mechanisms[index].bottom = 171;
                                    }
                                    if (ninja.platform == belowTile.mechanisms[index]) {
                                        ninja.moveBy((short) (belowTile.mechanisms[index].top - previousTop));
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // End of a sword swing
        if (ninja.hit && GameEntity.frameCounter - ninja.frameStamp > 5) {
            // hit clears once more than 5 frames have passed since frameStamp, whatever the
            // action. Only actions 60 and 65 also change, to the standing action for their facing:
            // 120 or 125 with weapon 0, otherwise 80 or 85.
            if (ninja.action == 60) {
                if (ninja.weapon == 0) {
                    ninja.setAction((byte) 120);
                } else {
                    ninja.setAction((byte) 80);
                }
            } else if (ninja.action == 65) {
                if (ninja.weapon == 0) {
                    ninja.setAction((byte) 125);
                } else {
                    ninja.setAction((byte) 85);
                }
            }
            ninja.hit = false;
        }
        // Dashing right (50, 51) and left (55, 56)
        switch (ninja.action) {
            // Dash right. Until the fifth frame since frameStamp the ninja moves 40 units per
            // frame. Each frame, a 40-unit probe ahead of his right edge, trimmed 6 units at top
            // and bottom, is tested against the far section's blocks, wall and doors, then the
            // near section's, then the room blocks. The first hit puts him flush against it and
            // ends the dash in the standing action.
            case 50:
                if (GameEntity.frameCounter - ninja.frameStamp < 5) {
                    if (farTile.blocks != null) {
                        for (byte index = 0; index < farTile.blocks.length; index++) {
                            if (GameEntity.overlapsHorizontally(farTile.blocks[index], (short) (ninja.rightX - farTileX),
                                    (short) (ninja.rightX - farTileX + 40)) && GameEntity.overlapsVertically(farTile.blocks[index],
                                    (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                                // The shift puts the ninja's right edge on the block's left edge.
                                // For example, a block at left 120 with his right edge at local
                                // 100 shifts him 20.
                                ninja.shiftX((short) (farTile.blocks[index].left - (ninja.rightX - farTileX)));
                                if (ninja.weapon == 0) {
                                    ninja.setAction((byte) 120);
                                } else {
                                    ninja.setAction((byte) 80);
                                }
                                // Returning ends update for this frame, so the landing search and
                                // key handling are skipped.
                                return;
                            }
                        }
                    }
                    if (farTile.wall != null && GameEntity.overlapsHorizontally(farTile.wall, (short) (ninja.rightX - farTileX),
                            (short) (ninja.rightX - farTileX + 40)) && GameEntity.overlapsVertically(farTile.wall,
                            (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                        ninja.shiftX((short) (farTile.wall.left - (ninja.rightX - farTileX)));
                        if (ninja.weapon == 0) {
                            ninja.setAction((byte) 120);
                        } else {
                            ninja.setAction((byte) 80);
                        }
                        return;
                    }
                    if (farTile.mechanisms != null) {
                        for (byte index = 0; index < farTile.mechanisms.length; index++) {
                            if (GameEntity.overlapsHorizontally(farTile.mechanisms[index], (short) (ninja.rightX - farTileX),
                                    (short) (ninja.rightX - farTileX + 40)) && GameEntity.overlapsVertically(farTile.mechanisms[index],
                                    (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                                // Doors in states 7, 9 and 11 have the open states 8, 10 and 12.
                                switch (farTile.mechanisms[index].state) {
                                    case 7:
                                    case 9:
                                    case 11:
                                        {
                                            int openState = 0;
                                            switch (farTile.mechanisms[index].state) {
                                                case 7:
                                                    openState = 8;
                                                    break;
                                                case 9:
                                                    openState = 10;
                                                    break;
                                                case 11:
                                                    openState = 12;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            // With keyFlags bit 0x80 set, the section's setState
                                            // opens the door and the dash continues through it.
                                            if ((ninja.keyFlags & 0x80) > 0) {
                                                farTile.setState(farTile.mechanisms[index], (byte) openState);
                                                // This break leaves only the state switch; the
                                                // mechanism loop and the rest of the dash carry on.
                                                break;
                                            }
                                            // Without the key, the ninja stops flush against the
                                            // door and the notice shows for 40 frames.
                                            ninja.shiftX((short) (farTile.mechanisms[index].left - (ninja.rightX - farTileX)));
                                            if (ninja.weapon == 0) {
                                                ninja.setAction((byte) 120);
                                            } else {
                                                ninja.setAction((byte) 80);
                                            }
                                            // The same message and timing are used wherever a
                                            // locked door stops the ninja.
                                            message = "You need a key.";
                                            messageShown = true;
                                            this.messageTime = GameEntity.frameCounter;
                                            return;
                                        }
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    if (farTile != nearTile) {
                        if (nearTile.blocks != null) {
                            for (byte index = 0; index < nearTile.blocks.length; index++) {
                                if (GameEntity.overlapsHorizontally(nearTile.blocks[index], (short) (ninja.rightX - nearTileX),
                                        (short) (ninja.rightX - nearTileX + 40)) && GameEntity.overlapsVertically(nearTile.blocks[index],
                                        (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                                    ninja.shiftX((short) (nearTile.blocks[index].left - (ninja.rightX - nearTileX)));
                                    if (ninja.weapon == 0) {
                                        ninja.setAction((byte) 120);
                                    } else {
                                        ninja.setAction((byte) 80);
                                    }
                                    return;
                                }
                            }
                        }
                        if (nearTile.wall != null && GameEntity.overlapsHorizontally(nearTile.wall, (short) (ninja.rightX - nearTileX),
                                (short) (ninja.rightX - nearTileX + 40)) && GameEntity.overlapsVertically(nearTile.wall,
                                (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                            ninja.shiftX((short) (nearTile.wall.left - (ninja.rightX - nearTileX)));
                            if (ninja.weapon == 0) {
                                ninja.setAction((byte) 120);
                            } else {
                                ninja.setAction((byte) 80);
                            }
                            return;
                        }
                        if (nearTile.mechanisms != null) {
                            for (byte index = 0; index < nearTile.mechanisms.length; index++) {
                                if (GameEntity.overlapsHorizontally(nearTile.mechanisms[index], (short) (ninja.rightX - nearTileX),
                                        (short) (ninja.rightX - nearTileX + 40))
                                        && GameEntity.overlapsVertically(nearTile.mechanisms[index],
                                        (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                                    switch (nearTile.mechanisms[index].state) {
                                        case 7:
                                        case 9:
                                        case 11:
                                            {
                                                int openState = 0;
                                                switch (nearTile.mechanisms[index].state) {
                                                    case 7:
                                                        openState = 8;
                                                        break;
                                                    case 9:
                                                        openState = 10;
                                                        break;
                                                    case 11:
                                                        openState = 12;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                if ((ninja.keyFlags & 0x80) > 0) {
                                                    nearTile.setState(nearTile.mechanisms[index], (byte) openState);
                                                    break;
                                                }
                                                ninja.shiftX((short) (nearTile.mechanisms[index].left - (ninja.rightX - nearTileX)));
                                                if (ninja.weapon == 0) {
                                                    ninja.setAction((byte) 120);
                                                } else {
                                                    ninja.setAction((byte) 80);
                                                }
                                                message = "You need a key.";
                                                messageShown = true;
                                                this.messageTime = GameEntity.frameCounter;
                                                return;
                                            }
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    }
                    // room is shared scenery in world coordinates, so no tile offset is
                    // subtracted.
                    if (room.blocks != null) {
                        // Room blocks are in world coordinates, so the probe is the plain world
                        // span rightX to rightX + 40.
                        for (byte index = 0; index < room.blocks.length; index++) {
                            if (GameEntity.overlapsHorizontally(room.blocks[index], ninja.rightX, (short) (ninja.rightX + 40))
                                    && GameEntity.overlapsVertically(room.blocks[index], (short) (ninja.posY + 6),
                                    (short) (ninja.bottomY - 6))) {
                                ninja.shiftX((short) (room.blocks[index].left - ninja.rightX));
                                if (ninja.weapon == 0) {
                                    ninja.setAction((byte) 120);
                                } else {
                                    ninja.setAction((byte) 80);
                                }
                                return;
                            }
                        }
                    }
                    // Within 40 units of the world's last x, 2399, the dash neither moves nor
                    // ends; it ends only when its five frames run out.
                    if (ninja.rightX >= 2359) {
                        return;
                    }
                    // The view and the ninja move the same 40 units, so the camera keeps pace.
                    scrollBy((short) 40);
                    ninja.shiftX((short) 40);
                    // Platform coordinates are local to the platform's section, so platformOffsetX
                    // converts them to world x. Passing the platform's right end drops it and sets
                    // jumpCount to 1, which counts the fall as one jump already used.
                    if (ninja.platform != null && ninja.posX >= ninja.platform.right + ninja.platformOffsetX) {
                        ninja.platform = null;
                        ninja.jumpCount = 1;
                    }
                    break;
                }
                // After five frames the dash changes to action 51, a short tail of 4 units per
                // frame for three frames.
                ninja.setAction((byte) 51);
                break;
            case 51:
                if (GameEntity.frameCounter - ninja.frameStamp < 3) {
                    // 2395 + 4 = 2399, the world's last x.
                    if (ninja.rightX >= 2395) {
                        return;
                    }
                    ninja.shiftX((short) 4);
                    break;
                }
                // The tail ends in the standing action for the current weapon.
                if (ninja.weapon == 0) {
                    ninja.setAction((byte) 120);
                    break;
                }
                ninja.setAction((byte) 80);
                break;
            case 55:
                // Dash left mirrors dash right. It tests the near section first, since that
                // section lies at the view's left, and stops flush against the right edge of the
                // first block, wall or locked door it meets.
                if (GameEntity.frameCounter - ninja.frameStamp < 5) {
                    if (nearTile.blocks != null) {
                        for (byte index = 0; index < nearTile.blocks.length; index++) {
                            if (GameEntity.overlapsHorizontally(nearTile.blocks[index], (short) (ninja.posX - nearTileX - 40),
                                    (short) (ninja.posX - nearTileX)) && GameEntity.overlapsVertically(nearTile.blocks[index],
                                    (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                                ninja.shiftX((short) (nearTile.blocks[index].right - (ninja.posX - nearTileX)));
                                if (ninja.weapon == 0) {
                                    ninja.setAction((byte) 125);
                                } else {
                                    ninja.setAction((byte) 85);
                                }
                                return;
                            }
                        }
                    }
                    if (nearTile.wall != null && GameEntity.overlapsHorizontally(nearTile.wall, (short) (ninja.posX - nearTileX - 40),
                            (short) (ninja.posX - nearTileX)) && GameEntity.overlapsVertically(nearTile.wall,
                            (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                        ninja.shiftX((short) (nearTile.wall.right - (ninja.posX - nearTileX)));
                        if (ninja.weapon == 0) {
                            ninja.setAction((byte) 125);
                        } else {
                            ninja.setAction((byte) 85);
                        }
                        return;
                    }
                    if (nearTile.mechanisms != null) {
                        for (byte index = 0; index < nearTile.mechanisms.length; index++) {
                            if (GameEntity.overlapsHorizontally(nearTile.mechanisms[index], (short) (ninja.posX - nearTileX - 40),
                                    (short) (ninja.posX - nearTileX)) && GameEntity.overlapsVertically(nearTile.mechanisms[index],
                                    (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                                switch (nearTile.mechanisms[index].state) {
                                    case 7:
                                    case 9:
                                    case 11:
                                        {
                                            int openState = 0;
                                            switch (nearTile.mechanisms[index].state) {
                                                case 7:
                                                    openState = 8;
                                                    break;
                                                case 9:
                                                    openState = 10;
                                                    break;
                                                case 11:
                                                    openState = 12;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            if ((ninja.keyFlags & 0x80) > 0) {
                                                nearTile.setState(nearTile.mechanisms[index], (byte) openState);
                                                break;
                                            }
                                            ninja.shiftX((short) (nearTile.mechanisms[index].right - (ninja.posX - nearTileX)));
                                            if (ninja.weapon == 0) {
                                                ninja.setAction((byte) 125);
                                            } else {
                                                ninja.setAction((byte) 85);
                                            }
                                            message = "You need a key.";
                                            messageShown = true;
                                            this.messageTime = GameEntity.frameCounter;
                                            return;
                                        }
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    if (farTile != nearTile) {
                        if (farTile.blocks != null) {
                            for (byte index = 0; index < farTile.blocks.length; index++) {
                                if (GameEntity.overlapsHorizontally(farTile.blocks[index], (short) (ninja.posX - farTileX - 40),
                                        (short) (ninja.posX - farTileX)) && GameEntity.overlapsVertically(farTile.blocks[index],
                                        (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                                    ninja.shiftX((short) (farTile.blocks[index].right - (ninja.posX - farTileX)));
                                    if (ninja.weapon == 0) {
                                        ninja.setAction((byte) 125);
                                    } else {
                                        ninja.setAction((byte) 85);
                                    }
                                    return;
                                }
                            }
                        }
                        if (farTile.wall != null && GameEntity.overlapsHorizontally(farTile.wall, (short) (ninja.posX - farTileX - 40),
                                (short) (ninja.posX - farTileX)) && GameEntity.overlapsVertically(farTile.wall,
                                (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                            ninja.shiftX((short) (farTile.wall.right - (ninja.posX - farTileX)));
                            if (ninja.weapon == 0) {
                                ninja.setAction((byte) 125);
                            } else {
                                ninja.setAction((byte) 85);
                            }
                            return;
                        }
                        if (farTile.mechanisms != null) {
                            for (byte index = 0; index < farTile.mechanisms.length; index++) {
                                if (GameEntity.overlapsHorizontally(farTile.mechanisms[index], (short) (ninja.posX - farTileX - 40),
                                        (short) (ninja.posX - farTileX)) && GameEntity.overlapsVertically(farTile.mechanisms[index],
                                        (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                                    switch (farTile.mechanisms[index].state) {
                                        case 7:
                                        case 9:
                                        case 11:
                                            {
                                                int openState = 0;
                                                switch (farTile.mechanisms[index].state) {
                                                    case 7:
                                                        openState = 8;
                                                        break;
                                                    case 9:
                                                        openState = 10;
                                                        break;
                                                    case 11:
                                                        openState = 12;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                if ((ninja.keyFlags & 0x80) > 0) {
                                                    farTile.setState(farTile.mechanisms[index], (byte) openState);
                                                    break;
                                                }
                                                ninja.shiftX((short) (farTile.mechanisms[index].right - (ninja.posX - farTileX)));
                                                if (ninja.weapon == 0) {
                                                    ninja.setAction((byte) 125);
                                                } else {
                                                    ninja.setAction((byte) 85);
                                                }
                                                message = "You need a key.";
                                                messageShown = true;
                                                this.messageTime = GameEntity.frameCounter;
                                                return;
                                            }
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    }
                    if (room.blocks != null) {
                        for (int index = 0; index < room.blocks.length; index++) {
                            if (GameEntity.overlapsHorizontally(room.blocks[index], (short) (ninja.posX - 40), ninja.posX)
                                    && GameEntity.overlapsVertically(room.blocks[index], (short) (ninja.posY + 6),
                                    (short) (ninja.bottomY - 6))) {
                                ninja.shiftX((short) (room.blocks[index].right - ninja.posX));
                                if (ninja.weapon == 0) {
                                    ninja.setAction((byte) 125);
                                } else {
                                    ninja.setAction((byte) 85);
                                }
                                return;
                            }
                        }
                    }
                    // Within 40 units of x 0 the dash does not move.
                    if (ninja.posX <= 40) {
                        return;
                    }
                    scrollBy((short) -40);
                    ninja.shiftX((short) -40);
                    // Passing the platform's left end drops it, just as for the right dash.
                    if (ninja.platform != null && ninja.rightX <= ninja.platform.left + ninja.platformOffsetX) {
                        ninja.platform = null;
                        ninja.jumpCount = 1;
                    }
                    break;
                }
                // After five frames the dash changes to 56, the leftward tail.
                ninja.setAction((byte) 56);
                break;
            case 56:
                if (GameEntity.frameCounter - ninja.frameStamp < 3) {
                    // The tail stops 4 units from x 0.
                    if (ninja.posX <= 4) {
                        return;
                    }
                    ninja.shiftX((short) -4);
                    break;
                }
                if (ninja.weapon == 0) {
                    ninja.setAction((byte) 125);
                    break;
                }
                ninja.setAction((byte) 85);
                break;
            default:
                break;
        }
        // Landing: look for something to stand on below the feet
        byte stateGroup = (byte) (ninja.action / 10);
        // Only a ninja with no platform searches for one; standing still on a floor skips all of
        // this. The group was taken after the dash handling.
        if (ninja.platform == null) {
            // Groups 3, 5 and 7 to 12 can land; any other group skips the search.
            switch (stateGroup) {
                case 3:
                case 5:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                    {
                        // Group 7 skips the search for its first 4 frames since frameStamp, so a
                        // jump can leave the ground before a floor is looked for.
                        if (stateGroup == 7 && GameEntity.frameCounter - ninja.frameStamp < 4) {
                            break;
                        }
                        boolean found = false;
                        // Recomputed because the dash may have moved the ninja since the frame
                        // began.
                        leftTile = (GameStage) layer.tiles[ninja.posX / 300];
                        leftTileX = leftTile.originX;
                        rightTile = (GameStage) layer.tiles[ninja.rightX / 300];
                        rightTileX = rightTile.originX;
                        // The search order is floors, then blocks, then lifts in state 5 or 6, the
                        // right section before the left, and room blocks last. The band searched
                        // is the 10 units below the feet. The first hit becomes ninja.platform,
                        // and its section's originX goes into platformOffsetX for later edge
                        // tests.
                        if (rightTile.floors != null) {
                            for (byte index = 0; index < rightTile.floors.length; index++) {
                                if (GameEntity.overlapsVertically(rightTile.floors[index], (short) (ninja.bottomY - layerTop),
                                        (short) (ninja.bottomY - layerTop + 10)) && GameEntity.overlapsHorizontally(rightTile.floors[index],
                                        (short) (ninja.posX - rightTileX), (short) (ninja.rightX - rightTileX))) {
                                    found = true;
                                    // platformOffsetX stores the section's originX so walking and
                                    // dashing can compare the platform's local edges with world x.
                                    ninja.platform = rightTile.floors[index];
                                    ninja.platformOffsetX = rightTile.originX;
                                    break;
                                }
                            }
                        }
                        if (!found && leftTile != rightTile && leftTile.floors != null) {
                            for (byte index = 0; index < leftTile.floors.length; index++) {
                                if (GameEntity.overlapsVertically(leftTile.floors[index], (short) (ninja.bottomY - layerTop),
                                        (short) (ninja.bottomY - layerTop + 10)) && GameEntity.overlapsHorizontally(leftTile.floors[index],
                                        (short) (ninja.posX - leftTileX), (short) (ninja.rightX - leftTileX))) {
                                    found = true;
                                    ninja.platform = leftTile.floors[index];
                                    ninja.platformOffsetX = leftTile.originX;
                                    break;
                                }
                            }
                        }
                        if (!found && rightTile.blocks != null) {
                            for (byte index = 0; index < rightTile.blocks.length; index++) {
                                if (GameEntity.overlapsVertically(rightTile.blocks[index], (short) (ninja.bottomY - layerTop),
                                        (short) (ninja.bottomY - layerTop + 10)) && GameEntity.overlapsHorizontally(rightTile.blocks[index],
                                        (short) (ninja.posX - rightTileX), (short) (ninja.rightX - rightTileX))) {
                                    found = true;
                                    ninja.platform = rightTile.blocks[index];
                                    ninja.platformOffsetX = rightTile.originX;
                                    break;
                                }
                            }
                        }
                        if (!found && leftTile != rightTile && leftTile.blocks != null) {
                            for (byte index = 0; index < leftTile.blocks.length; index++) {
                                if (GameEntity.overlapsVertically(leftTile.blocks[index], (short) (ninja.bottomY - layerTop),
                                        (short) (ninja.bottomY - layerTop + 10)) && GameEntity.overlapsHorizontally(leftTile.blocks[index],
                                        (short) (ninja.posX - leftTileX), (short) (ninja.rightX - leftTileX))) {
                                    found = true;
                                    ninja.platform = leftTile.blocks[index];
                                    ninja.platformOffsetX = leftTile.originX;
                                    break;
                                }
                            }
                        }
                        // The lift loops do not break, so the last matching lift in a section
                        // wins.
                        if (!found && rightTile.mechanisms != null) {
                            for (byte index = 0; index < rightTile.mechanisms.length; index++) {
                                switch (rightTile.mechanisms[index].state) {
                                    case 5:
                                    case 6:
                                        if (GameEntity.overlapsVertically(rightTile.mechanisms[index], (short) (ninja.bottomY - layerTop),
                                                (short) (ninja.bottomY - layerTop + 10))
                                                && GameEntity.overlapsHorizontally(rightTile.mechanisms[index],
                                                (short) (ninja.posX - rightTileX), (short) (ninja.rightX - rightTileX))) {
                                            found = true;
                                            ninja.platform = rightTile.mechanisms[index];
                                            ninja.platformOffsetX = rightTile.originX;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        if (!found && leftTile != rightTile && leftTile.mechanisms != null) {
                            for (byte index = 0; index < leftTile.mechanisms.length; index++) {
                                switch (leftTile.mechanisms[index].state) {
                                    case 5:
                                    case 6:
                                        if (GameEntity.overlapsVertically(leftTile.mechanisms[index], (short) (ninja.bottomY - layerTop),
                                                (short) (ninja.bottomY - layerTop + 10))
                                                && GameEntity.overlapsHorizontally(leftTile.mechanisms[index],
                                                (short) (ninja.posX - leftTileX), (short) (ninja.rightX - leftTileX))) {
                                            found = true;
                                            ninja.platform = leftTile.mechanisms[index];
                                            ninja.platformOffsetX = leftTile.originX;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        // Room blocks use world coordinates, so nothing is subtracted.
                        if (!found && room.blocks != null) {
                            for (byte index = 0; index < room.blocks.length; index++) {
                                if (GameEntity.overlapsVertically(room.blocks[index], ninja.bottomY, (short) (ninja.bottomY + 10))
                                        && GameEntity.overlapsHorizontally(room.blocks[index], ninja.posX, ninja.rightX)) {
                                    found = true;
                                    ninja.platform = room.blocks[index];
                                    ninja.platformOffsetX = room.originX;
                                    break;
                                }
                            }
                        }
                        // With nothing below, the ninja falls 14 units this frame and gets action
                        // 72 or 77 by facing, assigned directly to the field rather than through
                        // setAction.
                        if (!found) {
                            ninja.moveBy((short) 14);
                            if (ninja.action % 10 < 5) {
                                ninja.action = 72;
                                break;
                            }
                            ninja.action = 77;
                            break;
                        }
                        // Snaps the feet onto the platform top. The top is local to the ninja's
                        // layer, so layerTop is added. For example, top 170 in a layer at 540 with
                        // bottomY 715 moves him by 710 - 715 = -5.
                        ninja.moveBy((short) (ninja.platform.top + layerTop - ninja.bottomY));
                        // A landing dash (group 5) keeps its action; every other group changes to
                        // the standing action for its weapon and facing.
                        if (stateGroup != 5) {
                            if (ninja.weapon == 0) {
                                if (ninja.action % 10 < 5) {
                                    ninja.setAction((byte) 120);
                                } else {
                                    ninja.setAction((byte) 125);
                                }
                            } else if (ninja.action % 10 < 5) {
                                ninja.setAction((byte) 80);
                            } else {
                                ninja.setAction((byte) 85);
                            }
                        }
                        // Landing resets the jump count, so the full number of jumps is available
                        // again.
                        ninja.jumpCount = 0;
                        break;
                    }
                default:
                    break;
            }
        }
        // Runs the vertical follow again after this frame's falling or landing.
        setPosition(posX, posY);
        // No key held: moving and attacking states fall back to standing
        if ((keys & 0x3ff) == 0) {
            // With none of bits 0x1 to 0x200 held, the listed moving and attacking groups return
            // to standing. The group is the one taken before landing, so an action just set by
            // landing is not tested here.
            switch (stateGroup) {
                case 1:
                case 2:
                case 4:
                case 8:
                case 10:
                case 11:
                case 12:
                    ninja.frozen = false;
                    if (ninja.weapon == 0) {
                        if (ninja.action % 10 < 5) {
                            ninja.setAction((byte) 120);
                            break;
                        }
                        ninja.setAction((byte) 125);
                        break;
                    }
                    if (ninja.action % 10 < 5) {
                        ninja.setAction((byte) 80);
                        break;
                    }
                    ninja.setAction((byte) 85);
                    break;
                default:
                    break;
            }
            return;
        }
        // The group after landing, used by the trigger handling below.
        byte inputGroup = (byte) (ninja.action / 10);
        // Bit 0x1 drives climbing up, doors, save points and jumping.
        if ((keys & 1) > 0) {
            // frozen is set after passing through a door. While it is set, this whole branch is
            // skipped, so the ninja does not go straight back through. Pressing 0x2, a direction
            // without 0x1, attack, weapon switch or a dash clears it, as does releasing every key
            // in the listed groups.
            if (ninja.frozen) {
                return;
            }
            // Groups 5 and 6 skip the trigger checks but can still jump below.
            if (inputGroup != 5 && inputGroup != 6) {
                if (room.triggers != null) {
                    // Room triggers are in world coordinates, and the ninja's whole body must
                    // overlap one. The first overlapping trigger handles the press and ends the
                    // loop.
                    terrainTriggers: for (int index = 0; index < room.triggers.length; index++) {
                        if (GameEntity.overlapsHorizontally(room.triggers[index], ninja.posX, ninja.rightX)
                                && GameEntity.overlapsVertically(room.triggers[index], ninja.posY, ninja.bottomY)) {
                            // States 1 and 9 are the triggers the ninja climbs; their heights come
                            // from sceneImages[4].
                            switch (room.triggers[index].state) {
                                case 1:
                                case 9:
                                    // Starting a climb centres the ninja on the trigger and makes
                                    // it his platform. While he is already climbing, the action
                                    // alternates between 30 and 35 on each frame the key is held.
                                    if (inputGroup != 3) {
                                        ninja.platform = room.triggers[index];
                                        ninja.setAction((byte) 35);
                                        // (left + right - posX - rightX) / 2 moves his centre onto
                                        // the trigger's centre. For example, a trigger at 439 to
                                        // 461 and a ninja at 430 to 460 give (900 - 890) / 2 = 5.
                                        ninja.shiftX((short) ((room.triggers[index].left + room.triggers[index].right - ninja.posX - ninja.rightX) / 2));
                                    } else if (ninja.action == 30) {
                                        ninja.action = 35;
                                    } else {
                                        ninja.action = 30;
                                    }
                                    // He climbs 10 units per frame. Once his body no longer
                                    // overlaps the trigger, the platform is dropped and the
                                    // landing search takes over.
                                    ninja.moveBy((short) -10);
                                    if (!GameEntity.overlapsVertically(room.triggers[index], ninja.posY, ninja.bottomY)) {
                                        ninja.platform = null;
                                    }
                                    break terrainTriggers;
                                case 2:
                                    // Door linked to another trigger
                                    if ((keys & ~1) == 0 && ninja.platform != null) {
                                        // Acts only when 0x1 is the only key held and the ninja is
                                        // standing on something. kind is the index of the linked
                                        // door in room.triggers; -1, as on stage 1's trigger 8,
                                        // means no link, and such a door acts only during the
                                        // countdown.
                                        byte linkIndex = room.triggers[index].kind;
                                        if (linkIndex > -1) {
                                            // On a frame where the ninja is already in group 9,
                                            // this branch only shows the key notice.
                                            if (inputGroup != 9) {
                                                if (ninja.action % 10 < 5) {
                                                    ninja.setAction((byte) 90);
                                                } else {
                                                    ninja.setAction((byte) 95);
                                                }
                                                ninja.shiftX((short) ((room.triggers[index].left + room.triggers[index].right - ninja.posX - ninja.rightX) / 2));
                                                // keys is cleared, so the walk, attack and dash
                                                // branches below see no input this frame.
                                                keys = 0;
                                                // Bit index of keyFlags is the key for the door at
                                                // that index, so only the first 8 room triggers
                                                // can be keyed; 0x80 is also the gate key.
                                                if ((ninja.keyFlags & 1 << index) > 0) {
                                                    // The view moves by the link's left edge minus the
                                                    // ninja's left edge. The ninja moves by the distance
                                                    // between the two doors' left edges, and vertically
                                                    // by the distance between their tops. The
                                                    // scrollBy(0) call at the start of the next update
                                                    // clamps the view back into the world.
                                                    posX += room.triggers[linkIndex].left - ninja.posX;
                                                    ninja.shiftX((short) (room.triggers[linkIndex].left - room.triggers[index].left));
                                                    ninja.moveBy((short) (room.triggers[linkIndex].top - room.triggers[index].top));
                                                    // layerIndex and posY are set outright, so the view
                                                    // jumps to the new layer instead of panning.
                                                    layerIndex = (byte) (ninja.posY / 180);
                                                    posY = (short) (layers[layerIndex].offsetY - height);
                                                    super.setPosition(posX, posY);
                                                    // He arrives with no platform and lands through the
                                                    // search on a later frame. frozen then stops the
                                                    // held key from using the linked door straight away.
                                                    ninja.platform = null;
                                                    ninja.frozen = true;
                                                }
                                            } else {
                                                message = "You need a key.";
                                                messageShown = true;
                                                this.messageTime = GameEntity.frameCounter;
                                            }
                                        } else if (countingDown) {
                                            // With no linked door, using it during the countdown
                                            // hands control to director state 85.
                                            director.changeState((byte) 85);
                                        }
                                    }
                                    break terrainTriggers;
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                    // States 3 to 8 are save points. Used with 0x1 alone while
                                    // standing, they save, refill health and may complete an
                                    // objective.
                                    if ((keys & ~1) == 0 && ninja.platform != null) {
                                        keys = 0;
                                        // The save body runs only when the ninja is not yet in
                                        // group 9, so holding the key does not save every frame.
                                        if (inputGroup != 9) {
                                            if (ninja.action % 10 < 5) {
                                                ninja.setAction((byte) 90);
                                            } else {
                                                ninja.setAction((byte) 95);
                                            }
                                            ninja.shiftX((short) ((room.triggers[index].left + room.triggers[index].right - ninja.posX - ninja.rightX) / 2));
                                            // States 4 to 6 set missionFlags 0 to 2 and show
                                            // messages[1] to [3]. States 7 and 8 set flags 3 and 4
                                            // and show messages[4] through the director. The
                                            // applyMissionFlags call below then applies each
                                            // flag's effect, which often turns the trigger into
                                            // state 3, a plain save point.
                                            switch (room.triggers[index].state) {
                                                case 3:
                                                    message = "Game saved.";
                                                    messageShown = true;
                                                    this.messageTime = GameEntity.frameCounter;
                                                    break;
                                                case 4:
                                                    ninja.missionFlags[0] = true;
                                                    currentMessages = messages[1];
                                                    // messageState 1 shows the lines as text for 40
                                                    // frames.
                                                    messageState = 1;
                                                    messageStart = GameEntity.frameCounter;
                                                    break;
                                                case 5:
                                                    ninja.missionFlags[1] = true;
                                                    currentMessages = messages[2];
                                                    messageState = 1;
                                                    messageStart = GameEntity.frameCounter;
                                                    break;
                                                case 6:
                                                    ninja.missionFlags[2] = true;
                                                    currentMessages = messages[3];
                                                    messageState = 1;
                                                    messageStart = GameEntity.frameCounter;
                                                    break;
                                                case 7:
                                                    ninja.missionFlags[3] = true;
                                                    currentMessages = messages[4];
                                                    // messageState 2 shows them as the director's item
                                                    // list.
                                                    messageState = 2;
                                                    messageStart = GameEntity.frameCounter;
                                                    director.setItems(currentMessages);
                                                    break;
                                                case 8:
                                                    ninja.missionFlags[4] = true;
                                                    currentMessages = messages[4];
                                                    messageState = 2;
                                                    messageStart = GameEntity.frameCounter;
                                                    director.setItems(currentMessages);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            // Every save point refills health to 5 and records the
                                            // phase. savedStage is the current stage only in phase
                                            // 4; in any other phase it is 3.
                                            ninja.health = 5;
                                            ninja.savedPhase = director.phase;
                                            ninja.savedStage = director.phase == 4 ? currentStage : (byte) 3;
                                            // During the countdown the point still gives its
                                            // message, flags and health, but nothing is saved and
                                            // savePoint keeps its old value.
                                            if (!countingDown) {
                                                // restorePlayer later puts the ninja on
                                                // room.triggers[savePoint]; a value of 0 means no
                                                // move.
                                                ninja.savePoint = (byte) index;
                                                director.saveGame(ninja);
                                            }
                                            // Runs after the flag is set, so an objective
                                            // completed here takes effect in the same frame.
                                            applyMissionFlags(director.phase);
                                            // The same close, collect and play sequence is used
                                            // for the jump and attack sounds, with tracks 4 and 5.
                                            director.soundManager.closeAll();
                                            director.soundManager.collectGarbage();
                                            director.soundManager.playTrack(1, 6);
                                        }
                                    }
                                    break terrainTriggers;
                                default:
                                    break terrainTriggers;
                            }
                        }
                    }
                }
                // Tile triggers use tile-local coordinates, so the x span is shifted by the tile's
                // originX and the y span by the layer top.
                if (midTile.triggers != null) {
                    // Only states 1 and 9 act in sections, and the first overlapping trigger ends
                    // the loop.
                    tileTriggers: for (int index = 0; index < midTile.triggers.length; index++) {
                        if (GameEntity.overlapsHorizontally(midTile.triggers[index], (short) (ninja.posX - midTileX), (short) (ninja.rightX - midTileX))
                                && GameEntity.overlapsVertically(midTile.triggers[index], (short) (ninja.posY - layerTop),
                                (short) (ninja.bottomY - layerTop))) {
                            switch (midTile.triggers[index].state) {
                                case 1:
                                case 9:
                                    if (inputGroup != 3) {
                                        ninja.platform = midTile.triggers[index];
                                        ninja.setAction((byte) 35);
                                        ninja.shiftX((short) ((midTile.triggers[index].left + midTileX + midTile.triggers[index].right + midTileX - ninja.posX - ninja.rightX) / 2));
                                    } else if (ninja.action == 30) {
                                        ninja.action = 35;
                                    } else {
                                        ninja.action = 30;
                                    }
                                    ninja.moveBy((short) -10);
                                    if (!GameEntity.overlapsVertically(midTile.triggers[index], (short) (ninja.posY - layerTop),
                                            (short) (ninja.bottomY - layerTop))) {
                                        ninja.platform = null;
                                    }
                                    break tileTriggers;
                                default:
                                    break tileTriggers;
                            }
                        }
                    }
                }
            }
            // The group after the trigger handling, so a climb just started (group 3) does not
            // also jump.
            byte climbGroup = (byte) (ninja.action / 10);
            // If the whole body overlaps a block of the right section or a room block, update
            // ends, so no jump starts from inside solid geometry.
            if (rightTile.blocks != null) {
                for (int index = 0; index < rightTile.blocks.length; index++) {
                    if (GameEntity.overlapsHorizontally(rightTile.blocks[index], (short) (ninja.posX - rightTileX), (short) (ninja.rightX - rightTileX))
                            && GameEntity.overlapsVertically(rightTile.blocks[index], (short) (ninja.posY - layerTop),
                            (short) (ninja.bottomY - layerTop))) {
                        return;
                    }
                }
            }
            if (room.blocks != null) {
                for (int index = 0; index < room.blocks.length; index++) {
                    if (GameEntity.overlapsHorizontally(room.blocks[index], ninja.posX, ninja.rightX)
                            && GameEntity.overlapsVertically(room.blocks[index], ninja.posY, ninja.bottomY)) {
                        return;
                    }
                }
            }
            // Jump, or a further jump in the air
            if ((climbGroup == 4 || ninja.action == 72 || ninja.action == 77 || climbGroup == 8 || climbGroup == 12 || climbGroup == 10 || climbGroup == 11) && ninja.jumpCount < ninja.maxJumps) {
                // Jumping drops the platform. jumpCount counts the jumps since the last landing
                // against maxJumps, which stage 2 and later loads raise to 2.
                ninja.platform = null;
                ninja.jumpCount++;
                // && binds tighter than ||. The jump goes right (70) when facing right without
                // 0x4, or whenever 0x8 is held, and left (75) otherwise.
                if (ninja.action % 10 < 5 && (keys & 4) == 0 || (keys & 8) > 0) {
                    ninja.setAction((byte) 70);
                } else {
                    ninja.setAction((byte) 75);
                }
                director.soundManager.closeAll();
                director.soundManager.collectGarbage();
                director.soundManager.playTrack(1, 4);
            }
            // For the first 4 frames since frameStamp of a jump, he rises 14 units per frame,
            // unless a floor of the layer above is close over his head.
            if ((ninja.action == 70 || ninja.action == 75 || ninja.action == 71 || ninja.action == 76)
                    && GameEntity.frameCounter - ninja.frameStamp < 4) {
                boolean found = false;
                // Only when his feet are below layer 0 is there a layer above to check.
                if (ninja.bottomY / 180 - 1 >= 0) {
                    IxneFen.GameEnvironment.Layer upperLayer = layers[ninja.bottomY / 180 - 1];
                    IxneFen.GameEnvironment.Terrain upperTile = upperLayer.tiles[ninja.posX / 300];
                    if (upperTile.floors != null) {
                        for (byte index = 0; index < upperTile.floors.length; index++) {
                            // The check uses a floor of the layer above lying from 14 units above
                            // to 24 units below his top, in the section under his left edge. The
                            // horizontal test uses rightTileX from his own layer.
                            if (GameEntity.overlapsVertically(upperTile.floors[index], (short) (ninja.posY - upperLayer.offsetX - 14),
                                    (short) (ninja.posY + 14 + 10 - upperLayer.offsetX))
                                    && GameEntity.overlapsHorizontally(upperTile.floors[index], (short) (ninja.posX - rightTileX),
                                    (short) (ninja.rightX - rightTileX))) {
                                // His top is lifted to the top of the layer his feet are in,
                                // instead of the usual 14-unit rise.
                                ninja.moveBy((short) -(ninja.posY - layers[ninja.bottomY / 180].offsetX));
                                found = true;
                                break;
                            }
                        }
                    }
                }
                if (!found) {
                    // With no such floor, he rises 14 units this frame.
                    ninja.moveBy((short) -14);
                }
            }
        } else if ((keys & 2) > 0) {
            // Bit 0x2 clears frozen and drives climbing down, picking up items and the change to
            // action 40 or 45.
            ninja.frozen = false;
            if (midTile.triggers != null) {
                tileTriggers: for (int index = 0; index < midTile.triggers.length; index++) {
                    // Triggers are found in the 10 units below the feet, so a climb down can start
                    // while standing on top of one.
                    if (GameEntity.overlapsHorizontally(midTile.triggers[index], (short) (ninja.posX - midTileX), (short) (ninja.rightX - midTileX))
                            && GameEntity.overlapsVertically(midTile.triggers[index], (short) (ninja.bottomY - layerTop),
                            (short) (ninja.bottomY + 10 - layerTop))) {
                        switch (midTile.triggers[index].state) {
                            case 1:
                            case 9:
                                if (inputGroup != 3) {
                                    ninja.setAction((byte) 35);
                                    ninja.shiftX((short) ((midTile.triggers[index].left + midTileX + midTile.triggers[index].right + midTileX - ninja.posX - ninja.rightX) / 2));
                                } else if (ninja.action == 30) {
                                    ninja.action = 35;
                                } else {
                                    ninja.action = 30;
                                }
                                // He descends 10 units per frame. Once the band below his feet
                                // leaves the trigger, the platform is dropped.
                                ninja.moveBy((short) 10);
                                if (!GameEntity.overlapsVertically(midTile.triggers[index], (short) (ninja.bottomY - layerTop),
                                        (short) (ninja.bottomY + 10 - layerTop))) {
                                    ninja.platform = null;
                                }
                                break tileTriggers;
                            default:
                                break tileTriggers;
                        }
                    }
                }
            }
            if (room.triggers != null) {
                terrainTriggers: for (int index = 0; index < room.triggers.length; index++) {
                    if (GameEntity.overlapsHorizontally(room.triggers[index], ninja.posX, ninja.rightX)
                            && GameEntity.overlapsVertically(room.triggers[index], ninja.bottomY, (short) (ninja.bottomY + 10))) {
                        switch (room.triggers[index].state) {
                            case 1:
                            case 9:
                                if (inputGroup != 3) {
                                    ninja.setAction((byte) 35);
                                    ninja.shiftX((short) ((room.triggers[index].left + room.triggers[index].right - ninja.posX - ninja.rightX) / 2));
                                } else if (ninja.action == 30) {
                                    ninja.action = 35;
                                } else {
                                    ninja.action = 30;
                                }
                                // Room triggers are climbed down the same way, in world
                                // coordinates.
                                ninja.moveBy((short) 10);
                                if (!GameEntity.overlapsVertically(room.triggers[index], ninja.bottomY, (short) (ninja.bottomY + 10))) {
                                    ninja.platform = null;
                                }
                                break terrainTriggers;
                            default:
                                break terrainTriggers;
                        }
                    }
                }
            }
            // Picking up the item lying at the ninja's feet
            if (midTile.item != null && GameEntity.overlapsHorizontally(midTile.item, (short) (ninja.posX - midTileX), (short) (ninja.rightX - midTileX))
                    && GameEntity.overlapsVertically(midTile.item, (short) (ninja.bottomY - 15 - layerTop), (short) (ninja.bottomY - layerTop))) {
                // Picked items are set to state 10, which no case handles, so each is taken only
                // once. States 13 and 14 come back when setPosition resets the layer. The search
                // band is the 15 units above the feet.
                switch (midTile.item.state) {
                    case 11:
                        // State 11 completes missionFlags[3], which applyMissionFlags turns into
                        // the area's new skill, and shows messages[4] through the director.
                        midTile.item.state = 10;
                        ninja.missionFlags[3] = true;
                        applyMissionFlags(director.phase);
                        currentMessages = messages[4];
                        messageState = 2;
                        messageStart = GameEntity.frameCounter;
                        director.setItems(currentMessages);
                        break;
                    case 13:
                        midTile.item.state = 10;
                        ninja.grenadeCount += 3;
                        // The grenade count is capped at 15: 14 plus 3 gives 15, not 17.
                        if (ninja.grenadeCount > 15) {
                            ninja.grenadeCount = 15;
                        }
                        message = "Flash Grenade X 3";
                        messageShown = true;
                        this.messageTime = GameEntity.frameCounter;
                        break;
                    case 14:
                        midTile.item.state = 10;
                        ninja.shurikenCount += 5;
                        // The shuriken count is capped at 30: 28 plus 5 gives 30.
                        if (ninja.shurikenCount > 30) {
                            ninja.shurikenCount = 30;
                        }
                        message = "Shuriken X 5";
                        messageShown = true;
                        this.messageTime = GameEntity.frameCounter;
                        break;
                    default:
                        break;
                }
            }
            // From groups 8 to 12, the action changes to 40 or 45 by facing.
            switch (inputGroup) {
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                    if (ninja.action % 10 < 5) {
                        ninja.setAction((byte) 40);
                        break;
                    }
                    ninja.setAction((byte) 45);
                    break;
                default:
                    break;
            }
        }
        // The group after the vertical keys, used by the direction, attack and dash branches.
        byte moveGroup = (byte) (ninja.action / 10);
        if ((keys & 4) > 0) {
            // Walking left
            if ((keys & 1) == 0) {
                // Holding 0x1 together with a direction keeps frozen set.
                ninja.frozen = false;
            }
            // Uses a 10-unit probe to the left of the ninja, trimmed 6 units at top and bottom so
            // the floor and ceiling he touches do not block. A hit ends update without moving him.
            if (leftTile.blocks != null) {
                for (int index = 0; index < leftTile.blocks.length; index++) {
                    if (GameEntity.overlapsHorizontally(leftTile.blocks[index], (short) (ninja.posX - leftTileX - 10),
                            (short) (ninja.posX - leftTileX)) && GameEntity.overlapsVertically(leftTile.blocks[index],
                            (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                        return;
                    }
                }
            }
            // A wall in the section under his left edge blocks the same probe.
            if (leftTile.wall != null
                    && GameEntity.overlapsHorizontally(leftTile.wall, (short) (ninja.posX - leftTileX - 10), (short) (ninja.posX - leftTileX))
                    && GameEntity.overlapsVertically(leftTile.wall, (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                return;
            }
            // A locked door opens when the ninja holds the 0x80 key, and walking continues this
            // frame. Without the key, the notice shows and update ends.
            if (leftTile.mechanisms != null) {
                for (int index = 0; index < leftTile.mechanisms.length; index++) {
                    if (GameEntity.overlapsHorizontally(leftTile.mechanisms[index], (short) (ninja.posX - leftTileX - 10),
                            (short) (ninja.posX - leftTileX)) && GameEntity.overlapsVertically(leftTile.mechanisms[index],
                            (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                        switch (leftTile.mechanisms[index].state) {
                            case 7:
                            case 9:
                            case 11:
                                {
                                    int openState = 0;
                                    switch (leftTile.mechanisms[index].state) {
                                        case 7:
                                            openState = 8;
                                            break;
                                        case 9:
                                            openState = 10;
                                            break;
                                        case 11:
                                            openState = 12;
                                            break;
                                        default:
                                            break;
                                    }
                                    if ((ninja.keyFlags & 0x80) > 0) {
                                        leftTile.setState(leftTile.mechanisms[index], (byte) openState);
                                        break;
                                    }
                                    message = "You need a key.";
                                    messageShown = true;
                                    this.messageTime = GameEntity.frameCounter;
                                    return;
                                }
                            default:
                                break;
                        }
                    }
                }
            }
            // Room blocks are in world coordinates and use the same probe.
            if (room.blocks != null) {
                for (int index = 0; index < room.blocks.length; index++) {
                    if (GameEntity.overlapsHorizontally(room.blocks[index], (short) (ninja.posX - 10), ninja.posX)
                            && GameEntity.overlapsVertically(room.blocks[index], (short) (ninja.posY + 6), (short) (ninja.bottomY - 6))) {
                        return;
                    }
                }
            }
            // Within 10 units of x 0 he does not move.
            if (ninja.posX <= 10) {
                return;
            }
            // From a standing or walking group he moves 10 only if he already faces left. A first
            // press while facing right only turns him, by setting the left walk action 115 or 105.
            switch (moveGroup) {
                case 4:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                    if (ninja.action % 10 >= 5) {
                        scrollBy((short) -10);
                        ninja.shiftX((short) -10);
                        // Walking off the left end of the platform drops it and counts one jump as
                        // used.
                        if (ninja.platform != null && ninja.rightX <= ninja.platform.left + ninja.platformOffsetX) {
                            ninja.platform = null;
                            ninja.jumpCount = 1;
                        }
                    }
                    // The walk action is set whatever the facing, so holding the key keeps him in
                    // group 11 or 10, which this switch accepts on the next frame.
                    if (ninja.weapon == 0) {
                        ninja.setAction((byte) 115);
                        break;
                    }
                    ninja.setAction((byte) 105);
                    break;
                // In the air (group 7) he drifts 10 left if facing left, keeping his jump action.
                case 7:
                    if (ninja.action % 10 >= 5) {
                        scrollBy((short) -10);
                        ninja.shiftX((short) -10);
                    }
                    break;
                default:
                    break;
            }
        } else if ((keys & 8) > 0) {
            // Walking right
            if ((keys & 1) == 0) {
                // Holding 0x1 together with 0x8 keeps frozen set.
                ninja.frozen = false;
            }
            // The right walk uses the same checks as the left walk, with the 10-unit probe past
            // his right edge.
            if (rightTile.blocks != null) {
                for (int index = 0; index < rightTile.blocks.length; index++) {
                    if (GameEntity.overlapsHorizontally(rightTile.blocks[index], (short) (ninja.rightX - rightTileX),
                            (short) (ninja.rightX - rightTileX + 10)) && GameEntity.overlapsVertically(rightTile.blocks[index],
                            (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                        return;
                    }
                }
            }
            if (rightTile.wall != null
                    && GameEntity.overlapsHorizontally(rightTile.wall, (short) (ninja.rightX - rightTileX), (short) (ninja.rightX - rightTileX + 10))
                    && GameEntity.overlapsVertically(rightTile.wall, (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                return;
            }
            if (rightTile.mechanisms != null) {
                for (int index = 0; index < rightTile.mechanisms.length; index++) {
                    if (GameEntity.overlapsHorizontally(rightTile.mechanisms[index], (short) (ninja.rightX - rightTileX),
                            (short) (ninja.rightX - rightTileX + 10)) && GameEntity.overlapsVertically(rightTile.mechanisms[index],
                            (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                        switch (rightTile.mechanisms[index].state) {
                            case 7:
                            case 9:
                            case 11:
                                {
                                    int openState = 0;
                                    switch (rightTile.mechanisms[index].state) {
                                        case 7:
                                            openState = 8;
                                            break;
                                        case 9:
                                            openState = 10;
                                            break;
                                        case 11:
                                            openState = 12;
                                            break;
                                        default:
                                            break;
                                    }
                                    if ((ninja.keyFlags & 0x80) > 0) {
                                        rightTile.setState(rightTile.mechanisms[index], (byte) openState);
                                        break;
                                    }
                                    message = "You need a key.";
                                    messageShown = true;
                                    this.messageTime = GameEntity.frameCounter;
                                    return;
                                }
                            default:
                                break;
                        }
                    }
                }
            }
            if (room.blocks != null) {
                for (int index = 0; index < room.blocks.length; index++) {
                    if (GameEntity.overlapsHorizontally(room.blocks[index], ninja.rightX, (short) (ninja.rightX + 10))
                            && GameEntity.overlapsVertically(room.blocks[index], (short) (ninja.posY + 6), (short) (ninja.bottomY - 6))) {
                        return;
                    }
                }
            }
            // 2389 + 10 = 2399, the last world x.
            if (ninja.rightX >= 2389) {
                return;
            }
            // Mirror of the left walk: a first press while facing left turns him by setting 110 or
            // 100.
            switch (moveGroup) {
                case 4:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                    if (ninja.action % 10 < 5) {
                        scrollBy((short) 10);
                        ninja.shiftX((short) 10);
                        if (ninja.platform != null && ninja.posX >= ninja.platform.right + ninja.platformOffsetX) {
                            ninja.platform = null;
                            ninja.jumpCount = 1;
                        }
                    }
                    if (ninja.weapon == 0) {
                        ninja.setAction((byte) 110);
                        break;
                    }
                    ninja.setAction((byte) 100);
                    break;
                case 7:
                    if (ninja.action % 10 < 5) {
                        scrollBy((short) 10);
                        ninja.shiftX((short) 10);
                    }
                    break;
                default:
                    break;
            }
        } else if ((keys & 0x10) > 0) {
            // Attack with the current weapon
            ninja.frozen = false;
            // Attack branch: it clears frozen, ends an attack already running and starts a new
            // one.
            switch (moveGroup) {
                case 1:
                case 2:
                    // Groups 1 and 2 end once more than 4 frames have passed since frameStamp and
                    // return to standing. With the key held, the next frame then starts another
                    // attack from that standing group.
                    if (frameCounter - ninja.frameStamp > 4) {
                        if (ninja.weapon == 0) {
                            if (ninja.action % 10 < 5) {
                                ninja.setAction((byte) 120);
                                break;
                            }
                            ninja.setAction((byte) 125);
                            break;
                        }
                        if (ninja.action % 10 < 5) {
                            ninja.setAction((byte) 80);
                            break;
                        }
                        ninja.setAction((byte) 85);
                    }
                    break;
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                    // Weapon 0 sets action 10 or 15, group 1, which the sword test at the top of
                    // update reads on the next frame. Weapon 1 throws a shot, and weapon 2 starts
                    // the flash.
                    switch (ninja.weapon) {
                        case 0:
                            if (ninja.action % 10 < 5) {
                                ninja.setAction((byte) 10);
                                break;
                            }
                            ninja.setAction((byte) 15);
                            break;
                        case 1:
                            // Only one shot can fly at a time, and each throw uses one shuriken.
                            if (ninja.shurikenCount > 0 && ninja.shotDirection == 0) {
                                ninja.shurikenCount--;
                                if (ninja.action % 10 < 5) {
                                    ninja.setAction((byte) 20);
                                    // The shot starts 3 units past his right edge and 15 units
                                    // below his top. A leftward shot starts at posX - 13, so its
                                    // 10-unit span ends 3 units short of his left edge.
                                    ninja.shotX = (short) (ninja.rightX + 3);
                                    ninja.shotY = (short) (ninja.posY + 15);
                                    ninja.shotDirection = 2;
                                    break;
                                }
                                ninja.setAction((byte) 25);
                                ninja.shotX = (short) (ninja.posX - 3 - 10);
                                ninja.shotY = (short) (ninja.posY + 15);
                                ninja.shotDirection = 1;
                            }
                            break;
                        case 2:
                            // Uses one grenade per flash, and none while a flash is running.
                            // render times the flash from flashStart and ends it after 50 frames.
                            if (!ninja.flashActive && ninja.grenadeCount > 0) {
                                ninja.grenadeCount--;
                                ninja.flashActive = true;
                                ninja.flashStart = GameEntity.frameCounter;
                            }
                            break;
                        default:
                            break;
                    }
                    // The sound plays for any attack started from these groups, even when no
                    // shuriken or grenade was available.
                    director.soundManager.closeAll();
                    director.soundManager.collectGarbage();
                    director.soundManager.playTrack(1, 5);
                    break;
                default:
                    break;
            }
        } else if ((keys & 0x20) > 0) {
            // Switch weapon
            ninja.frozen = false;
            // Cycles through 0, 1 and 2. Without skills[5], weapon 2 is skipped and 1 goes back to
            // 0; with it, 2 is allowed and 3 wraps to 0.
            ninja.weapon++;
            if (ninja.weapon > 1 && !ninja.skills[5]) {
                ninja.weapon = 0;
            }
            if (ninja.weapon > 2) {
                ninja.weapon = 0;
            }
        } else if ((keys & 0x40) <= 0) {
            if ((keys & 0x100) > 0) {
                // Dash left
                if (!ninja.skills[6]) {
                    // Dashing needs skills[6], which applyMissionFlags type 3 grants with
                    // missionFlags[3].
                    return;
                }
                ninja.frozen = false;
                // A dash cannot start from group 3 or group 5, so a dash cannot restart itself.
                switch (moveGroup) {
                    case 3:
                    case 5:
                        return;
                    default:
                        // The dash does not start within 5 units of x 0.
                        if (ninja.posX <= 5) {
                            return;
                        }
                        if (leftTile.blocks != null) {
                            for (byte index = 0; index < leftTile.blocks.length; index++) {
                                // The probe before a dash is only 2 units wide; the dash itself
                                // probes 40 units each frame.
                                if (GameEntity.overlapsHorizontally(leftTile.blocks[index], (short) (ninja.posX - leftTileX - 2),
                                        (short) (ninja.posX - leftTileX)) && GameEntity.overlapsVertically(leftTile.blocks[index],
                                        (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                                    return;
                                }
                            }
                        }
                        // A locked door right beside him stops the dash from starting and shows
                        // the notice; with the key, it opens and the dash may start.
                        if (leftTile.mechanisms != null) {
                            for (byte index = 0; index < leftTile.mechanisms.length; index++) {
                                if (GameEntity.overlapsHorizontally(leftTile.mechanisms[index], (short) (ninja.posX - leftTileX - 2),
                                        (short) (ninja.posX - leftTileX)) && GameEntity.overlapsVertically(leftTile.mechanisms[index],
                                        (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                                    switch (leftTile.mechanisms[index].state) {
                                        case 7:
                                        case 9:
                                        case 11:
                                            {
                                                int openState = 0;
                                                switch (leftTile.mechanisms[index].state) {
                                                    case 7:
                                                        openState = 8;
                                                        break;
                                                    case 9:
                                                        openState = 10;
                                                        break;
                                                    case 11:
                                                        openState = 12;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                if ((ninja.keyFlags & 0x80) > 0) {
                                                    leftTile.setState(leftTile.mechanisms[index], (byte) openState);
                                                    break;
                                                }
                                                message = "You need a key.";
                                                messageShown = true;
                                                this.messageTime = GameEntity.frameCounter;
                                                return;
                                            }
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                        // A wall within the 2-unit probe also stops it.
                        if (leftTile.wall != null && GameEntity.overlapsHorizontally(leftTile.wall, (short) (ninja.posX - leftTileX - 2),
                                (short) (ninja.posX - leftTileX)) && GameEntity.overlapsVertically(leftTile.wall,
                                (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                            return;
                        }
                        // Starts the dash left. dashStartX and dashStartY record where it began.
                        ninja.setAction((byte) 55);
                        ninja.dashStartX = ninja.posX;
                        ninja.dashStartY = ninja.posY;
                        break;
                }
            } else if ((keys & 0x200) > 0) {
                // Dash right
                if (!ninja.skills[6]) {
                    // As for the left dash, skills[6] is required.
                    return;
                }
                ninja.frozen = false;
                switch (moveGroup) {
                    case 3:
                    case 5:
                        return;
                    default:
                        // The dash does not start within 5 units of x 2399.
                        if (ninja.rightX >= 2394) {
                            return;
                        }
                        if (rightTile.blocks != null) {
                            for (byte index = 0; index < rightTile.blocks.length; index++) {
                                if (GameEntity.overlapsHorizontally(rightTile.blocks[index], (short) (ninja.rightX - rightTileX),
                                        (short) (ninja.rightX - rightTileX + 2)) && GameEntity.overlapsVertically(rightTile.blocks[index],
                                        (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                                    return;
                                }
                            }
                        }
                        if (rightTile.mechanisms != null) {
                            for (byte index = 0; index < rightTile.mechanisms.length; index++) {
                                if (GameEntity.overlapsHorizontally(rightTile.mechanisms[index], (short) (ninja.rightX - rightTileX),
                                        (short) (ninja.rightX - rightTileX + 2))
                                        && GameEntity.overlapsVertically(rightTile.mechanisms[index],
                                        (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                                    switch (rightTile.mechanisms[index].state) {
                                        case 7:
                                        case 9:
                                        case 11:
                                            {
                                                int openState = 0;
                                                switch (rightTile.mechanisms[index].state) {
                                                    case 7:
                                                        openState = 8;
                                                        break;
                                                    case 9:
                                                        openState = 10;
                                                        break;
                                                    case 11:
                                                        openState = 12;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                if ((ninja.keyFlags & 0x80) > 0) {
                                                    rightTile.setState(rightTile.mechanisms[index], (byte) openState);
                                                    break;
                                                }
                                                message = "You need a key.";
                                                messageShown = true;
                                                this.messageTime = GameEntity.frameCounter;
                                                return;
                                            }
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                        if (rightTile.wall != null && GameEntity.overlapsHorizontally(rightTile.wall, (short) (ninja.rightX - rightTileX),
                                (short) (ninja.rightX - rightTileX + 2)) && GameEntity.overlapsVertically(rightTile.wall,
                                (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                            return;
                        }
                        // Starts the dash right, which update carries on in the action 50 case on
                        // later frames.
                        ninja.setAction((byte) 50);
                        ninja.dashStartX = ninja.posX;
                        ninja.dashStartY = ninja.posY;
                        break;
                }
            }
        }
    }

	/**
	 * Draws one frame and advances frameCounter by one; frameCounter is the clock that every
	 * frame-count timer in this class reads. It paints the stage colour, blacks out any part of
	 * the view above the world, and draws the sections under the view's two edges for the layer
	 * holding posY and, if different, the layer holding bottom, with their enemies. It then draws
	 * the room, the ninja once ninjaFrames and ninja exist, the one-line notice, and the
	 * multi-line messages, flash and countdown while the director is in state 95 or 75.
	 */
	public void render()
	{
		// advance frame counter
		frameCounter++;
		
		// set clipping region
		
		GameScreen.setClipRect( screenX, screenY, width, height );
		
		// fill background
			
		switch( currentStage )
		{
			// Any stage value other than 1 to 3 leaves the colour as last set.
			case 1:
				GameScreen.setRgbColor( 0x88, 0x66, 0x55 );
				break;
			case 2:
				GameScreen.setRgbColor( 0x99, 0x99, 0x99 );
				break;
			case 3:
				GameScreen.setRgbColor( 0xaa, 0x66, 0x66 );
				break;
		}
			
		// Fills the whole view first; the band above the world is then painted over in black.
		GameScreen.fillRect( screenX, screenY, width, height );
		GameScreen.setDrawColor( 0 );	// black
		// With a negative posY, this band of -posY rows is the part of the view above the
		// world. It is painted black over the stage color.
		GameScreen.fillRect( screenX, screenY, width, -posY );	// clear area above the top of the world
			
		// reposition bg layers/room objects
			
		if( layers != null )
		{
			GameStage rightTile, leftTile;
			short rightTileX, leftTileX, layerTop;		// x-offsets, y-offset
				
			// Stays null when posY is negative, so the second-layer block below always draws in
			// that case.
			Layer currentLayer = null;
			
			// layer in game window
				
			if( posY >= 0 )
			{
				// first sub-tile
					
				currentLayer = layers[ posY / 180 ];
				// The same two sections as update's farTile and nearTile, but taken from the layer
				// that holds posY.
				rightTile = ( GameStage ) currentLayer.tiles[ right / 300 ];
				// second sub-tile
				leftTile = ( GameStage ) currentLayer.tiles[ posX / 300 ];
				// get offsets (in world space)
				layerTop = currentLayer.offsetX;
				// Each section is drawn with the view origin moved into its local coordinates:
				// posX - originX and posY - layerTop.
				rightTileX = rightTile.originX;
				leftTileX = leftTile.originX;
				// update positions (in screen space)
				rightTile.draw( ( short ) ( posX - rightTileX ), ( short ) ( posY - layerTop ) );
					
				// Enemies hold world coordinates, so they receive the view origin unchanged.
				if( rightTile.enemies != null )
				{
					for( byte part = 0; part < rightTile.enemies.length; part++ )
						rightTile.enemies[ part ].render( posX, posY );
				}

				// Skipped when both edges fall in one section, so nothing is drawn twice.
				if( rightTile != leftTile )	// second tile
				{
					leftTile.draw( ( short ) ( posX - leftTileX ), ( short ) ( posY - layerTop ) );
					
					if( leftTile.enemies != null )
					{
						for( byte part = 0; part < leftTile.enemies.length; part++ )
							leftTile.enemies[ part ].render( posX, posY );
					}
				}
			}
				
			// Also draws the layer holding the view's bottom edge, which matters when the view
			// straddles two layers. A bottom above 720 lies below the world, so nothing is drawn
			// for it.
			if( bottom <= 720 )
			{
				// second layer in game window
					
				Layer nextLayer = layers[ bottom / 180 ];
				// Sections under the view's right and left edges in the lower layer, with their
				// offsets for local drawing.
				rightTile = ( GameStage ) nextLayer.tiles[ right / 300 ];
				leftTile = ( GameStage ) nextLayer.tiles[ posX / 300 ];
				layerTop = nextLayer.offsetX;
				rightTileX = rightTile.originX;
				leftTileX = leftTile.originX;

				// only when it is another layer than the first one
					
				if( currentLayer != nextLayer )
				{
					// Drawn only when the lower layer is a different object, so a view inside one
					// layer draws it once.
					rightTile.draw( ( short ) ( posX - rightTileX ), ( short ) ( posY - layerTop ) );
						
					if( rightTile.enemies != null )
					{
						for( byte part = 0; part < rightTile.enemies.length; part++ )
							rightTile.enemies[ part ].render( posX, posY );
					}
							
					if( rightTile != leftTile )
					{
						leftTile.draw( ( short ) ( posX - leftTileX ), ( short ) ( posY - layerTop ) );
						
						if( leftTile.enemies != null )
						{
							for( byte part = 0; part < leftTile.enemies.length; part++ )
								leftTile.enemies[ part ].render( posX, posY );
						}	
					}
				}
			}
				
			// reposition game room objects

			if( room != null )
				room.draw( posX, posY );
		
			// paint ninja sprite
				
			if( ninjaFrames != null && ninja != null )
				ninja.draw( posX, posY );
				
			// single line message

			if( messageShown && messageState == 0 && !countingDown )
			{
				// The single-line message stays up for 40 frames after messageTime and then
				// switches itself off. It is only drawn when no other message or countdown is
				// showing.
				if( frameCounter - messageTime <= 40 )
					GameScreen.drawText( message, screenX + 3, screenY + 5, 0xffffffff, ( byte ) 0, Graphics.LEFT );
				else
					messageShown = false;	
			}
			
			// only while the game is running or over
			
			if( director.currentState == 95 || director.currentState == 75 )
			{
				// handle messages
							
				switch( messageState )
				{
					// This switch and the flash and countdown below run only while the director's
					// currentState is 95 or 75. State 1 draws text lines for 40 frames from
					// messageStart and then returns to 0.
					case 1:
						if( frameCounter - messageStart <= 40 )
						{
							GameScreen.drawTextLines( currentMessages, screenX + 3, screenY + 5, screenY + height, 0xffffffff, 10, ( byte ) 0, Graphics.LEFT );
						}
						else
							messageState = 0;
						
						break;
					case 2:
					case 3:
						// State 3, used by showStageIntro, first draws a 40-tall band in colour
						// 0x99000000 from x 0 across the view width.
						if( messageState == 3 )
						{
							// translucent black background
							
							GameScreen.setDrawColor( 0x99000000 );
							GameScreen.fillRect( 0, screenY, width, 40 );
						}
						
						// Both states show the director's item list, centred on half the view
						// width, for 40 frames.
						if( frameCounter - messageStart <= 40 )
							director.drawItems( width / 2, screenY + 10, 13, Graphics.HCENTER );
						else
							messageState = 0;
						break;
				}
				
				// grey noise while the flash is active, white flash on the first frame

				if( ninja.flashActive )
				{
					// The noise lasts 50 frames from ninja.flashStart, and then the flash ends
					// here.
					if( frameCounter - ninja.flashStart <= 50 )
					{
						// The noise stays grey for the whole flash.
						GameScreen.setRgbColor( 128, 128, 128 );
			
						// Draws 40 specks of 4 by 2 units at random places. Math.abs of nextInt %
						// 100 gives 0 to 99, so x runs from screenX to just under screenX + width.
						for( byte particle = 0; particle < 40; particle++ )
							GameScreen.fillRect( screenX + width * Math.abs( random.nextInt() % 100 ) / 100,
												 screenY + height * Math.abs( random.nextInt() % 100 ) / 100, 4, 2 );
					}
					else
						ninja.flashActive = false;
					
					// Full white only on the first two frames of the flash, drawn over the
					// noise.
					if( frameCounter - ninja.flashStart <= 1 )
					{
						GameScreen.setDrawColor( 0x00ffffff );
						GameScreen.fillRect( screenX, screenY, width, height );
					}
				}
				
				// count down
				
				if( countingDown && messageState == 0 )
				{
					// Counts each frame as 120 ms. seconds is 90 minus the elapsed frames times
					// 120 / 1000, so 100 frames give 90 - 12 = 78.
					byte seconds = ( byte ) ( 90 - ( frameCounter - countdownStart ) * 120 / 1000 );
					// Hundredths come from the remainder. 100 frames give (1000 - 0) / 10 = 100,
					// which the check below turns into 0, so the display reads 78.00.
					short hundredths = ( short ) ( ( 1000 - ( frameCounter - countdownStart ) * 120 % 1000 ) / 10 );
					if( hundredths > 99 )
						hundredths = 0;
												
					// At 750 frames, 750 * 120 / 1000 = 90 seconds have passed and seconds reaches
					// 0. From then on, hundredths stay 0.
					if( frameCounter - countdownStart > 750 )
						hundredths = 0;
					
					// Values under 10 get a leading 0.
					NinjaCanvas.drawText( "Count down " + ( seconds >= 10 ? "" + seconds : "0" + seconds ) + "." + ( hundredths >= 10 ? "" + hundredths : "0" + hundredths ),
										  screenX + 3, screenY + 5, 0xffffffff, ( byte ) 1, Graphics.LEFT );
				}
			}
		}
	}
	
	/**
	 * type selects which set of enemy changes applies. Case 4 also branches on currentStage. Each
	 * missionFlags index triggers its own change, and several can apply in one call.
	 */
	public void applyMissionFlags( byte type )
	{
		// type is the director's phase, or an area number when loadStage replays areas. Each case
		// indexes room.triggers using that area's layout, so the loaded room must contain those
		// indexes.
		switch( type )
		{
			case 1:
				// missionFlags[0] gives skills[7] and sets trigger 4 to state 3, which update
				// treats as a plain save point, so the objective cannot be repeated.
				if( ninja.missionFlags[ 0 ] )
				{
					ninja.skills[ 7 ] = true;
					room.triggers[ 4 ].state = 3;
				}
				if( ninja.missionFlags[ 1 ] )
				{
					// 0xc sets keyFlags bits 2 and 3, the keys for the doors at room.triggers[2]
					// and [3]; update tests bit i for the door at index i.
					ninja.keyFlags |= 0xc;
					room.triggers[ 5 ].state = 3;
					room.triggers[ 5 ].kind = 0;
				}
				if( ninja.missionFlags[ 2 ] )
				{
					// Bit 0x80 is the key that opens the door mechanisms in states 7, 9 and 11 in
					// update.
					ninja.keyFlags |= 0x80;
					room.triggers[ 6 ].state = 3;
					room.triggers[ 6 ].kind = 0;	// no delay
				}
				// Flag 3 marks the area's mission item as taken (state 10) so it cannot be picked
				// up again. loadStage builds that section with the item only in the area's own
				// phase.
				if( ninja.missionFlags[ 3 ] )
				{
					// In phase 4 this tile's item state is left unchanged.
					if( director.phase != 4 )
						( ( GameStage ) layers[ 3 ].tiles[ 4 ] ).item.state = 10;
					
					// skills[4] and maxJumps 2 allow a second jump in the air.
					ninja.skills[ 4 ] = true;
					ninja.maxJumps = 2;
				}
				// Mission flag 4 moves the director to state 85, just as in the other cases.
				if( ninja.missionFlags[ 4 ] )
					director.changeState( ( byte ) 85 );
				// Flags are tested one after another with no else, so a single call can apply any
				// mix of them.
				break;
			case 2:
				if( ninja.missionFlags[ 0 ] )
				{
					ninja.skills[ 7 ] = true;
					room.triggers[ 2 ].state = 3;
				}
				if( ninja.missionFlags[ 1 ] )
				{
					// Powers the lifts that a stage 2 load leaves unpowered in its own phase.
					liftsPowered = true;
					room.triggers[ 3 ].state = 3;
					room.triggers[ 3 ].kind = 0;	// no delay
				}
				if( ninja.missionFlags[ 2 ] )
				{
					// Bit 0x80 again opens the state 7, 9 and 11 doors.
					ninja.keyFlags |= 0x80;
					room.triggers[ 4 ].state = 3;
					room.triggers[ 4 ].kind = 0;	// no delay
				}
				if( ninja.missionFlags[ 3 ] )
				{
					// Marks stage 2's mission item in layer 1, section 3 as taken.
					if( director.phase != 4 )
						( ( GameStage ) layers[ 1 ].tiles[ 3 ] ).item.state = 10;
															
					// skills[5] lets the weapon switch reach weapon 2.
					ninja.skills[ 5 ] = true;
				}
				if( ninja.missionFlags[ 4 ] )
					director.changeState( ( byte ) 85 );
				break;
			case 3:
				if( ninja.missionFlags[ 0 ] )
				{
					ninja.skills[ 7 ] = true;
					room.triggers[ 4 ].state = 3;
				}
				if( ninja.missionFlags[ 1 ] )
				{
					// 0x21 sets bits 0 and 5, the keys for stage 3's doors at room.triggers[0] and
					// [5].
					ninja.keyFlags |= 0x21;
					room.triggers[ 1 ].state = 3;
					room.triggers[ 1 ].kind = 0;	// no delay
				}
				if( ninja.missionFlags[ 2 ] )
				{
					ninja.keyFlags |= 0x80;
					
					room.triggers[ 2 ].state = 3;
					room.triggers[ 2 ].kind = 0;	// no delay
				}
				if( ninja.missionFlags[ 3 ] )
				{
					// Marks stage 3's mission item in layer 2, section 4 as taken.
					if( director.phase != 4 )
						( ( GameStage ) layers[ 2 ].tiles[ 4 ] ).item.state = 10;
										
					// skills[6] allows the dash.
					ninja.skills[ 6 ] = true;
				}
				if( ninja.missionFlags[ 4 ] )
					director.changeState( ( byte ) 85 );
				break;
			// Phase 4 handling for each area. Later flags overwrite the same trigger, so the
			// highest flag that is set decides. For example, in stage 2 with flags 0 and 1 set and
			// flag 2 clear, trigger 5 ends in state 6.
			case 4:
				if( ninja.missionFlags[ 0 ] )
				{
					// Flag 0 always sets bit 0x80. loadStage clears that bit after its replay, and
					// its final call through this case sets it again only when flag 0 is kept.
					ninja.keyFlags |= 0x80;
					
					if( currentStage == 3 )
					{
						room.triggers[ 6 ].state = 3;
						room.triggers[ 6 ].kind = 0;	// no delay
					}
					
					if( currentStage == 1 )
					{
						// In stage 1, trigger 7 becomes state 5, an objective that sets
						// missionFlags[1] when used.
						room.triggers[ 7 ].state = 5;
						room.triggers[ 7 ].kind = 0;
					}
					
					if( currentStage == 2 )
					{
						room.triggers[ 5 ].state = 3;
						room.triggers[ 5 ].kind = 0;	// no delay
					}
				}
				if( ninja.missionFlags[ 1 ] )
				{
					if( currentStage == 1 )
					{
						// Once flag 1 is set, that trigger becomes a plain save point.
						room.triggers[ 7 ].state = 3;
						room.triggers[ 7 ].kind = 0;	// no delay
					}
					if( currentStage == 2 )
					{
						// In stage 2, trigger 5 becomes state 6, the objective that sets
						// missionFlags[2].
						room.triggers[ 5 ].state = 6;
						room.triggers[ 5 ].kind = 0;
					}
				}
				if( ninja.missionFlags[ 2 ] )
				{
					if( currentStage == 2 )
					{
						room.triggers[ 5 ].state = 3;
						room.triggers[ 5 ].kind = 0;	// no delay
					}
					
					if( currentStage == 3 )
					{
						// In stage 3, trigger 6 becomes state 7, the objective that sets
						// missionFlags[3]; its kind is left as it was.
						room.triggers[ 6 ].state = 7;
					}
				}
				if( ninja.missionFlags[ 3 ] )
				{
					if( currentStage == 3 )
					{
						// Trigger 6 becomes a plain save point, and the countdown starts only
						// once; later calls do not move countdownStart.
						room.triggers[ 6 ].state = 3;
										
						if( !countingDown )
						{
							countingDown = true;
							countdownStart = frameCounter;
						}
					}
				}
				// Type 4 has no flag 4 check, unlike types 1 to 3.
				break;
		}
	}
	
	/**
	 * Loads 12 images into a new ninjaFrames array and always returns true. loadStage does not
	 * touch this array, so one call serves every stage.
	 */
	public boolean loadNinjaFrames()
	{
		ninjaFrames = new Image[ 12 ];
		ninjaFrames[ 0 ] = GameScreen.loadImage( "/ninja/ninja_attack01.png" );
		ninjaFrames[ 1 ] = GameScreen.loadImage( "/ninja/ninja_attack02_up.png" );
		ninjaFrames[ 2 ] = GameScreen.loadImage( "/ninja/ninja_climb.png" );
		ninjaFrames[ 3 ] = GameScreen.loadImage( "/ninja/ninja_crouch.png" );
		ninjaFrames[ 4 ] = GameScreen.loadImage( "/ninja/ninja_dash.png" );
		ninjaFrames[ 5 ] = GameScreen.loadImage( "/ninja/ninja_hit.png" );
		ninjaFrames[ 6 ] = GameScreen.loadImage( "/ninja/ninja_jump.png" );
		ninjaFrames[ 7 ] = GameScreen.loadImage( "/ninja/ninja_low.png" );
		ninjaFrames[ 8 ] = GameScreen.loadImage( "/ninja/ninja_stand_up.png" );
		ninjaFrames[ 9 ] = GameScreen.loadImage( "/ninja/ninja_turn.png" );
		ninjaFrames[ 10 ] = GameScreen.loadImage( "/ninja/ninja_walk_up.png" );
		ninjaFrames[ 11 ] = GameScreen.loadImage( "/ninja/ninja_walk_ws_up.png" );
		
		return true;
	}

    /**
     * Loads the level for stageNum and rebuilds the player; returns stageLoaded[stageNum], which
     * each handled stage sets to true before returning. Stage 0 only sets its flag. Stage 4 only
     * swaps in the final-stage messages and keeps the current layers, room and ninja. Stages 1 to
     * 3 free the old images and level, then build four layers of eight sections each.
     */
    public boolean loadStage( byte stageNum ) {
        // Stage 0 loads nothing: it only marks its flag in stageLoaded and returns true.
        if( stageNum == 0 ) {
            stageLoaded[ stageNum ] = true;
            return stageLoaded[ stageNum ];
        }

        if( stageNum == 4 ) {
            messages = null;
            // The old array is dropped before System.gc so it can be reclaimed before the new one
            // is built. The layers, room, ninja and currentStage stay those of the last area
            // loaded.
            System.gc();
            messages = new String[ 5 ][];
            messages[ 0 ] = new String[ 2 ];
            messages[ 0 ][ 0 ] = "FINAL STAGE";
            messages[ 0 ][ 1 ] = "Rush mission";
            messages[ 1 ] = new String[ 5 ];
            messages[ 1 ][ 0 ] = "Game saved.";
            messages[ 1 ][ 1 ] = "Go to Green room";
            messages[ 1 ][ 2 ] = "to plant virus";
            messages[ 1 ][ 3 ] = "Use map to see ";
            messages[ 1 ][ 4 ] = "objective location";
            messages[ 2 ] = new String[ 4 ];
            messages[ 2 ][ 0 ] = "Game saved.";
            messages[ 2 ][ 1 ] = "Virus planted";
            messages[ 2 ][ 2 ] = "Go to Blue room";
            messages[ 2 ][ 3 ] = "to plant virus";
            messages[ 3 ] = new String[ 4 ];
            messages[ 3 ][ 0 ] = "Game saved.";
            messages[ 3 ][ 1 ] = "Virus planted";
            messages[ 3 ][ 2 ] = "Go to Red room to";
            messages[ 3 ][ 3 ] = "activate detonation";
            messages[ 4 ] = new String[ 3 ];
            messages[ 4 ][ 0 ] = "Detonation activated.";
            messages[ 4 ][ 1 ] = "Escape!!";
            messages[ 4 ][ 2 ] = "Count down started.";

            // Returns without setting stageLoaded[4].
            return true;
        }

        // The geometry arrays are reused across sections, so one object can belong to several
        // sections.
        Rect2D[][] sceneryRows = null;

        Rect2D[][] floorRows = null;

        Rect2D[][] blockRows = null;

        Projectile2D[][] mechanismRows = null;

        Projectile2D[][] triggerRows = null;

        Projectile2D[] roomTriggers = null;

        Projectile2D[] items = null;

        Enemy[][] enemies = null;

        // Only flags 0 to 3 are copied; flag 4 is not part of the copy.
        boolean[] missionFlags = new boolean[ 4 ];

        byte ninjaGrenadeCount = 0;
        byte ninjaShurikenCount = 0;
        byte ninjaHealth = 0;

        // Set to 1 once the old ninja's counts have been saved.
        int flagCount = 0;

        // In phase 4 the ninja's four missionFlags are kept across the reload, except when level
        // equals lastStage and both are 3. In that case the saved copy stays all false.
        if( this.ninja != null ) {
            if( this.director.phase == 4 ) {
                if( this.director.level != this.director.lastStage || this.director.level != 3 ) {
                    for( byte k = 0; k < 4; ++k ) {
                        missionFlags[ k ] = this.ninja.missionFlags[ k ];
                    }
                }
            }
        }

        // Snapshot the old ninja's grenadeCount, shurikenCount and health before the reference is cleared
        // below. flagCount records that a snapshot was taken.
        if( this.ninja != null ) {
            ninjaGrenadeCount = this.ninja.grenadeCount;
            ninjaShurikenCount = this.ninja.shurikenCount;
            ninjaHealth = this.ninja.health;
            flagCount = 1;
        }

        // Every stage reference is dropped before System.gc so the previous area can be reclaimed
        // before the new images load. ninja stays null until the switch below builds a new one.
        this.sceneImages = null;
        this.enemyFrames = null;
        this.cameraImage = null;
        this.gunImage = null;
        this.layers = null;
        this.room = null;
        this.ninja = null;
        System.gc();

        // The geometry below takes its sizes from these images: [0] for lifts, [1] for door
        // mechanisms, [2] for blocks and item offsets, [3] for save triggers, [4] for climbable
        // triggers, [6] and [9] for scenery, [7] for door triggers, and a quarter of [8]'s width
        // for items.
        this.sceneImages = new Image[ 10 ];

        this.enemyFrames = new Image[ 5 ];

        this.sceneImages[ 0 ] = GameScreen.loadImage( "/scene/platform_move.png" );

        this.sceneImages[ 1 ] = GameScreen.loadImage( "/scene/door02.png" );

        this.sceneImages[ 2 ] = GameScreen.loadImage( "/scene/box.png" );

        this.sceneImages[ 3 ] = GameScreen.loadImage( "/scene/map.png" );

        this.sceneImages[ 4 ] = GameScreen.loadImage( "/scene/ladder01_1.png" );

        this.sceneImages[ 5 ] = GameScreen.loadImage( "/scene/alarm01.png" );

        this.sceneImages[ 6 ] = GameScreen.loadImage( "/scene/alarm02.png" );

        this.sceneImages[ 7 ] = GameScreen.loadImage( "/scene/door01.png" );

        this.sceneImages[ 8 ] = GameScreen.loadImage( "/ninja/items.png" );

        this.sceneImages[ 9 ] = GameScreen.loadImage( "/scene/light01.png" );

        // Only enemyFrames[4] is read in this method, to size category 1 enemies.
        this.enemyFrames[ 0 ] = GameScreen.loadImage( "/enemy/enemy01_die.png" );

        this.enemyFrames[ 1 ] = GameScreen.loadImage( "/enemy/enemy01_run_low.png" );

        this.enemyFrames[ 2 ] = GameScreen.loadImage( "/enemy/enemy01_run_up.png" );

        this.enemyFrames[ 3 ] = GameScreen.loadImage( "/enemy/enemy01_walk_low.png" );

        this.enemyFrames[ 4 ] = GameScreen.loadImage( "/enemy/enemy01_walk_up.png" );

        this.cameraImage = GameScreen.loadImage( "/enemy/cam.png" );

        this.gunImage = GameScreen.loadImage( "/enemy/gun.png" );

        // sceneryRows rows are indexed by the row number that a section receives, not by stage.
        sceneryRows = new Rect2D[ 5 ][];

        // Row 0 is a single piece of scenery.
        sceneryRows[ 0 ] = new Rect2D[ 1 ];

        // Category 1 scenery at local x 250, y 135, sized from sceneImages[6].
        sceneryRows[ 0 ][ 0 ] = new Rect2D( (byte) 1,
                (short) 250,
                (short) 135,
                (short) ( 250 + this.sceneImages[ 6 ].getWidth() ),
                (short) ( 135 + this.sceneImages[ 6 ].getHeight() ) );

        sceneryRows[ 1 ] = new Rect2D[ 3 ];

        // A 7-unit-wide strip from y 45 to 171, the span the state 5 lifts travel in update. With
        // a 40-wide image it runs from 246 to 253, that is 270 - 40 + 33 / 2 and 270 - 40 + 47 /
        // 2.
        sceneryRows[ 1 ][ 0 ] = new Rect2D( (byte) 3,
                (short) ( 270 - this.sceneImages[ 0 ].getWidth() + ( this.sceneImages[ 0 ].getWidth() - 7 ) / 2 ),
                (short) 45,
                (short) ( 270 - this.sceneImages[ 0 ].getWidth() + ( this.sceneImages[ 0 ].getWidth() + 7 ) / 2 ),
                (short) 171 );

        sceneryRows[ 1 ][ 1 ] = new Rect2D( (byte) 3,
                (short) ( 130 + ( this.sceneImages[ 0 ].getWidth() - 7 ) / 2 ),
                (short) 45,
                (short) ( 130 + ( this.sceneImages[ 0 ].getWidth() + 7 ) / 2 ),
                (short) 171 );

        sceneryRows[ 1 ][ 2 ] = new Rect2D( (byte) 3,
                (short) ( 40 + ( this.sceneImages[ 0 ].getWidth() - 7 ) / 2 ),
                (short) 45,
                (short) ( 40 + ( this.sceneImages[ 0 ].getWidth() + 7 ) / 2 ),
                (short) 171 );

        sceneryRows[ 2 ] = new Rect2D[ 1 ];

        sceneryRows[ 2 ][ 0 ] = new Rect2D( (byte) 1,
                (short) 90,
                (short) 45,
                (short) ( 90 + this.sceneImages[ 6 ].getWidth() ),
                (short) ( 45 + this.sceneImages[ 6 ].getHeight() ) );

        sceneryRows[ 3 ] = new Rect2D[ 1 ];

        // Centred on the state 6 lift of mechanismRows[4], and running from y 0 to 171, that
        // lift's full travel.
        sceneryRows[ 3 ][ 0 ] = new Rect2D( (byte) 3,
                (short) ( ( 300 - this.sceneImages[ 0 ].getWidth() ) / 2 + ( this.sceneImages[ 0 ].getWidth() - 7 ) / 2 ),
                (short) 0,
                (short) ( ( 300 - this.sceneImages[ 0 ].getWidth() ) / 2 + ( this.sceneImages[ 0 ].getWidth() + 7 ) / 2 ),
                (short) 171 );

        sceneryRows[ 4 ] = new Rect2D[ 2 ];

        // Two category 4 objects at y 18, sized from sceneImages[9].
        sceneryRows[ 4 ][ 0 ] = new Rect2D( (byte) 4,
                (short) 60,
                (short) 18,
                (short) ( 60 + this.sceneImages[ 9 ].getWidth() ),
                (short) ( 18 + this.sceneImages[ 9 ].getHeight() ) );

        sceneryRows[ 4 ][ 1 ] = new Rect2D( (byte) 4,
                (short) 180,
                (short) 18,
                (short) ( 180 + this.sceneImages[ 9 ].getWidth() ),
                (short) ( 18 + this.sceneImages[ 9 ].getHeight() ) );

        // Scenery type for the ordinary floors of each area: 2, 3 or 4 for stages 1 to 3.
        byte floorType = 0;

        switch( stageNum ) {

            case 1:
                floorType = 2;
                break;
            case 2:
                floorType = 3;
                break;
            case 3:
                floorType = 4;
                break;
        }
        floorRows = new Rect2D[ 4 ][];

        floorRows[ 0 ] = new Rect2D[ 1 ];

        // A full-width floor with its top at local y 170, where every landing snaps the feet.
        // Enemies' feet rest on it too; for example, 710 is 540 + 170 on layer 3.
        floorRows[ 0 ][ 0 ] = new Rect2D( floorType,
                (short) 0,
                (short) 170,
                (short) 300,
                (short) 178 );

        floorRows[ 1 ] = new Rect2D[ 3 ];

        // Row 1 leaves a gap from 120 to 180 with a 22-wide type 5 piece from 139 to 161 that
        // reaches down to 184; row 2 has the same gap with nothing in it.
        floorRows[ 1 ][ 0 ] = new Rect2D( (byte) 5,
                (short) 139,
                (short) 170,
                (short) 161,
                (short) 184 );

        floorRows[ 1 ][ 1 ] = new Rect2D( floorType,
                (short) 0,
                (short) 170,
                (short) 120,
                (short) 178 );

        floorRows[ 1 ][ 2 ] = new Rect2D( floorType,
                (short) 180,
                (short) 170,
                (short) 300,
                (short) 178 );

        floorRows[ 2 ] = new Rect2D[ 2 ];

        floorRows[ 2 ][ 0 ] = new Rect2D( floorType,
                (short) 0,
                (short) 170,
                (short) 120,
                (short) 178 );

        floorRows[ 2 ][ 1 ] = new Rect2D( floorType,
                (short) 180,
                (short) 170,
                (short) 300,
                (short) 178 );

        // floorType is reused for a second family of floor types, 7, 8 or 9, which only row 3 uses.
        switch( stageNum ) {

            // floorType is set again to the second family of floor types for row 3.
            case 1:
                floorType = 7;
                break;
            case 2:
                floorType = 8;
                break;
            case 3:
                floorType = 9;
                break;
        }
        floorRows[ 3 ] = new Rect2D[ 1 ];

        floorRows[ 3 ][ 0 ] = new Rect2D( floorType,
                (short) 0,
                (short) 170,
                (short) 300,
                (short) 178 );

        blockRows = new Rect2D[ 12 ][];

        blockRows[ 0 ] = new Rect2D[ 2 ];

        // The two entries in row 0 are not placed as a row. Sections pick one of them as a single
        // Rect2D: [0][0] is 170 tall, [0][1] is 108 tall.
        blockRows[ 0 ][ 0 ] = new Rect2D( (byte) 6,
                (short) 12,
                (short) 0,
                (short) 22,
                (short) 170 );

        blockRows[ 0 ][ 1 ] = new Rect2D( (byte) 6,
                (short) 12,
                (short) 0,
                (short) 22,
                (short) 108 );

        blockRows[ 1 ] = new Rect2D[ 2 ];

        // A box centred on the floor, with its bottom at 170 and its size from sceneImages[2].
        blockRows[ 1 ][ 0 ] = new Rect2D( (byte) 1,
                (short) ( ( 300 - this.sceneImages[ 2 ].getWidth() ) / 2 ),
                (short) ( 170 - this.sceneImages[ 2 ].getHeight() ),
                (short) ( ( 300 + this.sceneImages[ 2 ].getWidth() ) / 2 ),
                (short) 170 );

        // Type 5 pieces are 14-unit-thick ledges, here at y 90 to 104; the climbable triggers
        // start at that same y of 90.
        blockRows[ 1 ][ 1 ] = new Rect2D( (byte) 5,
                (short) 210,
                (short) 90,
                (short) 250,
                (short) 104 );

        blockRows[ 2 ] = new Rect2D[ 4 ];

        blockRows[ 2 ][ 0 ] = new Rect2D( (byte) 1,
                (short) ( 120 - this.sceneImages[ 2 ].getWidth() ),
                (short) ( 90 - this.sceneImages[ 2 ].getHeight() ),
                (short) 120,
                (short) 90 );

        blockRows[ 2 ][ 1 ] = new Rect2D( (byte) 1,
                (short) 180,
                (short) ( 90 - this.sceneImages[ 2 ].getHeight() ),
                (short) ( 180 + this.sceneImages[ 2 ].getWidth() ),
                (short) 90 );

        blockRows[ 2 ][ 2 ] = new Rect2D( (byte) 5,
                (short) 0,
                (short) 90,
                (short) 120,
                (short) 104 );

        blockRows[ 2 ][ 3 ] = new Rect2D( (byte) 5,
                (short) 180,
                (short) 90,
                (short) 300,
                (short) 104 );

        blockRows[ 3 ] = new Rect2D[ 1 ];

        blockRows[ 3 ][ 0 ] = new Rect2D( (byte) 5,
                (short) 40,
                (short) 90,
                (short) 300,
                (short) 104 );

        blockRows[ 4 ] = new Rect2D[ 2 ];

        blockRows[ 4 ][ 0 ] = new Rect2D( (byte) 5,
                (short) 90,
                (short) 90,
                (short) 300,
                (short) 104 );

        blockRows[ 4 ][ 1 ] = new Rect2D( (byte) 1,
                (short) 180,
                (short) ( 90 - this.sceneImages[ 2 ].getHeight() ),
                (short) ( 180 + this.sceneImages[ 2 ].getWidth() ),
                (short) 90 );

        blockRows[ 5 ] = new Rect2D[ 2 ];

        // Type 10 is a run two boxes wide less 5, resting on the floor; [5][1] is a single box on
        // top of its left end.
        blockRows[ 5 ][ 0 ] = new Rect2D( (byte) 10,
                (short) 10,
                (short) ( 170 - this.sceneImages[ 2 ].getHeight() ),
                (short) ( 10 + this.sceneImages[ 2 ].getWidth() * 2  - 5 ),
                (short) 170 );

        blockRows[ 5 ][ 1 ] = new Rect2D( (byte) 1,
                (short) 10,
                (short) ( 170 - this.sceneImages[ 2 ].getHeight() * 2 ),
                (short) ( 10 + this.sceneImages[ 2 ].getWidth()  ),
                (short) ( 170 - this.sceneImages[ 2 ].getHeight() ) );

        blockRows[ 6 ] = new Rect2D[ 2 ];

        // Mirror of row 5 against x 290.
        blockRows[ 6 ][ 0 ] = new Rect2D( (byte) 10,
                (short) ( 290 - this.sceneImages[ 2 ].getWidth() * 2 + 5 ),
                (short) ( 170 - this.sceneImages[ 2 ].getHeight() ),
                (short) ( 290 ),
                (short) 170 );

        blockRows[ 6 ][ 1 ] = new Rect2D( (byte) 1,
                (short) ( 290 - this.sceneImages[ 2 ].getWidth()  ),
                (short) ( 170 - this.sceneImages[ 2 ].getHeight() * 2 ),
                (short) ( 290  ),
                (short) ( 170 - this.sceneImages[ 2 ].getHeight() ) );

        blockRows[ 7 ] = new Rect2D[ 1 ];

        blockRows[ 7 ][ 0 ] = new Rect2D( (byte) 5,
                (short) 40,
                (short) 90,
                (short) 260,
                (short) 104 );

        blockRows[ 8 ] = new Rect2D[ 3 ];

        // Type 11 is three boxes wide less 10; [8][1] is one box on top of it and [8][2] is a
        // ledge at y 60 to 74.
        blockRows[ 8 ][ 0 ] = new Rect2D( (byte) 11,
                (short) ( 280 - this.sceneImages[ 2 ].getWidth()  * 3 + 10 ),
                (short) ( 170 - this.sceneImages[ 2 ].getHeight() ),
                (short) ( 280 ),
                (short) 170 );

        blockRows[ 8 ][ 1 ] = new Rect2D( (byte) 1,
                (short) ( 280 - this.sceneImages[ 2 ].getWidth() * 2 + 5 ),
                (short) ( 170 - this.sceneImages[ 2 ].getHeight() * 2 ),
                (short) ( 280 - this.sceneImages[ 2 ].getWidth() + 5  ),
                (short) ( 170 - this.sceneImages[ 2 ].getHeight() ) );

        blockRows[ 8 ][ 2 ] = new Rect2D( (byte) 5,
                (short) ( 180 - this.sceneImages[ 2 ].getWidth()  * 3 + 10 ),
                (short) 60,
                (short) ( 290 - this.sceneImages[ 2 ].getWidth() * 3 + 10 ),
                (short) 74 );

        blockRows[ 9 ] = new Rect2D[ 3 ];

        // Two type 10 runs stacked against x 280, with a ledge at 54 to 68. Stage 1's revisit
        // start puts the ninja's feet at this stack's top, 170 minus twice the box height.
        blockRows[ 9 ][ 0 ] = new Rect2D( (byte) 10,
                (short) ( 280 - this.sceneImages[ 2 ].getWidth()  * 2 + 5 ),
                (short) ( 170 - this.sceneImages[ 2 ].getHeight() ),
                (short) ( 280 ),
                (short) 170 );

        blockRows[ 9 ][ 1 ] = new Rect2D( (byte) 10,
                (short) ( 280 - this.sceneImages[ 2 ].getWidth() * 2 + 5 ),
                (short) ( 170 - this.sceneImages[ 2 ].getHeight() * 2 ),
                (short) ( 280 ),
                (short) ( 170 - this.sceneImages[ 2 ].getHeight() ) );

        blockRows[ 9 ][ 2 ] = new Rect2D( (byte) 5,
                (short) ( 180 - this.sceneImages[ 2 ].getWidth()  * 3 + 10 ),
                (short) 54,
                (short) ( 290 - this.sceneImages[ 2 ].getWidth() * 3 + 10 ),
                (short) 68 );

        blockRows[ 10 ] = new Rect2D[ 2 ];

        blockRows[ 10 ][ 0 ] = new Rect2D( (byte) 5,
                (short) ( 180 - this.sceneImages[ 2 ].getWidth()  * 3 + 10 ),
                (short) 54,
                (short) ( 290 - this.sceneImages[ 2 ].getWidth() * 3 + 10 ),
                (short) 68 );

        blockRows[ 10 ][ 1 ] = new Rect2D( (byte) 5,
                (short) ( 160 ),
                (short) 135,
                (short) ( 250 ),
                (short) 149 );

        blockRows[ 11 ] = new Rect2D[ 2 ];

        blockRows[ 11 ][ 0 ] = new Rect2D( (byte) 5,
                (short) ( 180 - this.sceneImages[ 2 ].getWidth()  * 3 + 10 ),
                (short) 54,
                (short) ( 300),
                (short) 68 );

        blockRows[ 11 ][ 1 ] = new Rect2D( (byte) 5,
                (short) ( 10 ),
                (short) 135,
                (short) ( 120 ),
                (short) 149 );

        // Moving platforms and doors. The last argument is -10, 10 or 0 depending on the object;
        // its meaning is left to Projectile2D.
        mechanismRows = new Projectile2D[ 5 ][];

        // mechanismRows[0] is given to several sections, so those sections share the same lift
        // objects, and a lift moved through one section moves in all of them.
        mechanismRows[ 0 ] = new Projectile2D[ 3 ];

        // Platforms rest at y 144 or 54, are sized from the platform image, and lie inside the
        // sceneryRows[1] strips built above.
        mechanismRows[ 0 ][ 0 ] = new Projectile2D( (byte) 5,
                (short) ( 280 - this.sceneImages[ 0 ].getWidth() ),
                (short) ( 144 ),
                (short) ( 280 ),
                (short) ( 144 + this.sceneImages[ 0 ].getHeight() ),
                (byte) -10 );

        // kind 10 makes this lift rise from 54 toward its upper stop at top 45.
        mechanismRows[ 0 ][ 1 ] = new Projectile2D( (byte) 5,
                (short) ( 130 ),
                (short) ( 54 ),
                (short) ( 130 + this.sceneImages[ 0 ].getWidth() ),
                (short) ( 54 + this.sceneImages[ 0 ].getHeight() ),
                (byte) 10 );

        mechanismRows[ 0 ][ 2 ] = new Projectile2D( (byte) 5,
                (short) ( 30 ),
                (short) ( 144 ),
                (short) ( 30 + this.sceneImages[ 0 ].getWidth() ),
                (short) ( 144 + this.sceneImages[ 0 ].getHeight() ),
                (byte) -10 );

        mechanismRows[ 1 ] = new Projectile2D[ 1 ];

        // Door mechanisms use the wall slot at x 12 to 22, like blockRows[0], and are as tall as
        // sceneImages[1], standing on the floor at 170. The three rows use states 7, 9 and 11, and
        // each opens with the 0x80 key in update.
        mechanismRows[ 1 ][ 0 ] = new Projectile2D( (byte) 7,
                (short) 12,
                (short) ( 170 - this.sceneImages[ 1 ].getHeight() ),
                (short) ( 22 ),
                (short) 170,
                (byte) -10 );

        mechanismRows[ 2 ] = new Projectile2D[ 1 ];

        mechanismRows[ 2 ][ 0 ] = new Projectile2D( (byte) 9,
                (short) 12,
                (short) ( 170 - this.sceneImages[ 1 ].getHeight() ),
                (short) ( 22 ),
                (short) 170,
                (byte) -10 );

        mechanismRows[ 3 ] = new Projectile2D[ 1 ];

        mechanismRows[ 3 ][ 0 ] = new Projectile2D( (byte) 11,
                (short) 12,
                (short) ( 170 - this.sceneImages[ 1 ].getHeight() ),
                (short) ( 22 ),
                (short) 170,
                (byte) -10 );

        mechanismRows[ 4 ] = new Projectile2D[ 1 ];

        // A state 6 lift centred in its section, travelling between the floor and local y 0.
        mechanismRows[ 4 ][ 0 ] = new Projectile2D( (byte) 6,
                (short) ( ( 300 - this.sceneImages[ 0 ].getWidth() ) / 2 ),
                (short) ( 144 ),
                (short) ( ( 300 + this.sceneImages[ 0 ].getWidth() ) / 2 ),
                (short) ( 144 + this.sceneImages[ 0 ].getHeight() ),
                (byte) -10 );

        triggerRows = new Projectile2D[ 4 ][];

        triggerRows[ 0 ] = new Projectile2D[ 1 ];

        // Climbable triggers are 23 wide and run from y 90 down by the height of sceneImages[4],
        // meeting the ledges at y 90 in the block rows.
        triggerRows[ 0 ][ 0 ] = new Projectile2D( (byte) 1,
                (short) 237,
                (short) ( 90 ),
                (short) ( 260 ),
                (short) ( 90 + this.sceneImages[ 4 ].getHeight() ),
                (byte) 0 );

        triggerRows[ 1 ] = new Projectile2D[ 2 ];

        triggerRows[ 1 ][ 0 ] = new Projectile2D( (byte) 1,
                (short) 0,
                (short) ( 90 ),
                (short) ( 23 ),
                (short) ( 90 + this.sceneImages[ 4 ].getHeight() ),
                (byte) 0 );

        triggerRows[ 1 ][ 1 ] = new Projectile2D( (byte) 1,
                (short) 277,
                (short) ( 90 ),
                (short) ( 300 ),
                (short) ( 90 + this.sceneImages[ 4 ].getHeight() ),
                (byte) 0 );

        triggerRows[ 2 ] = new Projectile2D[ 1 ];

        triggerRows[ 2 ][ 0 ] = new Projectile2D( (byte) 1,
                (short) 40,
                (short) ( 90 ),
                (short) ( 63 ),
                (short) ( 90 + this.sceneImages[ 4 ].getHeight() ),
                (byte) 0 );

        triggerRows[ 3 ] = new Projectile2D[ 1 ];

        triggerRows[ 3 ][ 0 ] = new Projectile2D( (byte) 1,
                (short) 90,
                (short) ( 90 ),
                (short) ( 113 ),
                (short) ( 90 + this.sceneImages[ 4 ].getHeight() ),
                (byte) 0 );

        // The world is four layers, each 180 tall (0-179, 180-359, 360-539, 540-719). Each layer
        // holds eight 300-wide sections covering x 0 to 2399. Terrain coordinates are local to the
        // section; room objects use world coordinates.
        this.layers = new Layer[ 4 ];

        // The same array object is passed to every Layer, and its entries are overwritten for the
        // next layer.
        Terrain[] section = new Terrain[ 8 ];

        switch( stageNum ) {

            case 1:

                // Room-wide objects in world coordinates. For example, 1440 - 1001 = 439, so
                // roomTriggers[0] spans x 439 to 461.
                roomTriggers = new Projectile2D[ 12 ];

                // A state 9 climbable 22 units wide and twice the height of the climbable triggers
                // used in sections.
                roomTriggers[ 0 ] = new Projectile2D( (byte) 9,
                        (short) ( 1440 - 1001),
                        (short) ( 530 ),
                        (short) ( 22 + 1440 - 1001),
                        (short)  ( 530 +  this.sceneImages[ 4 ].getHeight() * 2 ),
                        (byte) 0 );

                roomTriggers[ 1 ] = new Projectile2D( (byte) 9,
                        (short) ( 1939 ),
                        (short) ( 530 ),
                        (short) ( 1961 ),
                        (short)  ( 530 +  this.sceneImages[ 4 ].getHeight() * 2 ),
                        (byte) 0 );

                // A state 2 door linked through kind to trigger 3, whose kind of 2 links back.
                // Each door needs the keyFlags bit for its own index, bits 2 and 3, which
                // applyMissionFlags type 1 sets together.
                roomTriggers[ 2 ] = new Projectile2D( (byte) 2,
                        (short) ( ( 300 - this.sceneImages[ 7 ].getWidth() )  / 2 ),
                        (short) ( 350 - this.sceneImages[ 7 ].getHeight() ),
                        (short) ( ( 300 + this.sceneImages[ 7 ].getWidth() )  / 2),
                        (short) ( 350 ),
                        (byte) 3 );

                roomTriggers[ 3 ] = new Projectile2D( (byte) 2,
                        (short) ( 1200 + ( 300 - this.sceneImages[ 7 ].getWidth() )  / 2 ),
                        (short) ( 350 - this.sceneImages[ 7 ].getHeight() ),
                        (short) ( 1200 + ( 300 + this.sceneImages[ 7 ].getWidth() )  / 2),
                        (short) ( 350 ),
                        (byte) 2 );

                // In the area's own phase, triggers 4 to 6 are the objectives in states 4, 5 and
                // 6; otherwise they are plain save points (state 3).
                roomTriggers[ 4 ] = new Projectile2D( director.phase == stageNum ? (byte) 4 : 3,
                        (short) ( 30 ),
                        (short) ( 477 ),
                        (short) ( 30 + this.sceneImages[ 3 ].getWidth() ),
                        (short) ( 477 + this.sceneImages[ 3 ].getHeight() ),
                        (byte) 0 );

                roomTriggers[ 5 ] = new Projectile2D( director.phase == stageNum ? (byte) 5 : 3,
                        (short) ( 1230 ),
                        (short) ( 117 ),
                        (short) ( 1230 + this.sceneImages[ 3 ].getWidth() ),
                        (short) ( 117 + this.sceneImages[ 3 ].getHeight() ),
                        (byte) 1 );

                roomTriggers[ 6 ] = new Projectile2D( director.phase == stageNum ? (byte) 6 : 3,
                        (short) ( 30 ),
                        (short) ( 117 ),
                        (short) ( 30 + this.sceneImages[ 3 ].getWidth() ),
                        (short) ( 117 + this.sceneImages[ 3 ].getHeight() ),
                        (byte) 2 );

                // In its own phase this is a plain save point; otherwise it is state 5, the
                // objective that sets missionFlags[1].
                roomTriggers[ 7 ] = new Projectile2D( director.phase == stageNum ? (byte) 3 : 5,
                        (short) ( 1500 - 40),
                        (short) ( 947 - 290),
                        (short) ( 1500 - 40 + this.sceneImages[ 3 ].getWidth() ),
                        (short) ( 947 - 290 + this.sceneImages[ 3 ].getHeight() ),
                        (byte) 0 );

                // A door with kind -1, so it has no link. It acts only during the countdown, when
                // update sends the director to state 85.
                roomTriggers[ 8 ] = new Projectile2D( (byte) 2,
                        (short) ( 0 + ( 100 - this.sceneImages[ 7 ].getWidth() )  / 2 ),
                        (short) ( 710 - this.sceneImages[ 7 ].getHeight() ),
                        (short) ( 0 + ( 100 + this.sceneImages[ 7 ].getWidth() )  / 2),
                        (short) ( 710 ),
                        (byte) -1 );

                // A single-height climbable in world coordinates.
                roomTriggers[ 9 ] = new Projectile2D( (byte) 1,
                        (short) ( 2239 ),
                        (short) ( 350 ),
                        (short) ( 22 + 2239 ),
                        (short)  ( 350 +  this.sceneImages[ 4 ].getHeight() ),
                        (byte) 0 );

                roomTriggers[ 10 ] = new Projectile2D( (byte) 1,
                        (short) ( 1039 ),
                        (short) ( 170 ),
                        (short) ( 22 + 1039 ),
                        (short)  ( 170 +  this.sceneImages[ 4 ].getHeight() ),
                        (byte) 0 );

                roomTriggers[ 11 ] = new Projectile2D( (byte) 1,
                        (short) ( 1639 ),
                        (short) ( 170 ),
                        (short) ( 22 + 1639 ),
                        (short)  ( 170 +  this.sceneImages[ 4 ].getHeight() ),
                        (byte) 0 );

                // Item states: 11 is the area's mission item, 14 gives shuriken and 13 gives
                // grenades. Each item is a quarter of sceneImages[8]'s width.
                items = new Projectile2D[ 3 ];

                // This item is placed in layer 3, section 4 only in the area's own phase, and
                // applyMissionFlags relies on that.
                items[ 0 ] = new Projectile2D( (byte) 11,
                        (short) ( 260 ),
                        (short) ( 170 - this.sceneImages[ 8 ].getHeight() ),
                        (short) ( 260 + this.sceneImages[ 8 ].getWidth() / 4),
                        (short) ( 170 ),
                        (byte) 0 );

                items[ 1 ] = new Projectile2D( (byte) 14,
                        (short) ( 290 - this.sceneImages[ 2 ].getWidth() ),
                        (short) ( 170 - this.sceneImages[ 2 ].getHeight() * 2 - this.sceneImages[ 8 ].getHeight() ),
                        (short) ( 290 - this.sceneImages[ 2 ].getWidth() +  this.sceneImages[ 8 ].getWidth() / 4),
                        (short) ( 170 - this.sceneImages[ 2 ].getHeight() * 2),
                        (byte) 0 );

                items[ 2 ] = new Projectile2D( (byte) 14,
                        (short) ( 30 ),
                        (short) ( 170 - this.sceneImages[ 8 ].getHeight() ),
                        (short) ( 30 + this.sceneImages[ 8 ].getWidth() / 4),
                        (short) ( 170 ),
                        (byte) 0 );

                // One entry per group of enemies; each section gets at most one group.
                enemies = new Enemy[ 20 ][];

                enemies[ 0 ] = new Enemy[ 1 ];

                // A category 1 enemy, which the sword can hit, as wide as half of enemyFrames[4].
                // Its feet at 710 sit on layer 3's floor, 540 + 170.
                enemies[ 0 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 380,
                        (short) 663,
                        (short) ( 380 + this.enemyFrames[ 4 ].getWidth()  / 2 ),
                        (short) 710,
                        (byte) 18,
                        (byte) 18,
                        (short) 360,
                        (short) 540,
                        (short) 0,
                        this );

                enemies[ 1 ] = new Enemy[ 1 ];

                // Category 16, sized from a third of cameraImage's width, with its bottom at 630.
                enemies[ 1 ][ 0 ] = new Enemy( (byte) 16,
                        (short) 1000,
                        (short) ( 630 - this.cameraImage.getHeight() ),
                        (short) ( 1000 + this.cameraImage.getWidth() / 3  - 0 ),
                        (short) ( 630 ),
                        (byte) 34,
                        (byte) 32,
                        (short) 0,
                        (short) 0,
                        (short) 0,
                        this );

                enemies[ 2 ] = new Enemy[ 1 ];

                enemies[ 2 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 1740,
                        (short) 663,
                        (short) ( 1740 + this.enemyFrames[ 4 ].getWidth() / 2 ),
                        (short) 710,
                        (byte) 18,
                        (byte) 18,
                        (short) 1680,
                        (short) 1800,
                        (short) 0,
                        this );

                enemies[ 3 ] = new Enemy[ 1 ];

                enemies[ 3 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 1880,
                        (short) 663,
                        (short) ( 1880 + this.enemyFrames[ 4 ].getWidth() / 2 ),
                        (short) 710,
                        (byte) 18,
                        (byte) 18,
                        (short) 1860,
                        (short) 2040,
                        (short) 0,
                        this );

                enemies[ 4 ] = new Enemy[ 1 ];

                // Feet at 630, which is 540 + 90, the ledge height in layer 3.
                enemies[ 4 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 2300,
                        (short) 583,
                        (short) ( 2300 + this.enemyFrames[ 4 ].getWidth() / 2 ),
                        (short) 630,
                        (byte) 17,
                        (byte) 16,
                        (short) 2200,
                        (short) 2340,
                        (short) 0,
                        this );

                enemies[ 5 ] = new Enemy[ 2 ];

                enemies[ 5 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 100,
                        (short) 483,
                        (short) ( 100 + this.enemyFrames[ 4 ].getWidth() / 2 ),
                        (short) 530,
                        (byte) 18,
                        (byte) 18,
                        (short) 60,
                        (short) 280,
                        (short) 0,
                        this );

                // Feet at 450, which is 360 + 90, a ledge in layer 2.
                enemies[ 5 ][ 1 ] = new Enemy( (byte) 1,
                        (short) 100,
                        (short) 403,
                        (short) ( 100 + this.enemyFrames[ 4 ].getWidth() / 2 ),
                        (short) 450,
                        (byte) 18,
                        (byte) 18,
                        (short) 90,
                        (short) 170,
                        (short) 0,
                        this );

                enemies[ 6 ] = new Enemy[ 1 ];

                enemies[ 6 ][ 0 ] = new Enemy( (byte) 16,
                        (short) 700,
                        (short) ( 450 - this.cameraImage.getHeight() ),
                        (short) ( 700 + this.cameraImage.getWidth() / 3  - 0 ),
                        (short) ( 450 ),
                        (byte) 34,
                        (byte) 32,
                        (short) 0,
                        (short) 0,
                        (short) 0,
                        this );

                enemies[ 7 ] = new Enemy[ 1 ];

                enemies[ 7 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 1000,
                        (short) 403,
                        (short) ( 1000 + this.enemyFrames[ 4 ].getWidth() / 2 ),
                        (short) 450,
                        (byte) 18,
                        (byte) 18,
                        (short) 960,
                        (short) 1140,
                        (short) 0,
                        this );

                enemies[ 8 ] = new Enemy[ 1 ];

                enemies[ 8 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 1300,
                        (short) 483,
                        (short) ( 1300 + this.enemyFrames[ 4 ].getWidth() / 2 ),
                        (short) 530,
                        (byte) 18,
                        (byte) 18,
                        (short) 1260,
                        (short) 1440,
                        (short) 0,
                        this );

                enemies[ 9 ] = new Enemy[ 1 ];

                enemies[ 9 ][ 0 ] = new Enemy( (byte) 16,
                        (short) 1600,
                        (short) ( 450 - this.cameraImage.getHeight() ),
                        (short) ( 1600 + this.cameraImage.getWidth() / 3  - 0 ),
                        (short) ( 450 ),
                        (byte) 34,
                        (byte) 32,
                        (short) 0,
                        (short) 0,
                        (short) 0,
                        this );

                enemies[ 10 ] = new Enemy[ 1 ];

                enemies[ 10 ][ 0 ] = new Enemy( (byte) 16,
                        (short) 2200,
                        (short) ( 450 - this.cameraImage.getHeight() ),
                        (short) ( 2200 + this.cameraImage.getWidth() / 3  - 0 ),
                        (short) ( 450 ),
                        (byte) 34,
                        (byte) 32,
                        (short) 0,
                        (short) 0,
                        (short) 0,
                        this );

                enemies[ 11 ] = new Enemy[ 1 ];

                enemies[ 11 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 200,
                        (short) 303,
                        (short) ( 200 + this.enemyFrames[ 4 ].getWidth() / 2 ),
                        (short) 350,
                        (byte) 16,
                        (byte) 16,
                        (short) 160,
                        (short) 240,
                        (short) 0,
                        this );

                enemies[ 12 ] = new Enemy[ 1 ];

                // Passes sceneryRows[0][0]'s left x, 250, where most enemies get 0.
                enemies[ 12 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 380,
                        (short) 303,
                        (short) ( 380 + this.enemyFrames[ 4 ].getWidth() / 2 ),
                        (short) 350,
                        (byte) 18,
                        (byte) 18,
                        (short) 360,
                        (short) 540,
                        sceneryRows[ 0 ][ 0 ].left,
                        this );

                enemies[ 13 ] = new Enemy[ 1 ];

                enemies[ 13 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 680,
                        (short) 223,
                        (short) ( 680 + this.enemyFrames[ 4 ].getWidth() / 2 ),
                        (short) 270,
                        (byte) 18,
                        (byte) 18,
                        (short) 660,
                        (short) 840,
                        sceneryRows[ 2 ][ 0 ].left,
                        this );

                enemies[ 14 ] = new Enemy[ 1 ];

                enemies[ 14 ][ 0 ] = new Enemy( (byte) 16,
                        (short) 1000,
                        (short) ( 270 - this.cameraImage.getHeight() ),
                        (short) ( 1000 + this.cameraImage.getWidth() / 3  - 0 ),
                        (short) ( 270 ),
                        (byte) 34,
                        (byte) 32,
                        (short) 0,
                        (short) 0,
                        (short) 0,
                        this );

                enemies[ 15 ] = new Enemy[ 1 ];

                enemies[ 15 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 2000,
                        (short) 303,
                        (short) ( 2000 + this.enemyFrames[ 4 ].getWidth() / 2 ),
                        (short) 350,
                        (byte) 18,
                        (byte) 18,
                        (short) 1900,
                        (short) 2040,
                        sceneryRows[ 0 ][ 0 ].left,
                        this );

                enemies[ 16 ] = new Enemy[ 1 ];

                // Feet at 170 on layer 0's floor.
                enemies[ 16 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 200,
                        (short) 123,
                        (short) ( 200 + this.enemyFrames[ 4 ].getWidth() / 2 ),
                        (short) 170,
                        (byte) 16,
                        (byte) 16,
                        (short) 60,
                        (short) 240,
                        (short) 0,
                        this );

                enemies[ 17 ] = new Enemy[ 1 ];

                enemies[ 17 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 980,
                        (short) 43,
                        (short) ( 980 + this.enemyFrames[ 4 ].getWidth() / 2 ),
                        (short) 90,
                        (byte) 18,
                        (byte) 18,
                        (short) 960,
                        (short) 1140,
                        (short) 0,
                        this );

                enemies[ 18 ] = new Enemy[ 1 ];

                enemies[ 18 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 1280,
                        (short) 123,
                        (short) ( 1280 + this.enemyFrames[ 4 ].getWidth() / 2 ),
                        (short) 170,
                        (byte) 18,
                        (byte) 18,
                        (short) 1260,
                        (short) 1440,
                        (short) 0,
                        this );

                enemies[ 19 ] = new Enemy[ 1 ];

                enemies[ 19 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 2220,
                        (short) 123,
                        (short) ( 2220 + this.enemyFrames[ 4 ].getWidth() / 2 ),
                        (short) 170,
                        (byte) 17,
                        (byte) 16,
                        (short) 2140,
                        (short) 2260,
                        (short) 0,
                        this );

                // Layer 0 (top, y 0 to 179). The argument order matches every GameStage call:
                // scenery, blocks, mechanisms, floors, triggers, wall, enemies, item.
                section[ 0 ] = new GameStage( (short) 0,
                        (short) 299,
                        sceneryRows[ 4 ],
                        blockRows[ 4 ],
                        null,
                        floorRows[ 0 ],
                        triggerRows[ 3 ],
                        null,
                        enemies[ 16 ],
                        null,
                        this );

                // Sections 1 and 2 have no floor, only the shared lifts and their strips, so the
                // ninja has to ride across.
                section[ 1 ] = new GameStage( (short) 300,
                        (short) 599,
                        sceneryRows[ 1 ],
                        null,
                        mechanismRows[ 0 ],
                        null,
                        null,
                        null,
                        null,
                        null,
                        this );

                section[ 2 ] = new GameStage( (short) 600,
                        (short) 899,
                        sceneryRows[ 1 ],
                        null,
                        mechanismRows[ 0 ],
                        null,
                        null,
                        null,
                        null,
                        null,
                        this );

                section[ 3 ] = new GameStage( (short) 900,
                        (short) 1199,
                        sceneryRows[ 4 ],
                        blockRows[ 7 ],
                        null,
                        floorRows[ 1 ],
                        triggerRows[ 0 ],
                        null,
                        enemies[ 17 ],
                        null,
                        this );

                // blockRows[0][0] serves as the wall: a 170-tall barrier at local x 12 to 22 that
                // stops shots and dashes and breaks enemies' sight.
                section[ 4 ] = new GameStage( (short) 1200,
                        (short) 1499,
                        null,
                        blockRows[ 4 ],
                        null,
                        floorRows[ 0 ],
                        triggerRows[ 3 ],
                        blockRows[ 0 ][ 0 ],
                        enemies[ 18 ],
                        null,
                        this );

                section[ 5 ] = new GameStage( (short) 1500,
                        (short) 1799,
                        sceneryRows[ 4 ],
                        blockRows[ 5 ],
                        null,
                        floorRows[ 1 ],
                        null,
                        null,
                        null,
                        null,
                        this );

                section[ 6 ] = new GameStage( (short) 1800,
                        (short) 2099,
                        null,
                        blockRows[ 1 ],
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        null,
                        null,
                        this );

                section[ 7 ] = new GameStage( (short) 2100,
                        (short) 2399,
                        null,
                        blockRows[ 9 ],
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        enemies[ 19 ],
                        null,
                        this );

                // Spans world y 0 to 179. The section array is then refilled for layer 1.
                this.layers[ 0 ] = new Layer( (short) 0,
                        (short) 179,
                        section );

                section[ 0 ] = new GameStage( (short) 0,
                        (short) 299,
                        null,
                        blockRows[ 5 ],
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        enemies[ 11 ],
                        null,
                        this );

                section[ 1 ] = new GameStage( (short) 300,
                        (short) 599,
                        sceneryRows[ 0 ],
                        blockRows[ 3 ],
                        null,
                        floorRows[ 0 ],
                        triggerRows[ 2 ],
                        null,
                        enemies[ 12 ],
                        null,
                        this );

                section[ 2 ] = new GameStage( (short) 600,
                        (short) 899,
                        sceneryRows[ 2 ],
                        blockRows[ 7 ],
                        null,
                        floorRows[ 0 ],
                        triggerRows[ 0 ],
                        null,
                        enemies[ 13 ],
                        null,
                        this );

                section[ 3 ] = new GameStage( (short) 900,
                        (short) 1199,
                        null,
                        blockRows[ 8 ],
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        enemies[ 14 ],
                        null,
                        this );

                section[ 4 ] = new GameStage( (short) 1200,
                        (short) 1499,
                        sceneryRows[ 4 ],
                        null,
                        null,
                        floorRows[ 0 ],
                        null,
                        blockRows[ 0 ][ 0 ],
                        null,
                        null,
                        this );

                section[ 5 ] = new GameStage( (short) 1500,
                        (short) 1799,
                        null,
                        blockRows[ 8 ],
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        null,
                        null,
                        this );

                section[ 6 ] = new GameStage( (short) 1800,
                        (short) 2099,
                        sceneryRows[ 0 ],
                        null,
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        enemies[ 15 ],
                        null,
                        this );

                section[ 7 ] = new GameStage( (short) 2100,
                        (short) 2399,
                        sceneryRows[ 4 ],
                        blockRows[ 6 ],
                        null,
                        floorRows[ 1 ],
                        null,
                        null,
                        null,
                        items[ 1 ],
                        this );

                this.layers[ 1 ] = new Layer( (short) 180,
                        (short) 359,
                        section );

                section[ 0 ] = new GameStage( (short) 0,
                        (short) 299,
                        null,
                        blockRows[ 4 ],
                        null,
                        floorRows[ 0 ],
                        triggerRows[ 3 ],
                        null,
                        enemies[ 5 ],
                        null,
                        this );

                section[ 1 ] = new GameStage( (short) 300,
                        (short) 599,
                        sceneryRows[ 4 ],
                        blockRows[ 5 ],
                        null,
                        floorRows[ 1 ],
                        null,
                        null,
                        null,
                        null,
                        this );

                section[ 2 ] = new GameStage( (short) 600,
                        (short) 899,
                        null,
                        blockRows[ 6 ],
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        enemies[ 6 ],
                        null,
                        this );

                section[ 3 ] = new GameStage( (short) 900,
                        (short) 1199,
                        sceneryRows[ 4 ],
                        blockRows[ 3 ],
                        null,
                        floorRows[ 0 ],
                        triggerRows[ 2 ],
                        null,
                        enemies[ 7 ],
                        null,
                        this );

                section[ 4 ] = new GameStage( (short) 1200,
                        (short) 1499,
                        null,
                        blockRows[ 7 ],
                        null,
                        floorRows[ 0 ],
                        triggerRows[ 0 ],
                        null,
                        enemies[ 8 ],
                        null,
                        this );

                section[ 5 ] = new GameStage( (short) 1500,
                        (short) 1799,
                        sceneryRows[ 4 ],
                        blockRows[ 5 ],
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        enemies[ 9 ],
                        null,
                        this );

                section[ 6 ] = new GameStage( (short) 1800,
                        (short) 2099,
                        sceneryRows[ 4 ],
                        null,
                        null,
                        floorRows[ 1 ],
                        null,
                        null,
                        null,
                        null,
                        this );

                section[ 7 ] = new GameStage( (short) 2100,
                        (short) 2399,
                        null,
                        blockRows[ 8 ],
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        enemies[ 10 ],
                        null,
                        this );

                this.layers[ 2 ] = new Layer( (short) 360,
                        (short) 539,
                        section );

                section[ 0 ] = new GameStage( (short) 0,
                        (short) 299,
                        sceneryRows[ 4 ],
                        blockRows[ 1 ],
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        null,
                        null,
                        this );

                section[ 1 ] = new GameStage( (short) 300,
                        (short) 599,
                        null,
                        blockRows[ 2 ],
                        null,
                        floorRows[ 0 ],
                        triggerRows[ 1 ],
                        null,
                        enemies[ 0 ],
                        null,
                        this );

                section[ 2 ] = new GameStage( (short) 600,
                        (short) 899,
                        null,
                        blockRows[ 1 ],
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        null,
                        null,
                        this );

                section[ 3 ] = new GameStage( (short) 900,
                        (short) 1199,
                        sceneryRows[ 4 ],
                        null,
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        enemies[ 1 ],
                        null,
                        this );

                // The mission item's section: a state 7 door, the short 108-tall wall, the row 3
                // floor and items[0], which appears only in the area's own phase.
                section[ 4 ] = new GameStage( (short) 1200,
                        (short) 1499,
                        null,
                        null,
                        mechanismRows[ 1 ],
                        floorRows[ 3 ],
                        null,
                        blockRows[ 0 ][ 1 ],
                        null,
                        this.director.phase == stageNum ? items[ 0 ] : null,
                        this );

                section[ 5 ] = new GameStage( (short) 1500,
                        (short) 1799,
                        sceneryRows[ 4 ],
                        blockRows[ 1 ],
                        null,
                        floorRows[ 0 ],
                        null,
                        blockRows[ 0 ][ 0 ],
                        enemies[ 2 ],
                        items[ 2 ],
                        this );

                section[ 6 ] = new GameStage( (short) 1800,
                        (short) 2099,
                        null,
                        blockRows[ 2 ],
                        null,
                        floorRows[ 0 ],
                        triggerRows[ 1 ],
                        null,
                        enemies[ 3 ],
                        null,
                        this );

                section[ 7 ] = new GameStage( (short) 2100,
                        (short) 2399,
                        sceneryRows[ 4 ],
                        blockRows[ 3 ],
                        null,
                        floorRows[ 0 ],
                        triggerRows[ 2 ],
                        null,
                        enemies[ 4 ],
                        null,
                        this );

                // The lowest layer, spanning world y 540 to 719.
                this.layers[ 3 ] = new Layer( (short) 540,
                        (short) 719,
                        section );

                // The room is a zero-width GameStage that only carries the world-space triggers
                // list. restorePlayer reads this.room.triggers.
                this.room = new GameStage( (short) 0,
                        (short) 0,
                        null,
                        null,
                        null,
                        null,
                        roomTriggers,
                        null,
                        null,
                        null,
                        this );

                // Messages are rebuilt only in the area's own phase.
                if( this.director.phase == stageNum ) {
                    this.liftsPowered = true;
                    this.messages = null;
                    this.messages = new String[ 5 ][];
                    this.messages[ 0 ] = new String[ 2 ];
                    this.messages[ 0 ][ 0 ] = "AREA 1";
                    this.messages[ 0 ][ 1 ] = "Infiltration";
                    this.messages[ 1 ] = new String[ 4 ];
                    this.messages[ 1 ][ 0 ] = "Game saved.";
                    this.messages[ 1 ][ 1 ] = "Map obtained.";
                    this.messages[ 1 ][ 2 ] = "Use map to see ";
                    this.messages[ 1 ][ 3 ] = "objective location";
                    this.messages[ 2 ] = new String[ 2 ];
                    this.messages[ 2 ][ 0 ] = "Game saved.";
                    this.messages[ 2 ][ 1 ] = "Key obtained.";
                    this.messages[ 3 ] = new String[ 3 ];
                    this.messages[ 3 ][ 0 ] = "Game saved.";
                    this.messages[ 3 ][ 1 ] = "You have got the";
                    this.messages[ 3 ][ 2 ] = "Green keycard";
                    this.messages[ 4 ] = new String[ 3 ];
                    this.messages[ 4 ][ 0 ] = "Obtained new ability:";
                    this.messages[ 4 ][ 1 ] = "  'DOUBLE JUMP'";
                    this.messages[ 4 ][ 2 ] = "Jump in the air";
                }
                // Arriving in the area's own phase, the ninja starts bottom left on layer 3's
                // first floor, facing right (80), with the view at x 0. Otherwise he starts top
                // right on layer 0, facing left (85), with no platform, so the landing search
                // finds the box stack on the next frame.
                if( this.director.phase == stageNum ) {
                    this.layerIndex = 3;
                    super.setPosition( (short) 0,
                            (short) ( 719 - this.height ) );
                    this.ninja = new NinjaSprite( (short) 36,
                            (short) 663,
                            (byte) 80,
                            this.layers[ 3 ].tiles[ 0 ].floors[ 0 ],
                            this );
                } else {
                    this.layerIndex = 0;
                    super.setPosition( (short) ( 2399 - this.width ),
                            (short) ( 179 - this.height ) );
                    // His feet are at 170 minus twice the box height, the top of blockRows[9]'s
                    // stack. That leaves 47 units for the sprite, the same gap as from 663 to 710
                    // in the other start.
                    this.ninja = new NinjaSprite( (short) 2346,
                            (short) ( 170 - this.sceneImages[ 2 ].getHeight() * 2 - 47 ),
                            (byte) 85,
                            null,
                            this );
                }

                this.currentStage = stageNum;

                // Marks the stage loaded; this flag becomes the method's result.
                this.stageLoaded[ stageNum ] = true;
                break;

            case 2:

                // Stage 2's room has no doors: two tall climbables and four save points.
                roomTriggers = new Projectile2D[ 6 ];

                roomTriggers[ 0 ] = new Projectile2D( (byte) 9,
                        (short) ( 1440 - 1001),
                        (short) ( 530 ),
                        (short) ( 22 + 1440 - 1001),
                        (short)  ( 530 +  this.sceneImages[ 4 ].getHeight() * 2 ),
                        (byte) 0 );

                roomTriggers[ 1 ] = new Projectile2D( (byte) 9,
                        (short) ( 1939 ),
                        (short) ( 530 ),
                        (short) ( 1961 ),
                        (short)  ( 530 +  this.sceneImages[ 4 ].getHeight() * 2 ),
                        (byte) 0 );

                // y is 263 + 133 = 396, which lies in layer 2.
                roomTriggers[ 2 ] = new Projectile2D( director.phase == stageNum ? (byte) 4 : 3,
                        (short) ( 1530 ),
                        (short) ( 263 + 133),
                        (short) ( 1530 + this.sceneImages[ 3 ].getWidth() ),
                        (short) ( 263 + 133 + this.sceneImages[ 3 ].getHeight() ),
                        (byte) 0 );

                roomTriggers[ 3 ] = new Projectile2D( director.phase == stageNum ? (byte) 5 : 3,
                        (short) ( 1230 ),
                        (short) ( 297),
                        (short) ( 1230 + this.sceneImages[ 3 ].getWidth() ),
                        (short) ( 297 + this.sceneImages[ 3 ].getHeight() ),
                        (byte) 1 );

                roomTriggers[ 4 ] = new Projectile2D( director.phase == stageNum ? (byte) 6 : 3,
                        (short) ( 30 ),
                        (short) ( 657 ),
                        (short) ( 30 + this.sceneImages[ 3 ].getWidth() ),
                        (short) ( 657 + this.sceneImages[ 3 ].getHeight() ),
                        (byte) 3 );

                // In its own phase this is a plain save point; otherwise it is state 6, the
                // objective that sets missionFlags[2].
                roomTriggers[ 5 ] = new Projectile2D( director.phase == stageNum ? (byte) 3 : 6,
                        (short) ( 1500  - 340),
                        (short) ( 527 - 230),
                        (short) ( 1500  - 340 + this.sceneImages[ 3 ].getWidth() ),
                        (short) ( 527 - 230 + this.sceneImages[ 3 ].getHeight() ),
                        (byte) 0 );

                items = new Projectile2D[ 4 ];

                items[ 0 ] = new Projectile2D( (byte) 11,
                        (short) ( 260 ),
                        (short) ( 170 - this.sceneImages[ 8 ].getHeight() ),
                        (short) ( 260 + this.sceneImages[ 8 ].getWidth() / 4),
                        (short) ( 170 ),
                        (byte) 0 );

                items[ 1 ] = new Projectile2D( (byte) 14,
                        (short) ( 290 - this.sceneImages[ 2 ].getWidth() ),
                        (short) ( 170 - this.sceneImages[ 2 ].getHeight() * 2 - this.sceneImages[ 8 ].getHeight() ),
                        (short) ( 290 - this.sceneImages[ 2 ].getWidth() +  this.sceneImages[ 8 ].getWidth() / 4),
                        (short) ( 170 - this.sceneImages[ 2 ].getHeight() * 2),
                        (byte) 0 );

                items[ 2 ] = new Projectile2D( (byte) 14,
                        (short) ( 240 ),
                        (short) ( 170 - this.sceneImages[ 8 ].getHeight() ),
                        (short) ( 240 + this.sceneImages[ 8 ].getWidth() / 4),
                        (short) ( 170 ),
                        (byte) 0 );

                items[ 3 ] = new Projectile2D( (byte) 14,
                        (short) ( 100 ),
                        (short) ( 54 - this.sceneImages[ 8 ].getHeight() ),
                        (short) ( 100 + this.sceneImages[ 8 ].getWidth() / 4),
                        (short) ( 54 ),
                        (byte) 0 );

                // 15 groups. The order in which they are filled does not matter, only the index
                // each section uses.
                enemies = new Enemy[ 15 ][];

                enemies[ 0 ] = new Enemy[ 1 ];

                enemies[ 0 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 80,
                        (short) 663,
                        (short) ( 80 + this.enemyFrames[ 4 ].getWidth() / 2 ),
                        (short) 710,
                        (byte) 18,
                        (byte) 18,
                        (short) 60,
                        (short) 240,
                        (short) 0,
                        this );

                enemies[ 1 ] = new Enemy[ 1 ];

                enemies[ 1 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 380,
                        (short) 663,
                        (short) ( 380 + this.enemyFrames[ 4 ].getWidth() / 2 ),
                        (short) 710,
                        (byte) 18,
                        (byte) 18,
                        (short) 360,
                        (short) 540,
                        (short) 0,
                        this );

                enemies[ 2 ] = new Enemy[ 1 ];

                enemies[ 2 ][ 0 ] = new Enemy( (byte) 16,
                        (short) 1000,
                        (short) ( 630 - this.cameraImage.getHeight() ),
                        (short) ( 1000 + this.cameraImage.getWidth() / 3 ),
                        (short) ( 630 ),
                        (byte) 34,
                        (byte) 32,
                        (short) 0,
                        (short) 0,
                        (short) 0,
                        this );

                enemies[ 3 ] = new Enemy[ 2 ];

                enemies[ 3 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 1280,
                        (short) 663,
                        (short) ( 1280 + this.enemyFrames[ 4 ].getWidth() / 2 ),
                        (short) 710,
                        (byte) 18,
                        (byte) 18,
                        (short) 1260,
                        (short) 1440,
                        (short) 0,
                        this );

                enemies[ 3 ][ 1 ] = new Enemy( (byte) 1,
                        (short) 1440,
                        (short) 663,
                        (short) ( 1440 + this.enemyFrames[ 4 ].getWidth() / 2 ),
                        (short) 710,
                        (byte) 19,
                        (byte) 18,
                        (short) 1260,
                        (short) 1440,
                        (short) 0,
                        this );

                enemies[ 4 ] = new Enemy[ 1 ];

                enemies[ 4 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 1740,
                        (short) 663,
                        (short) ( 1740 + this.enemyFrames[ 4 ].getWidth() / 2 ),
                        (short) 710,
                        (byte) 18,
                        (byte) 18,
                        (short) 1620,
                        (short) 1800,
                        (short) 0,
                        this );

                enemies[ 5 ] = new Enemy[ 1 ];

                enemies[ 5 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 1880,
                        (short) 663,
                        (short) ( 1880 + this.enemyFrames[ 4 ].getWidth() / 2 ),
                        (short) 710,
                        (byte) 18,
                        (byte) 18,
                        (short) 1860,
                        (short) 2040,
                        (short) 0,
                        this );

                enemies[ 6 ] = new Enemy[ 1 ];

                enemies[ 6 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 220,
                        (short) 483,
                        (short) ( 220 + this.enemyFrames[ 4 ].getWidth() / 2 ),
                        (short) 530,
                        (byte) 16,
                        (byte) 16,
                        (short) 160,
                        (short) 240,
                        (short) 0,
                        this );

                enemies[ 7 ] = new Enemy[ 2 ];

                enemies[ 7 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 1000,
                        (short) 403,
                        (short) ( 1000 + this.enemyFrames[ 4 ].getWidth() / 2 ),
                        (short) 450,
                        (byte) 18,
                        (byte) 18,
                        (short) 960,
                        (short) 1140,
                        (short) 0,
                        this );

                // Category 32, sized from gunImage, at x 940 with its bottom at 530.
                enemies[ 7 ][ 1 ] = new Enemy( (byte) 32,
                        (short) 940,
                        (short) ( 530 - this.gunImage.getHeight() ),
                        (short) ( 940 + this.gunImage.getWidth() / 2 ),
                        (short) ( 530 ),
                        (byte) 48,
                        (byte) 48,
                        (short) 0,
                        (short) 0,
                        (short) 0,
                        this );

                enemies[ 8 ] = new Enemy[ 1 ];

                enemies[ 8 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 1600,
                        (short) 403,
                        (short) ( 1600 + this.enemyFrames[ 4 ].getWidth() / 2 ),
                        (short) 450,
                        (byte) 18,
                        (byte) 18,
                        (short) 1560,
                        (short) 1740,
                        (short) 0,
                        this );

                enemies[ 9 ] = new Enemy[ 1 ];

                enemies[ 9 ][ 0 ] = new Enemy( (byte) 16,
                        (short) 700,
                        (short) ( 270 - this.cameraImage.getHeight() ),
                        (short) ( 700 + this.cameraImage.getWidth() / 3 ),
                        (short) ( 270 ),
                        (byte) 34,
                        (byte) 32,
                        (short) 0,
                        (short) 0,
                        (short) 0,
                        this );

                enemies[ 10 ] = new Enemy[ 1 ];

                enemies[ 10 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 1960,
                        (short) 303,
                        (short) ( 1960 + this.enemyFrames[ 4 ].getWidth() / 2 ),
                        (short) 350,
                        (byte) 18,
                        (byte) 18,
                        (short) 1860,
                        (short) 1980,
                        (short) 0,
                        this );

                enemies[ 14 ] = new Enemy[ 1 ];

                enemies[ 14 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 1300,
                        (short) 223,
                        (short) ( 1300 + this.enemyFrames[ 4 ].getWidth() / 2 ),
                        (short) 270,
                        (byte) 18,
                        (byte) 18,
                        (short) 1290,
                        (short) 1370,
                        (short) 0,
                        this );

                enemies[ 11 ] = new Enemy[ 2 ];

                // These category 16 enemies pass 32 and 36 where stage 1's passed 34 and 32.
                enemies[ 11 ][ 0 ] = new Enemy( (byte) 16,
                        (short) 700,
                        (short) ( 90 - this.cameraImage.getHeight() ),
                        (short) ( 700 + this.cameraImage.getWidth() / 3 ),
                        (short) ( 90 ),
                        (byte) 32,
                        (byte) 36,
                        (short) 0,
                        (short) 0,
                        (short) 0,
                        this );

                enemies[ 11 ][ 1 ] = new Enemy( (byte) 16,
                        (short) 800,
                        (short) ( 90 - this.cameraImage.getHeight() ),
                        (short) ( 800 + this.cameraImage.getWidth() / 3 ),
                        (short) ( 90 ),
                        (byte) 32,
                        (byte) 36,
                        (short) 0,
                        (short) 0,
                        (short) 0,
                        this );

                enemies[ 12 ] = new Enemy[ 2 ];

                enemies[ 12 ][ 0 ] = new Enemy( (byte) 16,
                        (short) 1000,
                        (short) ( 90 - this.cameraImage.getHeight() ),
                        (short) ( 1000 + this.cameraImage.getWidth() / 3 ),
                        (short) ( 90 ),
                        (byte) 32,
                        (byte) 36,
                        (short) 0,
                        (short) 0,
                        (short) 0,
                        this );

                enemies[ 12 ][ 1 ] = new Enemy( (byte) 16,
                        (short) 1100,
                        (short) ( 90 - this.cameraImage.getHeight() ),
                        (short) ( 1100 + this.cameraImage.getWidth() / 3 ),
                        (short) ( 90 ),
                        (byte) 32,
                        (byte) 36,
                        (short) 0,
                        (short) 0,
                        (short) 0,
                        this );

                enemies[ 13 ] = new Enemy[ 1 ];

                enemies[ 13 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 1280,
                        (short) 123,
                        (short) ( 1280 + this.enemyFrames[ 4 ].getWidth() / 2 ),
                        (short) 170,
                        (byte) 18,
                        (byte) 18,
                        (short) 1260,
                        (short) 1440,
                        (short) 0,
                        this );

                // Layer 0 begins with the state 6 lift in section 0.
                section[ 0 ] = new GameStage( (short) 0,
                        (short) 299,
                        sceneryRows[ 3 ],
                        null,
                        mechanismRows[ 4 ],
                        floorRows[ 0 ],
                        null,
                        null,
                        null,
                        null,
                        this );

                section[ 1 ] = new GameStage( (short) 300,
                        (short) 599,
                        sceneryRows[ 4 ],
                        blockRows[ 6 ],
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        null,
                        null,
                        this );

                section[ 2 ] = new GameStage( (short) 600,
                        (short) 899,
                        null,
                        null,
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        enemies[ 11 ],
                        null,
                        this );

                section[ 3 ] = new GameStage( (short) 900,
                        (short) 1199,
                        sceneryRows[ 4 ],
                        null,
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        enemies[ 12 ],
                        null,
                        this );

                section[ 4 ] = new GameStage( (short) 1200,
                        (short) 1499,
                        sceneryRows[ 4 ],
                        null,
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        enemies[ 13 ],
                        null,
                        this );

                // Section 5 has no floor; only blockRows[11]'s ledges hold the ninja up.
                section[ 5 ] = new GameStage( (short) 1500,
                        (short) 1799,
                        null,
                        blockRows[ 11 ],
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        this );

                // The shared lift set again, in the section after the floorless one.
                section[ 6 ] = new GameStage( (short) 1800,
                        (short) 2099,
                        sceneryRows[ 1 ],
                        null,
                        mechanismRows[ 0 ],
                        null,
                        null,
                        null,
                        null,
                        null,
                        this );

                section[ 7 ] = new GameStage( (short) 2100,
                        (short) 2399,
                        sceneryRows[ 4 ],
                        blockRows[ 5 ],
                        null,
                        floorRows[ 2 ],
                        null,
                        null,
                        null,
                        null,
                        this );

                this.layers[ 0 ] = new Layer( (short) 0,
                        (short) 179,
                        section );

                section[ 0 ] = new GameStage( (short) 0,
                        (short) 299,
                        sceneryRows[ 4 ],
                        null,
                        null,
                        floorRows[ 2 ],
                        null,
                        null,
                        null,
                        null,
                        this );

                section[ 1 ] = new GameStage( (short) 300,
                        (short) 599,
                        sceneryRows[ 1 ],
                        null,
                        mechanismRows[ 0 ],
                        null,
                        null,
                        null,
                        null,
                        null,
                        this );

                section[ 2 ] = new GameStage( (short) 600,
                        (short) 899,
                        sceneryRows[ 4 ],
                        null,
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        enemies[ 9 ],
                        null,
                        this );

                section[ 3 ] = new GameStage( (short) 900,
                        (short) 1199,
                        null,
                        null,
                        mechanismRows[ 2 ],
                        floorRows[ 3 ],
                        null,
                        blockRows[ 0 ][ 1 ],
                        null,
                        this.director.phase == stageNum ? items[ 0 ] : null,
                        this );

                section[ 4 ] = new GameStage( (short) 1200,
                        (short) 1499,
                        null,
                        blockRows[ 4 ],
                        null,
                        floorRows[ 0 ],
                        triggerRows[ 3 ],
                        blockRows[ 0 ][ 0 ],
                        enemies[ 14 ],
                        null,
                        this );

                section[ 5 ] = new GameStage( (short) 1500,
                        (short) 1799,
                        sceneryRows[ 4 ],
                        blockRows[ 5 ],
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        null,
                        null,
                        this );

                section[ 6 ] = new GameStage( (short) 1800,
                        (short) 2099,
                        sceneryRows[ 4 ],
                        blockRows[ 6 ],
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        enemies[ 10 ],
                        null,
                        this );

                section[ 7 ] = new GameStage( (short) 2100,
                        (short) 2399,
                        null,
                        blockRows[ 10 ],
                        null,
                        floorRows[ 2 ],
                        null,
                        null,
                        null,
                        null,
                        this );

                this.layers[ 1 ] = new Layer( (short) 180,
                        (short) 359,
                        section );

                section[ 0 ] = new GameStage( (short) 0,
                        (short) 299,
                        sceneryRows[ 3 ],
                        null,
                        mechanismRows[ 4 ],
                        floorRows[ 0 ],
                        null,
                        null,
                        enemies[ 6 ],
                        null,
                        this );

                section[ 1 ] = new GameStage( (short) 300,
                        (short) 599,
                        sceneryRows[ 4 ],
                        null,
                        null,
                        floorRows[ 1 ],
                        null,
                        null,
                        null,
                        null,
                        this );

                section[ 2 ] = new GameStage( (short) 600,
                        (short) 899,
                        null,
                        blockRows[ 1 ],
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        null,
                        null,
                        this );

                section[ 3 ] = new GameStage( (short) 900,
                        (short) 1199,
                        sceneryRows[ 4 ],
                        blockRows[ 7 ],
                        null,
                        floorRows[ 0 ],
                        triggerRows[ 0 ],
                        null,
                        enemies[ 7 ],
                        null,
                        this );

                section[ 4 ] = new GameStage( (short) 1200,
                        (short) 1499,
                        sceneryRows[ 4 ],
                        null,
                        null,
                        floorRows[ 2 ],
                        null,
                        null,
                        null,
                        items[ 2 ],
                        this );

                section[ 5 ] = new GameStage( (short) 1500,
                        (short) 1799,
                        null,
                        blockRows[ 7 ],
                        null,
                        floorRows[ 0 ],
                        triggerRows[ 0 ],
                        blockRows[ 0 ][ 0 ],
                        enemies[ 8 ],
                        null,
                        this );

                section[ 6 ] = new GameStage( (short) 1800,
                        (short) 2099,
                        sceneryRows[ 4 ],
                        null,
                        null,
                        floorRows[ 1 ],
                        null,
                        null,
                        null,
                        null,
                        this );

                section[ 7 ] = new GameStage( (short) 2100,
                        (short) 2399,
                        null,
                        blockRows[ 11 ],
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        null,
                        null,
                        this );

                this.layers[ 2 ] = new Layer( (short) 360,
                        (short) 539,
                        section );

                section[ 0 ] = new GameStage( (short) 0,
                        (short) 299,
                        sceneryRows[ 4 ],
                        null,
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        enemies[ 0 ],
                        null,
                        this );

                section[ 1 ] = new GameStage( (short) 300,
                        (short) 599,
                        null,
                        blockRows[ 2 ],
                        null,
                        floorRows[ 0 ],
                        triggerRows[ 1 ],
                        null,
                        enemies[ 1 ],
                        null,
                        this );

                section[ 2 ] = new GameStage( (short) 600,
                        (short) 899,
                        sceneryRows[ 4 ],
                        blockRows[ 1 ],
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        null,
                        null,
                        this );

                section[ 3 ] = new GameStage( (short) 900,
                        (short) 1199,
                        null,
                        blockRows[ 9 ],
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        enemies[ 2 ],
                        items[ 3 ],
                        this );

                section[ 4 ] = new GameStage( (short) 1200,
                        (short) 1499,
                        sceneryRows[ 4 ],
                        null,
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        enemies[ 3 ],
                        null,
                        this );

                section[ 5 ] = new GameStage( (short) 1500,
                        (short) 1799,
                        sceneryRows[ 4 ],
                        blockRows[ 5 ],
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        enemies[ 4 ],
                        null,
                        this );

                section[ 6 ] = new GameStage( (short) 1800,
                        (short) 2099,
                        null,
                        blockRows[ 2 ],
                        null,
                        floorRows[ 0 ],
                        triggerRows[ 1 ],
                        null,
                        enemies[ 5 ],
                        null,
                        this );

                // The full floor in the area's own phase; otherwise row 2, which has a gap from
                // 120 to 180.
                section[ 7 ] = new GameStage( (short) 2100,
                        (short) 2399,
                        sceneryRows[ 4 ],
                        blockRows[ 6 ],
                        null,
                        floorRows[ this.director.phase == stageNum ? 0 : 2 ],
                        null,
                        null,
                        null,
                        items[ 1 ],
                        this );

                this.layers[ 3 ] = new Layer( (short) 540,
                        (short) 719,
                        section );

                this.room = new GameStage( (short) 0,
                        (short) 0,
                        null,
                        null,
                        null,
                        null,
                        roomTriggers,
                        null,
                        null,
                        null,
                        this );

                // In its own phase the lifts start unpowered, and missionFlags[1] turns them on.
                if( this.director.phase == stageNum ) {
                    this.liftsPowered = false;
                    this.messages = null;
                    this.messages = new String[ 5 ][];
                    this.messages[ 0 ] = new String[ 2 ];
                    this.messages[ 0 ][ 0 ] = "AREA 2";
                    this.messages[ 0 ][ 1 ] = "Heavily guarded area";
                    this.messages[ 1 ] = new String[ 4 ];
                    this.messages[ 1 ][ 0 ] = "Game saved.";
                    this.messages[ 1 ][ 1 ] = "Map obtained.";
                    this.messages[ 1 ][ 2 ] = "Use map to see ";
                    this.messages[ 1 ][ 3 ] = "objective location";
                    this.messages[ 2 ] = new String[ 2 ];
                    this.messages[ 2 ][ 0 ] = "Game saved.";
                    this.messages[ 2 ][ 1 ] = "Platform activated";
                    this.messages[ 3 ] = new String[ 3 ];
                    this.messages[ 3 ][ 0 ] = "Game saved.";
                    this.messages[ 3 ][ 1 ] = "You have got the";
                    this.messages[ 3 ][ 2 ] = "Blue keycard";
                    this.messages[ 4 ] = new String[ 3 ];
                    this.messages[ 4 ][ 0 ] = "Obtained new ability:";
                    this.messages[ 4 ][ 1 ] = "  'FLASH GRENADE'";
                    this.messages[ 4 ][ 2 ] = "Disable CCTV";
                }
                // The top-left start is used only when the stage is revisited and director.lastStage
                // is not 1. Otherwise the player starts at the bottom right, standing on that
                // section's first floor.
                if( this.director.phase != stageNum && this.director.lastStage != 1 ) {
                    // The revisit start: top left on layer 0's first floor, facing right, used
                    // only when lastStage is not 1.
                    this.layerIndex = 0;
                    super.setPosition( (short) 0,
                            (short) ( 179 - this.height ) );
                    this.ninja = new NinjaSprite( (short) 36,
                            (short) 123,
                            (byte) 80,
                            this.layers[ 0 ].tiles[ 0 ].floors[ 0 ],
                            this );
                } else {
                    // Bottom right on layer 3, facing left, on section 7's first floor, with the
                    // view starting at x 2010.
                    this.layerIndex = 3;
                    super.setPosition( (short) 2010,
                            (short) ( 719 - this.height ) );
                    this.ninja = new NinjaSprite( (short) 2136,
                            (short) 663,
                            (byte) 85,
                            this.layers[ 3 ].tiles[ 7 ].floors[ 0 ],
                            this );
                }
                // From stage 2 on, skills[4] is set and maxJumps is 2. Stage 3 also sets
                // skills[5].
                this.ninja.skills[ 4 ] = true;
                // The second jump is given on every stage 2 load, whatever missionFlags hold.
                this.ninja.maxJumps = 2;

                this.currentStage = stageNum;

                this.stageLoaded[ stageNum ] = true;
                break;

            case 3:

                // Two doors (at indexes 0 and 5) plus save and objective points.
                roomTriggers = new Projectile2D[ 7 ];

                // A door linked to trigger 5, which links back through kind 0. Its keys are bits 0
                // and 5, which applyMissionFlags type 3 sets.
                roomTriggers[ 0 ] = new Projectile2D( (byte) 2,
                        (short) ( 300 + ( 300 - this.sceneImages[ 7 ].getWidth() )  / 2 ),
                        (short) ( 350 - this.sceneImages[ 7 ].getHeight() ),
                        (short) ( 300 + ( 300 + this.sceneImages[ 7 ].getWidth() )  / 2),
                        (short) ( 350 ),
                        (byte) 5 );

                roomTriggers[ 1 ] = new Projectile2D( director.phase == stageNum ? (byte) 5 : 3,
                        (short) ( 1220 ),
                        (short) ( 117 ),
                        (short) ( 1220 + this.sceneImages[ 3 ].getWidth() ),
                        (short) ( 117 + this.sceneImages[ 3 ].getHeight() ),
                        (byte) 1 );

                roomTriggers[ 2 ] = new Projectile2D( director.phase == stageNum ? (byte) 6 : 3,
                        (short) ( 630 ),
                        (short) ( 657 ),
                        (short) ( 630 + this.sceneImages[ 3 ].getWidth() ),
                        (short) ( 657 + this.sceneImages[ 3 ].getHeight() ),
                        (byte) 4 );

                roomTriggers[ 3 ] = new Projectile2D( (byte) 3,
                        (short) ( 1230 ),
                        (short) ( 477 ),
                        (short) ( 1230 + this.sceneImages[ 3 ].getWidth() ),
                        (short) ( 477 + this.sceneImages[ 3 ].getHeight() ),
                        (byte) 0 );

                roomTriggers[ 4 ] = new Projectile2D( director.phase == stageNum ? (byte) 4 : 3,
                        (short) ( 30 ),
                        (short) ( 477 ),
                        (short) ( 30 + this.sceneImages[ 3 ].getWidth() ),
                        (short) ( 477 + this.sceneImages[ 3 ].getHeight() ),
                        (byte) 0 );

                roomTriggers[ 5 ] = new Projectile2D( (byte) 2,
                        (short) ( 1800 + ( 300 - this.sceneImages[ 7 ].getWidth() )  / 2 ),
                        (short) ( 350 - this.sceneImages[ 7 ].getHeight() ),
                        (short) ( 1800 + ( 300 + this.sceneImages[ 7 ].getWidth() )  / 2),
                        (short) ( 350 ),
                        (byte) 0 );

                // In its own phase this is state 8, the objective that sets missionFlags[4] and so
                // ends the area through director.changeState(85). Otherwise it is state 4 with
                // kind 1.
                roomTriggers[ 6 ] = new Projectile2D( director.phase == stageNum ? (byte) 8 : 4,
                        (short) ( 2360 ),
                        (short) ( 117 ),
                        (short) ( 2360 + this.sceneImages[ 3 ].getWidth() ),
                        (short) ( 117 + this.sceneImages[ 3 ].getHeight() ),
                        director.phase == stageNum ? (byte) 0 : (byte) 1 );

                items = new Projectile2D[ 4 ];

                items[ 0 ] = new Projectile2D( (byte) 11,
                        (short) ( 30 ),
                        (short) ( 170 - this.sceneImages[ 8 ].getHeight() ),
                        (short) ( 30 + this.sceneImages[ 8 ].getWidth() / 4),
                        (short) ( 170 ),
                        (byte) 0 );

                items[ 1 ] = new Projectile2D( (byte) 14,
                        (short) ( 290 - this.sceneImages[ 8 ].getWidth() / 4 ),
                        (short) ( 90 - this.sceneImages[ 8 ].getHeight() ),
                        (short) ( 290  ),
                        (short) ( 90 ),
                        (byte) 0 );

                items[ 2 ] = new Projectile2D( (byte) 14,
                        (short) ( 290 - this.sceneImages[ 8 ].getWidth() / 4 ),
                        (short) ( 90 - this.sceneImages[ 8 ].getHeight() ),
                        (short) ( 290  ),
                        (short) ( 90 ),
                        (byte) 0 );

                // State 13 gives three grenades when picked up.
                items[ 3 ] = new Projectile2D( (byte) 13,
                        (short) ( 270 - this.sceneImages[ 8 ].getWidth() / 4 ),
                        (short) ( 99 - this.sceneImages[ 8 ].getHeight() ),
                        (short) ( 270  ),
                        (short) ( 99 ),
                        (byte) 0 );

                enemies = new Enemy[ 14 ][];

                enemies[ 0 ] = new Enemy[ 2 ];

                enemies[ 0 ][ 0 ] = new Enemy( (byte) 16,
                        (short) 400,
                        (short) ( 630 - this.cameraImage.getHeight() ),
                        (short) ( 400 + this.cameraImage.getWidth() / 3  - 0 ),
                        (short) ( 630 ),
                        (byte) 33,
                        (byte) 36,
                        (short) 0,
                        (short) 0,
                        (short) 0,
                        this );

                enemies[ 0 ][ 1 ] = new Enemy( (byte) 16,
                        (short) 500,
                        (short) ( 630 - this.cameraImage.getHeight() ),
                        (short) ( 500 + this.cameraImage.getWidth() / 3  - 0 ),
                        (short) ( 630 ),
                        (byte) 33,
                        (byte) 36,
                        (short) 0,
                        (short) 0,
                        (short) 0,
                        this );

                enemies[ 1 ] = new Enemy[ 1 ];

                enemies[ 1 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 680,
                        (short) 663,
                        (short) ( 680 + this.enemyFrames[ 4 ].getWidth() / 2 ),
                        (short) 710,
                        (byte) 18,
                        (byte) 18,
                        (short) 660,
                        (short) 840,
                        (short) 0,
                        this );

                enemies[ 2 ] = new Enemy[ 2 ];

                enemies[ 2 ][ 0 ] = new Enemy( (byte) 16,
                        (short) 1000,
                        (short) ( 630 - this.cameraImage.getHeight() ),
                        (short) ( 1000 + this.cameraImage.getWidth() / 3  - 0 ),
                        (short) ( 630 ),
                        (byte) 32,
                        (byte) 36,
                        (short) 0,
                        (short) 0,
                        (short) 0,
                        this );

                enemies[ 2 ][ 1 ] = new Enemy( (byte) 16,
                        (short) 1100,
                        (short) ( 630 - this.cameraImage.getHeight() ),
                        (short) ( 1100 + this.cameraImage.getWidth() / 3  - 0 ),
                        (short) ( 630 ),
                        (byte) 32,
                        (byte) 36,
                        (short) 0,
                        (short) 0,
                        (short) 0,
                        this );

                enemies[ 3 ] = new Enemy[ 2 ];

                enemies[ 3 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 1580,
                        (short) 663,
                        (short) ( 1580 + this.enemyFrames[ 4 ].getWidth() / 2 ),
                        (short) 710,
                        (byte) 18,
                        (byte) 18,
                        (short) 1560,
                        (short) 1740,
                        (short) 0,
                        this );

                enemies[ 3 ][ 1 ] = new Enemy( (byte) 1,
                        (short) 1700,
                        (short) 583,
                        (short) ( 1700 + this.enemyFrames[ 4 ].getWidth() / 2 ),
                        (short) 630,
                        (byte) 19,
                        (byte) 18,
                        (short) 1560,
                        (short) 1680,
                        (short) 0,
                        this );

                enemies[ 4 ] = new Enemy[ 1 ];

                enemies[ 4 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 1880,
                        (short) 663,
                        (short) ( 1880 + this.enemyFrames[ 4 ].getWidth() / 2 ),
                        (short) 710,
                        (byte) 18,
                        (byte) 18,
                        (short) 1860,
                        (short) 1980,
                        (short) 0,
                        this );

                enemies[ 5 ] = new Enemy[ 2 ];

                enemies[ 5 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 700,
                        (short) 483,
                        (short) ( 700 + this.enemyFrames[ 4 ].getWidth() / 2 ),
                        (short) 530,
                        (byte) 18,
                        (byte) 18,
                        (short) 660,
                        (short) 840,
                        (short) 0,
                        this );

                enemies[ 5 ][ 1 ] = new Enemy( (byte) 1,
                        (short) 800,
                        (short) 483,
                        (short) ( 800 + this.enemyFrames[ 4 ].getWidth() / 2 ),
                        (short) 530,
                        (byte) 18,
                        (byte) 18,
                        (short) 660,
                        (short) 840,
                        (short) 0,
                        this );

                enemies[ 6 ] = new Enemy[ 1 ];

                enemies[ 6 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 1000,
                        (short) 403,
                        (short) ( 1000 + this.enemyFrames[ 4 ].getWidth() / 2 ),
                        (short) 450,
                        (byte) 18,
                        (byte) 18,
                        (short) 960,
                        (short) 1140,
                        (short) 0,
                        this );

                enemies[ 7 ] = new Enemy[ 2 ];

                enemies[ 7 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 1280,
                        (short) 483,
                        (short) ( 1280 + this.enemyFrames[ 4 ].getWidth() / 2 ),
                        (short) 530,
                        (byte) 18,
                        (byte) 18,
                        (short) 1260,
                        (short) 1480,
                        (short) 0,
                        this );

                enemies[ 7 ][ 1 ] = new Enemy( (byte) 1,
                        (short) 1300,
                        (short) 403,
                        (short) ( 1300 + this.enemyFrames[ 4 ].getWidth() / 2 ),
                        (short) 450,
                        (byte) 18,
                        (byte) 18,
                        (short) 1290,
                        (short) 1370,
                        (short) 0,
                        this );

                enemies[ 8 ] = new Enemy[ 1 ];

                enemies[ 8 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 400,
                        (short) 303,
                        (short) ( 400 + this.enemyFrames[ 4 ].getWidth() / 2 ),
                        (short) 350,
                        (byte) 17,
                        (byte) 16,
                        (short) 360,
                        (short) 540,
                        (short) 0,
                        this );

                enemies[ 9 ] = new Enemy[ 1 ];

                enemies[ 9 ][ 0 ] = new Enemy( (byte) 32,
                        (short) 1400,
                        (short) ( 350 - this.gunImage.getHeight() ),
                        (short) ( 1400 + this.gunImage.getWidth() / 2 ),
                        (short) ( 350 ),
                        (byte) 49,
                        (byte) 48,
                        (short) 0,
                        (short) 0,
                        (short) 0,
                        this );

                enemies[ 10 ] = new Enemy[ 2 ];

                enemies[ 10 ][ 0 ] = new Enemy( (byte) 32,
                        (short) 1700,
                        (short) ( 270 - this.gunImage.getHeight() ),
                        (short) ( 1700 + this.gunImage.getWidth() / 2 ),
                        (short) ( 270 ),
                        (byte) 49,
                        (byte) 48,
                        (short) 0,
                        (short) 0,
                        (short) 0,
                        this );

                enemies[ 10 ][ 1 ] = new Enemy( (byte) 32,
                        (short) 1700,
                        (short) ( 350 - this.gunImage.getHeight() ),
                        (short) ( 1700 + this.gunImage.getWidth() / 2 ),
                        (short) ( 350 ),
                        (byte) 49,
                        (byte) 48,
                        (short) 0,
                        (short) 0,
                        (short) 0,
                        this );

                enemies[ 11 ] = new Enemy[ 1 ];

                enemies[ 11 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 250,
                        (short) 43,
                        (short) ( 250 + this.enemyFrames[ 4 ].getWidth() / 2 ),
                        (short) 90,
                        (byte) 18,
                        (byte) 18,
                        (short) 220,
                        (short) 280,
                        (short) 0,
                        this );

                enemies[ 12 ] = new Enemy[ 2 ];

                enemies[ 12 ][ 0 ] = new Enemy( (byte) 16,
                        (short) 1350,
                        (short) ( 90 - this.cameraImage.getHeight() ),
                        (short) ( 1350 + this.cameraImage.getWidth() / 3  - 0 ),
                        (short) ( 90 ),
                        (byte) 33,
                        (byte) 36,
                        (short) 0,
                        (short) 0,
                        (short) 0,
                        this );

                enemies[ 12 ][ 1 ] = new Enemy( (byte) 16,
                        (short) 1400,
                        (short) ( 90 - this.cameraImage.getHeight() ),
                        (short) ( 1400 + this.cameraImage.getWidth() / 3  - 0 ),
                        (short) ( 90 ),
                        (byte) 33,
                        (byte) 36,
                        (short) 0,
                        (short) 0,
                        (short) 0,
                        this );

                enemies[ 13 ] = new Enemy[ 2 ];

                enemies[ 13 ][ 0 ] = new Enemy( (byte) 32,
                        (short) 1700,
                        (short) ( 170 - this.gunImage.getHeight() ),
                        (short) ( 1700 + this.gunImage.getWidth() / 2 ),
                        (short) ( 170 ),
                        (byte) 49,
                        (byte) 48,
                        (short) 0,
                        (short) 0,
                        (short) 0,
                        this );

                enemies[ 13 ][ 1 ] = new Enemy( (byte) 32,
                        (short) 1700,
                        (short) ( 90 - this.gunImage.getHeight() ),
                        (short) ( 1700 + this.gunImage.getWidth() / 2 ),
                        (short) ( 90 ),
                        (byte) 49,
                        (byte) 48,
                        (short) 0,
                        (short) 0,
                        (short) 0,
                        this );

                // items[1] rests on the ledge of blockRows[4] at y 90.
                section[ 0 ] = new GameStage( (short) 0,
                        (short) 299,
                        null,
                        blockRows[ 4 ],
                        null,
                        floorRows[ 0 ],
                        triggerRows[ 3 ],
                        null,
                        enemies[ 11 ],
                        items[ 1 ],
                        this );

                section[ 1 ] = new GameStage( (short) 300,
                        (short) 599,
                        sceneryRows[ 4 ],
                        blockRows[ 1 ],
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        null,
                        null,
                        this );

                section[ 2 ] = new GameStage( (short) 600,
                        (short) 899,
                        sceneryRows[ 4 ],
                        null,
                        null,
                        floorRows[ 2 ],
                        null,
                        null,
                        null,
                        null,
                        this );

                section[ 3 ] = new GameStage( (short) 900,
                        (short) 1199,
                        null,
                        blockRows[ 1 ],
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        null,
                        null,
                        this );

                section[ 4 ] = new GameStage( (short) 1200,
                        (short) 1499,
                        null,
                        null,
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        enemies[ 12 ],
                        null,
                        this );

                section[ 5 ] = new GameStage( (short) 1500,
                        (short) 1799,
                        null,
                        blockRows[ 3 ],
                        null,
                        floorRows[ 0 ],
                        triggerRows[ 2 ],
                        null,
                        enemies[ 13 ],
                        null,
                        this );

                section[ 6 ] = new GameStage( (short) 1800,
                        (short) 2099,
                        null,
                        null,
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        null,
                        null,
                        this );

                // A state 11 door, with the short wall and the row 3 floor.
                section[ 7 ] = new GameStage( (short) 2100,
                        (short) 2399,
                        null,
                        null,
                        mechanismRows[ 3 ],
                        floorRows[ 3 ],
                        null,
                        blockRows[ 0 ][ 1 ],
                        null,
                        null,
                        this );

                this.layers[ 0 ] = new Layer( (short) 0,
                        (short) 179,
                        section );

                section[ 0 ] = new GameStage( (short) 0,
                        (short) 299,
                        sceneryRows[ 4 ],
                        blockRows[ 5 ],
                        null,
                        floorRows[ 2 ],
                        null,
                        null,
                        null,
                        null,
                        this );

                section[ 1 ] = new GameStage( (short) 300,
                        (short) 599,
                        sceneryRows[ 4 ],
                        null,
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        enemies[ 8 ],
                        null,
                        this );

                section[ 2 ] = new GameStage( (short) 600,
                        (short) 899,
                        null,
                        blockRows[ 9 ],
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        null,
                        null,
                        this );

                section[ 3 ] = new GameStage( (short) 900,
                        (short) 1199,
                        sceneryRows[ 4 ],
                        null,
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        null,
                        null,
                        this );

                section[ 4 ] = new GameStage( (short) 1200,
                        (short) 1499,
                        null,
                        blockRows[ 4 ],
                        null,
                        floorRows[ 0 ],
                        triggerRows[ 3 ],
                        null,
                        enemies[ 9 ],
                        null,
                        this );

                section[ 5 ] = new GameStage( (short) 1500,
                        (short) 1799,
                        sceneryRows[ 2 ],
                        blockRows[ 7 ],
                        null,
                        floorRows[ 0 ],
                        triggerRows[ 0 ],
                        null,
                        enemies[ 10 ],
                        null,
                        this );

                section[ 6 ] = new GameStage( (short) 1800,
                        (short) 2099,
                        null,
                        blockRows[ 6 ],
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        null,
                        null,
                        this );

                section[ 7 ] = new GameStage( (short) 2100,
                        (short) 2399,
                        sceneryRows[ 4 ],
                        null,
                        null,
                        floorRows[ 2 ],
                        null,
                        null,
                        null,
                        null,
                        this );

                this.layers[ 1 ] = new Layer( (short) 180,
                        (short) 359,
                        section );

                section[ 0 ] = new GameStage( (short) 0,
                        (short) 299,
                        null,
                        blockRows[ 8 ],
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        null,
                        null,
                        this );

                section[ 1 ] = new GameStage( (short) 300,
                        (short) 599,
                        sceneryRows[ 4 ],
                        null,
                        null,
                        floorRows[ 2 ],
                        null,
                        null,
                        null,
                        null,
                        this );

                section[ 2 ] = new GameStage( (short) 600,
                        (short) 899,
                        sceneryRows[ 4 ],
                        null,
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        enemies[ 5 ],
                        null,
                        this );

                section[ 3 ] = new GameStage( (short) 900,
                        (short) 1199,
                        null,
                        blockRows[ 3 ],
                        null,
                        floorRows[ 0 ],
                        triggerRows[ 2 ],
                        null,
                        enemies[ 6 ],
                        items[ 2 ],
                        this );

                // The mission item, present only in the area's own phase.
                section[ 4 ] = new GameStage( (short) 1200,
                        (short) 1499,
                        sceneryRows[ 4 ],
                        blockRows[ 4 ],
                        null,
                        floorRows[ 0 ],
                        triggerRows[ 3 ],
                        blockRows[ 0 ][ 0 ],
                        enemies[ 7 ],
                        this.director.phase == stageNum ? items[ 0 ] : null,
                        this );

                section[ 5 ] = new GameStage( (short) 1500,
                        (short) 1799,
                        sceneryRows[ 1 ],
                        null,
                        mechanismRows[ 0 ],
                        null,
                        null,
                        null,
                        null,
                        null,
                        this );

                section[ 6 ] = new GameStage( (short) 1800,
                        (short) 2099,
                        sceneryRows[ 1 ],
                        null,
                        mechanismRows[ 0 ],
                        null,
                        null,
                        null,
                        null,
                        null,
                        this );

                section[ 7 ] = new GameStage( (short) 2100,
                        (short) 2399,
                        sceneryRows[ 3 ],
                        null,
                        mechanismRows[ 4 ],
                        floorRows[ 2 ],
                        null,
                        null,
                        null,
                        null,
                        this );

                this.layers[ 2 ] = new Layer( (short) 360,
                        (short) 539,
                        section );

                // The full floor in the area's own phase, otherwise row 2 with its gap.
                section[ 0 ] = new GameStage( (short) 0,
                        (short) 299,
                        sceneryRows[ 4 ],
                        null,
                        null,
                        floorRows[ this.director.phase == stageNum ? 0 : 2 ],
                        null,
                        null,
                        null,
                        null,
                        this );

                section[ 1 ] = new GameStage( (short) 300,
                        (short) 599,
                        null,
                        blockRows[ 9 ],
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        enemies[ 0 ],
                        items[ 3 ],
                        this );

                section[ 2 ] = new GameStage( (short) 600,
                        (short) 899,
                        sceneryRows[ 4 ],
                        null,
                        null,
                        floorRows[ 0 ],
                        null,
                        blockRows[ 0 ][ 0 ],
                        enemies[ 1 ],
                        null,
                        this );

                section[ 3 ] = new GameStage( (short) 900,
                        (short) 1199,
                        sceneryRows[ 4 ],
                        blockRows[ 5 ],
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        enemies[ 2 ],
                        null,
                        this );

                section[ 4 ] = new GameStage( (short) 1200,
                        (short) 1499,
                        null,
                        blockRows[ 1 ],
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        null,
                        null,
                        this );

                section[ 5 ] = new GameStage( (short) 1500,
                        (short) 1799,
                        sceneryRows[ 4 ],
                        blockRows[ 7 ],
                        null,
                        floorRows[ 0 ],
                        triggerRows[ 0 ],
                        null,
                        enemies[ 3 ],
                        null,
                        this );

                section[ 6 ] = new GameStage( (short) 1800,
                        (short) 2099,
                        sceneryRows[ 4 ],
                        blockRows[ 6 ],
                        null,
                        floorRows[ 0 ],
                        null,
                        null,
                        enemies[ 4 ],
                        null,
                        this );

                section[ 7 ] = new GameStage( (short) 2100,
                        (short) 2399,
                        sceneryRows[ 3 ],
                        null,
                        mechanismRows[ 4 ],
                        floorRows[ 0 ],
                        null,
                        null,
                        null,
                        null,
                        this );

                this.layers[ 3 ] = new Layer( (short) 540,
                        (short) 719,
                        section );

                this.room = new GameStage( (short) 0,
                        (short) 0,
                        null,
                        null,
                        null,
                        null,
                        roomTriggers,
                        null,
                        null,
                        null,
                        this );

                // Messages are rebuilt only in the area's own phase.
                if( this.director.phase == stageNum ) {
                    this.liftsPowered = true;
                    this.messages = null;
                    this.messages = new String[ 5 ][];
                    this.messages[ 0 ] = new String[ 2 ];
                    this.messages[ 0 ][ 0 ] = "AREA 3";
                    this.messages[ 0 ][ 1 ] = "Headquarter";
                    this.messages[ 1 ] = new String[ 4 ];
                    this.messages[ 1 ][ 0 ] = "Game saved.";
                    this.messages[ 1 ][ 1 ] = "Map obtained.";
                    this.messages[ 1 ][ 2 ] = "Use map to see ";
                    this.messages[ 1 ][ 3 ] = "objective location";
                    this.messages[ 2 ] = new String[ 2 ];
                    this.messages[ 2 ][ 0 ] = "Game saved.";
                    this.messages[ 2 ][ 1 ] = "Key obtained.";
                    this.messages[ 3 ] = new String[ 3 ];
                    this.messages[ 3 ][ 0 ] = "Game saved.";
                    this.messages[ 3 ][ 1 ] = "You have got the";
                    this.messages[ 3 ][ 2 ] = "Red keycard";
                    this.messages[ 4 ] = new String[ 3 ];
                    this.messages[ 4 ][ 0 ] = "Obtained new ability:";
                    this.messages[ 4 ][ 1 ] = "  'DASH'";
                    this.messages[ 4 ][ 2 ] = "Use 7,9 to dash";
                }
                // Mirrors stage 2: the top-right start is used only on a revisit where
                // director.lastStage is not 2.
                if( this.director.phase != stageNum && this.director.lastStage != 2 ) {
                    // The revisit start: top right on layer 0, facing left, used only when
                    // lastStage is not 2.
                    this.layerIndex = 0;
                    super.setPosition( (short) 2190,
                            (short) ( 179 - this.height ) );
                    this.ninja = new NinjaSprite( (short) 2266,
                            (short) 123,
                            (byte) 85,
                            this.layers[ 0 ].tiles[ 7 ].floors[ 0 ],
                            this );
                } else {
                    this.layerIndex = 3;
                    super.setPosition( (short) 180,
                            (short) ( 719 - this.height ) );
                    // In its own phase he stands on the first floor; otherwise on row 2's second
                    // piece, 180 to 300, which contains x 256.
                    this.ninja = new NinjaSprite( (short) 256,
                            (short) 663,
                            (byte) 80,
                            this.layers[ 3 ].tiles[ 0 ].floors[ this.director.phase == stageNum ? 0 : 1 ],
                            this );
                }

                // skills[5] is also set, so weapon 2 is reachable from stage 3 onward.
                this.ninja.skills[ 4 ] = true;
                this.ninja.maxJumps = 2;
                this.ninja.skills[ 5 ] = true;
                this.currentStage = stageNum;

                this.stageLoaded[ stageNum ] = true;
                break;

            default:
                break;
        }
        // Phase 4 replays the three stages' mission flags with every flag set. The flags are
        // then restored from the saved copy, and the current phase is handled last. This order
        // makes the restored flags, not the all-true ones, apply to the final applyMissionFlags call.
        if( this.director.phase == 4 ) {
            // Flag 3 is forced on for the replay so that each area grants its ability: the double
            // jump, weapon 2 and the dash.
            this.ninja.missionFlags[ 3 ] = true;
            this.applyMissionFlags( (byte) 1 );
            this.applyMissionFlags( (byte) 2 );
            this.applyMissionFlags( (byte) 3 );
            for( byte k = 0; k < 4; ++k ) {
                this.ninja.missionFlags[ k ] = true;
            }
            // With every flag from 0 to 3 set, the loaded area's keys, triggers and item are
            // marked as completed.
            this.applyMissionFlags( stageNum );
            // Clears bit 0x80 of keyFlags, for example 0x85 becomes 0x05.
            this.ninja.keyFlags &= ~0x80;
            for( byte k = 0; k < 4; ++k ) {
                this.ninja.missionFlags[ k ] = missionFlags[ k ];
            }
            // Applies phase 4's own progress through type 4, from the restored flags.
            this.applyMissionFlags( this.director.phase );
        }
        // The grenade and shuriken counts carry over; the health copied here is replaced by 5 just
        // below.
        if( flagCount != 0 ) {
            this.ninja.grenadeCount = ninjaGrenadeCount;
            this.ninja.shurikenCount = ninjaShurikenCount;
            this.ninja.health = ninjaHealth;
        }
        // Every load starts with full health of 5.
        this.ninja.health = 5;
        // With savePoint 0, restorePlayer does not relocate the ninja until a save point is used.
        this.ninja.savePoint = 0;
        this.ninja.savedPhase = this.director.phase;
        // In phase 4 the savedStage is the stage number. Otherwise it is always 3.
        this.ninja.savedStage = this.director.phase == 4 ? stageNum : (byte) 3;
        return this.stageLoaded[ stageNum ];
    }

    /**
     * Copies saved progress from savedNinja into the ninja that loadStage just built: counts, four
     * mission flags, phase, save point and eight skills, with health set to 5. A nonzero savePoint
     * moves the ninja and the view to that room trigger. The view is then placed on his layer, and
     * applyMissionFlags reapplies the phase's effects to the freshly built room.
     */
    public void restorePlayer( NinjaSprite savedNinja ) {
        // Health is always refilled, whatever the saved value.
        this.ninja.health = 5;
        this.ninja.shurikenCount = savedNinja.shurikenCount;
        this.ninja.grenadeCount = savedNinja.grenadeCount;
        for( int k = 0; k < 4; ++k ) {
            this.ninja.missionFlags[ k ] = savedNinja.missionFlags[ k ];
        }
        this.ninja.savedPhase = savedNinja.savedPhase;
        this.ninja.savePoint = savedNinja.savePoint;
        for( int k = 0; k < 8; ++k ) {
            this.ninja.skills[ k ] = savedNinja.skills[ k ];
        }
        // savePoint 0 means no relocation. Otherwise it indexes room.triggers, and the view is
        // shifted by the same amount as the ninja.
        if( this.ninja.savePoint > 0 ) {
            // The view moves by the same distance his left edge is about to move. For example,
            // trigger left 1230 with ninja posX 36 shifts posX by 1194, and the result is then
            // clamped to the world as in scrollBy.
            this.posX += this.room.triggers[ this.ninja.savePoint ].left - this.ninja.posX;
            if( this.posX + this.width >= 2399 ) {
                this.posX = (short) ( 2399 - this.width );
            }
            if( this.posX <= 0 ) {
                this.posX = 0;
            }
            // His left edge goes to the trigger's left edge and his top to the trigger's top.
            this.ninja.shiftX( (short) ( this.room.triggers[ this.ninja.savePoint ].left - this.ninja.posX ) );
            this.ninja.moveBy( (short) ( this.room.triggers[ this.ninja.savePoint ].top - this.ninja.posY ) );
        }
        // layerIndex and posY are set outright, with the view's bottom at the layer's offsetY, so
        // no pan follows.
        this.layerIndex = (byte) ( this.ninja.posY / 180 );
        this.posY = (short) ( this.layers[ this.layerIndex ].offsetY - this.height );
        super.setPosition( this.posX,
                this.posY );
        // Clears the sprite's platform reference before applyMissionFlags runs for the current phase.
        this.ninja.platform = null;
        // Reapplies the phase's effects to the triggers and items that loadStage has just rebuilt.
        this.applyMissionFlags( this.director.phase );
    }

    /**
     * Shows messages[0], the area title pair, through the director in messageState 3, which render
     * draws over a translucent band for 40 frames. messages must already exist; loadStage builds
     * it for stage 4 or in the area's own phase.
     */
    public void showStageIntro() {
        // This value is overwritten two lines later by the current frameCounter.
        this.messageStart = 0;
        this.currentMessages = this.messages[ 0 ];
        this.messageState = 3;
        this.messageStart = GameEntity.frameCounter;
        this.director.setItems( this.currentMessages );
    }
}
