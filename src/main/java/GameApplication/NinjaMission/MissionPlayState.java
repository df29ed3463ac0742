package GameApplication.NinjaMission;

import java.util.Random;

import javax.microedition.lcdui.Image;

import IxneFen.GameEnvironment.GameEntity;
import IxneFen.GameEnvironment.Layer;
import IxneFen.GameEnvironment.GameObject2D.Projectile2D;

public class MissionPlayState extends GameEntity {
    //Game sprites and NPC's
    public NinjaSprite ninja = null;

    //Control stuff
    private NinjaCanvas director = null;
    private byte currentStage = 0x01;
    public boolean[] keysPressed = {false, false, false, false, false};

    private boolean resetPending = false;
    private boolean active = true;
    public Random random = new Random(System.currentTimeMillis());
    public boolean countingDown = false;
    public int count = 0;
    private String[][] messages = null;
    private String[] currentMessages = null;
    public byte messageState = 0;
    public int messageStart = 0;
    private String message = null;

    private boolean flipped = false;

    private int inputFlags = 0x00;

    //Sprite images
    public Image[] idleFrames = null;
    public Image[] ninjaFrames = null;
    public Image[] attackFrames = null;
    public Image cameraImage = null;
    public Image iconImage = null;

    public MissionPlayState(short width, short height, short posX, short posY, NinjaCanvas director) {
        super(width, height, (short) 0, (short) 0, posX, posY);
        this.director = director;
    }

    public void scrollBy(short horizontal) {
        // Layers are 180 units tall, so the ninja's top edge divided by 180 selects the layer it
        // stands in; a posY of 400 gives layer 2.
        Layer layer = layers[ninja.posY / 180];

        if (horizontal > 0) {

            if (ninja.posX < 25) {
                return;
            }

            posX += horizontal;
        } else if (horizontal < 0) {

            // Moving left is refused once the ninja's right edge passes 2374, keeping it within 25
            // units of the 2399 level width.
            if (ninja.extentX > 2374) {
                return;
            }

            posX += horizontal;
        }

        // direction is read as two decimal digits: a last digit below 5 with a tens digit other
        // than 3 keeps the ninja near the left of the view, anything else near the right.
        if ((ninja.direction % 10 < 5) && (ninja.direction / 10 != 3)) {
            if ((ninja.posX - posX) >= 25) {
                posX += 10;
            }
        } else {
            if (((posX + width) - ninja.extentX) >= 25) {
                posX -= 10;
            }
        }

        // The view is clamped to 0 through 2399 after every shift, so the 10-unit nudges above
        // cannot push it off either end.
        if ((posX + width) >= 2399) {
            posX = (short) (2399 - width);
        }
        if (posX <= 0) {
            posX = 0;
        }

        setPosition(posX, posY);
    }

    public void setPosition(short x, short y) {
        byte currentLayer = state;

        super.setPosition(x, y);

        // A pending reset is raised when either the ninja's top or bottom edge has left the
        // current layer, and stays set until the view settles.
        if ((ninja.posY / 180) != state) {
            resetPending = true;
        } else if ((ninja.extentY / 180) != state) {
            resetPending = true;
        }

        if (resetPending) {
            if ((ninja.posY / 180) != state) {
                // Snap to the ninja's layer when it has a non-projectile owner, otherwise pan toward it
                if (ninja.owner != null && !(ninja.owner instanceof Projectile2D)) {
                    state = (byte) (ninja.posY / 180);
                } else {
                    // With no owner, or a projectile owner, the view pans 14 units toward the
                    // ninja's vertical midpoint, checked twice per call, so up to 28 units each
                    // frame.
                    if (((ninja.extentY + ninja.posY) / 2) > (posY + bottom) / 2) {
                        posY = (short) (posY + 14);
                    } else if (((ninja.extentY + ninja.posY) / 2) < (posY + bottom) / 2) {
                        posY = (short) (posY - 14);
                    }

                    super.setPosition(this.posX, posY);

                    if (((ninja.extentY + ninja.posY) / 2) > (posY + bottom) / 2) {
                        posY = (short) (posY + 14);
                    } else if (((ninja.extentY + ninja.posY) / 2) < (posY + bottom) / 2) {
                        posY = (short) (posY - 14);
                    }

                    // Panning stops once the next layer's top reaches the view's bottom, and the
                    // view is then aligned to end exactly at that offset.
                    if (((state + 1) < layers.length) && layers[state + 1].offsetY <= bottom) {
                        posY = (short) (layers[state + 1].offsetY - height);
                        resetPending = false;
                        state = (byte) (ninja.posY / 180);
                    }
                }

                // On leaving a layer, its category 0x01 hazards go back to their default action
                // with a cooldown of 100, and players with code 13 or 14 copy that code into
                // extraFlags.
                if (currentLayer != state) {
                    Object objects = null;

                    for (byte tile = 0; tile < layers[currentLayer].tiles.length; ++tile) {
                        GameStage stage = (GameStage) layers[currentLayer].tiles[tile];

                        if (stage.hazards != null) {
                            for (byte hazard = 0; hazard < stage.hazards.length; ++hazard) {
                                switch (stage.hazards[hazard].category) {
                                    case 0x01:
                                        stage.hazards[hazard].currentAction = stage.hazards[hazard].defaultAction;
                                        stage.hazards[hazard].cooldown = 100;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }//End special tile objects

                        if (stage.player != null) {

                            switch (stage.player.code) {
                                case 13:
                                case 14:
                                    stage.player.extraFlags = stage.player.code;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }//End loop through tiles
                }
            } else {
                // Inside the same layer the view moves 20 units per call toward that layer's
                // offset minus the view height, snapping within 20 so it cannot overshoot.
                if (posY < (layers[state]).offsetY - height) {
                    posY = (short) (posY + 20);
                } else if (posY > (layers[state]).offsetY - height) {
                    posY = (short) (posY - 20);
                }

                if (Math.abs(posY - ((layers[state]).offsetY - height)) <= 20) {
                    posY = (short) ((layers[state]).offsetY - height);
                    resetPending = false;
                }
            }


        }

        super.setPosition(this.posX, posY);
    }
}
