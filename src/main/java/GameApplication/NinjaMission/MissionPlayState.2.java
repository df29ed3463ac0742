package GameApplication.NinjaMission;

import java.util.Random;

import javax.microedition.lcdui.Image;

import IxneFen.GameEnvironment.GameEntity;

public class MissionPlayState extends IxneFen.GameEnvironment.GameEntity {
    public NinjaSprite ninja = null;
    private NinjaCanvas director = null;
    private byte currentStage = (byte)1;
    private boolean resetPending = false;
    private boolean active = true;
    public Random random = new Random(System.currentTimeMillis());
    public boolean countingDown = false;
    public int count = 0;
    private String[][] messages = (String[][]) null;
    private String[] currentMessages = null;
    public byte messageState = (byte)0;
    public int messageStart = 0;
    private String message = null;
    private boolean messageShown = false;
    private int messageTime = 0;
    public Image[] idleFrames = null;
    public Image[] ninjaFrames = null;
    public Image[] attackFrames = null;
    public Image cameraImage = null;
    public Image iconImage = null;

    // One frame of play: stage exits, the thrown shuriken, enemies, moving platforms,
    // dashing, landing and the handling of the pressed keys.
    public void update(short keys) {
        // Picks the horizontal band the ninja's top is in; each layer is 180 units tall, so posY
        // 400 gives layer 2. posY must be non-negative here or the index throws.
        IxneFen.GameEnvironment.Layer layer = layers[ninja.posY / 180];
        short layerTop = layer.offsetY;
        // Tiles are 300 units wide; the tile under the ninja's horizontal centre, e.g. leftX 590
        // and rightX 610 give 600/300 = tile 2.
        GameStage midTile = (GameStage) layer.tiles[(ninja.leftX + ninja.rightX) / 2 / 300];
        short midTileX = midTile.stageX;
        GameStage rightTile = (GameStage) layer.tiles[ninja.rightX / 300];
        short rightTileX = rightTile.stageX;
        GameStage leftTile = (GameStage) layer.tiles[ninja.leftX / 300];
        short leftTileX = leftTile.stageX;
        // Actions are numbered in groups of ten. The tens digit is the state group, and the units
        // digit below 5 means facing right, 5 and up means facing left (e.g. 120 faces right, 125
        // faces left).
        byte actionGroup = (byte) (ninja.action / 10);
        // farTile is the tile under the right edge of the view and nearTile the one under posX.
        // When the view sits inside a single tile they are the same object, which is why every
        // second pass below is guarded by farTile != nearTile.
        GameStage farTile = (GameStage) layer.tiles[viewEndX / 300];
        GameStage nearTile = (GameStage) layer.tiles[posX / 300];
        short farTileX = farTile.stageX;
        short nearTileX = nearTile.stageX;
        // Falling out of the bottom of the map leaves the stage
        if (ninja.bottomY > 720) {
            switch (currentStage) {
                case 2:
                case 3:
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
            switch (currentStage) {
                case 1:
                    if (GameEntity.hitsRect(ninja, (short) 2200, ninja.posY, (short) 2300, ninja.bottomY)) {
                        // On the stage matching the director's phase, the exit finishes the
                        // mission goal instead of loading the next stage. The break then leaves
                        // the switch without changing level.
                        if (currentStage == director.phase) {
                            ninja.missionFlags[4] = true;
                            handleKeys(director.phase);
                            break;
                        }
                        director.level++;
                        director.lastStage = currentStage;
                        director.changeState((byte) 55);
                    }
                    break;
                case 2:
                    if (GameEntity.hitsRect(ninja, (short) 100, ninja.posY, (short) 200, ninja.bottomY)) {
                        if (currentStage == director.phase) {
                            ninja.missionFlags[4] = true;
                            handleKeys(director.phase);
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
        // Scrolls by zero, which re-applies the view position after the stage-change checks.
        scrollBy((short) 0);
        // Thrown shuriken
        if (ninja.shotDirection == 2) {
            ninja.shotX += 25;
        } else if (ninja.shotDirection == 1) {
            ninja.shotX -= 25;
        }
        if (ninja.shotDirection != 0) {
            // Tile obstacles store tile-local x, so the world shot x is shifted by the tile's
            // stageX. The barrier gets a wider margin (30) than blocks (10).
            if (farTile.barrier != null && GameEntity.overlapsX(farTile.barrier, (short) (ninja.shotX - 30 - farTileX),
                    (short) (ninja.shotX + 10 + 30 - farTileX))) {
                ninja.shotDirection = 0;
            }
            if (farTile.blocks != null) {
                for (byte index = 0; index < farTile.blocks.length; index++) {
                    // The vertical span is shotY-8 to shotY-4, a 4-unit strip just above the
                    // recorded shot height. It is in layer-local y, hence minus layerTop.
                    if (GameEntity.overlapsX(farTile.blocks[index], (short) (ninja.shotX - 10 - farTileX),
                            (short) (ninja.shotX + 10 + 10 - farTileX)) && GameEntity.overlapsY(farTile.blocks[index],
                            (short) (ninja.shotY - 8 - layerTop), (short) (ninja.shotY + 4 - 8 - layerTop))) {
                        ninja.shotDirection = 0;
                    }
                }
            }
            if (farTile != nearTile) {
                if (nearTile.barrier != null && GameEntity.overlapsX(nearTile.barrier, (short) (ninja.shotX - 30 - nearTileX),
                        (short) (ninja.shotX + 10 + 30 - nearTileX))) {
                    ninja.shotDirection = 0;
                }
                if (nearTile.blocks != null) {
                    for (byte index = 0; index < nearTile.blocks.length; index++) {
                        if (GameEntity.overlapsX(nearTile.blocks[index], (short) (ninja.shotX - 10 - nearTileX),
                                (short) (ninja.shotX + 10 + 10 - nearTileX)) && GameEntity.overlapsY(nearTile.blocks[index],
                                (short) (ninja.shotY - 8 - layerTop), (short) (ninja.shotY + 4 - 8 - layerTop))) {
                            ninja.shotDirection = 0;
                        }
                    }
                }
            }
        }
        // Enemies: sword and shuriken hits, then whether walls block their way to the ninja
        if (farTile.enemies != null) {
            for (byte index = 0; index < farTile.enemies.length; index++) {
                // The sword only reaches enemies of category 1, and only while the ninja is in a
                // group-1 (swing) action.
                if (actionGroup == 1 && farTile.enemies[index].category == 1) {
                    // A right-facing swing covers 40 units right of rightX, a left-facing one 40
                    // units left of leftX. A hit from behind kills outright, a hit from the front
                    // does 15 damage. The break ends the whole enemy loop, so at most one enemy
                    // per tile is struck each frame.
                    if (ninja.action % 10 < 5) {
                        if (GameEntity.hitsRect(farTile.enemies[index], ninja.rightX, ninja.posY, (short) (ninja.rightX + 40), ninja.bottomY)) {
                            // Bit 0 of facing decides which side the enemy is looking. Clear means
                            // it looks right, so a swing to the right strikes its back.
                            if ((farTile.enemies[index].facing & 1) == 0) {
                                farTile.enemies[index].health = 0;
                                break;
                            }
                            farTile.enemies[index].takeDamage((byte) 15);
                            break;
                        }
                    } else if (GameEntity.hitsRect(farTile.enemies[index], (short) (ninja.leftX - 40), ninja.posY, ninja.leftX, ninja.bottomY)) {
                        if ((farTile.enemies[index].facing & 1) == 0) {
                            farTile.enemies[index].takeDamage((byte) 15);
                            break;
                        }
                        farTile.enemies[index].health = 0;
                        break;
                    }
                }
                // Only living enemies can absorb the shuriken. The shot is stopped on the first
                // hit so it cannot pass through to a second enemy.
                if (farTile.enemies[index].health > 0) {
                    if (ninja.shotDirection == 2) {
                        // The right-flying shot is tested from shotX-10 to shotX+10, while the
                        // left-flying one spans shotX to shotX+20, since a left shot is spawned 13
                        // units left of the body.
                        if (GameEntity.hitsRect(farTile.enemies[index], (short) (ninja.shotX - 10), ninja.shotY,
                                (short) (ninja.shotX + 10), (short) (ninja.shotY + 1))) {
                            farTile.enemies[index].takeDamage((byte) 40);
                            ninja.shotDirection = 0;
                        }
                    } else if (ninja.shotDirection == 1 && GameEntity.hitsRect(farTile.enemies[index], ninja.shotX, ninja.shotY,
                            (short) (ninja.shotX + 10 + 10), (short) (ninja.shotY + 1))) {
                        farTile.enemies[index].takeDamage((byte) 40);
                        ninja.shotDirection = 0;
                    }
                }
                // blockState starts at 2 each frame, then blocks and barriers can lower it. 0 is
                // set when an obstacle also covers the enemy's top 3 units, 1 when it only covers
                // lower down. The last matching check wins.
                farTile.enemies[index].blockState = 2;
                if (farTile.blocks != null) {
                    for (byte wall = 0; wall < farTile.blocks.length; wall++) {
                        // Only obstacles at the enemy's height (its top plus 32) count. The x span
                        // runs between the enemy and the ninja on the side the enemy faces.
                        if (GameEntity.overlapsY(farTile.blocks[wall], (short) (farTile.enemies[index].posY - layerTop),
                                (short) (farTile.enemies[index].posY + 32 - layerTop))) {
                            if ((farTile.enemies[index].facing & 1) == 0) {
                                if (GameEntity.overlapsX(farTile.blocks[wall], (short) (farTile.enemies[index].rightX - farTileX),
                                        (short) (ninja.leftX - farTileX))) {
                                    if (GameEntity.overlapsY(farTile.blocks[wall], (short) (farTile.enemies[index].posY - layerTop),
                                            (short) (farTile.enemies[index].posY + 3 - layerTop))) {
                                        farTile.enemies[index].blockState = 0;
                                        break;
                                    }
                                    farTile.enemies[index].blockState = 1;
                                    break;
                                }
                            } else if (GameEntity.overlapsX(farTile.blocks[wall], (short) (ninja.rightX - farTileX),
                                    (short) (farTile.enemies[index].leftX - farTileX))) {
                                if (GameEntity.overlapsY(farTile.blocks[wall], (short) (farTile.enemies[index].posY - layerTop),
                                        (short) (farTile.enemies[index].posY + 3 - layerTop))) {
                                    farTile.enemies[index].blockState = 0;
                                    break;
                                }
                                farTile.enemies[index].blockState = 1;
                                break;
                            }
                        }
                    }
                }
                // A barrier between enemy and ninja always forces blockState 0, overriding any
                // block result above.
                if (farTile.barrier != null) {
                    if ((farTile.enemies[index].facing & 1) == 0) {
                        if (GameEntity.overlapsX(farTile.barrier, (short) (farTile.enemies[index].rightX - farTileX),
                                (short) (ninja.leftX - farTileX))) {
                            farTile.enemies[index].blockState = 0;
                        }
                    } else if (GameEntity.overlapsX(farTile.barrier, (short) (ninja.rightX - farTileX),
                            (short) (farTile.enemies[index].leftX - farTileX))) {
                        farTile.enemies[index].blockState = 0;
                    }
                }
                // On the second tile only the line toward a ninja on the enemy's left is tested,
                // whatever way the enemy faces.
                if (nearTile != farTile && nearTile.blocks != null) {
                    for (byte wall = 0; wall < nearTile.blocks.length; wall++) {
                        if (GameEntity.overlapsY(nearTile.blocks[wall], (short) (farTile.enemies[index].posY - layerTop),
                                (short) (farTile.enemies[index].posY + 32 - layerTop)) && GameEntity.overlapsX(nearTile.blocks[wall],
                                (short) (ninja.rightX - nearTileX), (short) (farTile.enemies[index].leftX - nearTileX))) {
                            if (GameEntity.overlapsY(nearTile.blocks[wall], (short) (farTile.enemies[index].posY - layerTop),
                                    (short) (farTile.enemies[index].posY + 3 - layerTop))) {
                                farTile.enemies[index].blockState = 0;
                            } else {
                                farTile.enemies[index].blockState = 1;
                            }
                        }
                        if (nearTile.barrier != null && GameEntity.overlapsX(nearTile.barrier, (short) (ninja.rightX - nearTileX),
                                (short) (farTile.enemies[index].leftX - nearTileX))) {
                            farTile.enemies[index].blockState = 0;
                        }
                    }
                }
                // The enemy updates after its blockState is settled for this frame, so it sees
                // this frame's line-of-sight result.
                farTile.enemies[index].update(ninja);
            }
        }
        // This is the same hit and line-of-sight pass for enemies on the near tile, skipped when
        // both tiles are one object so no enemy is handled twice a frame.
        if (nearTile != farTile && nearTile.enemies != null) {
            for (byte index = 0; index < nearTile.enemies.length; index++) {
                if (actionGroup == 1 && nearTile.enemies[index].category == 1) {
                    if (ninja.action % 10 < 5) {
                        if (GameEntity.hitsRect(nearTile.enemies[index], ninja.rightX, ninja.posY, (short) (ninja.rightX + 40), ninja.bottomY)) {
                            if ((nearTile.enemies[index].facing & 1) == 0) {
                                nearTile.enemies[index].health = 0;
                                break;
                            }
                            nearTile.enemies[index].takeDamage((byte) 15);
                            break;
                        }
                    } else if (GameEntity.hitsRect(nearTile.enemies[index], (short) (ninja.leftX - 40), ninja.posY, ninja.leftX, ninja.bottomY)) {
                        if ((nearTile.enemies[index].facing & 1) == 0) {
                            nearTile.enemies[index].takeDamage((byte) 15);
                            break;
                        }
                        nearTile.enemies[index].health = 0;
                        break;
                    }
                }
                if (nearTile.enemies[index].health > 0) {
                    if (ninja.shotDirection == 2) {
                        if (GameEntity.hitsRect(nearTile.enemies[index], (short) (ninja.shotX - 10), ninja.shotY,
                                (short) (ninja.shotX + 10), (short) (ninja.shotY + 1))) {
                            nearTile.enemies[index].takeDamage((byte) 40);
                            ninja.shotDirection = 0;
                        }
                    } else if (ninja.shotDirection == 1 && GameEntity.hitsRect(nearTile.enemies[index], ninja.shotX, ninja.shotY,
                            (short) (ninja.shotX + 10 + 10), (short) (ninja.shotY + 1))) {
                        nearTile.enemies[index].takeDamage((byte) 40);
                        ninja.shotDirection = 0;
                    }
                }
                nearTile.enemies[index].blockState = 2;
                if (nearTile.blocks != null) {
                    for (byte wall = 0; wall < nearTile.blocks.length; wall++) {
                        if (GameEntity.overlapsY(nearTile.blocks[wall], (short) (nearTile.enemies[index].posY - layerTop),
                                (short) (nearTile.enemies[index].posY + 32 - layerTop))) {
                            if ((nearTile.enemies[index].facing & 1) == 0) {
                                if (GameEntity.overlapsX(nearTile.blocks[wall], (short) (nearTile.enemies[index].rightX - nearTileX),
                                        (short) (ninja.leftX - nearTileX))) {
                                    if (GameEntity.overlapsY(nearTile.blocks[wall], (short) (nearTile.enemies[index].posY - layerTop),
                                            (short) (nearTile.enemies[index].posY + 3 - layerTop))) {
                                        nearTile.enemies[index].blockState = 0;
                                        break;
                                    }
                                    nearTile.enemies[index].blockState = 1;
                                    break;
                                }
                            } else if (GameEntity.overlapsX(nearTile.blocks[wall], (short) (ninja.rightX - nearTileX),
                                    (short) (nearTile.enemies[index].leftX - nearTileX))) {
                                if (GameEntity.overlapsY(nearTile.blocks[wall], (short) (nearTile.enemies[index].posY - layerTop),
                                        (short) (nearTile.enemies[index].posY + 3 - layerTop))) {
                                    nearTile.enemies[index].blockState = 0;
                                    break;
                                }
                                nearTile.enemies[index].blockState = 1;
                                break;
                            }
                        }
                    }
                }
                if (nearTile.barrier != null) {
                    if ((nearTile.enemies[index].facing & 1) == 0) {
                        if (GameEntity.overlapsX(nearTile.barrier, (short) (nearTile.enemies[index].rightX - nearTileX),
                                (short) (ninja.leftX - nearTileX))) {
                            nearTile.enemies[index].blockState = 0;
                        }
                    } else if (GameEntity.overlapsX(nearTile.barrier, (short) (ninja.rightX - nearTileX),
                            (short) (nearTile.enemies[index].leftX - nearTileX))) {
                        nearTile.enemies[index].blockState = 0;
                    }
                }
                // For near-tile enemies the far tile is tested only toward a ninja on the enemy's
                // right, the mirror of the far-tile pass.
                if (farTile.blocks != null) {
                    for (byte wall = 0; wall < farTile.blocks.length; wall++) {
                        if (GameEntity.overlapsY(farTile.blocks[wall], (short) (nearTile.enemies[index].posY - layerTop),
                                (short) (nearTile.enemies[index].posY + 32 - layerTop)) && GameEntity.overlapsX(farTile.blocks[wall],
                                (short) (nearTile.enemies[index].rightX - farTileX), (short) (ninja.leftX - farTileX))) {
                            if (GameEntity.overlapsY(farTile.blocks[wall], (short) (nearTile.enemies[index].posY - layerTop),
                                    (short) (nearTile.enemies[index].posY + 3 - layerTop))) {
                                nearTile.enemies[index].blockState = 0;
                            } else {
                                nearTile.enemies[index].blockState = 1;
                            }
                        }
                    }
                }
                if (farTile.barrier != null && GameEntity.overlapsX(farTile.barrier, (short) (nearTile.enemies[index].rightX - farTileX),
                        (short) (ninja.leftX - farTileX))) {
                    nearTile.enemies[index].blockState = 0;
                }
                nearTile.enemies[index].update(ninja);
            }
        }
        // Not read later in this method.
        int counter = 0;
        // Moving platforms, carrying the ninja along when he stands on one
        if (farTile.mechanisms != null) {
            for (byte index = 0; index < farTile.mechanisms.length; index++) {
                switch (farTile.mechanisms[index].kind) {
                    case 5:
                    case 6:
                        if (active) {
                            if (farTile.mechanisms[index].param > 0) {
                                short previousTop = farTile.mechanisms[index].posY;
                                // Top and bottom move together so the lift keeps its height.
                                farTile.mechanisms[index].posY -= 3;
                                farTile.mechanisms[index].bottomY -= 3;
                                // A kind 5 lift stops rising at y 45 and kind 6 at y 0. The bottom
                                // is shifted by the same overshoot. For example, posY 43 and
                                // bottomY 63 become 45 and 65.
                                if (farTile.mechanisms[index].kind == 5 && farTile.mechanisms[index].posY <= 45) {
                                    farTile.mechanisms[index].param = -10;
                                    farTile.mechanisms[index].bottomY = (short) (farTile.mechanisms[index].bottomY - farTile.mechanisms[index].posY + 45);
                                    farTile.mechanisms[index].posY = 45;
                                }
                                if (farTile.mechanisms[index].kind == 6 && farTile.mechanisms[index].posY <= 0) {
                                    farTile.mechanisms[index].param = -10;
                                    farTile.mechanisms[index].bottomY = (short) (farTile.mechanisms[index].bottomY - farTile.mechanisms[index].posY + 0);
                                    farTile.mechanisms[index].posY = 0;
                                }
                                // A ninja standing on the lift is moved by the lift's actual step
                                // this frame, including any clamp, so he stays on its top.
                                if (ninja.platform == farTile.mechanisms[index]) {
                                    ninja.moveY((short) (farTile.mechanisms[index].posY - previousTop));
                                }
                                // This break leaves the switch only, so a lift that rose this
                                // frame cannot also fall in the same frame.
                                break;
                            }
                            if (farTile.mechanisms[index].param < 0) {
                                short previousTop = farTile.mechanisms[index].posY;
                                farTile.mechanisms[index].posY += 3;
                                farTile.mechanisms[index].bottomY += 3;
                                // The lower end is bottomY 171 for both kinds here; the kind 6
                                // check after it cannot fire again once bottomY is clamped.
                                if (farTile.mechanisms[index].bottomY >= 171) {
                                    farTile.mechanisms[index].param = 10;
                                    // posY is rebuilt from the lift height, e.g. posY 160 and
                                    // bottomY 174 become 157 and 171.
                                    farTile.mechanisms[index].posY = (short) (171 - (farTile.mechanisms[index].bottomY - farTile.mechanisms[index].posY));
                                    farTile.mechanisms[index].bottomY = 171;
                                }
                                if (farTile.mechanisms[index].kind == 6 && farTile.mechanisms[index].bottomY >= 171) {
                                    farTile.mechanisms[index].param = 10;
                                    farTile.mechanisms[index].posY = (short) (171 - (farTile.mechanisms[index].bottomY - farTile.mechanisms[index].posY));
                                    farTile.mechanisms[index].bottomY = 171;
                                }
                                if (ninja.platform == farTile.mechanisms[index]) {
                                    ninja.moveY((short) (farTile.mechanisms[index].posY - previousTop));
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        if (nearTile != farTile && nearTile.mechanisms != null) {
            for (byte index = 0; index < nearTile.mechanisms.length; index++) {
                switch (nearTile.mechanisms[index].kind) {
                    case 5:
                    case 6:
                        if (active) {
                            if (nearTile.mechanisms[index].param > 0) {
                                short previousTop = nearTile.mechanisms[index].posY;
                                nearTile.mechanisms[index].posY -= 3;
                                nearTile.mechanisms[index].bottomY -= 3;
                                if (nearTile.mechanisms[index].kind == 5 && nearTile.mechanisms[index].posY <= 45) {
                                    nearTile.mechanisms[index].param = -10;
                                    nearTile.mechanisms[index].bottomY = (short) (nearTile.mechanisms[index].bottomY - nearTile.mechanisms[index].posY + 45);
                                    nearTile.mechanisms[index].posY = 45;
                                }
                                if (nearTile.mechanisms[index].kind == 6 && nearTile.mechanisms[index].posY <= 0) {
                                    nearTile.mechanisms[index].param = -10;
                                    nearTile.mechanisms[index].bottomY = (short) (nearTile.mechanisms[index].bottomY - nearTile.mechanisms[index].posY + 0);
                                    nearTile.mechanisms[index].posY = 0;
                                }
                                if (ninja.platform == nearTile.mechanisms[index]) {
                                    ninja.moveY((short) (nearTile.mechanisms[index].posY - previousTop));
                                }
                                break;
                            }
                            if (nearTile.mechanisms[index].param < 0) {
                                short previousTop = nearTile.mechanisms[index].posY;
                                nearTile.mechanisms[index].posY += 3;
                                nearTile.mechanisms[index].bottomY += 3;
                                // On the near tile the 171 floor is checked per kind, with the
                                // same result for both kinds.
                                if (nearTile.mechanisms[index].kind == 5 && nearTile.mechanisms[index].bottomY >= 171) {
                                    nearTile.mechanisms[index].param = 10;
                                    nearTile.mechanisms[index].posY = (short) (171 - (nearTile.mechanisms[index].bottomY - nearTile.mechanisms[index].posY));
                                    nearTile.mechanisms[index].bottomY = 171;
                                }
                                if (nearTile.mechanisms[index].kind == 6 && nearTile.mechanisms[index].bottomY >= 171) {
                                    nearTile.mechanisms[index].param = 10;
                                    nearTile.mechanisms[index].posY = (short) (171 - (nearTile.mechanisms[index].bottomY - nearTile.mechanisms[index].posY));
                                    nearTile.mechanisms[index].bottomY = 171;
                                }
                                if (ninja.platform == nearTile.mechanisms[index]) {
                                    ninja.moveY((short) (nearTile.mechanisms[index].posY - previousTop));
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // Kind 6 lifts in the layer below the ninja are also moved, so a lift rising into his
        // layer keeps moving while he is above it. Skipped on the bottom layer.
        if (ninja.posY / 180 + 1 < layers.length) {
            // Uses the tile under leftX only, so a lift under the right edge in a different tile
            // is not advanced here.
            IxneFen.GameEnvironment.Terrain belowTile = layers[ninja.posY / 180 + 1].tiles[ninja.leftX / 300];
            if (belowTile.mechanisms != null) {
                for (byte index = 0; index < belowTile.mechanisms.length; index++) {
                    switch (belowTile.mechanisms[index].kind) {
                        case 6:
                            if (active) {
                                if (belowTile.mechanisms[index].param > 0) {
                                    short previousTop = belowTile.mechanisms[index].posY;
                                    belowTile.mechanisms[index].posY -= 3;
                                    belowTile.mechanisms[index].bottomY -= 3;
                                    if (belowTile.mechanisms[index].posY <= 0) {
                                        belowTile.mechanisms[index].param = -10;
                                        belowTile.mechanisms[index].bottomY = (short) (belowTile.mechanisms[index].bottomY - belowTile.mechanisms[index].posY + 0);
                                        belowTile.mechanisms[index].posY = 0;
                                    }
                                    if (ninja.platform == belowTile.mechanisms[index]) {
                                        ninja.moveY((short) (belowTile.mechanisms[index].posY - previousTop));
                                    }
                                    break;
                                }
                                if (belowTile.mechanisms[index].param < 0) {
                                    short previousTop = belowTile.mechanisms[index].posY;
                                    belowTile.mechanisms[index].posY += 3;
                                    belowTile.mechanisms[index].bottomY += 3;
                                    if (belowTile.mechanisms[index].bottomY >= 171) {
                                        belowTile.mechanisms[index].param = 10;
                                        belowTile.mechanisms[index].posY = (short) (171 - (belowTile.mechanisms[index].bottomY - belowTile.mechanisms[index].posY));
                                        belowTile.mechanisms[index].bottomY = 171;
                                    }
                                    if (ninja.platform == belowTile.mechanisms[index]) {
                                        ninja.moveY((short) (belowTile.mechanisms[index].posY - previousTop));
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
        if (ninja.attackPending && GameEntity.frameCounter - ninja.actionStart > 5) {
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
            ninja.attackPending = false;
        }
        // Dashing right (50, 51) and left (55, 56)
        switch (ninja.action) {
            // Dash right lasts 5 frames at 40 units a frame. Each frame looks 40 units ahead,
            // clipping 6 units off the top and feet so low steps and ceilings don't stop it.
            case 50:
                if (GameEntity.frameCounter - ninja.actionStart < 5) {
                    if (farTile.blocks != null) {
                        for (byte index = 0; index < farTile.blocks.length; index++) {
                            if (GameEntity.overlapsX(farTile.blocks[index], (short) (ninja.rightX - farTileX),
                                    (short) (ninja.rightX - farTileX + 40)) && GameEntity.overlapsY(farTile.blocks[index],
                                    (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                                // Snaps the ninja's right edge to the obstacle's left edge, ends
                                // the dash in a stand, and returns so no further movement or key
                                // handling runs this frame.
                                ninja.moveX((short) (farTile.blocks[index].leftEdge - (ninja.rightX - farTileX)));
                                if (ninja.weapon == 0) {
                                    ninja.setAction((byte) 120);
                                } else {
                                    ninja.setAction((byte) 80);
                                }
                                return;
                            }
                        }
                    }
                    if (farTile.barrier != null && GameEntity.overlapsX(farTile.barrier, (short) (ninja.rightX - farTileX),
                            (short) (ninja.rightX - farTileX + 40)) && GameEntity.overlapsY(farTile.barrier,
                            (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                        ninja.moveX((short) (farTile.barrier.leftEdge - (ninja.rightX - farTileX)));
                        if (ninja.weapon == 0) {
                            ninja.setAction((byte) 120);
                        } else {
                            ninja.setAction((byte) 80);
                        }
                        return;
                    }
                    if (farTile.mechanisms != null) {
                        for (byte index = 0; index < farTile.mechanisms.length; index++) {
                            if (GameEntity.overlapsX(farTile.mechanisms[index], (short) (ninja.rightX - farTileX),
                                    (short) (ninja.rightX - farTileX + 40)) && GameEntity.overlapsY(farTile.mechanisms[index],
                                    (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                                // Kinds 7, 9 and 11 are gates. Having key bit 0x80 sets each to
                                // the next state (8, 10, 12) and the dash goes on. Without it the
                                // ninja stops against the gate and a message appears.
                                switch (farTile.mechanisms[index].kind) {
                                    case 7:
                                    case 9:
                                    case 11:
                                        {
                                            int openState = 0;
                                            switch (farTile.mechanisms[index].kind) {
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
                                                // Leaves only the inner switch, so the loop goes on
                                                // to the next mechanism and the dash is not stopped.
                                                break;
                                            }
                                            ninja.moveX((short) (farTile.mechanisms[index].leftEdge - (ninja.rightX - farTileX)));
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
                    if (farTile != nearTile) {
                        if (nearTile.blocks != null) {
                            for (byte index = 0; index < nearTile.blocks.length; index++) {
                                if (GameEntity.overlapsX(nearTile.blocks[index], (short) (ninja.rightX - nearTileX),
                                        (short) (ninja.rightX - nearTileX + 40)) && GameEntity.overlapsY(nearTile.blocks[index],
                                        (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                                    ninja.moveX((short) (nearTile.blocks[index].leftEdge - (ninja.rightX - nearTileX)));
                                    if (ninja.weapon == 0) {
                                        ninja.setAction((byte) 120);
                                    } else {
                                        ninja.setAction((byte) 80);
                                    }
                                    return;
                                }
                            }
                        }
                        if (nearTile.barrier != null && GameEntity.overlapsX(nearTile.barrier, (short) (ninja.rightX - nearTileX),
                                (short) (ninja.rightX - nearTileX + 40)) && GameEntity.overlapsY(nearTile.barrier,
                                (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                            ninja.moveX((short) (nearTile.barrier.leftEdge - (ninja.rightX - nearTileX)));
                            if (ninja.weapon == 0) {
                                ninja.setAction((byte) 120);
                            } else {
                                ninja.setAction((byte) 80);
                            }
                            return;
                        }
                        if (nearTile.mechanisms != null) {
                            for (byte index = 0; index < nearTile.mechanisms.length; index++) {
                                if (GameEntity.overlapsX(nearTile.mechanisms[index], (short) (ninja.rightX - nearTileX),
                                        (short) (ninja.rightX - nearTileX + 40))
                                        && GameEntity.overlapsY(nearTile.mechanisms[index],
                                        (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                                    switch (nearTile.mechanisms[index].kind) {
                                        case 7:
                                        case 9:
                                        case 11:
                                            {
                                                int openState = 0;
                                                switch (nearTile.mechanisms[index].kind) {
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
                                                ninja.moveX((short) (nearTile.mechanisms[index].leftEdge - (ninja.rightX - nearTileX)));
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
                    // terrain is shared scenery in world coordinates, so no tile offset is
                    // subtracted.
                    if (terrain.blocks != null) {
                        for (byte index = 0; index < terrain.blocks.length; index++) {
                            if (GameEntity.overlapsX(terrain.blocks[index], ninja.rightX, (short) (ninja.rightX + 40))
                                    && GameEntity.overlapsY(terrain.blocks[index], (short) (ninja.posY + 6),
                                    (short) (ninja.bottomY - 6))) {
                                ninja.moveX((short) (terrain.blocks[index].leftEdge - ninja.rightX));
                                if (ninja.weapon == 0) {
                                    ninja.setAction((byte) 120);
                                } else {
                                    ninja.setAction((byte) 80);
                                }
                                return;
                            }
                        }
                    }
                    // The world is 2400 wide. The dash step is skipped near the right edge, and
                    // the dash does not end there; it moves to phase 51 once 5 frames have passed.
                    if (ninja.rightX >= 2359) {
                        return;
                    }
                    // The view scrolls by the same step as the ninja, keeping him at the same
                    // place on screen.
                    scrollBy((short) 40);
                    ninja.moveX((short) 40);
                    // Once the ninja's left edge passes the platform's right edge (in world x via
                    // platformOffsetX), he has left it. jumpCount 1 counts the fall as a used
                    // jump.
                    if (ninja.platform != null && ninja.leftX >= ninja.platform.rightEdge + ninja.platformOffsetX) {
                        ninja.platform = null;
                        ninja.jumpCount = 1;
                    }
                    break;
                }
                ninja.setAction((byte) 51);
                break;
            // The dash ends with 3 frames of a 4-unit glide. Near the right edge the glide is
            // skipped but the phase stays, so it ends on time.
            case 51:
                if (GameEntity.frameCounter - ninja.actionStart < 3) {
                    if (ninja.rightX >= 2395) {
                        return;
                    }
                    ninja.moveX((short) 4);
                    break;
                }
                if (ninja.weapon == 0) {
                    ninja.setAction((byte) 120);
                    break;
                }
                ninja.setAction((byte) 80);
                break;
            // Dash left mirrors dash right, checking the 40 units left of leftX. It tests nearTile
            // first, since the view's left side is where the ninja is heading.
            case 55:
                if (GameEntity.frameCounter - ninja.actionStart < 5) {
                    if (nearTile.blocks != null) {
                        for (byte index = 0; index < nearTile.blocks.length; index++) {
                            if (GameEntity.overlapsX(nearTile.blocks[index], (short) (ninja.leftX - nearTileX - 40),
                                    (short) (ninja.leftX - nearTileX)) && GameEntity.overlapsY(nearTile.blocks[index],
                                    (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                                ninja.moveX((short) (nearTile.blocks[index].rightEdge - (ninja.leftX - nearTileX)));
                                if (ninja.weapon == 0) {
                                    ninja.setAction((byte) 125);
                                } else {
                                    ninja.setAction((byte) 85);
                                }
                                return;
                            }
                        }
                    }
                    if (nearTile.barrier != null && GameEntity.overlapsX(nearTile.barrier, (short) (ninja.leftX - nearTileX - 40),
                            (short) (ninja.leftX - nearTileX)) && GameEntity.overlapsY(nearTile.barrier,
                            (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                        ninja.moveX((short) (nearTile.barrier.rightEdge - (ninja.leftX - nearTileX)));
                        if (ninja.weapon == 0) {
                            ninja.setAction((byte) 125);
                        } else {
                            ninja.setAction((byte) 85);
                        }
                        return;
                    }
                    if (nearTile.mechanisms != null) {
                        for (byte index = 0; index < nearTile.mechanisms.length; index++) {
                            if (GameEntity.overlapsX(nearTile.mechanisms[index], (short) (ninja.leftX - nearTileX - 40),
                                    (short) (ninja.leftX - nearTileX)) && GameEntity.overlapsY(nearTile.mechanisms[index],
                                    (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                                switch (nearTile.mechanisms[index].kind) {
                                    case 7:
                                    case 9:
                                    case 11:
                                        {
                                            int openState = 0;
                                            switch (nearTile.mechanisms[index].kind) {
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
                                            ninja.moveX((short) (nearTile.mechanisms[index].rightEdge - (ninja.leftX - nearTileX)));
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
                                if (GameEntity.overlapsX(farTile.blocks[index], (short) (ninja.leftX - farTileX - 40),
                                        (short) (ninja.leftX - farTileX)) && GameEntity.overlapsY(farTile.blocks[index],
                                        (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                                    ninja.moveX((short) (farTile.blocks[index].rightEdge - (ninja.leftX - farTileX)));
                                    if (ninja.weapon == 0) {
                                        ninja.setAction((byte) 125);
                                    } else {
                                        ninja.setAction((byte) 85);
                                    }
                                    return;
                                }
                            }
                        }
                        if (farTile.barrier != null && GameEntity.overlapsX(farTile.barrier, (short) (ninja.leftX - farTileX - 40),
                                (short) (ninja.leftX - farTileX)) && GameEntity.overlapsY(farTile.barrier,
                                (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                            ninja.moveX((short) (farTile.barrier.rightEdge - (ninja.leftX - farTileX)));
                            if (ninja.weapon == 0) {
                                ninja.setAction((byte) 125);
                            } else {
                                ninja.setAction((byte) 85);
                            }
                            return;
                        }
                        if (farTile.mechanisms != null) {
                            for (byte index = 0; index < farTile.mechanisms.length; index++) {
                                if (GameEntity.overlapsX(farTile.mechanisms[index], (short) (ninja.leftX - farTileX - 40),
                                        (short) (ninja.leftX - farTileX)) && GameEntity.overlapsY(farTile.mechanisms[index],
                                        (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                                    switch (farTile.mechanisms[index].kind) {
                                        case 7:
                                        case 9:
                                        case 11:
                                            {
                                                int openState = 0;
                                                switch (farTile.mechanisms[index].kind) {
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
                                                ninja.moveX((short) (farTile.mechanisms[index].rightEdge - (ninja.leftX - farTileX)));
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
                    if (terrain.blocks != null) {
                        for (int index = 0; index < terrain.blocks.length; index++) {
                            if (GameEntity.overlapsX(terrain.blocks[index], (short) (ninja.leftX - 40), ninja.leftX)
                                    && GameEntity.overlapsY(terrain.blocks[index], (short) (ninja.posY + 6),
                                    (short) (ninja.bottomY - 6))) {
                                ninja.moveX((short) (terrain.blocks[index].rightEdge - ninja.leftX));
                                if (ninja.weapon == 0) {
                                    ninja.setAction((byte) 125);
                                } else {
                                    ninja.setAction((byte) 85);
                                }
                                return;
                            }
                        }
                    }
                    // Stops the left dash 40 units from the world's left edge, so the step can
                    // never carry leftX below zero.
                    if (ninja.leftX <= 40) {
                        return;
                    }
                    scrollBy((short) -40);
                    ninja.moveX((short) -40);
                    if (ninja.platform != null && ninja.rightX <= ninja.platform.leftEdge + ninja.platformOffsetX) {
                        ninja.platform = null;
                        ninja.jumpCount = 1;
                    }
                    break;
                }
                ninja.setAction((byte) 56);
                break;
            case 56:
                if (GameEntity.frameCounter - ninja.actionStart < 3) {
                    if (ninja.leftX <= 4) {
                        return;
                    }
                    ninja.moveX((short) -4);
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
        if (ninja.platform == null) {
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
                        // The break here leaves the switch, skipping both landing and falling this
                        // frame.
                        if (stateGroup == 7 && GameEntity.frameCounter - ninja.actionStart < 4) {
                            break;
                        }
                        boolean found = false;
                        // The tiles are looked up again because the dash above may have moved the
                        // ninja into another tile.
                        leftTile = (GameStage) layer.tiles[ninja.leftX / 300];
                        leftTileX = leftTile.stageX;
                        rightTile = (GameStage) layer.tiles[ninja.rightX / 300];
                        rightTileX = rightTile.stageX;
                        // Ground is searched in order: platforms, then blocks, then lifts of kind
                        // 5/6, then scenery blocks. Within each, the right tile comes before the
                        // left tile. A hit needs something within 10 units below the feet.
                        if (rightTile.platforms != null) {
                            for (byte index = 0; index < rightTile.platforms.length; index++) {
                                if (GameEntity.overlapsY(rightTile.platforms[index], (short) (ninja.bottomY - layerTop),
                                        (short) (ninja.bottomY - layerTop + 10)) && GameEntity.overlapsX(rightTile.platforms[index],
                                        (short) (ninja.leftX - rightTileX), (short) (ninja.rightX - rightTileX))) {
                                    found = true;
                                    ninja.platform = rightTile.platforms[index];
                                    // platformOffsetX stores the tile's world x, so later edge
                                    // tests can put the tile-local platform edges into world x.
                                    ninja.platformOffsetX = rightTile.stageX;
                                    break;
                                }
                            }
                        }
                        if (!found && leftTile != rightTile && leftTile.platforms != null) {
                            for (byte index = 0; index < leftTile.platforms.length; index++) {
                                if (GameEntity.overlapsY(leftTile.platforms[index], (short) (ninja.bottomY - layerTop),
                                        (short) (ninja.bottomY - layerTop + 10)) && GameEntity.overlapsX(leftTile.platforms[index],
                                        (short) (ninja.leftX - leftTileX), (short) (ninja.rightX - leftTileX))) {
                                    found = true;
                                    ninja.platform = leftTile.platforms[index];
                                    ninja.platformOffsetX = leftTile.stageX;
                                    break;
                                }
                            }
                        }
                        if (!found && rightTile.blocks != null) {
                            for (byte index = 0; index < rightTile.blocks.length; index++) {
                                if (GameEntity.overlapsY(rightTile.blocks[index], (short) (ninja.bottomY - layerTop),
                                        (short) (ninja.bottomY - layerTop + 10)) && GameEntity.overlapsX(rightTile.blocks[index],
                                        (short) (ninja.leftX - rightTileX), (short) (ninja.rightX - rightTileX))) {
                                    found = true;
                                    ninja.platform = rightTile.blocks[index];
                                    ninja.platformOffsetX = rightTile.stageX;
                                    break;
                                }
                            }
                        }
                        if (!found && leftTile != rightTile && leftTile.blocks != null) {
                            for (byte index = 0; index < leftTile.blocks.length; index++) {
                                if (GameEntity.overlapsY(leftTile.blocks[index], (short) (ninja.bottomY - layerTop),
                                        (short) (ninja.bottomY - layerTop + 10)) && GameEntity.overlapsX(leftTile.blocks[index],
                                        (short) (ninja.leftX - leftTileX), (short) (ninja.rightX - leftTileX))) {
                                    found = true;
                                    ninja.platform = leftTile.blocks[index];
                                    ninja.platformOffsetX = leftTile.stageX;
                                    break;
                                }
                            }
                        }
                        if (!found && rightTile.mechanisms != null) {
                            for (byte index = 0; index < rightTile.mechanisms.length; index++) {
                                switch (rightTile.mechanisms[index].kind) {
                                    case 5:
                                    case 6:
                                        if (GameEntity.overlapsY(rightTile.mechanisms[index], (short) (ninja.bottomY - layerTop),
                                                (short) (ninja.bottomY - layerTop + 10))
                                                && GameEntity.overlapsX(rightTile.mechanisms[index],
                                                (short) (ninja.leftX - rightTileX), (short) (ninja.rightX - rightTileX))) {
                                            found = true;
                                            // There is no break here, so a later matching lift in
                                            // the same tile replaces this one.
                                            ninja.platform = rightTile.mechanisms[index];
                                            ninja.platformOffsetX = rightTile.stageX;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        if (!found && leftTile != rightTile && leftTile.mechanisms != null) {
                            for (byte index = 0; index < leftTile.mechanisms.length; index++) {
                                switch (leftTile.mechanisms[index].kind) {
                                    case 5:
                                    case 6:
                                        if (GameEntity.overlapsY(leftTile.mechanisms[index], (short) (ninja.bottomY - layerTop),
                                                (short) (ninja.bottomY - layerTop + 10))
                                                && GameEntity.overlapsX(leftTile.mechanisms[index],
                                                (short) (ninja.leftX - leftTileX), (short) (ninja.rightX - leftTileX))) {
                                            found = true;
                                            ninja.platform = leftTile.mechanisms[index];
                                            ninja.platformOffsetX = leftTile.stageX;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        if (!found && terrain.blocks != null) {
                            for (byte index = 0; index < terrain.blocks.length; index++) {
                                if (GameEntity.overlapsY(terrain.blocks[index], ninja.bottomY, (short) (ninja.bottomY + 10))
                                        && GameEntity.overlapsX(terrain.blocks[index], ninja.leftX, ninja.rightX)) {
                                    found = true;
                                    ninja.platform = terrain.blocks[index];
                                    ninja.platformOffsetX = terrain.stageX;
                                    break;
                                }
                            }
                        }
                        // With nothing below, the ninja falls 14 units a frame in a right- or
                        // left-facing fall (72 or 77). The action is set directly, so actionStart
                        // is not reset.
                        if (!found) {
                            ninja.moveY((short) 14);
                            if (ninja.action % 10 < 5) {
                                ninja.action = 72;
                                break;
                            }
                            ninja.action = 77;
                            break;
                        }
                        // Snaps his feet to the surface's top. Group 5 (dash) keeps dashing, and
                        // all other groups land in a stand.
                        ninja.moveY((short) (ninja.platform.posY + layerTop - ninja.bottomY));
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
                        ninja.jumpCount = 0;
                        break;
                    }
                default:
                    break;
            }
        }
        // Re-applies the view position after this frame's scrolls.
        setPosition(posX, posY);
        // No key held: moving and attacking states fall back to standing
        if ((keys & 0x3ff) == 0) {
            switch (stateGroup) {
                case 1:
                case 2:
                case 4:
                case 8:
                case 10:
                case 11:
                case 12:
                    ninja.actionLocked = false;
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
        byte inputGroup = (byte) (ninja.action / 10);
        // Bit 1 is up: climb a ladder, use a door or save point, or jump. While actionLocked is
        // set after a door jump, up is ignored until another key frees it.
        if ((keys & 1) > 0) {
            if (ninja.actionLocked) {
                return;
            }
            // No trigger use while dashing (5) or in an attack pending (6).
            if (inputGroup != 5 && inputGroup != 6) {
                if (terrain.triggers != null) {
                    terrainTriggers: for (int index = 0; index < terrain.triggers.length; index++) {
                        if (GameEntity.overlapsX(terrain.triggers[index], ninja.leftX, ninja.rightX)
                                && GameEntity.overlapsY(terrain.triggers[index], ninja.posY, ninja.bottomY)) {
                            switch (terrain.triggers[index].kind) {
                                // Kinds 1 and 9 are climbable. Entering centres the ninja on them
                                // in climb pose 35. Each further press alternates poses 30 and 35
                                // and climbs 10 units. Leaving its span releases the grip.
                                case 1:
                                case 9:
                                    if (inputGroup != 3) {
                                        ninja.platform = terrain.triggers[index];
                                        ninja.setAction((byte) 35);
                                        // This centres the ninja: half the difference of the two
                                        // midpoint sums. E.g. trigger 100–140 and ninja 110–130
                                        // give (240-240)/2 = 0.
                                        ninja.moveX((short) ((terrain.triggers[index].leftEdge + terrain.triggers[index].rightEdge - ninja.leftX - ninja.rightX) / 2));
                                    } else if (ninja.action == 30) {
                                        ninja.action = 35;
                                    } else {
                                        ninja.action = 30;
                                    }
                                    ninja.moveY((short) -10);
                                    if (!GameEntity.overlapsY(terrain.triggers[index], ninja.posY, ninja.bottomY)) {
                                        ninja.platform = null;
                                    }
                                    break terrainTriggers;
                                case 2:
                                    // Door linked to another trigger
                                    if ((keys & ~1) == 0 && ninja.platform != null) {
                                        byte linkIndex = terrain.triggers[index].param;
                                        if (linkIndex > -1) {
                                            // The else branch holds for a ninja already in group 9
                                            // (use pose). There it only shows the key message and
                                            // does not move him.
                                            if (inputGroup != 9) {
                                                if (ninja.action % 10 < 5) {
                                                    ninja.setAction((byte) 90);
                                                } else {
                                                    ninja.setAction((byte) 95);
                                                }
                                                ninja.moveX((short) ((terrain.triggers[index].leftEdge + terrain.triggers[index].rightEdge - ninja.leftX - ninja.rightX) / 2));
                                                keys = 0;
                                                // Bit index of keyFlags is the key for the door at
                                                // that index, so only the first 8 terrain triggers
                                                // can be keyed; 0x80 is also the gate key.
                                                if ((ninja.keyFlags & 1 << index) > 0) {
                                                    // The view and ninja move by the same x offset. Then
                                                    // the layer and the view's y are recomputed from the
                                                    // ninja's new height.
                                                    posX += terrain.triggers[linkIndex].leftEdge - ninja.leftX;
                                                    ninja.moveX((short) (terrain.triggers[linkIndex].leftEdge - terrain.triggers[index].leftEdge));
                                                    ninja.moveY((short) (terrain.triggers[linkIndex].posY - terrain.triggers[index].posY));
                                                    layerIndex = (byte) (ninja.posY / 180);
                                                    posY = (short) (layers[layerIndex].scrollY - height);
                                                    super.setPosition(posX, posY);
                                                    ninja.platform = null;
                                                    // Locks up-input so holding up through the door does
                                                    // not send him straight back.
                                                    ninja.actionLocked = true;
                                                }
                                            } else {
                                                message = "You need a key.";
                                                messageShown = true;
                                                this.messageTime = GameEntity.frameCounter;
                                            }
                                        } else if (countingDown) {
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
                                    // Kinds 3–8 are save points and mission goals. Each needs only
                                    // up held and the ninja standing. They set a mission flag,
                                    // start a message (state 1 is a timed message, state 2 a full
                                    // message screen), restore health to 5 and record the save.
                                    if ((keys & ~1) == 0 && ninja.platform != null) {
                                        keys = 0;
                                        if (inputGroup != 9) {
                                            if (ninja.action % 10 < 5) {
                                                ninja.setAction((byte) 90);
                                            } else {
                                                ninja.setAction((byte) 95);
                                            }
                                            ninja.moveX((short) ((terrain.triggers[index].leftEdge + terrain.triggers[index].rightEdge - ninja.leftX - ninja.rightX) / 2));
                                            switch (terrain.triggers[index].kind) {
                                                case 3:
                                                    message = "Game saved.";
                                                    messageShown = true;
                                                    this.messageTime = GameEntity.frameCounter;
                                                    break;
                                                case 4:
                                                    ninja.missionFlags[0] = true;
                                                    currentMessages = messages[1];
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
                                                    messageState = 2;
                                                    messageStart = GameEntity.frameCounter;
                                                    director.showMessages(currentMessages);
                                                    break;
                                                case 8:
                                                    ninja.missionFlags[4] = true;
                                                    currentMessages = messages[4];
                                                    messageState = 2;
                                                    messageStart = GameEntity.frameCounter;
                                                    director.showMessages(currentMessages);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            ninja.health = 5;
                                            ninja.savedPhase = director.phase;
                                            // The saved stage is the current one only in phase 4;
                                            // in all other phases it is stage 3.
                                            ninja.savedStage = director.phase == 4 ? currentStage : (byte) 3;
                                            // No save during the countdown, though health and
                                            // progress above are still set.
                                            if (!countingDown) {
                                                ninja.savePoint = (byte) index;
                                                director.saveGame(ninja);
                                            }
                                            handleKeys(director.phase);
                                            director.soundManager.stop();
                                            director.soundManager.rewind();
                                            director.soundManager.play(1, 6);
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
                // stageX and the y span by the layer top.
                if (midTile.triggers != null) {
                    tileTriggers: for (int index = 0; index < midTile.triggers.length; index++) {
                        if (GameEntity.overlapsX(midTile.triggers[index], (short) (ninja.leftX - midTileX), (short) (ninja.rightX - midTileX))
                                && GameEntity.overlapsY(midTile.triggers[index], (short) (ninja.posY - layerTop),
                                (short) (ninja.bottomY - layerTop))) {
                            switch (midTile.triggers[index].kind) {
                                case 1:
                                case 9:
                                    if (inputGroup != 3) {
                                        ninja.platform = midTile.triggers[index];
                                        ninja.setAction((byte) 35);
                                        ninja.moveX((short) ((midTile.triggers[index].leftEdge + midTileX + midTile.triggers[index].rightEdge + midTileX - ninja.leftX - ninja.rightX) / 2));
                                    } else if (ninja.action == 30) {
                                        ninja.action = 35;
                                    } else {
                                        ninja.action = 30;
                                    }
                                    ninja.moveY((short) -10);
                                    if (!GameEntity.overlapsY(midTile.triggers[index], (short) (ninja.posY - layerTop),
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
            byte climbGroup = (byte) (ninja.action / 10);
            // When the ninja's body overlaps a block or scenery block, jumping is blocked this
            // frame.
            if (rightTile.blocks != null) {
                for (int index = 0; index < rightTile.blocks.length; index++) {
                    if (GameEntity.overlapsX(rightTile.blocks[index], (short) (ninja.leftX - rightTileX), (short) (ninja.rightX - rightTileX))
                            && GameEntity.overlapsY(rightTile.blocks[index], (short) (ninja.posY - layerTop),
                            (short) (ninja.bottomY - layerTop))) {
                        return;
                    }
                }
            }
            if (terrain.blocks != null) {
                for (int index = 0; index < terrain.blocks.length; index++) {
                    if (GameEntity.overlapsX(terrain.blocks[index], ninja.leftX, ninja.rightX)
                            && GameEntity.overlapsY(terrain.blocks[index], ninja.posY, ninja.bottomY)) {
                        return;
                    }
                }
            }
            // Jump, or a further jump in the air
            if ((climbGroup == 4 || ninja.action == 72 || ninja.action == 77 || climbGroup == 8 || climbGroup == 12 || climbGroup == 10 || climbGroup == 11) && ninja.jumpCount < ninja.maxJumps) {
                ninja.platform = null;
                ninja.jumpCount++;
                // It jumps to the right (70) when facing right without the left key, or when the
                // right key is held, and to the left (75) otherwise.
                if (ninja.action % 10 < 5 && (keys & 4) == 0 || (keys & 8) > 0) {
                    ninja.setAction((byte) 70);
                } else {
                    ninja.setAction((byte) 75);
                }
                director.soundManager.stop();
                director.soundManager.rewind();
                director.soundManager.play(1, 4);
            }
            // For the first 4 frames of a jump the ninja rises 14 units a frame. If a platform in
            // the layer above is within reach, he snaps onto that layer's top instead.
            if ((ninja.action == 70 || ninja.action == 75 || ninja.action == 71 || ninja.action == 76)
                    && GameEntity.frameCounter - ninja.actionStart < 4) {
                boolean found = false;
                // Only looked up when a layer exists above the one his feet are in.
                if (ninja.bottomY / 180 - 1 >= 0) {
                    IxneFen.GameEnvironment.Layer upperLayer = layers[ninja.bottomY / 180 - 1];
                    IxneFen.GameEnvironment.Terrain upperTile = upperLayer.tiles[ninja.leftX / 300];
                    if (upperTile.platforms != null) {
                        for (byte index = 0; index < upperTile.platforms.length; index++) {
                            if (GameEntity.overlapsY(upperTile.platforms[index], (short) (ninja.posY - upperLayer.offsetY - 14),
                                    (short) (ninja.posY + 14 + 10 - upperLayer.offsetY))
                                    && GameEntity.overlapsX(upperTile.platforms[index], (short) (ninja.leftX - rightTileX),
                                    (short) (ninja.rightX - rightTileX))) {
                                ninja.moveY((short) -(ninja.posY - layers[ninja.bottomY / 180].offsetY));
                                found = true;
                                break;
                            }
                        }
                    }
                }
                if (!found) {
                    ninja.moveY((short) -14);
                }
            }
        } else if ((keys & 2) > 0) {
            ninja.actionLocked = false;
            if (midTile.triggers != null) {
                tileTriggers: for (int index = 0; index < midTile.triggers.length; index++) {
                    if (GameEntity.overlapsX(midTile.triggers[index], (short) (ninja.leftX - midTileX), (short) (ninja.rightX - midTileX))
                            && GameEntity.overlapsY(midTile.triggers[index], (short) (ninja.bottomY - layerTop),
                            (short) (ninja.bottomY + 10 - layerTop))) {
                        switch (midTile.triggers[index].kind) {
                            case 1:
                            case 9:
                                if (inputGroup != 3) {
                                    ninja.setAction((byte) 35);
                                    ninja.moveX((short) ((midTile.triggers[index].leftEdge + midTileX + midTile.triggers[index].rightEdge + midTileX - ninja.leftX - ninja.rightX) / 2));
                                } else if (ninja.action == 30) {
                                    ninja.action = 35;
                                } else {
                                    ninja.action = 30;
                                }
                                ninja.moveY((short) 10);
                                if (!GameEntity.overlapsY(midTile.triggers[index], (short) (ninja.bottomY - layerTop),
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
            if (terrain.triggers != null) {
                terrainTriggers: for (int index = 0; index < terrain.triggers.length; index++) {
                    if (GameEntity.overlapsX(terrain.triggers[index], ninja.leftX, ninja.rightX)
                            && GameEntity.overlapsY(terrain.triggers[index], ninja.bottomY, (short) (ninja.bottomY + 10))) {
                        switch (terrain.triggers[index].kind) {
                            case 1:
                            case 9:
                                if (inputGroup != 3) {
                                    ninja.setAction((byte) 35);
                                    ninja.moveX((short) ((terrain.triggers[index].leftEdge + terrain.triggers[index].rightEdge - ninja.leftX - ninja.rightX) / 2));
                                } else if (ninja.action == 30) {
                                    ninja.action = 35;
                                } else {
                                    ninja.action = 30;
                                }
                                ninja.moveY((short) 10);
                                if (!GameEntity.overlapsY(terrain.triggers[index], ninja.bottomY, (short) (ninja.bottomY + 10))) {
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
            if (midTile.item != null && GameEntity.overlapsX(midTile.item, (short) (ninja.leftX - midTileX), (short) (ninja.rightX - midTileX))
                    && GameEntity.overlapsY(midTile.item, (short) (ninja.bottomY - 15 - layerTop), (short) (ninja.bottomY - layerTop))) {
                switch (midTile.item.kind) {
                    case 11:
                        midTile.item.kind = 10;
                        ninja.missionFlags[3] = true;
                        handleKeys(director.phase);
                        currentMessages = messages[4];
                        messageState = 2;
                        messageStart = GameEntity.frameCounter;
                        director.showMessages(currentMessages);
                        break;
                    case 13:
                        midTile.item.kind = 10;
                        ninja.grenadeCount += 3;
                        // Grenades are capped at 15 and shurikens at 30; a pickup over the cap is
                        // cut, not refused.
                        if (ninja.grenadeCount > 15) {
                            ninja.grenadeCount = 15;
                        }
                        message = "Flash Grenade X 3";
                        messageShown = true;
                        this.messageTime = GameEntity.frameCounter;
                        break;
                    case 14:
                        midTile.item.kind = 10;
                        ninja.shurikenCount += 5;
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
            // From standing or walking, down becomes a crouch (40 or 45), keeping the facing side.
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
        byte moveGroup = (byte) (ninja.action / 10);
        // Bit 4 is left, bit 8 right, 0x10 attack, 0x20 weapon switch and 0x100/0x200 the dashes.
        // Only the first of these in that order is handled. Holding up does not clear the action
        // lock.
        if ((keys & 4) > 0) {
            // Walking left
            if ((keys & 1) == 0) {
                ninja.actionLocked = false;
            }
            // A 10-unit probe on the leading side, again clipping 6 units top and bottom, stops
            // the step. Gates behave as in the dash but never push the ninja back.
            if (leftTile.blocks != null) {
                for (int index = 0; index < leftTile.blocks.length; index++) {
                    if (GameEntity.overlapsX(leftTile.blocks[index], (short) (ninja.leftX - leftTileX - 10),
                            (short) (ninja.leftX - leftTileX)) && GameEntity.overlapsY(leftTile.blocks[index],
                            (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                        return;
                    }
                }
            }
            if (leftTile.barrier != null
                    && GameEntity.overlapsX(leftTile.barrier, (short) (ninja.leftX - leftTileX - 10), (short) (ninja.leftX - leftTileX))
                    && GameEntity.overlapsY(leftTile.barrier, (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                return;
            }
            if (leftTile.mechanisms != null) {
                for (int index = 0; index < leftTile.mechanisms.length; index++) {
                    if (GameEntity.overlapsX(leftTile.mechanisms[index], (short) (ninja.leftX - leftTileX - 10),
                            (short) (ninja.leftX - leftTileX)) && GameEntity.overlapsY(leftTile.mechanisms[index],
                            (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                        switch (leftTile.mechanisms[index].kind) {
                            case 7:
                            case 9:
                            case 11:
                                {
                                    int openState = 0;
                                    switch (leftTile.mechanisms[index].kind) {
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
            if (terrain.blocks != null) {
                for (int index = 0; index < terrain.blocks.length; index++) {
                    if (GameEntity.overlapsX(terrain.blocks[index], (short) (ninja.leftX - 10), ninja.leftX)
                            && GameEntity.overlapsY(terrain.blocks[index], (short) (ninja.posY + 6), (short) (ninja.bottomY - 6))) {
                        return;
                    }
                }
            }
            // Walking stops 10 units from the world's left edge; the right limit is 2389, which is
            // 2400 minus the step plus one.
            if (ninja.leftX <= 10) {
                return;
            }
            switch (moveGroup) {
                case 4:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                    // A left key pressed while facing right only turns the ninja (walk pose 115 or
                    // 105) and does not move him that frame. The next frame he steps.
                    if (ninja.action % 10 >= 5) {
                        scrollBy((short) -10);
                        ninja.moveX((short) -10);
                        if (ninja.platform != null && ninja.rightX <= ninja.platform.leftEdge + ninja.platformOffsetX) {
                            ninja.platform = null;
                            ninja.jumpCount = 1;
                        }
                    }
                    if (ninja.weapon == 0) {
                        ninja.setAction((byte) 115);
                        break;
                    }
                    ninja.setAction((byte) 105);
                    break;
                // In the air (group 7) the ninja drifts 10 units but only while already facing
                // that way, and keeps his jump action.
                case 7:
                    if (ninja.action % 10 >= 5) {
                        scrollBy((short) -10);
                        ninja.moveX((short) -10);
                    }
                    break;
                default:
                    break;
            }
        } else if ((keys & 8) > 0) {
            // Walking right
            if ((keys & 1) == 0) {
                ninja.actionLocked = false;
            }
            if (rightTile.blocks != null) {
                for (int index = 0; index < rightTile.blocks.length; index++) {
                    if (GameEntity.overlapsX(rightTile.blocks[index], (short) (ninja.rightX - rightTileX),
                            (short) (ninja.rightX - rightTileX + 10)) && GameEntity.overlapsY(rightTile.blocks[index],
                            (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                        return;
                    }
                }
            }
            if (rightTile.barrier != null
                    && GameEntity.overlapsX(rightTile.barrier, (short) (ninja.rightX - rightTileX), (short) (ninja.rightX - rightTileX + 10))
                    && GameEntity.overlapsY(rightTile.barrier, (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                return;
            }
            if (rightTile.mechanisms != null) {
                for (int index = 0; index < rightTile.mechanisms.length; index++) {
                    if (GameEntity.overlapsX(rightTile.mechanisms[index], (short) (ninja.rightX - rightTileX),
                            (short) (ninja.rightX - rightTileX + 10)) && GameEntity.overlapsY(rightTile.mechanisms[index],
                            (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                        switch (rightTile.mechanisms[index].kind) {
                            case 7:
                            case 9:
                            case 11:
                                {
                                    int openState = 0;
                                    switch (rightTile.mechanisms[index].kind) {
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
            if (terrain.blocks != null) {
                for (int index = 0; index < terrain.blocks.length; index++) {
                    if (GameEntity.overlapsX(terrain.blocks[index], ninja.rightX, (short) (ninja.rightX + 10))
                            && GameEntity.overlapsY(terrain.blocks[index], (short) (ninja.posY + 6), (short) (ninja.bottomY - 6))) {
                        return;
                    }
                }
            }
            if (ninja.rightX >= 2389) {
                return;
            }
            switch (moveGroup) {
                case 4:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                    if (ninja.action % 10 < 5) {
                        scrollBy((short) 10);
                        ninja.moveX((short) 10);
                        if (ninja.platform != null && ninja.leftX >= ninja.platform.rightEdge + ninja.platformOffsetX) {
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
                        ninja.moveX((short) 10);
                    }
                    break;
                default:
                    break;
            }
        } else if ((keys & 0x10) > 0) {
            // Attack with the current weapon
            ninja.actionLocked = false;
            switch (moveGroup) {
                case 1:
                case 2:
                    // In a swing or throw, attack re-presses return to standing only after more
                    // than 4 frames, so the current attack is not cut short.
                    if (frameCounter - ninja.actionStart > 4) {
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
                    // Weapon 0 swings a sword (10/15). Weapon 1 throws one shuriken, only when
                    // none is in flight. Weapon 2 lights a flash if none is active. The attack
                    // sound plays even when nothing is thrown.
                    switch (ninja.weapon) {
                        case 0:
                            if (ninja.action % 10 < 5) {
                                ninja.setAction((byte) 10);
                                break;
                            }
                            ninja.setAction((byte) 15);
                            break;
                        case 1:
                            if (ninja.shurikenCount > 0 && ninja.shotDirection == 0) {
                                ninja.shurikenCount--;
                                if (ninja.action % 10 < 5) {
                                    ninja.setAction((byte) 20);
                                    // The shot starts 3 units beyond the leading edge, at posY+15.
                                    // Going left it also lies 10 units further out, to fit its
                                    // 10-unit width.
                                    ninja.shotX = (short) (ninja.rightX + 3);
                                    ninja.shotY = (short) (ninja.posY + 15);
                                    ninja.shotDirection = 2;
                                    break;
                                }
                                ninja.setAction((byte) 25);
                                ninja.shotX = (short) (ninja.leftX - 3 - 10);
                                ninja.shotY = (short) (ninja.posY + 15);
                                ninja.shotDirection = 1;
                            }
                            break;
                        case 2:
                            if (!ninja.flashActive && ninja.grenadeCount > 0) {
                                ninja.grenadeCount--;
                                ninja.flashActive = true;
                                ninja.flashStart = GameEntity.frameCounter;
                            }
                            break;
                        default:
                            break;
                    }
                    director.soundManager.stop();
                    director.soundManager.rewind();
                    director.soundManager.play(1, 5);
                    break;
                default:
                    break;
            }
        } else if ((keys & 0x20) > 0) {
            // Switch weapon
            ninja.actionLocked = false;
            // Weapons go 0 → 1 → 2 → 0. Weapon 2 is skipped unless skill 5 is learned, in which
            // case 1 goes back to 0.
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
                    return;
                }
                ninja.actionLocked = false;
                switch (moveGroup) {
                    case 3:
                    case 5:
                        return;
                    default:
                        if (ninja.leftX <= 5) {
                            return;
                        }
                        if (leftTile.blocks != null) {
                            for (byte index = 0; index < leftTile.blocks.length; index++) {
                                if (GameEntity.overlapsX(leftTile.blocks[index], (short) (ninja.leftX - leftTileX - 2),
                                        (short) (ninja.leftX - leftTileX)) && GameEntity.overlapsY(leftTile.blocks[index],
                                        (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                                    return;
                                }
                            }
                        }
                        if (leftTile.mechanisms != null) {
                            for (byte index = 0; index < leftTile.mechanisms.length; index++) {
                                if (GameEntity.overlapsX(leftTile.mechanisms[index], (short) (ninja.leftX - leftTileX - 2),
                                        (short) (ninja.leftX - leftTileX)) && GameEntity.overlapsY(leftTile.mechanisms[index],
                                        (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                                    switch (leftTile.mechanisms[index].kind) {
                                        case 7:
                                        case 9:
                                        case 11:
                                            {
                                                int openState = 0;
                                                switch (leftTile.mechanisms[index].kind) {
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
                        if (leftTile.barrier != null && GameEntity.overlapsX(leftTile.barrier, (short) (ninja.leftX - leftTileX - 2),
                                (short) (ninja.leftX - leftTileX)) && GameEntity.overlapsY(leftTile.barrier,
                                (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                            return;
                        }
                        ninja.setAction((byte) 55);
                        // The start point is recorded at the dash's first frame.
                        ninja.dashStartX = ninja.leftX;
                        ninja.dashStartY = ninja.posY;
                        break;
                }
            } else if ((keys & 0x200) > 0) {
                // Dash right
                if (!ninja.skills[6]) {
                    return;
                }
                ninja.actionLocked = false;
                switch (moveGroup) {
                    case 3:
                    case 5:
                        return;
                    default:
                        // The right dash won't start within 6 units of the right edge.
                        if (ninja.rightX >= 2394) {
                            return;
                        }
                        if (rightTile.blocks != null) {
                            for (byte index = 0; index < rightTile.blocks.length; index++) {
                                if (GameEntity.overlapsX(rightTile.blocks[index], (short) (ninja.rightX - rightTileX),
                                        (short) (ninja.rightX - rightTileX + 2)) && GameEntity.overlapsY(rightTile.blocks[index],
                                        (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                                    return;
                                }
                            }
                        }
                        if (rightTile.mechanisms != null) {
                            for (byte index = 0; index < rightTile.mechanisms.length; index++) {
                                if (GameEntity.overlapsX(rightTile.mechanisms[index], (short) (ninja.rightX - rightTileX),
                                        (short) (ninja.rightX - rightTileX + 2))
                                        && GameEntity.overlapsY(rightTile.mechanisms[index],
                                        (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                                    switch (rightTile.mechanisms[index].kind) {
                                        case 7:
                                        case 9:
                                        case 11:
                                            {
                                                int openState = 0;
                                                switch (rightTile.mechanisms[index].kind) {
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
                        if (rightTile.barrier != null && GameEntity.overlapsX(rightTile.barrier, (short) (ninja.rightX - rightTileX),
                                (short) (ninja.rightX - rightTileX + 2)) && GameEntity.overlapsY(rightTile.barrier,
                                (short) (ninja.posY - layerTop + 6), (short) (ninja.bottomY - layerTop - 6))) {
                            return;
                        }
                        ninja.setAction((byte) 50);
                        ninja.dashStartX = ninja.leftX;
                        ninja.dashStartY = ninja.posY;
                        break;
                }
            }
        }
    }
}
