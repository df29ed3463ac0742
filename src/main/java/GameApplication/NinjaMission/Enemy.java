/*
 * Models one enemy of a mission level, of one of three kinds picked by category: a guard (1) that
 * stands or patrols, turns to attack, then fires or runs to a target; a detector (16) that sweeps
 * a cone and raises the player's alarm; and a gun (32) that fires while the player is in range. On
 * each call update(player) first moves any live shot and checks it against the player, then runs
 * the category's state machine over mode and action. Waits are timed by comparing
 * GameEntity.frameCounter with frameStamp. render(camPosX, camPosY) draws the same state in screen
 * coordinates, and it also clears a guard's hit flag and ends a shot that has left the view.
 * attackPlayer and detectPlayer are the sight tests that update relies on.
 */
package GameApplication.NinjaMission;

import IxneFen.GameScreen;
import IxneFen.GameEnvironment.GameEntity;
import IxneFen.GameEnvironment.GameObject2D.Body2D;

public class Enemy extends Body2D
{
    /**
     * Holder of the image arrays read by render: enemyFrames for guards, cameraImage for detectors
     * and gunImage for guns.
     */
    private MissionPlayState imageSet = null;
    /** Current behaviour mode of the enemy. */
    private byte mode = 0;
    /**
     * Kind of enemy, which selects the branch taken in both update and render: 1 guard, 16
     * detector, 32 gun. Any other value only moves and draws a shot.
     */
    public byte category = 0;
    /** Action restored when the enemy returns to its default behaviour.
     * It is initialised from the starting action.
     */
    public byte defaultAction = 0;
    /** Mode restored after an attack.
     * It is initialised from the starting mode.
     */
    public byte returnMode = 0;
    /**
     * Patrol bounds used only in mode 18: the guard turns once rightX reaches rightLimit or posX
     * reaches leftLimit.
     */
    private short leftLimit = 0;
    private short rightLimit = 0;
    /** target position within each 300 wide section; 0 makes the enemy fire instead of moving */
    private short targetX = 0;
    /**
     * Height of the sight band in attackPlayer: 2 tests 32 pixels down from posY, 1 only 3 pixels,
     * and any other value never attacks. render also hides the gun's range markers when it is 0.
     */
    public byte lineOfSight = 0;
    /**
     * World position of the shot's left end. It moves 25 pixels per update while shotState is 1 or
     * 2 and means nothing otherwise.
     */
    public short projectileX = 0;
    public short projectileY = 0;
    /** shot state
     * 2: shot moving right
     * 1: shot moving left
     * 0: no shot
     * -10 / 10: sweep direction of the detector
     */
    private byte shotState = -10;

    public Enemy(byte category, short posX, short posY, short rightX, short bottomY, 
        byte action, byte mode, short leftLimit, short rightLimit, short targetX,
        MissionPlayState imageSet)
    {
        // The body spans posX to rightX and posY to bottomY, the edges that every range and cone
        // test below measures from.
        super(posX, posY, rightX, bottomY, action);
        this.category = category;
        // The starting action and mode are each stored twice, as the live value and as the value
        // to fall back to after an attack.
        this.defaultAction = action;
        this.mode = mode;
        this.returnMode = mode;
        this.leftLimit = leftLimit;
        this.rightLimit = rightLimit;
        this.targetX = targetX;
        this.health = 100;
        this.imageSet = imageSet;
        // A detector keeps its sweep direction in shotState, so it starts at -10, while every
        // other kind starts with no shot in flight. Because -10 and 10 are never 1 or 2, a
        // detector never enters the projectile code.
        if (this.category == 16)
        {
            this.shotState = -10;
        }
        else
        {
            this.shotState = 0;
        }
    }
    
    /** Checks whether the player is within range in front of the enemy
     * and turns the enemy to attack if so.
     */
    public boolean attackPlayer(NinjaSprite player)
    {
        // Reach of the sight box in pixels: 100 for a guard, 110 for a gun, and 0 for any other
        // category, which gives a box of zero width.
        int range = 0;
        switch (this.category)
        {
            case 1:
                range = 100;
                break;
            case 32:
                range = 110;
                break;
            default:
                break;
        }
        // A player whose action is 50 or 55 is ignored by every test below. The low band of
        // lineOfSight 1 also skips actions 40 and 45, so only the 32 high band can catch the
        // player in those actions.
        if (player.action != 50 && player.action != 55)
        {
            if ((this.action & 1) == 0)
            {
                // The range starts at the right edge when facing an even direction and at the left
                // edge when facing an odd one. The band is 32 high for lineOfSight 2 and 3 high for
                // lineOfSight 1; any other lineOfSight never attacks.
                if (lineOfSight == 2)
                {
                    // check overlapping
                    if (GameEntity.bodyOverlaps(player, rightX, posY, (short)(rightX + range), (short)(posY + 32)))
                    {
                        // Only a guard turns to its attack action here. A gun just reports the
                        // sighting and keeps its action, because update drives its firing through
                        // mode.
                        if (this.category != 32)
                        {
                            setAction((byte) 20);
                        }
                        return true;
                    }
                }
                else if (lineOfSight == 1)
                {
                    // check overlapping
                    if (player.action != 40 && player.action != 45 
                        && GameEntity.bodyOverlaps(player, rightX, posY, (short)(rightX + range), (short)(posY + 3)))
                    {
                        if (this.category != 32)
                        {
                            setAction((byte) 20);
                        }
                        return true;
                    }
                }
            }
            else
            {
                if (lineOfSight == 2)
                {
                    // Facing odd, the box spans range pixels to the left of posX. With range 100
                    // and posX 400 it covers x 300 to 400 and y posY to posY + 32.
                    if (GameEntity.bodyOverlaps(player, (short)(posX - range), posY, posX, (short)(posY + 32)))
                    {
                        if (this.category != 32)
                        {
                            setAction((byte) 21);
                        }
                        return true;
                    }
                }
                else if (lineOfSight == 1)
                {
                    // check overlapping
                    if (player.action != 40 && player.action != 45
                        && GameEntity.bodyOverlaps(player, (short)(posX - range), posY, posX, (short)(posY + 3)))
                    {
                        if (this.category != 32)
                        {
                            setAction((byte) 21);
                        }
                        return true;
                    }
                }
            }
        }
        // Also reached when the player is out of range or lineOfSight is neither 1 nor 2. The
        // enemy's action is then left unchanged.
        return false;
    }

    /**
     * Reports whether the player lies in the detector's cone for action 32 (right) or 33 (left);
     * the sweep action 34 and any other action never detect. A player in action 50 or 55, or with
     * flashActive set, is never seen. The method has no side effect, and update sets the alarm
     * from its result.
     */
    public boolean detectPlayer(NinjaSprite player)
    {
        if (player.action != 50 && player.action != 55 && !player.flashActive)
        {
            // The cone base sits 170 pixels into the 180 high band that contains posY. posY 200
            // gives 200 % 180 = 20 and a base at 200 + 150 = 350, and the tested box is the 30
            // pixels above that base.
            int coneBottomY = this.posY + (170 - this.posY % 180);
            // width of the detection cone
            int coneWidth = 0;
            if (this.mode == 36)
            {
                coneWidth = 75;
            }
            else
            {
                // Outside static mode the width rises and falls with t, the frames since
                // frameStamp. (450 - (t - 15)^2) / 6 gives 37 at t 0, a peak of 75 at t 15, 37
                // again at t 30 and 1 at t 36, and it goes negative from t 37.
                coneWidth = (450 - (GameEntity.frameCounter - this.frameStamp - 15) * (GameEntity.frameCounter - this.frameStamp - 15)) / 6;
            }
            // Negative widths are clamped so the box never flips to the far side of its start
            // edge.
            if (coneWidth < 0)
            {
                coneWidth = 0;
            }
            switch (this.action)
            {
                case 32:
                    // The box starts 20 pixels beyond rightX and reaches coneWidth further, so a
                    // width of 0 gives a box whose left and right edges are equal.
                    if (GameEntity.bodyOverlaps(player, (short)(rightX + 20), (short)(coneBottomY - 30), (short)(rightX + 20 + coneWidth), (short)coneBottomY))
                    {
                        return true;
                    }
                    break;
                case 33:
                    // Mirror of the right cone, ending 23 pixels left of posX, which matches the
                    // lines render draws from posX - 3.
                    if (GameEntity.bodyOverlaps(player, (short)(posX - 3 - 20 - coneWidth), (short)(coneBottomY - 30), (short)(posX - 3 - 20), (short)coneBottomY))
                    {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Advances the enemy by one step: the shot first, then the category's behaviour. A shot fired
     * during this call therefore first moves on the next call. Each timed wait below counts frames
     * since frameStamp.
     */
    public void update(NinjaSprite player)
    {
        // move the projectile
        if (this.shotState == 2)
        {
            // The hit box for a right-moving shot runs from 20 pixels behind projectileX to its 6
            // pixel tip. At 26 pixels wide it exceeds the 25 pixel step, so successive boxes leave
            // no gap the player could pass through.
            this.projectileX += 25;
            // check collision with player
            if (player.action != 50 && player.action != 55 
                && !player.hit && GameEntity.bodyOverlaps(player, (short)(this.projectileX - 20), this.projectileY, 
                (short)(this.projectileX + 6), (short)(this.projectileY + 1)))
            {
                // A gun shot costs 2 and any other shot 1. The shot ends on a hit, and a player
                // whose hit flag is set is not struck again.
                if (this.category == 32)
                {
                    player.takeDamage((byte) 2);
                }
                else
                {
                    player.takeDamage((byte) 1);
                }
                this.shotState = 0;
            }
        }
        else if (this.shotState == 1)
        {
            // The left-moving box runs from projectileX to 26 pixels to its right, which again
            // covers the stretch just crossed.
            this.projectileX -= 25;
            // check collision with player
            if (player.action != 50 && player.action != 55 
                && !player.hit && GameEntity.bodyOverlaps(player, this.projectileX, this.projectileY,
                (short)(this.projectileX + 6 + 20), (short)(this.projectileY + 1)))
            {
                if (this.category == 32)
                {
                    player.takeDamage((byte) 2);
                }
                else
                {
                    player.takeDamage((byte) 1);
                }
                this.shotState = 0;
            }
        }
        switch (this.category)
        {
            case 1:
                // have to check health
                if (this.health <= 0)
                {
                    // turn to dying stage
                    if ((this.action & 1) == 0)
                    {
                        this.setAction((byte) 24);
                    }
                    else
                    {
                        this.setAction((byte) 25);
                    }
                    break;
                }
                // Guard modes: 16 stands, 18 patrols, 20 fires from where it stands and 24 runs to
                // targetX. Attack actions 20 and 21 are shared by all four.
                switch (this.mode)
                {
                    case 16:
                        switch (this.action)
                        {
                            case 20:
                            case 21:
                                // retry the attack, otherwise return to the default action
                                if (GameEntity.frameCounter - frameStamp > 5)
                                {
                                    // A first sighting only turns the guard. The mode changes
                                    // here, on a check made more than 5 frames later, and only if
                                    // the player is still in range; otherwise the guard goes back
                                    // to its default action.
                                    if (this.attackPlayer(player))
                                    {
                                        this.mode = (this.targetX == 0) ? (byte) 20 : (byte) 24;
                                        break;
                                    }
                                    else
                                    {
                                        // setAction is assumed to refresh frameStamp, since
                                        // every timed wait here measures from it.
                                        this.setAction(this.defaultAction);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        // Checked on every call, so a guard in its default action turns to 20 or
                        // 21 as soon as the player comes into range. The return value is ignored
                        // here.
                        this.attackPlayer(player);
                        break;
                    case 18:
                        switch (this.action)
                        {
                            // Actions 16 and 17 are pauses at the right and left limits. Each
                            // lasts more than 3 frames before the guard walks back the other way.
                            case 17:
                                if (GameEntity.frameCounter - frameStamp > 3)
                                {
                                    this.setAction((byte) 18);
                                }
                                break;
                            case 16:
                                if (GameEntity.frameCounter - frameStamp > 3)
                                {
                                    this.setAction((byte) 19);
                                }
                                break;
                            case 18:
                                // move right
                                this.shiftX((short)2);
                                // Walking right ends at rightLimit with action 16, which after its
                                // pause leads to action 19 and a walk to the left.
                                if (this.rightX >= this.rightLimit)
                                {
                                    this.setAction((byte) 16);
                                }
                                break;
                            case 19:
                                // move left
                                this.shiftX((short)-2);
                                if (this.posX <= this.leftLimit)
                                {
                                    this.setAction((byte) 17);
                                }
                                break;
                            case 20:
                            case 21:
                                // retry the attack, otherwise resume moving
                                if (GameEntity.frameCounter - frameStamp > 5)
                                {
                                    if (this.attackPlayer(player))
                                    {
                                        this.mode = (this.targetX == 0) ? (byte) 20 : (byte) 24;
                                        break;
                                    }
                                    else
                                    {
                                        // A failed retry always resumes walking right, whichever
                                        // way the guard was facing.
                                        this.setAction((byte) 18);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        this.attackPlayer(player);
                        break;
                    case 20:
                        switch (this.action)
                        {
                            case 20:
                                // shoot the missile
                                if (this.shotState == 0 && !player.hit)
                                {
                                    this.projectileX = this.rightX;
                                    this.projectileY = (short)(this.posY + 14);
                                    this.shotState = 2;
                                }
                                // Once the player lies wholly to the left, the guard turns so its
                                // next shot leaves from the left side.
                                if (player.rightX <= this.posX)
                                {
                                    // turn towards the player
                                    this.setAction((byte) 21);
                                }
                                break;
                            case 21:
                                // shoot the missile
                                if (this.shotState == 0 && !player.hit)
                                {
                                    // A left shot starts 6 pixels left of posX, so the 6 pixel
                                    // projectile begins just outside the body.
                                    this.projectileX = (short)(this.posX - 6);
                                    this.projectileY = (short)(this.posY + 14);
                                    this.shotState = 1;
                                }
                                if (player.posX >= this.rightX)
                                {
                                    this.setAction((byte) 20);
                                }
                                break;
                            default:
                                break;
                        }
                        // return to the default action and mode after 30 frames
                        if (GameEntity.frameCounter - frameStamp > 30)
                        {
                            // Action and mode are restored together, so the guard resumes its
                            // starting behaviour. A shot already in flight keeps moving.
                            this.setAction(this.defaultAction);
                            this.mode = this.returnMode;
                        }
                        break;
                    case 24:
                        switch (this.action)
                        {
                            case 20:
                            case 21:
                                // move towards the target position
                                if (this.rightX % 300 < this.targetX)
                                {
                                    this.setAction((byte) 22);
                                }
                                else if (this.posX % 300 > this.targetX)
                                {
                                    this.setAction((byte) 23);
                                }
                                break;
                            case 22:
                                // Running actions move 8 pixels per call and do not test the
                                // direction again. Only the arrival test below stops them.
                                this.shiftX((short)8);
                                break;
                            case 23:
                                this.shiftX((short)-8);
                                break;
                            default:
                                break;
                        }
                        // target position reached
                        if ((this.rightX - 8) % 300 >= this.targetX
                            && (this.posX + 8) % 300 <= this.targetX)
                        {
                            // Reaching the target sets the player's alarmActivated, as a sighting by a
                            // detector does, then the enemy goes back to action 16.
                            player.alarmActivated = true;
                            // The arrival test holds when targetX lies at least 8 pixels inside
                            // both edges. With posX 690, rightX 710 and targetX 100, (710 - 8) %
                            // 300 = 102 >= 100 and (690 + 8) % 300 = 98 <= 100, so the guard
                            // stops. Its mode stays 24.
                            this.setAction((byte) 16);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 16:
                // The alarm flag is only ever set to true in this class and never cleared here.
                if (this.detectPlayer(player))
                {
                    player.alarmActivated = true;
                }
                // Detection runs before this return, so a static detector still sets the player
                // alarmActivated; it only skips the sweep.
                if (this.mode == 36)
                {
                    // static mode: no sweeping
                    return;
                }
                // Sweep cycle: a 30 frame look right (32), a sweep (34), a look left (33), another
                // sweep, and back again. shotState records which look came last, so action 34
                // knows which way to turn next.
                switch (this.action)
                {
                    case 32:
                        if (GameEntity.frameCounter - frameStamp > 30)
                        {
                            this.setAction((byte) 34);
                        }
                        // Written on every call during the look, not only at the switch, so the
                        // direction is already set when action 34 reads it.
                        this.shotState = -10;
                        break;
                    case 33:
                        if (GameEntity.frameCounter - frameStamp > 30)
                        {
                            this.setAction((byte) 34);
                        }
                        this.shotState = 10;
                        break;
                    case 34:
                        if (GameEntity.frameCounter - frameStamp > 30)
                        {
                            // After a right look (shotState -10) the sweep ends facing left with
                            // 33. After a left look (10) it ends facing right with 32.
                            if (this.shotState >= 0)
                            {
                                this.setAction((byte) 32);
                            }
                            else
                            {
                                this.setAction((byte) 33);
                            }
                            break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 32:
                // Gun modes: 48 waits for the player to come into range and 50 fires. The gun's
                // action only sets its facing and the sprite that is drawn.
                switch (this.mode)
                {
                    case 48:
                        if (this.attackPlayer(player))
                        {
                            // frameStamp is set by hand here because the mode changes without a
                            // setAction call, and the 30 frame firing window counts from it.
                            this.frameStamp = GameEntity.frameCounter;
                            mode = 50;
                        }
                        break;
                    case 50:
                        // fire in the facing direction
                        if (this.action % 2 == 0) // right shot
                        {
                            if (this.shotState == 0 && !player.hit)
                            {
                                this.projectileX = this.rightX;
                                this.projectileY = (short)(this.posY + 4);
                                this.shotState = 2;
                            }
                        }
                        else if (this.shotState == 0 && !player.hit)
                        {
                            this.projectileX = (short)(this.posX - 6);
                            this.projectileY = (short)(this.posY + 4);
                            this.shotState = 1;
                        }
                        // return to waiting after 30 frames
                        if (GameEntity.frameCounter - frameStamp > 30)
                        {
                            // Back in mode 48, attackPlayer must see the player again on a later
                            // call before another burst is fired.
                            this.mode = 48;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the enemy and any live shot. World coordinates become screen coordinates by
     * subtracting the camera position and adding the clip origin: posX 500 with camPosX 400 and
     * clip x 10 is drawn at 110. Drawing also changes state, because it clears a guard's hit flag
     * and ends a shot that has left the view.
     */
    public void render(short camPosX, short camPosY)
    {
        int clipX = GameScreen.getClipX();
        int clipY = GameScreen.getClipY();
        int dynPosX = this.posX - camPosX + clipX;
        int dynPosY = this.posY - camPosY + clipY;
        int dynRightX = this.rightX - camPosX + clipX;
        int dynBottomY = this.bottomY - camPosY + clipY;
        int coneWidth = 0;
        int coneBottomY = 0;
        int dynProjectX = this.projectileX - camPosX + clipX;
        int dynProjectY = this.projectileY - camPosY + clipY;
        switch (this.category)
        {
            case 1:
                switch (this.action)
                {
                    case 16:
                        // skip one frame after being hit
                        if (this.hit)
                        {
                            this.hit = false;
                        }
                        else
                        {
                            GameScreen.drawTiles(this.imageSet.enemyFrames[3], 0, 6, dynPosX, dynPosY + 28);
                            GameScreen.drawTiles(this.imageSet.enemyFrames[4], 0, 2, dynPosX, dynPosY);
                        }
                        break;
                    case 17:
                        if (this.hit)
                        {
                            this.hit = false;
                        }
                        else
                        {
                            GameScreen.drawTiles(this.imageSet.enemyFrames[3], 5, 6, dynPosX, dynPosY + 28);
                            GameScreen.drawTiles(this.imageSet.enemyFrames[4], 1, 2, dynPosX, dynPosY);
                        }
                        break;
                    case 18:
                        if (this.hit)
                        {
                            this.hit = false;
                        }
                        else
                        {
                            // Walking frames cycle every 12 frames since frameStamp: (t % 12) / 4
                            // gives 0, 1 or 2, each shown for 4 frames. For example, t 7 gives 7 /
                            // 4 = 1.
                            GameScreen.drawTiles(this.imageSet.enemyFrames[3], ((GameEntity.frameCounter - this.frameStamp) % 12)/4, 6, dynPosX, dynPosY + 28);
                            GameScreen.drawTiles(this.imageSet.enemyFrames[4], 0, 2, dynPosX, dynPosY);
                        }
                        break;
                    case 19:
                        if (this.hit)
                        {
                            this.hit = false;
                        }
                        else
                        {
                            // Facing left uses the other end of the strip, 5 minus the same index,
                            // so frames 5, 4 and 3.
                            GameScreen.drawTiles(this.imageSet.enemyFrames[3], 5 - ((GameEntity.frameCounter - this.frameStamp) % 12)/4, 6, dynPosX, dynPosY + 28);
                            GameScreen.drawTiles(this.imageSet.enemyFrames[4], 1, 2, dynPosX, dynPosY);
                        }
                        break;
                    case 20:
                        if (this.hit)
                        {
                            this.hit = false;
                        }
                        else
                        {
                            // In attack action 20 the two boxes are drawn at the right edge;
                            // action 21 draws them at posX.
                            GameScreen.setRgbColor(0, 0, 128);// dark blue
                            GameScreen.fillRect(dynRightX - 2, dynPosY - 20, 5, 10);
                            GameScreen.fillRect(dynRightX - 2, dynPosY - 8, 5, 5);
                            GameScreen.setRgbColor(0, 128, 255);// blue
                            GameScreen.drawRect(dynRightX - 2, dynPosY - 20, 5, 10);
                            GameScreen.drawRect(dynRightX - 2, dynPosY - 8, 5, 5);
                            GameScreen.drawTiles(this.imageSet.enemyFrames[1], 0, 8, dynPosX - 9, dynPosY + 22);
                            GameScreen.drawTiles(this.imageSet.enemyFrames[2], 0, 2, dynPosX, dynPosY);
                        }
                        break;
                    case 21:
                        if (this.hit)
                        {
                            this.hit = false;
                        }
                        else
                        {
                            GameScreen.setRgbColor(0, 0, 128);// dark blue
                            GameScreen.fillRect(dynPosX, dynPosY - 20, 5, 10);
                            GameScreen.fillRect(dynPosX, dynPosY - 8, 5, 5);
                            GameScreen.setRgbColor(0, 128, 255);// blue
                            GameScreen.drawRect(dynPosX, dynPosY - 20, 5, 10);
                            GameScreen.drawRect(dynPosX, dynPosY - 8, 5, 5);
                            GameScreen.drawTiles(this.imageSet.enemyFrames[1], 7, 8, dynPosX, dynPosY + 22);
                            GameScreen.drawTiles(this.imageSet.enemyFrames[2], 1, 2, dynPosX, dynPosY);
                        }
                        break;
                    case 22:
                        if (this.hit)
                        {
                            this.hit = false;
                        }
                        else
                        {
                            // Running frames cycle every 9 frames: (t % 9) / 3 + 1 gives 1 to 3.
                            // Facing left uses 7 minus that value, so 6 to 4.
                            GameScreen.drawTiles(this.imageSet.enemyFrames[1], ((GameEntity.frameCounter - this.frameStamp) % 9)/3 + 1, 8, dynPosX - 5, dynPosY + 22);
                            GameScreen.drawTiles(this.imageSet.enemyFrames[2], 0, 2, dynPosX, dynPosY + 1);
                        }
                        break;
                    case 23:
                        if (this.hit)
                        {
                            this.hit = false;
                        }
                        else
                        {
                            GameScreen.drawTiles(this.imageSet.enemyFrames[1], 7 - (((GameEntity.frameCounter - this.frameStamp) % 9)/3 + 1), 8, dynPosX - 1, dynPosY + 22);
                            GameScreen.drawTiles(this.imageSet.enemyFrames[2], 1, 2, dynPosX, dynPosY + 1);
                        }
                        break;
                    case 24:
                        // dying animation
                        if (GameEntity.frameCounter - this.frameStamp < 2)
                        {
                            GameScreen.drawTiles(this.imageSet.enemyFrames[0], 0, 6, dynPosX, dynPosY + 1);
                        }
                        else if (GameEntity.frameCounter - this.frameStamp < 4)
                        {
                            GameScreen.drawTiles(this.imageSet.enemyFrames[0], 1, 6, dynPosX, dynPosY + 1);
                        }
                        else
                        {
                            GameScreen.drawTiles(this.imageSet.enemyFrames[0], 2, 6, dynPosX, dynPosY + 1);
                        }
                        break;
                    case 25:
                        // dying animation
                        if (GameEntity.frameCounter - this.frameStamp < 2)
                        {
                            GameScreen.drawTiles(this.imageSet.enemyFrames[0], 5, 6, dynPosX, dynPosY + 1);
                        }
                        else if (GameEntity.frameCounter - this.frameStamp < 4)
                        {
                            GameScreen.drawTiles(this.imageSet.enemyFrames[0], 4, 6, dynPosX, dynPosY + 1);
                        }
                        else
                        {
                            GameScreen.drawTiles(this.imageSet.enemyFrames[0], 3, 6, dynPosX, dynPosY + 1);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 16:
                {
                    // The cone uses the same base and width as detectPlayer, shifted to screen
                    // coordinates, so the drawn cone lines up with the tested box.
                    coneBottomY = this.posY + (170 - this.posY % 180) - camPosY + clipY;
                    // width of the detection cone
                    coneWidth = 0;
                    if (this.mode == 36)
                    {
                        coneWidth = 75;
                    }
                    else
                    {
                        coneWidth = (450 - (GameEntity.frameCounter - this.frameStamp - 15) * (GameEntity.frameCounter - this.frameStamp - 15))/6;
                    }
                    if (coneWidth < 0)
                    {
                        coneWidth = 0;
                    }
                    switch (this.action)
                    {
                        case 32:
                            // draw a sprite icon
                            GameScreen.drawTiles(this.imageSet.cameraImage, 2, 3, dynPosX, dynPosY);
                            GameScreen.setRgbColor(192, 192, 0);
                            // Lines run from the camera's lower right corner to both ends of the
                            // cone base. With a width of 0 the base line shrinks to a point.
                            GameScreen.drawLine(dynRightX, dynBottomY, dynRightX + 20, coneBottomY);
                            GameScreen.drawLine(dynRightX, dynBottomY, dynRightX + 20 + coneWidth, coneBottomY);
                            GameScreen.drawLine(dynRightX + 20 + coneWidth, coneBottomY, dynRightX + 20, coneBottomY);
                            break;
                        case 33:
                            // draw a sprite icon
                            GameScreen.drawTiles(this.imageSet.cameraImage, 0, 3, dynPosX, dynPosY);
                            GameScreen.setRgbColor(192, 192, 0);
                            GameScreen.drawLine(dynPosX - 3, dynBottomY, dynPosX - 3 - 20, coneBottomY);
                            GameScreen.drawLine(dynPosX - 3, dynBottomY, dynPosX - 3 - 20 - coneWidth, coneBottomY);
                            GameScreen.drawLine(dynPosX - 3 - 20 - coneWidth, coneBottomY, dynPosX - 3 - 20, coneBottomY);
                            break;
                        case 34:
                            // draw a sprite icon
                            GameScreen.drawTiles(this.imageSet.cameraImage, 1, 3, dynPosX, dynPosY);
                            GameScreen.setRgbColor(0, 0, 255);
                            // sweeping line
                            if (GameEntity.frameCounter - this.frameStamp > 30)
                            {
                                // Past 30 frames no sweep line is drawn, while update waits to
                                // switch to the next look.
                                break;
                            }
                            // shotState 0 or above means the last look was left, so the line
                            // travels rightwards. At t 0 its top end is at posX - 3 and its bottom
                            // end 20 further left, and both move toward rightX and rightX + 20 as
                            // t nears 30.
                            if (this.shotState >= 0)
                            {
                                GameScreen.drawLine(dynPosX - 3 + (GameEntity.frameCounter - this.frameStamp)*(dynRightX - (dynPosX - 3))/30,
                                dynBottomY, dynPosX - 3 - 20 + (GameEntity.frameCounter - this.frameStamp)*(dynRightX + 20 - (dynPosX - 3))/29,
                                coneBottomY);
                            }
                            else
                            {
                                GameScreen.drawLine(dynRightX - (GameEntity.frameCounter - this.frameStamp)*(dynRightX - (dynPosX - 3))/30,
                                dynBottomY, dynRightX + 20 - (GameEntity.frameCounter - this.frameStamp)*(dynRightX + 20 - (dynPosX - 3))/29,
                                coneBottomY);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 32:
                switch (this.action)
                {
                    case 48:
                        GameScreen.drawTiles(this.imageSet.gunImage, 0, 2, dynPosX, dynPosY);
                        // The red level steps through 0, 100 and 200, changing every 5 frames, so
                        // the markers blink. frameCounter 12 gives 12 % 15 = 12, then / 5 = 2,
                        // then * 100 = 200.
                        GameScreen.setRgbColor((GameEntity.frameCounter % 15)/5*100 % 255, 0, 0);
                        // Markers sit 55 and 110 pixels beyond the facing edge; the outer one
                        // matches the gun's attack range.
                        if (this.lineOfSight != 0)
                        {
                            // triangle markers
                            GameScreen.drawLine(dynRightX + 110, dynPosY, dynRightX + 110 + 3, dynPosY + 6);
                            GameScreen.drawLine(dynRightX + 110, dynPosY, dynRightX + 110 - 3, dynPosY + 6);
                            GameScreen.drawLine(dynRightX + 110 + 3, dynPosY + 6, dynRightX + 110 - 3, dynPosY + 6);
                            GameScreen.drawLine(dynRightX + 55, dynPosY, dynRightX + 55 + 3, dynPosY + 6);
                            GameScreen.drawLine(dynRightX + 55, dynPosY, dynRightX + 55 - 3, dynPosY + 6);
                            GameScreen.drawLine(dynRightX + 55 + 3, dynPosY + 6, dynRightX + 55 - 3, dynPosY + 6);
                        }
                        break;
                    case 49:
                        GameScreen.drawTiles(this.imageSet.gunImage, 1, 2, dynPosX, dynPosY);
                        GameScreen.setRgbColor((GameEntity.frameCounter % 15)/5*100 % 255, 0, 0);
                        // Facing left, the same markers sit 55 and 110 pixels left of posX.
                        if (this.lineOfSight != 0)
                        {
                            // triangle markers
                            GameScreen.drawLine(dynPosX - 110, dynPosY, dynPosX - 110 + 3, dynPosY + 6);
                            GameScreen.drawLine(dynPosX - 110, dynPosY, dynPosX - 110 - 3, dynPosY + 6);
                            GameScreen.drawLine(dynPosX - 110 + 3, dynPosY + 6, dynPosX - 110 - 3, dynPosY + 6);
                            GameScreen.drawLine(dynPosX - 55, dynPosY, dynPosX - 55 + 3, dynPosY + 6);
                            GameScreen.drawLine(dynPosX - 55, dynPosY, dynPosX - 55 - 3, dynPosY + 6);
                            GameScreen.drawLine(dynPosX - 55 + 3, dynPosY + 6, dynPosX - 55 - 3, dynPosY + 6);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        /** update projectiles */
        // check status
        if (this.shotState == 2)
        {
            // A shot past the right edge of the clip is ended here but still drawn this once.
            // Clearing shotState lets its shooter fire again.
            if (dynProjectX > GameScreen.getClipWidth())
            {
                this.shotState = 0;
            }
            // draw the projectile
            GameScreen.setDrawColor(0xFFFFFF);
            GameScreen.fillRect(dynProjectX, dynProjectY, 6, 2);
        }
        else if (this.shotState == 1)
        {
            // check status
            if (dynProjectX < 0)
            {
                this.shotState = 0;
            }
            // draw the projectile
            GameScreen.setDrawColor(0xFFFFFF);
            GameScreen.fillRect(dynProjectX, dynProjectY, 6, 2);
        }
    }
}
