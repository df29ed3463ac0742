/*
 * Runs the game's screens as a numbered state machine driven from paint, drawing each frame into a
 * shared back buffer. On each paint, either enterState runs once for a newly entered state to load
 * images, menu items and music, or updateFrame advances timers, scrolling and play. keyPressed and
 * keyReleased keep a bitmask of held keys in keyState that play reads every frame, and they turn
 * menu choices into state changes. Progress is kept in phase, level and lastStage and persisted
 * through loadSave and saveGame in record 1 of the "Ninja" record store.
 */
package GameApplication.NinjaMission;

import IxneFen.GameAppMIDlet;
import IxneFen.GameScreen;
import IxneFen.GameEnvironment.GameEntity;
import IxneFen.GameEnvironment.Layer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Screen subclass that owns the title, menu, story, map, play, failure, settings, instructions and
 * about screens. Numeric currentState values select the screen.
 */
public class NinjaCanvas extends GameScreen {

    /**
     * Only used to end the application in state 45.
     */
    private GameAppMIDlet midlet;
    /**
     * Created on the first entry to state 55 and kept after that. The map, HUD, ending and pause
     * screens all read the ninja through it.
     */
    private MissionPlayState playState;
    /**
     * Bitmask of held keys: 1 up, 2 down, 4 left, 8 right, 16 fire, 32 key 0, 64 star, 256 key 7
     * and 512 key 9. It is passed to playState.update each play frame.
     */
    public short keyState;
    /**
     * Key code of the previous press. The star key compares against it to tell which digit came
     * just before.
     */
    private int lastKey;
    /**
     * Stage loaded in phase 4. initGame, the ending and constructor reset it to 3, and a phase-4
     * save restores it from savedStage.
     */
    public byte level;
    /**
     * Compared with level in phase 4 to decide whether stage 4 is loaded on top and whether the
     * stage intro is shown.
     */
    public byte lastStage;
    /**
     * Progress counter. 0 means no game started, 1 to 3 pick the stage to load, 4 uses level, and
     * 5 leads to the ending. State 85 increments it.
     */
    public byte phase;
    /**
     * Copied from playState's position after each successful stage load.
     */
    public short viewX;
    public short viewY;
    /**
     * Index 0 holds the splash image, 1 the cover image and 2 the logo drawn under the cover.
     */
    private Image[] logos;
    /**
     * Index 0 is the top bar, 1 the weapon-0 icon and 2 the strip used for weapons 1 and 2. Play
     * and story draw the HUD only once index 0 is loaded.
     */
    private Image[] hudImages;
    private Image coverImage;
    /**
     * Clamped to 1..3 by the map screen's up and down keys. The pound key seeds it from level in
     * phase 4 and from phase otherwise.
     */
    private byte mapFloor;
    /**
     * Half width of the scroll box in pixels. The title menu starts at 0 and opens by 6 per frame
     * to 55, the pause menus start at 55, and the story uses 62.
     */
    private byte scrollHalfWidth;
    /**
     * Distance the two failure-screen lines have slid toward the centre. Entering states 75 and 95
     * resets it.
     */
    private short slideOffset;
    /**
     * Time state 95 was entered. drawFailureScreen derives its line length from it.
     */
    private long startTime;
    /**
     * Set by key press and cleared by key release in the instructions and about states. State 115
     * turns them into scrolling.
     */
    private boolean downHeld;
    private boolean upHeld;
    /**
     * Seven star positions for the ending screen. starX[i] pairs with starY[i].
     */
    private short[] starX;
    private short[] starY;

    /**
     * Sets the default progress (level and lastStage 3, phase 0) and switches to full-screen mode.
     * Images are loaded later, per state, in enterState.
     */
    public NinjaCanvas(GameAppMIDlet midlet) {
        super();
        this.playState = null;
        this.keyState = 0;
        this.level = 3;
        this.lastStage = 3;
        this.phase = 0;
        this.viewX = 0;
        this.viewY = 0;
        this.logos = new Image[3];
        this.hudImages = new Image[3];
        this.mapFloor = 1;
        this.scrollHalfWidth = 0;
        this.slideOffset = 0;
        this.startTime = 0;
        this.downHeld = false;
        this.upHeld = false;
        this.starX = new short[]{119, 130, 138, 133, 141, 145, 158};
        this.starY = new short[]{60, 64, 53, 43, 31, 17, 15};
        this.setFullScreenMode(true);
        this.midlet = midlet;
    }

    /**
     * Restores the saved phase so the title's Continue entry knows a game exists. It is
     * synchronized like paint, so it cannot interleave with a frame.
     */
    public synchronized void initGame() {
        this.level = 3;
        this.lastStage = 3;
        // Returns null when no save can be read, in which case the defaults set just above stay in
        // place.
        NinjaSprite nin = this.loadSave();
        if (nin != null) {
            this.phase = nin.savedPhase;
            // In phase 4 the sprite's savedStage field holds the stage, so it restores both level and
            // lastStage.
            if (this.phase == 4) { this.level = nin.savedStage; this.lastStage = nin.savedStage; }
        }
        this.setFont((byte) 1, (byte) 0);
        this.setFont((byte) 2, (byte) 1);
    }

    /**
     * Runs once when a new state is entered, called from paint in place of updateFrame. It loads
     * what the state draws, sets its menu items and may jump straight to another state.
     */
    private void enterState() {
        // Cleared first so that a changeState call made below leaves the flag set again. paint
        // then skips drawing, and the next paint enters that further state.
        this.stateChanged = false;
        this.stateStartTime = System.currentTimeMillis();
        switch (this.currentState) {
          case 5:  this.logos[0] = GameScreen.loadImage("/logo/funmobile.png"); break;
          case 10: case 15:
            // The splash image is no longer needed, so it is dropped and the garbage collector is
            // asked to reclaim it before the larger cover images load.
            this.logos[0] = null;
            System.gc();
            if (this.logos[1] == null) this.logos[1] = GameScreen.loadImage("/logo/n60_cover.png");
            if (this.logos[2] == null) this.logos[2] = GameScreen.loadImage("/logo/funmobile_logo.png");
            if (this.coverImage == null) this.coverImage = GameScreen.loadImage("/other/cover_item.png");
            this.setItems(new String[]{"New game", "Continue game", "Settings", "Instructions", "About", "Exit game"});
            this.scrollHalfWidth = 0;
            // Coming back from the press-any-key screen, the instructions or the about screen
            // keeps the title music playing. Any other origin closes all sounds and starts track 1
            // again.
            switch (this.previousState) {
              case 10: case 115: case 120: break;
              default:
                this.soundManager.closeAll();
                this.soundManager.collectGarbage();
                this.soundManager.playTrack(-1, 1);
            } break;
          case 20:
            this.phase = 0;
            this.clearItems();
            break;
          case 25:
            // Blank entries around the single paragraph pad the scrolling text above and below.
            // updateFrame scrolls it by -2 per frame until the scroll limit is reached.
            this.setWrappedItems(new String[]{"", "", "", "", "",
                        "Congratulations! You have successfully toppled Bronze Dragon and smashed their evil plan. During the mission you also discovered ninja rolls with the word 'Dragon' on them. The link between Bronze Dragon and you is further confirmed. It is possible that you are the abandoned child from Bronze Dragon! ",
                        "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""}, 18, false);
            // Resets progress to the start, so after the ending a new game begins at phase 0 and
            // stage 3.
            this.phase = 0;
            this.level = 3;
            this.lastStage = 3;
            break;
          // Exit takes two steps: 40 moves to 45, and 45 is entered on a later paint, where the
          // MIDlet is destroyed.
          case 40: this.changeState((byte) 45); break;
          case 45: this.midlet.destroyApp(true); break;
          case 50:
            if (this.coverImage == null) this.coverImage = GameScreen.loadImage("/other/cover_item.png");
            this.setWrappedItems(new String[]{"", "", "", "", "",
                        "This is not a fairy tale but a real episode told by the ancient ninjas. A baby boy was discovered outside the gate of the Ninja Castle and was brought up to become an elite and courageous ninja. Now he has been set in a dangerous spy mission to step into the headquarter of the Evil Bronze Dragon. Only by using his specialized ninja moves and the use of weapons to navigate through the challenging situations could he retrieve all requested items back. During his mission, his true identity may also be revealed...",
                        "", "", "", "", "", "", "", "", "", ""}, 16, false);
            // The story scroll is wider than the 55 used by the menus, and drawMenu is not what
            // renders it, so it does not animate open.
            this.scrollHalfWidth = 62;
            break;
          case 55:
            // Central loader. Entered from 20 (new game), 30 (continue), 75 (floor change in play)
            // and 85 (next phase), it loads a stage and then moves on to story, ending or play.
            this.soundManager.closeAll();
            this.soundManager.collectGarbage();
            System.gc();
            if (this.hudImages[0] == null) this.hudImages[0] = GameScreen.loadImage("/other/top_bar.png");
            if (this.hudImages[1] == null) this.hudImages[1] = GameScreen.loadImage("/other/tool01.png");
            if (this.hudImages[2] == null) this.hudImages[2] = GameScreen.loadImage("/other/tool02.png");
            // The play area starts 32 pixels down and is 32 pixels shorter than the screen,
            // leaving the top strip for the HUD bar drawn at 0,0.
            if (this.playState == null) this.playState = new MissionPlayState((short) 0, (short) 32, (short) this.getWidth(), (short) (this.getHeight() - 32), this);
            // A countdown only carries over when play itself changes floors in the final phase.
            if (this.previousState != 75) this.playState.countingDown = false;
            // A new game arrives with phase 0. Stage 0 is loaded once and the game then continues
            // as phase 1.
            if (this.phase == 0) {
              if (this.playState != null) this.playState.loadStage(this.phase);
              this.phase = 1;
            }
            NinjaSprite nin = null;
            boolean isSaved = false;
            // previousState 30 means Continue was chosen, so the save is read again here and its
            // phase and stage override the current ones.
            if (this.previousState == 30) {
              nin = this.loadSave();
              if (nin != null) {
                this.phase = nin.savedPhase;
                if (this.phase == 4) { this.level = nin.savedStage; this.lastStage = nin.savedStage; }
                isSaved = true;
              }
            }
            // Phases 1-3 load their own stage. Phase 4 loads level and adds stage 4 on top only
            // when lastStage equals level. Phase 5 means the game is finished and shows the ending.
            // If loadStage fails, no state change happens and the screen stays in state 55.
            switch (this.phase) {
              case 1: case 2: case 3:
                if (this.playState != null && this.playState.loadStage(this.phase)) {
                  this.viewX = this.playState.getPosX();
                  this.viewY = this.playState.getPosY();
                  if (isSaved) {
                    this.playState.restorePlayer(nin);
                    this.changeState((byte) 75);
                  } else if (this.phase == 1) {
                    this.changeState((byte) 50);
                  } else {
                    this.changeState((byte) 75);
                  }
                } break;
              case 4:
                if (this.playState != null && this.playState.loadStage(this.level)) {
                  this.viewX = this.playState.getPosX();
                  this.viewY = this.playState.getPosY();
                  if (this.level == this.lastStage) this.playState.loadStage((byte) 4);
                  if (isSaved) this.playState.restorePlayer(nin);
                  this.changeState((byte) 75);
                } break;
              case 5:
                this.changeState((byte) 25);
                break;
            } break;
          case 65:
            // The map screen gets its own music, so everything else is closed before track 2
            // starts.
            this.soundManager.closeAll();
            this.soundManager.collectGarbage();
            this.soundManager.playTrack(-1, 2);
            break;
          case 70:
            if (this.coverImage == null) this.coverImage = GameScreen.loadImage("/other/cover_item.png");
            this.setItems(new String[]{"Resume game", "Settings", "Back to title"});
            this.scrollHalfWidth = 55;
            // Clearing messageState when the pause menu opens means any message shown in play
            // starts over on resume.
            if (this.playState != null) this.playState.messageState = 0;
            break;
          case 71:
            System.gc();
            // These images are reloaded even when already present, unlike the null-guarded loads
            // in states 10 and 15.
            this.logos[1] = GameScreen.loadImage("/logo/n60_cover.png");
            this.logos[2] = GameScreen.loadImage("/logo/funmobile_logo.png");
            if (this.coverImage == null) this.coverImage = GameScreen.loadImage("/other/cover_item.png");
            // In-game menu: the title menu with Resume added at index 0, so every other index is
            // one higher than in state 15.
            this.setItems(new String[]{"Resume game", "New game", "Continue game", "Settings", "Instructions", "About", "Exit game"});
            this.scrollHalfWidth = 55;
            if (this.playState != null) this.playState.messageState = 0;
            break;
          case 75:
            // Keys pressed in menus also set keyState bits, so it is cleared here. Without this, a
            // key held when the menu closed would keep acting in play.
            this.keyState = 0;
            this.slideOffset = 0;
            this.soundManager.closeAll();
            this.soundManager.collectGarbage();
            System.gc();
            // The ninja frames are loaded on demand the first time play or a resume needs them.
            if (this.playState != null && this.playState.ninjaFrames == null) this.playState.loadNinjaFrames();
            if (this.hudImages[0] == null) this.hudImages[0] = GameScreen.loadImage("/other/top_bar.png");
            if (this.hudImages[1] == null) this.hudImages[1] = GameScreen.loadImage("/other/tool01.png");
            if (this.hudImages[2] == null) this.hudImages[2] = GameScreen.loadImage("/other/tool02.png");
            // Autosave on every entry to play from phase 2 on. Skipping it during a countdown
            // keeps a save from being taken while the countdown is running.
            if (this.phase > 1 && !this.playState.countingDown) this.saveGame(this.playState.ninja);
            // The stage intro appears only after the story or a fresh stage load, not when
            // resuming from pause, the map or the menu.
            if (this.lastStage == this.level && (this.previousState == 50 || this.previousState == 55)) this.playState.showStageIntro();
            break;
          case 85:
            // Advances to the next phase and reloads through 55. For example, phase 2 becomes 3
            // and stage 3 is loaded. Phase 4 becomes 5, which shows the ending.
            this.phase++;
            this.changeState((byte) 55);
            break;
          case 95:
            // Both the line sweep and the slide of the failure screen are timed from here.
            this.startTime = System.currentTimeMillis();
            this.slideOffset = 0;
            this.soundManager.closeAll();
            this.soundManager.collectGarbage();
            this.soundManager.playTrack(1, 3);
            break;
          case 105:
            // Placeholder labels that the two checks below overwrite with the actual music and
            // vibration settings.
            this.setItems(new String[]{"Sound ON", "Vibration ON"});
            if (this.soundManager.isMusicEnabled()) { this.setItem(0, "Sound ON"); }
            else { this.setItem(0, "Sound OFF"); }
            if (this.soundManager.isVibrationEnabled()) { this.setItem(1, "Vibration ON"); }
            else { this.setItem(1, "Vibration OFF"); } break;
          case 115:
            this.setWrappedItems(new String[]{"Game rules:", "Your aim is to take all necessary items including keys and codes to proceed in different levels in the mansion. Avoid being discovered and caught by your enemies. You can use weapons to clear them once being discovered.", "View radar to locate enemies who are indicated in red lights.  Red lights blink when enemies see you.", "", "Weapons:", "Sword can slay enemies quickly.  Shurikens are used to shoot enemies.  You may also discover other special weapons and abilities.", "", "Controls:", "1:", "Jump Left", "2,up:", "Jump", "3:", "Jump Right", "4,left:", "Walk Left", "5,fire:", "Attack with weapon", "6,right:", "Walk Right", "8,down:", "Crouch", "0:", "Change weapon", "#:", "Show map", "Left soft key:", "Main Menu", "Right soft key:", "Pause"}, 22, true);
            break;
          case 120:
            this.setWrappedItems(new String[]{"Sample Studio", "Ninja Mission", "v.1.0.3", "", "Program by Sample Studio", "Copyright", "Sample Studio 2004", "All rights reserved."}, 22, false); break;
        }
    }

    /**
     * Advances the current state by one frame. It runs on every paint that is not entering a new
     * state.
     */
    private void updateFrame() {
        this.lastFrameTime = System.currentTimeMillis();
        switch (this.currentState) {
          // The splash stays up for 2000 ms after the state was entered, then moves to the
          // press-any-key screen.
          case 5: if (this.lastFrameTime > this.stateStartTime + 2000L) this.changeState((byte) 10); break;
          // The loading text is drawn for one frame before the stage load in 55 begins.
          case 20: this.changeState((byte) 55); break;
          case 25: this.scrollBy((byte) -2); if (this.getScrollLimit() == this.getScrollOffset()) this.changeState((byte) 15); break;
          case 30: this.changeState((byte) 55); break;
          case 50: this.scrollBy((byte) -2); if (this.getScrollLimit() == this.getScrollOffset()) this.changeState((byte) 75); break;
          case 75:
            // When the ninja's alarmActivated flag is set, the alarm has gone off and the mission ends.
            if (this.playState.ninja.alarmActivated) {
              this.setItems(new String[]{"Alarm activated", "Infiltration failed"});
              this.changeState((byte) 95);
              if (this.soundManager.isVibrationEnabled()) this.soundManager.vibrate(500);
            }
            // Death or a countdown older than 750 ticks of GameEntity.frameCounter also ends the
            // mission. For example, a countdown started at frame 1000 fails once the counter
            // passes 1750.
            if (this.playState.ninja.health <= 0 || this.playState.countingDown && GameEntity.frameCounter - this.playState.countdownStart > 750) {
              this.setItems(new String[]{"You are killed", "Infiltration failed"});
              this.changeState((byte) 95);
              if (this.soundManager.isVibrationEnabled()) this.soundManager.vibrate(500);
            }
            // Play is still updated in the frame where failure was detected. The state change
            // takes effect on the next paint.
            if (this.playState != null) this.playState.update(this.keyState);
            // Bit 32 (key 0, weapon change) is cleared after one update, so holding 0 changes
            // weapon only once per press.
            this.keyState &= -33;
            break;
          // The failure screen closes by itself once the lines have slid more than height-80
          // pixels. On a 208-pixel screen that is past 128.
          case 95: if (this.slideOffset > this.getHeight() - 80) this.changeState((byte) 15); break;
          // Holding down scrolls by -10 and holding up scrolls by +10.
          case 115: if (this.downHeld) this.scrollBy((byte) -10); if (this.upHeld) this.scrollBy((byte) 10); break;
        }
    }

    /**
     * Records held keys as keyState bits for play, then applies the key to the current state's
     * menu or shortcut. The key is stored in lastKey last, so shortcuts compare against the key
     * before this one.
     */
    protected void keyPressed(int keyCode) {
        int gameAction = -9999;
        try {
          // getGameAction can throw for key codes that do not map to a game action. The -9999
          // default then matches no UP, DOWN or FIRE case below.
          gameAction = this.getGameAction(keyCode);
        } catch (Exception ex) {
          System.out.println(ex);
        }
        // Each held key sets its bit in keyState; the diagonal jump keys combine two bits
        switch (keyCode) {
          case keyUp: case KEY_NUM2: this.keyState |= 1; break;
          case keyDown: case KEY_NUM8: this.keyState |= 2; break;
          case keyLeft: case KEY_NUM4: this.keyState |= 4; break;
          case keyRight: case KEY_NUM6: this.keyState |= 8; break;
          case keyFire: case KEY_NUM5: this.keyState |= 16; break;
          case KEY_NUM0: this.keyState |= 32; break;
          case KEY_STAR: this.keyState |= 64; break;
          // Key 1 sets 5 (up and left) and key 3 sets 9 (up and right), so the diagonal jumps
          // share the single-direction bits.
          case KEY_NUM1: this.keyState |= 5; break;
          case KEY_NUM3: this.keyState |= 9; break;
          case KEY_NUM7: this.keyState |= 256; break;
          case KEY_NUM9: this.keyState |= 512; break;
        }
        switch (this.currentState) {
          // Any key leaves the press-any-key screen for the title menu.
          case 10: this.changeState((byte) 15); break;
          case 15: case 71:
            switch (keyCode) {
              case keyFire: case keySoftLeft: case KEY_NUM5:
                if (this.currentState == 15) {
                  switch (this.getScrollPos()) {
                    case 0: this.changeState((byte) 20); break;
                    // Continue falls back to a new game when phase is still 0, meaning no save was
                    // found.
                    case 1: if (this.phase > 0) { this.changeState((byte) 30); } else { this.changeState((byte) 20); } break;
                    case 2: this.changeState((byte) 105); break;
                    case 3: this.changeState((byte) 115); break;
                    case 4: this.changeState((byte) 120); break;
                    case 5: this.changeState((byte) 40); break;
                  }
                } else if (this.currentState == 71) {
                  switch (this.getScrollPos()) {
                    case 0: this.changeState((byte) 75); break;
                    case 1: this.changeState((byte) 20); break;
                    case 2: if (this.phase > 0) { this.changeState((byte) 30); } else { this.changeState((byte) 20); } break;
                    case 3: this.changeState((byte) 105); break;
                    case 4: this.changeState((byte) 115); break;
                    case 5: this.changeState((byte) 120); break;
                    case 6: this.changeState((byte) 40); break;
                  }
                } break;
              case keyDown: case KEY_NUM8: this.moveCursor(1); break;
              case keyUp: case KEY_NUM2: this.moveCursor(-1); break;
              // Right soft key exits the application from either menu.
              case keySoftRight: this.changeState((byte) 40); break;
              // Keys without a direct mapping are matched through their game action, so devices
              // whose navigation keys use other codes can still move and select.
              default:
                switch (gameAction) {
                  case UP: this.moveCursor(-1); break;
                  case DOWN: this.moveCursor(1); break;
                  case FIRE:
                    if (this.currentState == 15) {
                      switch (this.getScrollPos()) {
                        case 0: this.changeState((byte) 20); break;
                        case 1: if (this.phase > 0) { this.changeState((byte) 30); } else { this.changeState((byte) 20); } break;
                        case 2: this.changeState((byte) 105); break;
                        case 3: this.changeState((byte) 115); break;
                        case 4: this.changeState((byte) 120); break;
                        case 5: this.changeState((byte) 40); break;
                      }
                    } else if (this.currentState == 71) {
                      switch (this.getScrollPos()) {
                        case 0: this.changeState((byte) 75); break;
                        case 1: this.changeState((byte) 20); break;
                        case 2: if (this.phase > 0) { this.changeState((byte) 30); } else { this.changeState((byte) 20); } break;
                        case 3: this.changeState((byte) 105); break;
                        case 4: this.changeState((byte) 115); break;
                        case 5: this.changeState((byte) 120); break;
                        case 6: this.changeState((byte) 40); break;
                      }
                    } break;
                } break;
            } break;
          // A key skips the ending or the story and goes straight to the state that the scroll
          // would have reached.
          case 25: this.changeState((byte) 15); break;
          case 50: this.changeState((byte) 75); break;
          case 65:
            switch (keyCode) {
              case keyUp: case KEY_NUM2:
                // Floors clamp to 1..3. Up from floor 1 decrements to 0 and is reset to 1, and
                // down from 3 increments to 4 and is reset to 3.
                this.mapFloor--;
                if (this.mapFloor == 0) { this.mapFloor = 1; }
                break;
              case keyDown: case KEY_NUM8:
                this.mapFloor++;
                if (this.mapFloor == 4) { this.mapFloor = 3; } break;
              case keySoftRight: case KEY_POUND: this.changeState((byte) 75); break;
              default:
                switch (gameAction) {
                  case UP:
                    this.mapFloor--;
                    if (this.mapFloor == 0) { this.mapFloor = 1; }
                    break;
                  case DOWN:
                    this.mapFloor++;
                    if (this.mapFloor == 4) { this.mapFloor = 3; } break;
                } break;
            } break;
          case 70:
            switch (keyCode) {
              // Unlike the title menus, the right soft key here also confirms the selected pause
              // item.
              case keyFire: case keySoftLeft: case keySoftRight: case KEY_NUM5:
                switch (this.getScrollPos()) {
                  case 0: this.changeState((byte) 75); break;
                  case 1: this.changeState((byte) 105); break;
                  case 2: this.changeState((byte) 71); break;
                } break;
              case keyUp: case KEY_NUM2: this.moveCursor(-1); break;
              case keyDown: case KEY_NUM8: this.moveCursor(1); break;
              default:
                switch (gameAction) {
                  case UP: this.moveCursor(-1); break;
                  case DOWN: this.moveCursor(1); break;
                  case FIRE:
                    switch (this.getScrollPos()) {
                      case 0: this.changeState((byte) 75); break;
                      case 1: this.changeState((byte) 105); break;
                      case 2: this.changeState((byte) 71); break;
                    } break;
                } break;
            } break;
          case 75:
            switch (keyCode) {
              // Left soft key opens the in-game menu (71) and right soft key opens pause (70).
              case keySoftLeft: this.changeState((byte) 71); break;
              case keySoftRight: this.changeState((byte) 70); break;
              case KEY_POUND:
                // The map opens on the current floor: level in phase 4, phase otherwise.
                this.mapFloor = this.phase == 4 ? this.level : this.phase;
                this.changeState((byte) 65);
                break;
              case KEY_STAR:
                // '*' pressed right after a digit key triggers a debug shortcut
                switch (this.lastKey) {
                  // Digit 1 then star jumps to the next phase through state 85.
                  case KEY_NUM1: this.changeState((byte) 85); break;
                  case KEY_NUM2:
                    // Digit 2 then star unlocks every skill and allows two jumps.
                    for (byte n = 0; n < this.playState.ninja.skills.length; ++n) {
                      this.playState.ninja.skills[n] = true;
                    }
                    this.playState.ninja.maxJumps = 2;
                    break;
                  case KEY_NUM3:
                    // Digit 3 then star refills shuriken, grenade and health counts.
                    this.playState.ninja.shurikenCount = 30;
                    this.playState.ninja.grenadeCount = 15;
                    this.playState.ninja.health = 5;
                    break;
                  // Digit 8 then star sets the alarm flag, so the next play frame moves to the
                  // failure screen.
                  case KEY_NUM8: this.playState.ninja.alarmActivated = true; break;
                  case KEY_NUM9:
                    // Digit 9 then star sets all four mission flags and lets playState apply them
                    // to the current phase.
                    this.playState.ninja.missionFlags[0] = true;
                    this.playState.ninja.missionFlags[1] = true;
                    this.playState.ninja.missionFlags[2] = true;
                    this.playState.ninja.missionFlags[3] = true;
                    this.playState.applyMissionFlags(this.phase);
                    break;
                } break;
            } break;
          case 95:
            // Any key skips the failure screen, but only once the item text is visible. This uses
            // the same threshold that drawFailureScreen uses.
            if (this.slideOffset > (this.getHeight() - 160) / 2) this.changeState((byte) 15);
            break;
          case 105:
            switch (keyCode) {
              case keySoftLeft: case keyFire:
                switch (this.getScrollPos()) {
                  case 0:
                    // Toggles the setting and relabels the selected row to match. Turning
                    // vibration on also gives a 500 ms vibration as feedback.
                    this.soundManager.setMusicEnabled(!this.soundManager.isMusicEnabled());
                    if (this.soundManager.isMusicEnabled()) { this.setItem(this.getScrollPos(), "Sound ON"); }
                    else { this.setItem(this.getScrollPos(), "Sound OFF"); }
                    break;
                  case 1:
                    this.soundManager.setVibrationEnabled(!this.soundManager.isVibrationEnabled());
                    if (this.soundManager.isVibrationEnabled()) { this.setItem(this.getScrollPos(), "Vibration ON"); }
                    else { this.setItem(this.getScrollPos(), "Vibration OFF"); }
                    if (this.soundManager.isVibrationEnabled()) this.soundManager.vibrate(500); break;
                } break;
              case keyUp: case KEY_NUM2: this.moveCursor(-1); break;
              case keyDown: case KEY_NUM8: this.moveCursor(1); break;
              // Right soft key returns to whichever screen opened the settings: the title menu or
              // the pause menu.
              case keySoftRight: this.changeState(this.previousState); break;
              default:
                switch (gameAction) {
                  case UP: this.moveCursor(-1); break;
                  case DOWN: this.moveCursor(1); break;
                  case FIRE:
                    switch (this.getScrollPos()) {
                      case 0:
                        this.soundManager.setMusicEnabled(!this.soundManager.isMusicEnabled());
                        if (this.soundManager.isMusicEnabled()) { this.setItem(this.getScrollPos(), "Sound ON"); }
                        else { this.setItem(this.getScrollPos(), "Sound OFF"); }
                        break;
                      case 1:
                        this.soundManager.setVibrationEnabled(!this.soundManager.isVibrationEnabled());
                        if (this.soundManager.isVibrationEnabled()) { this.setItem(this.getScrollPos(), "Vibration ON"); }
                        else { this.setItem(this.getScrollPos(), "Vibration OFF"); }
                        if (this.soundManager.isVibrationEnabled()) this.soundManager.vibrate(500); break;
                    } break;
                } break;
            } break;
          case 115: case 120:
            switch (keyCode) {
              case keyUp: case KEY_NUM2: this.upHeld = true; break;
              case keyDown: case KEY_NUM8: this.downHeld = true; break;
              // Items are cleared before leaving, so the text from these screens does not carry
              // over to the returned-to state.
              case keySoftRight: this.clearItems(); this.changeState(this.previousState); break;
              default:
                switch (gameAction) {
                  case UP: this.upHeld = true; break;
                  case DOWN: this.downHeld = true; break;
                } break;
            } break;
        }
        this.lastKey = keyCode;
    }

    /**
     * Clears the bits that keyPressed set and stops held scrolling in the instructions and about
     * screens.
     */
    protected void keyReleased(int keyCode) {
        int gameAction = -9999;
        try {
          gameAction = this.getGameAction(keyCode);
        } catch (Exception ex) {
          System.out.println(ex);
        }
        switch (keyCode) {
          // Each mask is the complement of the bit that was set. For example -2 clears bit 1 and
          // -6 clears both bits of key 1 (5).
          case keyUp: case KEY_NUM2: this.keyState &= -2; break;
          case keyDown: case KEY_NUM8: this.keyState &= -3; break;
          case keyLeft: case KEY_NUM4: this.keyState &= -5; break;
          case keyRight: case KEY_NUM6: this.keyState &= -9; break;
          case keyFire: case KEY_NUM5: this.keyState &= -17; break;
          case KEY_POUND: this.keyState &= -129; break;
          case KEY_STAR: this.keyState &= -65; break;
          case KEY_NUM0: this.keyState &= -33; break;
          // Releasing 1 or 3 clears the shared up bit as well, even if key 2 is still held.
          case KEY_NUM1: this.keyState &= -6; break;
          case KEY_NUM3: this.keyState &= -10; break;
          case KEY_NUM7: this.keyState &= -257; break;
          case KEY_NUM9: this.keyState &= -513; break;
        }
        switch (this.currentState) {
          case 115: case 120:
            switch (keyCode) {
              case keyUp: case KEY_NUM2: this.upHeld = false; break;
              case keyDown: case KEY_NUM8: this.downHeld = false; break;
              default:
                switch (gameAction) {
                  case UP: this.upHeld = false; break;
                  case DOWN: this.downHeld = false; break;
              } break;
            } break;
        }
    }

    /**
     * Repeat events are ignored. Held keys act through keyState and the held flags instead.
     */
    protected void keyRepeated(int keyCode) {
    }

    /**
     * Each paint either enters the new state or advances the current one, then draws it to the
     * back buffer and copies that to the screen.
     */
    public synchronized void paint(Graphics graphics) {
        // The back buffer is created on the first paint, when the canvas size is known, and then
        // reused for every frame.
        if (GameScreen.backBuffer == null) GameScreen.backBuffer = Image.createImage(this.getWidth(), this.getHeight());
        if (this.stateChanged) { this.enterState(); } else { this.updateFrame(); }
        // Drawing is skipped when entering a state has already switched to another, so the next
        // paint enters that state rather than drawing one that was never set up.
        if (this.stateChanged) return;
        GameScreen.setGraphics(GameScreen.backBuffer.getGraphics());
        GameScreen.setClipRect(0, 0, this.getWidth(), this.getHeight());
        switch (this.currentState) {
          case 5:
            GameScreen.setDrawColor(16777215);
            GameScreen.fillRect(0, 0, this.getWidth(), this.getHeight());
            if (this.logos[0] != null) GameScreen.drawImage(this.logos[0], (this.getWidth() - this.logos[0].getWidth()) / 2, (this.getHeight() - this.logos[0].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            break;
          case 10: case 15: case 71:
            GameScreen.setDrawColor(0);
            GameScreen.fillRect(0, 0, this.getWidth(), this.getHeight());
            // States 15 and 71 fall through into case 70 after drawing the cover, so they also
            // draw the menu. State 10 breaks out before that.
            if (this.logos[1] != null) GameScreen.drawImage(this.logos[1], (this.getWidth() - this.logos[1].getWidth()) / 2, (this.getHeight() - this.logos[1].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            // The lower logo is positioned using the cover's height, so it depends on logos[1]
            // having been loaded.
            if (this.logos[2] != null) GameScreen.drawImage(this.logos[2], this.getContentX() + this.getWidth() / 2, this.getContentY() + this.logos[1].getHeight() - 20, Graphics.TOP | Graphics.HCENTER);
            // Blinks with a 600 ms period and shows during the second 300 ms half.
            if (this.currentState == 10 && System.currentTimeMillis() % 600L > 300L) GameScreen.drawText("Press any key", this.getWidth() / 2, this.getContentY() + this.logos[1].getHeight() - 40, -1, (byte) 0, Graphics.HCENTER);
            if (this.currentState == 10) break;
          case 70:
            this.drawMenu();
            break;
          case 20: case 30:
            GameScreen.setDrawColor(16777215);
            GameScreen.fillRect(0, 0, this.getWidth(), this.getHeight());
            GameScreen.drawText("loading...", this.getWidth() / 2, this.getHeight() / 2, -1, (byte) 0, Graphics.HCENTER);
            break;
          case 25: this.drawEnding(); break;
          case 50: this.drawStory(); break;
          case 65: this.drawMap(); break;
          case 75:
            // Play and HUD are drawn only after enterState has loaded the top bar image.
            if (this.hudImages[0] != null) {
              if (this.playState != null) this.playState.render();
              GameScreen.setClipRect(0, 0, this.getWidth(), this.getHeight());
              this.drawHud();
            } break;
          case 95: this.drawFailureScreen(); break;
          case 105: this.drawSettings(); break;
          case 115: if (!this.isScrollBarDrawn()) this.drawInstructions(); break;
          case 120: this.drawAbout(); break;
        }
        if (GameScreen.backBuffer != null) graphics.drawImage(GameScreen.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        // A collection is requested after every frame, trading speed for free memory on small
        // heaps.
        System.gc();
    }

    /**
     * Draws the building map as three 112x56 floors stacked upward from y=128, y=72 and y=16. A
     * floor appears once the player holds skills[7] in that phase, or has passed it. Yellow
     * squares mark the items still open in the current phase.
     */
    private void drawMap() {
        // Records whether any floor was drawn, so that "No Map" appears when none qualified.
        boolean floorShown = false;
        GameScreen.setRgbColor(90, 28, 26);
        GameScreen.fillRect(0, 0, this.getWidth(), this.getHeight());
        GameScreen.setRgbColor(51, 0, 0);
        GameScreen.fillRect(0, this.getHeight() - 11, this.getWidth(), this.getHeight());
        GameScreen.fillRect(0, this.getHeight() - 15, 32, this.getHeight());
        GameScreen.fillRect(this.getWidth() - 32, this.getHeight() - 15, this.getWidth(), this.getHeight());
        GameScreen.drawText("BACK", this.getWidth(), this.getHeight() - 7 - 2, -1, (byte) 0, Graphics.RIGHT);
        GameScreen.setRgbColor(51, 0, 0);
        // Dark backing for all three floors: 112 wide and 168 high, which is three floors of 56.
        GameScreen.fillRect(32, 16, 112, 168);
        GameScreen.drawText("MAP", 8, 5, -1, (byte) 0, Graphics.LEFT);
        int arrowOffset;
        if (this.phase == 1 && this.playState.ninja.skills[7] || this.phase >= 2) {
            GameScreen.setRgbColor(0, 0, 102);
            GameScreen.fillRect(32, 128, 112, 56);
            GameScreen.setRgbColor(90, 185, 53);
            GameScreen.fillRect(88, 170, 14, 14);
            GameScreen.setRgbColor(254, 254, 254);
            GameScreen.drawRect(32, 128, 112, 56);
            GameScreen.setRgbColor(254, 254, 254);
            GameScreen.drawLine(32, 142, 46, 142);
            GameScreen.drawLine(74, 142, 79, 142);
            GameScreen.drawLine(84, 142, 107, 142);
            GameScreen.drawLine(112, 142, 144, 142);
            GameScreen.drawLine(32, 156, 135, 156);
            GameScreen.drawLine(140, 156, 144, 156);
            GameScreen.drawLine(32, 170, 51, 170);
            GameScreen.drawLine(56, 170, 121, 170);
            GameScreen.drawLine(126, 170, 144, 170);
            GameScreen.drawLine(88, 128, 88, 156);
            GameScreen.drawLine(88, 170, 88, 184);
            GameScreen.drawLine(102, 170, 102, 184);
            GameScreen.setRgbColor(28, 238, 0);
            GameScreen.drawLine(88, 178, 88, 182);
            GameScreen.setRgbColor(229, 178, 0);
            // Yellow squares with orange centres, drawn below, mark the open items. Floor 1 lists
            // its own items only in phase 1, while the square at 96,178 also shows in phase 4.
            if (this.phase == 1) {
              GameScreen.fillRect(35, 136, 4, 4);
              GameScreen.fillRect(91, 136, 4, 4);
              GameScreen.fillRect(35, 164, 4, 4);
              // missionFlags[3] adds an arrow that bobs up by one pixel during the second half of
              // each 600 ms period.
              if (this.playState.ninja.missionFlags[3]) {
                arrowOffset = 0;
                if (System.currentTimeMillis() % 600L > 300L) {
                    GameScreen.drawLine(136, 128, 139, 128);
                    arrowOffset = -1;
                } GameScreen.drawLine(137, 136 + arrowOffset, 137, 130 + arrowOffset);
                GameScreen.drawLine(135, 132 + arrowOffset, 137, 130 + arrowOffset);
                GameScreen.drawLine(139, 132 + arrowOffset, 137, 130 + arrowOffset);
              }
            } if (this.phase == 1 || this.phase == 4) GameScreen.fillRect(96, 178, 4, 4);
            if (this.phase == 4) GameScreen.fillRect(35, 178, 4, 4);
            GameScreen.setRgbColor(229, 81, 0);
            if (this.phase == 1) {
              GameScreen.fillRect(36, 137, 2, 2);
              GameScreen.fillRect(92, 137, 2, 2);
              GameScreen.fillRect(36, 165, 2, 2);
            } if (this.phase == 1 || this.phase == 4) GameScreen.fillRect(97, 179, 2, 2);
            if (this.phase == 4) GameScreen.fillRect(36, 179, 2, 2);
            GameScreen.setDrawColor(-8355712);
            GameScreen.drawLine(136, 128, 139, 128);
            floorShown = true;
        } if (this.phase == 2 && this.playState.ninja.skills[7] || this.phase >= 3) {
            GameScreen.setRgbColor(0, 0, 102);
            GameScreen.fillRect(32, 72, 112, 56);
            GameScreen.setRgbColor(39, 151, 217);
            GameScreen.fillRect(74, 86, 14, 14);
            GameScreen.setRgbColor(254, 254, 254);
            GameScreen.drawRect(32, 72, 112, 56);
            GameScreen.setRgbColor(254, 254, 254);
            GameScreen.drawLine(32, 86, 102, 86);
            GameScreen.drawLine(130, 86, 135, 86);
            GameScreen.drawLine(140, 86, 144, 86);
            GameScreen.drawLine(32, 100, 37, 100);
            GameScreen.drawLine(42, 100, 46, 100);
            GameScreen.drawLine(60, 100, 135, 100);
            GameScreen.drawLine(140, 100, 144, 100);
            GameScreen.drawLine(32, 114, 51, 114);
            GameScreen.drawLine(56, 114, 93, 114);
            GameScreen.drawLine(98, 114, 121, 114);
            GameScreen.drawLine(126, 114, 144, 114);
            GameScreen.drawLine(74, 86, 74, 100);
            GameScreen.drawLine(88, 86, 88, 100);
            GameScreen.drawLine(102, 100, 102, 114);
            GameScreen.setRgbColor(0, 128, 238);
            GameScreen.drawLine(74, 94, 74, 98);
            GameScreen.setRgbColor(229, 178, 0);
            if (this.phase == 2 || this.phase == 4) GameScreen.fillRect(82, 94, 4, 4);
            if (this.phase == 2) {
              GameScreen.fillRect(91, 94, 4, 4);
              GameScreen.fillRect(105, 103, 4, 4);
              GameScreen.fillRect(35, 122, 4, 4);
              if (this.playState.ninja.missionFlags[3]) {
                arrowOffset = 0;
                if (System.currentTimeMillis() % 600L > 300L) {
                    GameScreen.drawLine(38, 72, 41, 72);
                    arrowOffset = -1;
                } GameScreen.drawLine(39, 80 + arrowOffset, 39, 74 + arrowOffset);
                GameScreen.drawLine(37, 76 + arrowOffset, 39, 74 + arrowOffset);
                GameScreen.drawLine(41, 76 + arrowOffset, 39, 74 + arrowOffset);
              }
            } GameScreen.setRgbColor(229, 81, 0);
            if (this.phase == 2 || this.phase == 4) GameScreen.fillRect(83, 95, 2, 2);
            if (this.phase == 2) {
              GameScreen.fillRect(92, 95, 2, 2);
              GameScreen.fillRect(106, 104, 2, 2);
              GameScreen.fillRect(36, 123, 2, 2);
            } GameScreen.setDrawColor(-8355712);
            GameScreen.drawLine(136, 128, 139, 128);
            GameScreen.drawLine(38, 72, 41, 72);
            floorShown = true;
        } if (this.phase == 3 && this.playState.ninja.skills[7] || this.phase >= 4) {
            GameScreen.setRgbColor(0, 0, 102);
            GameScreen.fillRect(32, 16, 112, 56);
            GameScreen.setRgbColor(185, 53, 88);
            GameScreen.fillRect(130, 16, 14, 14);
            GameScreen.setRgbColor(254, 254, 254);
            GameScreen.drawRect(32, 16, 112, 56);
            GameScreen.setRgbColor(254, 254, 254);
            GameScreen.drawLine(32, 30, 65, 30);
            GameScreen.drawLine(70, 30, 144, 30);
            GameScreen.drawLine(32, 44, 37, 44);
            GameScreen.drawLine(42, 44, 135, 44);
            GameScreen.drawLine(140, 44, 144, 44);
            GameScreen.drawLine(32, 58, 51, 58);
            GameScreen.drawLine(56, 58, 102, 58);
            GameScreen.drawLine(130, 58, 135, 58);
            GameScreen.drawLine(140, 58, 144, 58);
            GameScreen.drawLine(60, 58, 60, 72);
            GameScreen.drawLine(88, 44, 88, 58);
            GameScreen.drawLine(130, 16, 130, 30);
            GameScreen.setRgbColor(238, 0, 0);
            GameScreen.drawLine(130, 24, 130, 28);
            GameScreen.setRgbColor(229, 178, 0);
            if (this.phase == 3 || this.phase == 4) GameScreen.fillRect(138, 24, 4, 4);
            if (this.phase == 3) {
              GameScreen.fillRect(35, 52, 4, 4);
              GameScreen.fillRect(91, 24, 4, 4);
              GameScreen.fillRect(63, 66, 4, 4);
              GameScreen.fillRect(91, 52, 4, 4);
            } GameScreen.setRgbColor(229, 81, 0);
            if (this.phase == 3 || this.phase == 4) GameScreen.fillRect(139, 25, 2, 2);
            if (this.phase == 3) {
              GameScreen.fillRect(36, 53, 2, 2);
              GameScreen.fillRect(92, 25, 2, 2);
              GameScreen.fillRect(64, 67, 2, 2);
              GameScreen.fillRect(92, 53, 2, 2);
            } GameScreen.setDrawColor(-8355712);
            GameScreen.drawLine(38, 72, 41, 72);
            floorShown = true;
        } if (!floorShown) GameScreen.drawText("No Map", this.getWidth() / 2, 54, -1, (byte) 0, Graphics.HCENTER);
        // Converts world units to map pixels: 300 units per 14 pixels across and 180 per 14 down.
        // For example posX 600 gives x 32+28=60, and posY 90 gives 7 before the floor offset.
        short markerX = (short) (32 + this.playState.ninja.posX * 14 / 300);
        short markerY = (short) (this.playState.ninja.posY * 14 / 180);
        // The floor offset comes from savedStage in phase 4, otherwise from savedPhase. Floor 1
        // adds 128, so y 7 becomes 135. Other values add nothing.
        switch (this.phase == 4 ? this.playState.ninja.savedStage : this.playState.ninja.savedPhase) {
          case 0: break;
          case 1: markerY += 128; break;
          case 2: markerY += 72; break;
          case 3: markerY += 16; break;
        } if (System.currentTimeMillis() % 600L > 300L) {
          GameScreen.setRgbColor(254, 254, 254);
          GameScreen.fillRect(markerX, markerY, 4, 4);
          GameScreen.setRgbColor(254, 0, 0);
          GameScreen.fillRect(markerX + 1, markerY + 1, 2, 2);
        } GameScreen.drawText("1..12F", this.getWidth() - 10, 5, -1, (byte) 0, Graphics.RIGHT);
    }

    /**
     * Draws the top bar, health segments, enemy radar and current weapon over the play view.
     */
    private void drawHud() {
        GameScreen.drawImage(this.hudImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
        GameScreen.setRgbColor(255, 224, 158);
        // The cases fall through, so health n fills n segments from x 37 rightward. For example
        // health 3 draws the ones at 63, 50 and 37. Values outside 1..5 draw none.
        switch (this.playState.ninja.health) {
          case 5: GameScreen.fillRect(89, 7, 12, 3);
          case 4: GameScreen.fillRect(76, 7, 12, 3);
          case 3: GameScreen.fillRect(63, 7, 12, 3);
          case 2: GameScreen.fillRect(50, 7, 12, 3);
          case 1: GameScreen.fillRect(37, 7, 12, 3);
        } GameScreen.setRgbColor(171, 11, 3);
        switch (this.playState.ninja.health) {
          case 5: GameScreen.fillRect(89, 8, 11, 2);
          case 4: GameScreen.fillRect(76, 8, 11, 2);
          case 3: GameScreen.fillRect(63, 8, 11, 2);
          case 2: GameScreen.fillRect(50, 8, 11, 2);
          case 1: GameScreen.fillRect(37, 8, 11, 2);
        } GameStage tile = null;
        GameStage rightTile = null;
        GameStage leftTile = null;
        // The layer is chosen by posY/180 and the tile by posX/300. For example posX 650 is tile
        // 2, and the radar below also reads tiles 1 and 3 when they exist.
        Layer layer = this.playState.layers[this.playState.ninja.posY / 180];
        tile = (GameStage) layer.tiles[this.playState.ninja.posX / 300];
        GameScreen.setRgbColor(228, 0, 0);
        // Radar: enemies in the current and both neighbouring tiles
        if (tile.enemies != null) {
          for (byte n = 0; n < tile.enemies.length; ++n) {
            // Enemies with category 1 and action 24 or 25 always show. Other category-1 enemies
            // within 160 units blink; enemies outside category 1 always show.
            if (tile.enemies[n].category != 1 || tile.enemies[n].action != 24 && tile.enemies[n].action != 25 && (Math.abs(tile.enemies[n].posX - this.playState.ninja.posX) >= 160 || System.currentTimeMillis() % 600L <= 300L)) {
                // Offsets shrink by 6 onto a radar centred at x 124, and only offsets within ±50
                // (about ±300 units) are drawn. For example an enemy 120 units to the right lands
                // at x 144.
                byte radarX = (byte) ((tile.enemies[n].posX - this.playState.ninja.posX) / 6);
                if (radarX <= 50 && radarX >= -50) GameScreen.fillRect(radarX + 124, 23, 3, 3);
            }
          }
        } if (this.playState.ninja.posX / 300 + 1 < layer.tiles.length) {
          rightTile = (GameStage) layer.tiles[this.playState.ninja.posX / 300 + 1];
          if (rightTile.enemies != null) {
            for (byte n = 0; n < rightTile.enemies.length; ++n) {
              if (rightTile.enemies[n].category != 1 || rightTile.enemies[n].action != 24 && rightTile.enemies[n].action != 25 && (Math.abs(rightTile.enemies[n].posX - this.playState.ninja.posX) >= 160 || System.currentTimeMillis() % 600L <= 300L)) {
                byte radarX = (byte) ((rightTile.enemies[n].posX - this.playState.ninja.posX) / 6);
                if (radarX <= 50 && radarX >= -50) GameScreen.fillRect(radarX + 124, 23, 3, 3);
              }
            }
          }
        } if (this.playState.ninja.posX / 300 - 1 >= 0) {
          leftTile = (GameStage) layer.tiles[this.playState.ninja.posX / 300 - 1];
          if (leftTile.enemies != null) {
            for (byte n = 0; n < leftTile.enemies.length; ++n) {
              if (leftTile.enemies[n].category != 1 || leftTile.enemies[n].action != 24 && leftTile.enemies[n].action != 25 && (Math.abs(leftTile.enemies[n].posX - this.playState.ninja.posX) >= 160 || System.currentTimeMillis() % 600L <= 300L)) {
                byte radarX = (byte) ((leftTile.enemies[n].posX - this.playState.ninja.posX) / 6);
                if (radarX <= 50 && radarX >= -50) GameScreen.fillRect(radarX + 124, 23, 3, 3);
              }
            }
          }
        } GameScreen.setRgbColor(228, 156, 0);
        // The player's own dot is drawn last at the radar centre, so it stays visible over enemy
        // dots.
        GameScreen.fillRect(124, 23, 3, 3);
        // weapon selects the weapon icon. Cases 1 and 2 show a count taken from shurikenCount or grenadeCount.
        switch (this.playState.ninja.weapon) {
          case 0: if (this.hudImages[1] != null) GameScreen.drawImage(this.hudImages[1], 37, 19, Graphics.TOP | Graphics.LEFT); break;
          case 1:
            if (this.hudImages[2] != null) {
              GameScreen.drawTiles(this.hudImages[2], 1, 2, 37, 15);
              GameScreen.setDrawColor(-16777216);
              GameScreen.drawLine(50, 21, 53, 24);
              GameScreen.drawLine(53, 21, 50, 24);
              GameScreen.drawText("" + this.playState.ninja.shurikenCount, 56, 19, -1, (byte) 0, Graphics.LEFT);
            } break;
          case 2:
            if (this.hudImages[2] != null) {
              GameScreen.drawTiles(this.hudImages[2], 0, 2, 37, 15);
              GameScreen.setDrawColor(-16777216);
              GameScreen.drawLine(50, 21, 53, 24);
              GameScreen.drawLine(53, 21, 50, 24);
              GameScreen.drawText("" + this.playState.ninja.grenadeCount, 56, 19, -1, (byte) 0, Graphics.LEFT);
            } break;
        }
    }

    /**
     * Two lines grow from opposite edges, one pixel per 10 ms since startTime. Once longer than
     * the screen, they slide toward the centre by one pixel per frame, and the result items appear
     * after passing (height-160)/2. On a 208-pixel screen that threshold is 24.
     */
    public void drawFailureScreen() {
        short lineLength = (short) ((System.currentTimeMillis() - this.startTime) / 10L);
        GameScreen.drawLine(this.getWidth() - lineLength, 80 + this.slideOffset, this.getWidth(), 80 + this.slideOffset);
        GameScreen.drawLine(0, this.getHeight() - 80 - this.slideOffset, lineLength, this.getHeight() - 80 - this.slideOffset);
        if (lineLength > this.getWidth()) ++this.slideOffset;
        if (this.slideOffset > (this.getHeight() - 160) / 2) this.drawItems(this.getWidth() / 2, this.getHeight() / 2 - 7, 10, Graphics.HCENTER);
    }

    public void drawAbout() {
        GameScreen.setRgbColor(136, 102, 85);
        GameScreen.fillRect(0, 0, this.getWidth(), this.getHeight());
        GameScreen.setRgbColor(96, 64, 48);
        GameScreen.fillRect(8, 14, this.getWidth() - 16, this.getHeight() - 28);
        GameScreen.drawText("About", this.getWidth() / 2, 2, -1, (byte) 0, Graphics.HCENTER);
        this.drawMenu(15, this.getWidth() - 15, 20, this.getHeight() - 20, 8, 4);
        GameScreen.drawText("BACK", this.getWidth(), this.getHeight() - 7 - 2, -1, (byte) 0, Graphics.RIGHT);
    }

    /**
     * Draws the ending: a dark upper half and four lower bands that get brighter, with the ninja
     * frame and twinkling stars under the scrolling text.
     */
    public void drawEnding() {
        GameScreen.setRgbColor(20, 0, 0);
        GameScreen.fillRect(0, 0, this.getWidth(), this.getHeight() / 2);
        for (byte band = 0; band < 4; ++band) {
          GameScreen.setRgbColor(50 + 15 * band, 0, 0);
          // Each band is a quarter of the lower half, and each band's red is 15 brighter than the
          // one above. On a 208-pixel screen the bands are 26 pixels high, at red 50, 65, 80 and
          // 95.
          GameScreen.fillRect(0, this.getHeight() / 2 + this.getHeight() / 2 / 4 * band, this.getWidth(), this.getHeight() / 2 / 4);
        } GameScreen.setRgbColor(51, 51, 51);
        GameScreen.fillRect(this.getWidth() - 49, this.getHeight() - 10, 49, 10);
        GameScreen.setRgbColor(78, 78, 78);
        GameScreen.drawRect(this.getWidth() - 49, this.getHeight() - 10, 49, 10);
        if (this.playState != null) {
          if (this.playState.ninjaFrames != null) {
              // The ninja frame is drawn only if the frames were loaded during play.
              GameScreen.drawTiles(this.playState.ninjaFrames[9], 1, 3, this.getContentX() + 150, this.getHeight() - 47 - 10 + 2);
          } GameScreen.setDrawColor(16711422);
          for (byte star = 0; star < 7; ++star) {
            // Each star is drawn as a small plus whenever the absolute value of the random number
            // modulo 100 exceeds 10. That is 89 of the 100 possible values, so stars flicker off
            // now and then.
            if (Math.abs(this.playState.random.nextInt() % 100) > 10) {
                GameScreen.fillRect(this.starX[star], this.starY[star] + 1, 3, 1);
                GameScreen.fillRect(this.starX[star] + 1, this.starY[star], 1, 3);
            }
          }
        } this.drawMenu(0, this.getWidth(), 8, this.getHeight(), 10, 4);
    }

    public void drawInstructions() {
        GameScreen.setRgbColor(136, 102, 85);
        GameScreen.fillRect(0, 0, this.getWidth(), this.getHeight());
        GameScreen.setRgbColor(96, 64, 48);
        GameScreen.fillRect(6, 14, this.getWidth() - 12, this.getHeight() - 28);
        GameScreen.drawText("Instructions", this.getWidth() / 2, 2, -1, (byte) 0, Graphics.HCENTER);
        GameScreen.setDrawColor(0);
        this.drawMenu(10, this.getWidth() - 10, 20, this.getHeight() - 20, 8, 4);
        GameScreen.drawText("BACK", this.getWidth(), this.getHeight() - 7 - 2, -1, (byte) 0, Graphics.RIGHT);
    }

    public void drawSettings() {
        GameScreen.setRgbColor(136, 102, 85);
        GameScreen.fillRect(0, 0, this.getWidth(), this.getHeight());
        GameScreen.setRgbColor(96, 64, 48);
        GameScreen.fillRect(6, 14, this.getWidth() - 12, this.getHeight() - 28);
        GameScreen.drawText("Settings", this.getWidth() / 2, 2, -1, (byte) 0, Graphics.HCENTER);
        this.drawItems(this.getWidth() / 2, this.getContentY() + 20 + 40, 10, Graphics.HCENTER);
        GameScreen.drawText("SELECT", 0, this.getHeight() - 7, -1, (byte) 0, Graphics.LEFT);
        GameScreen.drawText("CONFIRM", this.getWidth(), this.getHeight() - 7, -1, (byte) 0, Graphics.RIGHT);
    }

    /**
     * The story text is shown on the scroll over the live play view and HUD.
     */
    public void drawStory() {
        if (this.hudImages[0] != null) {
            if (this.playState != null) this.playState.render();
            GameScreen.setClipRect(0, 0, this.getWidth(), this.getHeight());
            this.drawHud();
        } this.drawMenuBox();
        // The text column tracks scrollHalfWidth, so the text widens as the scroll opens.
        this.drawMenu((this.getWidth() + 16) / 2 - this.scrollHalfWidth + 8, this.scrollHalfWidth * 2 - 16, (this.getHeight() - 101) / 2 + 17, (this.getHeight() - 101) / 2 + 17 + 101 - 42, 10, 4);
    }

    /**
     * Draws the scroll box 101 pixels high, centred vertically. Its width is scrollHalfWidth*2-16, and
     * the cover rollers are placed at ±scrollHalfWidth from the centre.
     */
    public void drawMenuBox() {
        // Worked example for a 176-wide screen at half width 55: centerX is 80, the box starts at
        // 41 and is 94 wide, and the rollers are drawn at x 25 and 135.
        short centerX = (short) ((this.getWidth() - 16) / 2);
        short boxX = (short) (centerX - this.scrollHalfWidth + 16);
        short boxWidth = (short) (this.scrollHalfWidth * 2 - 16);
        short boxY = (short) ((this.getHeight() - 101) / 2);
        if (this.coverImage != null) GameScreen.drawImage(this.coverImage, centerX - this.scrollHalfWidth, boxY, Graphics.TOP | Graphics.LEFT);
        GameScreen.setRgbColor(153, 0, 0);
        GameScreen.fillRect(boxX, boxY + 6, boxWidth, 87);
        GameScreen.setRgbColor(228, 212, 168);
        GameScreen.fillRect(boxX, boxY + 6 + 3, boxWidth, 5);
        GameScreen.fillRect(boxX, boxY + 101 - 6 - 3 - 5, boxWidth, 5);
        GameScreen.setRgbColor(246, 241, 219);
        GameScreen.drawRect(boxX, boxY + 6, boxWidth, 87);
        GameScreen.fillRect(boxX + 3, boxY + 17, boxWidth - 5, 68);
        if (this.coverImage != null) GameScreen.drawImage(this.coverImage, centerX + this.scrollHalfWidth, boxY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the title, in-game and pause menus. The box opens over several frames before the items
     * are drawn.
     */
    public void drawMenu() {
        short boxY = (short) ((this.getHeight() - 101) / 2);
        switch (this.currentState) {
          // Only the pause menu draws the play view behind the scroll. The title menus have
          // already drawn the cover.
          case 70:
            if (this.playState != null) this.playState.render();
            GameScreen.setClipRect(0, 0, this.getWidth(), this.getHeight());
            if (this.hudImages[0] != null) this.drawHud();
            break;
        } this.drawMenuBox();
        // The scroll opens by 6 pixels per frame before the items are shown
        if (this.scrollHalfWidth < 55) {
            // From 0 the title menu needs ten steps (6, 12, ..., 54, 60). The eleventh frame
            // clamps to 55 and shows the items. The pause menus start at 55, so their items show
            // at once.
            this.scrollHalfWidth += 6;
        } else {
            this.scrollHalfWidth = 55;
            switch (this.currentState) {
              case 15: case 71:
                // Row spacing is 10 for the six-item title menu and 9 for the seven-item in-game
                // menu.
                this.drawItems(this.getWidth() / 2, boxY + 20, 7 + (this.currentState == 15 ? 3 : 2), Graphics.HCENTER); break;
              case 70:
                GameScreen.drawText("Pause", this.getWidth() / 2, boxY + 20, -1, (byte) 0, Graphics.HCENTER);
                this.drawItems(this.getWidth() / 2, boxY + 40, 10, Graphics.HCENTER);
                break;
            }
        } GameScreen.drawText("SELECT", 0, this.getHeight() - 7, -1, (byte) 0, Graphics.LEFT);
        if (this.currentState == 15 || this.currentState == 71) GameScreen.drawText("EXIT", this.getWidth(), this.getHeight() - 7, -1, (byte) 0, Graphics.RIGHT);
    }

    /**
     * Reads the save from record 1 of the "Ninja" store, which is created if absent. Any failure,
     * including a missing record, is swallowed. If the record read fails the result is null; if
     * decoding fails, the partly filled sprite is still returned. The store is closed either way.
     */
    public NinjaSprite loadSave() {
        RecordStore store = null;
        NinjaSprite save = null;
        try {
          store = RecordStore.openRecordStore("Ninja", true);
          byte[] record = store.getRecord(1);
          // The sprite is built only to hold the decoded save, so it gets zero positions and null
          // references.
          save = new NinjaSprite((short) 0, (short) 0, (byte) 0, null, null);
          save.fromBytes(record);
          store.closeRecordStore();
        } catch (Exception ex) {
          try {
            store.closeRecordStore();
          } catch (Exception notOpen) {
          }
        } store = null;
        return save;
    }

    /**
     * Writes the sprite's bytes to record 1, so at most one save exists. Any failure is swallowed,
     * and the previous save, if any, stays as it was.
     */
    public void saveGame(NinjaSprite save) {
        RecordStore store = null;
        try {
          store = RecordStore.openRecordStore("Ninja", true);
          byte[] record = save.toBytes();
          // A next record ID above 1 means a record has been added before, so record 1 is
          // overwritten. In a fresh store, the first save is added and gets ID 1.
          if (store.getNextRecordID() > 1) {
            store.setRecord(1, record, 0, record.length);
          } else store.addRecord(record, 0, record.length);
          store.closeRecordStore();
        } catch (Exception ex) {
          try {
            store.closeRecordStore();
          } catch (Exception notOpen) {
          }
        } store = null;
    }
}
