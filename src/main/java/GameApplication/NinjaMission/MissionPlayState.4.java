package GameApplication.NinjaMission;

import javax.microedition.lcdui.Image;

import IxneFen.ImageLoader;
import IxneFen.GameEnvironment.GameState;
import IxneFen.GameEnvironment.Layer;
import IxneFen.GameEnvironment.Section;
import IxneFen.GameEnvironment.GameObject2D.ActiveObject;
import IxneFen.GameEnvironment.GameObject2D.StaticObject;

public class MissionPlayState extends GameState {

    public NinjaSprite ninja = null;

    private GameController director = null;

    private byte currentStage = 1;

    public boolean[] keysPressed = { false, false, false, false, false };

    private boolean resetPending = false;

    private boolean active = true;

    public int count = 0;

    private String[][] messages = (String[][]) null;

    private String[] currentMessages = null;

    public byte messageState = 0;

    public int messageStart = 0;

    private String message = null;

    private boolean flipped = false;
    public Image[] idleFrames = null;
    public Image[] ninjaFrames = null;
    public Image[] attackFrames = null;
    public Image cameraImage = null;
    public Image iconImage = null;

    /**
     * Loads the level for stageNum and rebuilds the player; returns keysPressed[stageNum], which
     * each handled stage sets to true before returning. Stage 0 only sets its flag. Stage 4 only
     * swaps in the final-stage messages and keeps the current layers, room and ninja. Stages 1 to
     * 3 free the old images and level, then build four layers of eight sections each.
     */
    public boolean loadStage( byte stageNum ) {
        // Stage 0 loads nothing: it only marks its flag in keysPressed and returns true.
        if( stageNum == 0 ) {
            keysPressed[ stageNum ] = true;
            return keysPressed[ stageNum ];
        }

        // Stage 4 reuses the level already in memory. It only replaces the message table, so the
        // ninja, layers and room from the previous load stay live.
        if( stageNum == 4 ) {
            // The old table is dropped before System.gc() so it can be collected before the new
            // strings are allocated.
            messages = (String[][]) null;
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

            return true;
        }

        // These tables are shared building blocks. One row can be handed to several sections, and
        // to several layers, within the same stage.
        StaticObject[][] triggerMap = (StaticObject[][]) null;

        StaticObject[][] hazardMap1 = (StaticObject[][]) null;

        StaticObject[][] hazardMap2 = (StaticObject[][]) null;

        ActiveObject[][] effectMap1 = (ActiveObject[][]) null;

        ActiveObject[][] effectMap2 = (ActiveObject[][]) null;

        ActiveObject[] effects = null;

        ActiveObject[] effects2 = null;

        Enemy[][] enemies = null;

        // Kept outside the ninja null check so the later copy back in the phase-4 block always has
        // an array, all false when nothing was saved.
        boolean[] hitFlags = new boolean[ 4 ];

        byte ninjaVariant = 0;
        byte ninjaFrame = 0;
        byte ninjaHealth = 0;

        int flagCount = 0;

        // In phase 4 the ninja's four hitFlags are kept across the reload, except when maxStage
        // equals stage and both are 3. In that case the saved copy stays all false.
        if( this.ninja != null ) {
            if( this.director.phase == 4 ) {
                if( this.director.maxStage != this.director.stage || this.director.maxStage != 3 ) {
                    for( byte k = 0; k < 4; ++k ) {
                        hitFlags[ k ] = this.ninja.hitFlags[ k ];
                    }
                }
            }
        }

        // Snapshot the old ninja's variant, frame and health before the reference is cleared
        // below. flagCount records that a snapshot was taken.
        if( this.ninja != null ) {
            ninjaVariant = this.ninja.variant;
            ninjaFrame = this.ninja.frame;
            ninjaHealth = this.ninja.health;
            flagCount = 1;
        }

        // Every image and level reference is cleared before System.gc(), so the old set can be
        // collected before the new set is loaded. Without this, both sets would be reachable at
        // once.
        this.idleFrames = null;
        this.attackFrames = null;
        this.cameraImage = null;
        this.iconImage = null;
        this.layers = null;
        this.room = null;
        this.ninja = null;
        System.gc();

        // Index meanings used throughout: 0 moving platform, 1 door02, 2 box, 3 map, 4 ladder, 5
        // and 6 alarms, 7 door01, 8 item strip, 9 light.
        this.idleFrames = new Image[ 10 ];

        // Enemy animation strips. Only index 4 is measured here: half its width gives a walker's
        // box width.
        this.attackFrames = new Image[ 5 ];

        this.idleFrames[ 0 ] = ImageLoader.load( "/scene/platform_move.png" );

        this.idleFrames[ 1 ] = ImageLoader.load( "/scene/door02.png" );

        this.idleFrames[ 2 ] = ImageLoader.load( "/scene/box.png" );

        this.idleFrames[ 3 ] = ImageLoader.load( "/scene/map.png" );

        this.idleFrames[ 4 ] = ImageLoader.load( "/scene/ladder01_1.png" );

        this.idleFrames[ 5 ] = ImageLoader.load( "/scene/alarm01.png" );

        this.idleFrames[ 6 ] = ImageLoader.load( "/scene/alarm02.png" );

        this.idleFrames[ 7 ] = ImageLoader.load( "/scene/door01.png" );

        this.idleFrames[ 8 ] = ImageLoader.load( "/ninja/items.png" );

        this.idleFrames[ 9 ] = ImageLoader.load( "/scene/light01.png" );

        this.attackFrames[ 0 ] = ImageLoader.load( "/enemy/enemy01_die.png" );

        this.attackFrames[ 1 ] = ImageLoader.load( "/enemy/enemy01_run_low.png" );

        this.attackFrames[ 2 ] = ImageLoader.load( "/enemy/enemy01_run_up.png" );

        this.attackFrames[ 3 ] = ImageLoader.load( "/enemy/enemy01_walk_low.png" );

        this.attackFrames[ 4 ] = ImageLoader.load( "/enemy/enemy01_walk_up.png" );

        this.cameraImage = ImageLoader.load( "/enemy/cam.png" );

        this.iconImage = ImageLoader.load( "/enemy/gun.png" );

        // triggerMap rows are indexed by the row number that a section receives, not by stage.
        triggerMap = new StaticObject[ 5 ][];

        triggerMap[ 0 ] = new StaticObject[ 1 ];

        // The alarm02 image's own size sets the box, so replacing the image resizes the trigger.
        triggerMap[ 0 ][ 0 ] = new StaticObject( (byte) 1,
                (short) 250,
                (short) 135,
                (short) ( 250 + this.idleFrames[ 6 ].getWidth() ),
                (short) ( 135 + this.idleFrames[ 6 ].getHeight() ) );

        // Each of these boxes is a 7-pixel-wide strip centred on a platform-wide slot. Example for
        // [1][0] with a 40-pixel platform: left = 270 - 40 + 16 = 246, right = 270 - 40 + 23 =
        // 253. Integer division keeps the strip 7 wide, or 6 wide when the width is even.
        triggerMap[ 1 ] = new StaticObject[ 3 ];

        triggerMap[ 1 ][ 0 ] = new StaticObject( (byte) 3,
                (short) ( 270 - this.idleFrames[ 0 ].getWidth() + ( this.idleFrames[ 0 ].getWidth() - 7 ) / 2 ),
                (short) 45,
                (short) ( 270 - this.idleFrames[ 0 ].getWidth() + ( this.idleFrames[ 0 ].getWidth() + 7 ) / 2 ),
                (short) 171 );

        triggerMap[ 1 ][ 1 ] = new StaticObject( (byte) 3,
                (short) ( 130 + ( this.idleFrames[ 0 ].getWidth() - 7 ) / 2 ),
                (short) 45,
                (short) ( 65 + ( this.idleFrames[ 0 ].getWidth() + 7 ) / 2 ),
                (short) 171 );

        triggerMap[ 1 ][ 2 ] = new StaticObject( (byte) 3,
                (short) ( 40 + ( this.idleFrames[ 0 ].getWidth() - 7 ) / 2 ),
                (short) 45,
                (short) ( 40 + ( this.idleFrames[ 0 ].getWidth() + 7 ) / 2 ),
                (short) 171 );

        triggerMap[ 2 ] = new StaticObject[ 1 ];

        triggerMap[ 2 ][ 0 ] = new StaticObject( (byte) 1,
                (short) 90,
                (short) 45,
                (short) ( 90 + this.idleFrames[ 6 ].getWidth() ),
                (short) ( 45 + this.idleFrames[ 6 ].getHeight() ) );

        triggerMap[ 3 ] = new StaticObject[ 1 ];

        // Centres the platform slot in the 300-pixel section, then centres the 7-pixel strip
        // inside that slot, from y 0 down to 171.
        triggerMap[ 3 ][ 0 ] = new StaticObject( (byte) 3,
                (short) ( ( 300 - this.idleFrames[ 0 ].getWidth() ) / 2 + ( this.idleFrames[ 0 ].getWidth() - 7 ) / 2 ),
                (short) 0,
                (short) ( ( 300 - this.idleFrames[ 0 ].getWidth() ) / 2 + ( this.idleFrames[ 0 ].getWidth() + 7 ) / 2 ),
                (short) 171 );

        triggerMap[ 4 ] = new StaticObject[ 2 ];

        // Two light triggers at x 60 and x 180, each sized from the light01 image.
        triggerMap[ 4 ][ 0 ] = new StaticObject( (byte) 4,
                (short) 60,
                (short) 18,
                (short) ( 60 + this.idleFrames[ 9 ].getWidth() ),
                (short) ( 18 + this.idleFrames[ 9 ].getHeight() ) );

        triggerMap[ 4 ][ 1 ] = new StaticObject( (byte) 4,
                (short) 180,
                (short) 18,
                (short) ( 180 + this.idleFrames[ 9 ].getWidth() ),
                (short) ( 18 + this.idleFrames[ 9 ].getHeight() ) );

        // The floor type depends on the stage: 2, 3 or 4 for stages 1 to 3. Any other stageNum
        // that reaches this point keeps 0.
        byte tileType = 0;

        switch( stageNum ) {

            case 1:
                tileType = 2;
                break;
            case 2:
                tileType = 3;
                break;
            case 3:
                tileType = 4;
                break;
        }
        // Floor rows sit at y 170 to 178 of each 180-high layer. Row 0 spans the whole 300-pixel
        // section. Rows 1 and 2 leave a gap from 120 to 180; row 1 also puts a type-5 piece across
        // x 139 to 161 inside that gap.
        hazardMap1 = new StaticObject[ 4 ][];

        hazardMap1[ 0 ] = new StaticObject[ 1 ];

        hazardMap1[ 0 ][ 0 ] = new StaticObject( tileType,
                (short) 0,
                (short) 170,
                (short) 300,
                (short) 178 );

        hazardMap1[ 1 ] = new StaticObject[ 3 ];

        hazardMap1[ 1 ][ 0 ] = new StaticObject( (byte) 5,
                (short) 139,
                (short) 170,
                (short) 161,
                (short) 184 );

        hazardMap1[ 1 ][ 1 ] = new StaticObject( tileType,
                (short) 0,
                (short) 170,
                (short) 120,
                (short) 178 );

        hazardMap1[ 1 ][ 2 ] = new StaticObject( tileType,
                (short) 180,
                (short) 170,
                (short) 300,
                (short) 178 );

        hazardMap1[ 2 ] = new StaticObject[ 2 ];

        hazardMap1[ 2 ][ 0 ] = new StaticObject( tileType,
                (short) 0,
                (short) 170,
                (short) 120,
                (short) 178 );

        hazardMap1[ 2 ][ 1 ] = new StaticObject( tileType,
                (short) 180,
                (short) 170,
                (short) 300,
                (short) 178 );

        // tileType is reused for a second family of floor types, 7, 8 or 9, which only row 3 uses.
        switch( stageNum ) {

            case 1:
                tileType = 7;
                break;
            case 2:
                tileType = 8;
                break;
            case 3:
                tileType = 9;
                break;
        }
        hazardMap1[ 3 ] = new StaticObject[ 1 ];

        hazardMap1[ 3 ][ 0 ] = new StaticObject( tileType,
                (short) 0,
                (short) 170,
                (short) 300,
                (short) 178 );

        // Walls, boxes and ledges. Ledge pieces of type 5 are 14 pixels tall at y 90 to 104, 54 to
        // 68, 60 to 74 or 135 to 149. Box pieces are placed from the box image's size.
        hazardMap2 = new StaticObject[ 12 ][];

        hazardMap2[ 0 ] = new StaticObject[ 2 ];

        // The two entries in row 0 are not placed as a row. Sections pick one of them as a single
        // StaticObject: [0][0] is 170 tall, [0][1] is 108 tall.
        hazardMap2[ 0 ][ 0 ] = new StaticObject( (byte) 6,
                (short) 12,
                (short) 0,
                (short) 22,
                (short) 170 );

        hazardMap2[ 0 ][ 1 ] = new StaticObject( (byte) 6,
                (short) 12,
                (short) 0,
                (short) 22,
                (short) 108 );

        hazardMap2[ 1 ] = new StaticObject[ 2 ];

        // Centres one box on the floor. For a 20-pixel box: x 140 to 160, top at 170 minus the box
        // height.
        hazardMap2[ 1 ][ 0 ] = new StaticObject( (byte) 1,
                (short) ( ( 300 - this.idleFrames[ 2 ].getWidth() ) / 2 ),
                (short) ( 170 - this.idleFrames[ 2 ].getHeight() ),
                (short) ( ( 300 + this.idleFrames[ 2 ].getWidth() ) / 2 ),
                (short) 170 );

        hazardMap2[ 1 ][ 1 ] = new StaticObject( (byte) 5,
                (short) 210,
                (short) 90,
                (short) 250,
                (short) 104 );

        hazardMap2[ 2 ] = new StaticObject[ 4 ];

        hazardMap2[ 2 ][ 0 ] = new StaticObject( (byte) 1,
                (short) ( 120 - this.idleFrames[ 2 ].getWidth() ),
                (short) ( 90 - this.idleFrames[ 2 ].getHeight() ),
                (short) 120,
                (short) 90 );

        hazardMap2[ 2 ][ 1 ] = new StaticObject( (byte) 1,
                (short) 180,
                (short) ( 90 - this.idleFrames[ 2 ].getHeight() ),
                (short) ( 180 + this.idleFrames[ 2 ].getWidth() ),
                (short) 90 );

        hazardMap2[ 2 ][ 2 ] = new StaticObject( (byte) 5,
                (short) 0,
                (short) 90,
                (short) 120,
                (short) 104 );

        hazardMap2[ 2 ][ 3 ] = new StaticObject( (byte) 5,
                (short) 180,
                (short) 90,
                (short) 300,
                (short) 104 );

        hazardMap2[ 3 ] = new StaticObject[ 1 ];

        hazardMap2[ 3 ][ 0 ] = new StaticObject( (byte) 5,
                (short) 40,
                (short) 90,
                (short) 300,
                (short) 104 );

        hazardMap2[ 4 ] = new StaticObject[ 2 ];

        hazardMap2[ 4 ][ 0 ] = new StaticObject( (byte) 5,
                (short) 90,
                (short) 90,
                (short) 300,
                (short) 104 );

        hazardMap2[ 4 ][ 1 ] = new StaticObject( (byte) 1,
                (short) 180,
                (short) ( 90 - this.idleFrames[ 2 ].getHeight() ),
                (short) ( 180 + this.idleFrames[ 2 ].getWidth() ),
                (short) 90 );

        hazardMap2[ 5 ] = new StaticObject[ 2 ];

        // A double-width base (2 * box width - 5) with one box stacked on its left half. Row 6
        // mirrors this against x 290.
        hazardMap2[ 5 ][ 0 ] = new StaticObject( (byte) 10,
                (short) 10,
                (short) ( 170 - this.idleFrames[ 2 ].getHeight() ),
                (short) ( 10 + this.idleFrames[ 2 ].getWidth() * 2  - 5 ),
                (short) 170 );

        hazardMap2[ 5 ][ 1 ] = new StaticObject( (byte) 1,
                (short) 10,
                (short) ( 170 - this.idleFrames[ 2 ].getHeight() * 2 ),
                (short) ( 10 + this.idleFrames[ 2 ].getWidth()  ),
                (short) ( 170 - this.idleFrames[ 2 ].getHeight() ) );

        hazardMap2[ 6 ] = new StaticObject[ 2 ];

        hazardMap2[ 6 ][ 0 ] = new StaticObject( (byte) 10,
                (short) ( 290 - this.idleFrames[ 2 ].getWidth() * 2 + 5 ),
                (short) ( 170 - this.idleFrames[ 2 ].getHeight() ),
                (short) ( 290 ),
                (short) 170 );

        hazardMap2[ 6 ][ 1 ] = new StaticObject( (byte) 1,
                (short) ( 290 - this.idleFrames[ 2 ].getWidth()  ),
                (short) ( 170 - this.idleFrames[ 2 ].getHeight() * 2 ),
                (short) ( 290  ),
                (short) ( 170 - this.idleFrames[ 2 ].getHeight() ) );

        hazardMap2[ 7 ] = new StaticObject[ 1 ];

        hazardMap2[ 7 ][ 0 ] = new StaticObject( (byte) 5,
                (short) 40,
                (short) 90,
                (short) 260,
                (short) 104 );

        hazardMap2[ 8 ] = new StaticObject[ 3 ];

        // A three-box-wide base (3 * box width + 10 short of 280) with one box on top. The ledge
        // in [8][2] is offset by the same 3 * width - 10.
        hazardMap2[ 8 ][ 0 ] = new StaticObject( (byte) 11,
                (short) ( 280 - this.idleFrames[ 2 ].getWidth()  * 3 + 10 ),
                (short) ( 170 - this.idleFrames[ 2 ].getHeight() ),
                (short) ( 280 ),
                (short) 170 );

        hazardMap2[ 8 ][ 1 ] = new StaticObject( (byte) 1,
                (short) ( 280 - this.idleFrames[ 2 ].getWidth() * 2 + 5 ),
                (short) ( 170 - this.idleFrames[ 2 ].getHeight() * 2 ),
                (short) ( 280 - this.idleFrames[ 2 ].getWidth() + 5  ),
                (short) ( 170 - this.idleFrames[ 2 ].getHeight() ) );

        hazardMap2[ 8 ][ 2 ] = new StaticObject( (byte) 5,
                (short) ( 180 - this.idleFrames[ 2 ].getWidth()  * 3 + 10 ),
                (short) 60,
                (short) ( 290 - this.idleFrames[ 2 ].getWidth() * 3 + 10 ),
                (short) 74 );

        hazardMap2[ 9 ] = new StaticObject[ 3 ];

        hazardMap2[ 9 ][ 0 ] = new StaticObject( (byte) 10,
                (short) ( 280 - this.idleFrames[ 2 ].getWidth()  * 2 + 5 ),
                (short) ( 170 - this.idleFrames[ 2 ].getHeight() ),
                (short) ( 280 ),
                (short) 170 );

        hazardMap2[ 9 ][ 1 ] = new StaticObject( (byte) 10,
                (short) ( 280 - this.idleFrames[ 2 ].getWidth() * 2 + 5 ),
                (short) ( 170 - this.idleFrames[ 2 ].getHeight() * 2 ),
                (short) ( 280 ),
                (short) ( 170 - this.idleFrames[ 2 ].getHeight() ) );

        hazardMap2[ 9 ][ 2 ] = new StaticObject( (byte) 5,
                (short) ( 180 - this.idleFrames[ 2 ].getWidth()  * 3 + 10 ),
                (short) 54,
                (short) ( 290 - this.idleFrames[ 2 ].getWidth() * 3 + 10 ),
                (short) 68 );

        hazardMap2[ 10 ] = new StaticObject[ 2 ];

        hazardMap2[ 10 ][ 0 ] = new StaticObject( (byte) 5,
                (short) ( 180 - this.idleFrames[ 2 ].getWidth()  * 3 + 10 ),
                (short) 54,
                (short) ( 290 - this.idleFrames[ 2 ].getWidth() * 3 + 10 ),
                (short) 68 );

        hazardMap2[ 10 ][ 1 ] = new StaticObject( (byte) 5,
                (short) ( 160 ),
                (short) 135,
                (short) ( 250 ),
                (short) 149 );

        hazardMap2[ 11 ] = new StaticObject[ 2 ];

        hazardMap2[ 11 ][ 0 ] = new StaticObject( (byte) 5,
                (short) ( 180 - this.idleFrames[ 2 ].getWidth()  * 3 + 10 ),
                (short) 54,
                (short) ( 300),
                (short) 68 );

        hazardMap2[ 11 ][ 1 ] = new StaticObject( (byte) 5,
                (short) ( 10 ),
                (short) 135,
                (short) ( 120 ),
                (short) 149 );

        // Moving platforms and doors. The last argument is -10, 10 or 0 depending on the object;
        // its meaning is left to ActiveObject.
        effectMap1 = new ActiveObject[ 5 ][];

        effectMap1[ 0 ] = new ActiveObject[ 3 ];

        // Platforms rest at y 144 or 54, are sized from the platform image, and lie inside the
        // triggerMap[1] strips built above.
        effectMap1[ 0 ][ 0 ] = new ActiveObject( (byte) 5,
                (short) ( 280 - this.idleFrames[ 0 ].getWidth() ),
                (short) ( 144 ),
                (short) ( 280 ),
                (short) ( 144 + this.idleFrames[ 0 ].getHeight() ),
                (byte) -10 );

        effectMap1[ 0 ][ 1 ] = new ActiveObject( (byte) 5,
                (short) ( 130 ),
                (short) ( 54 ),
                (short) ( 130 + this.idleFrames[ 0 ].getWidth() ),
                (short) ( 54 + this.idleFrames[ 0 ].getHeight() ),
                (byte) 10 );

        effectMap1[ 0 ][ 2 ] = new ActiveObject( (byte) 5,
                (short) ( 30 ),
                (short) ( 144 ),
                (short) ( 30 + this.idleFrames[ 0 ].getWidth() ),
                (short) ( 144 + this.idleFrames[ 0 ].getHeight() ),
                (byte) -10 );

        effectMap1[ 1 ] = new ActiveObject[ 1 ];

        // Rows 1 to 3 are the same 10-wide object at x 12, standing on the floor at 170. Only its
        // type differs: 7, 9 or 11.
        effectMap1[ 1 ][ 0 ] = new ActiveObject( (byte) 7,
                (short) 12,
                (short) ( 170 - this.idleFrames[ 1 ].getHeight() ),
                (short) ( 22 ),
                (short) 170,
                (byte) -10 );

        effectMap1[ 2 ] = new ActiveObject[ 1 ];

        effectMap1[ 2 ][ 0 ] = new ActiveObject( (byte) 9,
                (short) 12,
                (short) ( 170 - this.idleFrames[ 1 ].getHeight() ),
                (short) ( 22 ),
                (short) 170,
                (byte) -10 );

        effectMap1[ 3 ] = new ActiveObject[ 1 ];

        effectMap1[ 3 ][ 0 ] = new ActiveObject( (byte) 11,
                (short) 12,
                (short) ( 170 - this.idleFrames[ 1 ].getHeight() ),
                (short) ( 22 ),
                (short) 170,
                (byte) -10 );

        effectMap1[ 4 ] = new ActiveObject[ 1 ];

        effectMap1[ 4 ][ 0 ] = new ActiveObject( (byte) 6,
                (short) ( ( 300 - this.idleFrames[ 0 ].getWidth() ) / 2 ),
                (short) ( 144 ),
                (short) ( ( 300 + this.idleFrames[ 0 ].getWidth() ) / 2 ),
                (short) ( 144 + this.idleFrames[ 0 ].getHeight() ),
                (byte) -10 );

        // Ladder pieces from y 90, each one ladder image tall and 23 pixels wide.
        effectMap2 = new ActiveObject[ 4 ][];

        effectMap2[ 0 ] = new ActiveObject[ 1 ];

        effectMap2[ 0 ][ 0 ] = new ActiveObject( (byte) 1,
                (short) 237,
                (short) ( 90 ),
                (short) ( 260 ),
                (short) ( 90 + this.idleFrames[ 4 ].getHeight() ),
                (byte) 0 );

        effectMap2[ 1 ] = new ActiveObject[ 2 ];

        effectMap2[ 1 ][ 0 ] = new ActiveObject( (byte) 1,
                (short) 0,
                (short) ( 90 ),
                (short) ( 23 ),
                (short) ( 90 + this.idleFrames[ 4 ].getHeight() ),
                (byte) 0 );

        effectMap2[ 1 ][ 1 ] = new ActiveObject( (byte) 1,
                (short) 277,
                (short) ( 90 ),
                (short) ( 300 ),
                (short) ( 90 + this.idleFrames[ 4 ].getHeight() ),
                (byte) 0 );

        effectMap2[ 2 ] = new ActiveObject[ 1 ];

        effectMap2[ 2 ][ 0 ] = new ActiveObject( (byte) 1,
                (short) 40,
                (short) ( 90 ),
                (short) ( 63 ),
                (short) ( 90 + this.idleFrames[ 4 ].getHeight() ),
                (byte) 0 );

        effectMap2[ 3 ] = new ActiveObject[ 1 ];

        effectMap2[ 3 ][ 0 ] = new ActiveObject( (byte) 1,
                (short) 90,
                (short) ( 90 ),
                (short) ( 113 ),
                (short) ( 90 + this.idleFrames[ 4 ].getHeight() ),
                (byte) 0 );

        // The world is four layers, each 180 tall (0-179, 180-359, 360-539, 540-719). Each layer
        // holds eight 300-wide sections covering x 0 to 2399. Section coordinates are local to the
        // section; room objects use world coordinates.
        this.layers = new Layer[ 4 ];

        // This one array is refilled and passed to each of the four Layer constructors in turn.
        Section[] section = new Section[ 8 ];

        switch( stageNum ) {

            case 1:

                // Room-wide objects in world coordinates. For example, 1440 - 1001 = 439, so
                // effects[0] spans x 439 to 461.
                effects = new ActiveObject[ 12 ];

                effects[ 0 ] = new ActiveObject( (byte) 9,
                        (short) ( 1440 - 1001),
                        (short) ( 530 ),
                        (short) ( 22 + 1440 - 1001),
                        (short)  ( 530 +  this.idleFrames[ 4 ].getHeight() * 2 ),
                        (byte) 0 );

                effects[ 1 ] = new ActiveObject( (byte) 9,
                        (short) ( 1939 ),
                        (short) ( 530 ),
                        (short) ( 1961 ),
                        (short)  ( 530 +  this.idleFrames[ 4 ].getHeight() * 2 ),
                        (byte) 0 );

                effects[ 2 ] = new ActiveObject( (byte) 2,
                        (short) ( ( 300 - this.idleFrames[ 7 ].getWidth() )  / 2 ),
                        (short) ( 350 - this.idleFrames[ 7 ].getHeight() ),
                        (short) ( ( 300 + this.idleFrames[ 7 ].getWidth() )  / 2),
                        (short) ( 350 ),
                        (byte) 3 );

                effects[ 3 ] = new ActiveObject( (byte) 2,
                        (short) ( 1200 + ( 300 - this.idleFrames[ 7 ].getWidth() )  / 2 ),
                        (short) ( 350 - this.idleFrames[ 7 ].getHeight() ),
                        (short) ( 1200 + ( 300 + this.idleFrames[ 7 ].getWidth() )  / 2),
                        (short) ( 350 ),
                        (byte) 2 );

                // The type depends on whether director.phase equals stageNum, so reloading an
                // earlier stage gives these objects a different type.
                effects[ 4 ] = new ActiveObject( director.phase == stageNum ? (byte) 4 : 3,
                        (short) ( 30 ),
                        (short) ( 477 ),
                        (short) ( 30 + this.idleFrames[ 3 ].getWidth() ),
                        (short) ( 477 + this.idleFrames[ 3 ].getHeight() ),
                        (byte) 0 );

                effects[ 5 ] = new ActiveObject( director.phase == stageNum ? (byte) 5 : 3,
                        (short) ( 1230 ),
                        (short) ( 117 ),
                        (short) ( 1230 + this.idleFrames[ 3 ].getWidth() ),
                        (short) ( 117 + this.idleFrames[ 3 ].getHeight() ),
                        (byte) 1 );

                effects[ 6 ] = new ActiveObject( director.phase == stageNum ? (byte) 6 : 3,
                        (short) ( 30 ),
                        (short) ( 117 ),
                        (short) ( 30 + this.idleFrames[ 3 ].getWidth() ),
                        (short) ( 117 + this.idleFrames[ 3 ].getHeight() ),
                        (byte) 2 );

                effects[ 7 ] = new ActiveObject( director.phase == stageNum ? (byte) 3 : 5,
                        (short) ( 1500 - 40),
                        (short) ( 947 - 290),
                        (short) ( 1500 - 40 + this.idleFrames[ 3 ].getWidth() ),
                        (short) ( 947 - 290 + this.idleFrames[ 3 ].getHeight() ),
                        (byte) 0 );

                // Centres a door in a 100-pixel span at the left edge, standing on y 710 in the
                // bottom layer. The last argument is -1, where the other doors use 0 or higher.
                effects[ 8 ] = new ActiveObject( (byte) 2,
                        (short) ( 0 + ( 100 - this.idleFrames[ 7 ].getWidth() )  / 2 ),
                        (short) ( 710 - this.idleFrames[ 7 ].getHeight() ),
                        (short) ( 0 + ( 100 + this.idleFrames[ 7 ].getWidth() )  / 2),
                        (short) ( 710 ),
                        (byte) -1 );

                effects[ 9 ] = new ActiveObject( (byte) 1,
                        (short) ( 2239 ),
                        (short) ( 350 ),
                        (short) ( 22 + 2239 ),
                        (short)  ( 350 +  this.idleFrames[ 4 ].getHeight() ),
                        (byte) 0 );

                effects[ 10 ] = new ActiveObject( (byte) 1,
                        (short) ( 1039 ),
                        (short) ( 170 ),
                        (short) ( 22 + 1039 ),
                        (short)  ( 170 +  this.idleFrames[ 4 ].getHeight() ),
                        (byte) 0 );

                effects[ 11 ] = new ActiveObject( (byte) 1,
                        (short) ( 1639 ),
                        (short) ( 170 ),
                        (short) ( 22 + 1639 ),
                        (short)  ( 170 +  this.idleFrames[ 4 ].getHeight() ),
                        (byte) 0 );

                // Objects that each section below takes as a single item. Their width is a quarter
                // of the item strip, one frame of it.
                effects2 = new ActiveObject[ 3 ];

                effects2[ 0 ] = new ActiveObject( (byte) 11,
                        (short) ( 260 ),
                        (short) ( 170 - this.idleFrames[ 8 ].getHeight() ),
                        (short) ( 260 + this.idleFrames[ 8 ].getWidth() / 4),
                        (short) ( 170 ),
                        (byte) 0 );

                effects2[ 1 ] = new ActiveObject( (byte) 14,
                        (short) ( 290 - this.idleFrames[ 2 ].getWidth() ),
                        (short) ( 170 - this.idleFrames[ 2 ].getHeight() * 2 - this.idleFrames[ 8 ].getHeight() ),
                        (short) ( 290 - this.idleFrames[ 2 ].getWidth() +  this.idleFrames[ 8 ].getWidth() / 4),
                        (short) ( 170 - this.idleFrames[ 2 ].getHeight() * 2),
                        (byte) 0 );

                effects2[ 2 ] = new ActiveObject( (byte) 14,
                        (short) ( 30 ),
                        (short) ( 170 - this.idleFrames[ 8 ].getHeight() ),
                        (short) ( 30 + this.idleFrames[ 8 ].getWidth() / 4),
                        (short) ( 170 ),
                        (byte) 0 );

                // Enemy groups, one row per section that has enemies. Type 1 walkers are 47 tall
                // (for example 663 to 710) and half the enemy04 strip wide. The two shorts after
                // the byte pair are the x range they patrol.
                enemies = new Enemy[ 20 ][];

                enemies[ 0 ] = new Enemy[ 1 ];

                enemies[ 0 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 380,
                        (short) 663,
                        (short) ( 380 + this.attackFrames[ 4 ].getWidth()  / 2 ),
                        (short) 710,
                        (byte) 18,
                        (byte) 18,
                        (short) 360,
                        (short) 540,
                        (short) 0,
                        this );

                enemies[ 1 ] = new Enemy[ 1 ];

                // Type 16 enemies hang below a ceiling and are one third of the cam image wide.
                // Their patrol range is 0 to 0.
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
                        (short) ( 1740 + this.attackFrames[ 4 ].getWidth() / 2 ),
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
                        (short) ( 1880 + this.attackFrames[ 4 ].getWidth() / 2 ),
                        (short) 710,
                        (byte) 18,
                        (byte) 18,
                        (short) 1860,
                        (short) 2040,
                        (short) 0,
                        this );

                enemies[ 4 ] = new Enemy[ 1 ];

                enemies[ 4 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 2300,
                        (short) 583,
                        (short) ( 2300 + this.attackFrames[ 4 ].getWidth() / 2 ),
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
                        (short) ( 100 + this.attackFrames[ 4 ].getWidth() / 2 ),
                        (short) 530,
                        (byte) 18,
                        (byte) 18,
                        (short) 60,
                        (short) 280,
                        (short) 0,
                        this );

                enemies[ 5 ][ 1 ] = new Enemy( (byte) 1,
                        (short) 100,
                        (short) 403,
                        (short) ( 100 + this.attackFrames[ 4 ].getWidth() / 2 ),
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
                        (short) ( 1000 + this.attackFrames[ 4 ].getWidth() / 2 ),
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
                        (short) ( 1300 + this.attackFrames[ 4 ].getWidth() / 2 ),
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
                        (short) ( 200 + this.attackFrames[ 4 ].getWidth() / 2 ),
                        (short) 350,
                        (byte) 16,
                        (byte) 16,
                        (short) 160,
                        (short) 240,
                        (short) 0,
                        this );

                enemies[ 12 ] = new Enemy[ 1 ];

                enemies[ 12 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 380,
                        (short) 303,
                        (short) ( 380 + this.attackFrames[ 4 ].getWidth() / 2 ),
                        (short) 350,
                        (byte) 18,
                        (byte) 18,
                        (short) 360,
                        (short) 540,
                        triggerMap[ 0 ][ 0 ].left,
                        this );

                enemies[ 13 ] = new Enemy[ 1 ];

                enemies[ 13 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 680,
                        (short) 223,
                        (short) ( 680 + this.attackFrames[ 4 ].getWidth() / 2 ),
                        (short) 270,
                        (byte) 18,
                        (byte) 18,
                        (short) 660,
                        (short) 840,
                        triggerMap[ 2 ][ 0 ].left,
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
                        (short) ( 2000 + this.attackFrames[ 4 ].getWidth() / 2 ),
                        (short) 350,
                        (byte) 18,
                        (byte) 18,
                        (short) 1900,
                        (short) 2040,
                        triggerMap[ 0 ][ 0 ].left,
                        this );

                enemies[ 16 ] = new Enemy[ 1 ];

                enemies[ 16 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 200,
                        (short) 123,
                        (short) ( 200 + this.attackFrames[ 4 ].getWidth() / 2 ),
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
                        (short) ( 980 + this.attackFrames[ 4 ].getWidth() / 2 ),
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
                        (short) ( 1280 + this.attackFrames[ 4 ].getWidth() / 2 ),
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
                        (short) ( 2220 + this.attackFrames[ 4 ].getWidth() / 2 ),
                        (short) 170,
                        (byte) 17,
                        (byte) 16,
                        (short) 2140,
                        (short) 2260,
                        (short) 0,
                        this );

                // Layer 0 (top, y 0 to 179). The argument order matches every GameStage call:
                // triggers, hazards, platforms, floors, ladders, wall, enemies, item.
                section[ 0 ] = new GameStage( (short) 0,
                        (short) 299,
                        triggerMap[ 4 ],
                        hazardMap2[ 4 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        effectMap2[ 3 ],
                        (StaticObject) null,
                        enemies[ 16 ],
                        (ActiveObject) null,
                        this );

                section[ 1 ] = new GameStage( (short) 300,
                        (short) 599,
                        triggerMap[ 1 ],
                        (StaticObject[]) null,
                        effectMap1[ 0 ],
                        (StaticObject[]) null,
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                section[ 2 ] = new GameStage( (short) 600,
                        (short) 899,
                        triggerMap[ 1 ],
                        (StaticObject[]) null,
                        effectMap1[ 0 ],
                        (StaticObject[]) null,
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                section[ 3 ] = new GameStage( (short) 900,
                        (short) 1199,
                        triggerMap[ 4 ],
                        hazardMap2[ 7 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 1 ],
                        effectMap2[ 0 ],
                        (StaticObject) null,
                        enemies[ 17 ],
                        (ActiveObject) null,
                        this );

                section[ 4 ] = new GameStage( (short) 1200,
                        (short) 1499,
                        (StaticObject[]) null,
                        hazardMap2[ 4 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        effectMap2[ 3 ],
                        hazardMap2[ 0 ][ 0 ],
                        enemies[ 18 ],
                        (ActiveObject) null,
                        this );

                section[ 5 ] = new GameStage( (short) 1500,
                        (short) 1799,
                        triggerMap[ 4 ],
                        hazardMap2[ 5 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 1 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                section[ 6 ] = new GameStage( (short) 1800,
                        (short) 2099,
                        (StaticObject[]) null,
                        hazardMap2[ 1 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                section[ 7 ] = new GameStage( (short) 2100,
                        (short) 2399,
                        (StaticObject[]) null,
                        hazardMap2[ 9 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        enemies[ 19 ],
                        (ActiveObject) null,
                        this );

                // After this call the array is overwritten for the next layer.
                this.layers[ 0 ] = new Layer( (short) 0,
                        (short) 179,
                        section );

                section[ 0 ] = new GameStage( (short) 0,
                        (short) 299,
                        (StaticObject[]) null,
                        hazardMap2[ 5 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        enemies[ 11 ],
                        (ActiveObject) null,
                        this );

                section[ 1 ] = new GameStage( (short) 300,
                        (short) 599,
                        triggerMap[ 0 ],
                        hazardMap2[ 3 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        effectMap2[ 2 ],
                        (StaticObject) null,
                        enemies[ 12 ],
                        (ActiveObject) null,
                        this );

                section[ 2 ] = new GameStage( (short) 600,
                        (short) 899,
                        triggerMap[ 2 ],
                        hazardMap2[ 7 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        effectMap2[ 0 ],
                        (StaticObject) null,
                        enemies[ 13 ],
                        (ActiveObject) null,
                        this );

                section[ 3 ] = new GameStage( (short) 900,
                        (short) 1199,
                        (StaticObject[]) null,
                        hazardMap2[ 8 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        enemies[ 14 ],
                        (ActiveObject) null,
                        this );

                section[ 4 ] = new GameStage( (short) 1200,
                        (short) 1499,
                        triggerMap[ 4 ],
                        (StaticObject[]) null,
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        hazardMap2[ 0 ][ 0 ],
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                section[ 5 ] = new GameStage( (short) 1500,
                        (short) 1799,
                        (StaticObject[]) null,
                        hazardMap2[ 8 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                section[ 6 ] = new GameStage( (short) 1800,
                        (short) 2099,
                        triggerMap[ 0 ],
                        (StaticObject[]) null,
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        enemies[ 15 ],
                        (ActiveObject) null,
                        this );

                section[ 7 ] = new GameStage( (short) 2100,
                        (short) 2399,
                        triggerMap[ 4 ],
                        hazardMap2[ 6 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 1 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        effects2[ 1 ],
                        this );

                this.layers[ 1 ] = new Layer( (short) 180,
                        (short) 359,
                        section );

                section[ 0 ] = new GameStage( (short) 0,
                        (short) 299,
                        (StaticObject[]) null,
                        hazardMap2[ 4 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        effectMap2[ 3 ],
                        (StaticObject) null,
                        enemies[ 5 ],
                        (ActiveObject) null,
                        this );

                section[ 1 ] = new GameStage( (short) 300,
                        (short) 599,
                        triggerMap[ 4 ],
                        hazardMap2[ 5 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 1 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                section[ 2 ] = new GameStage( (short) 600,
                        (short) 899,
                        (StaticObject[]) null,
                        hazardMap2[ 6 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        enemies[ 6 ],
                        (ActiveObject) null,
                        this );

                section[ 3 ] = new GameStage( (short) 900,
                        (short) 1199,
                        triggerMap[ 4 ],
                        hazardMap2[ 3 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        effectMap2[ 2 ],
                        (StaticObject) null,
                        enemies[ 7 ],
                        (ActiveObject) null,
                        this );

                section[ 4 ] = new GameStage( (short) 1200,
                        (short) 1499,
                        (StaticObject[]) null,
                        hazardMap2[ 7 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        effectMap2[ 0 ],
                        (StaticObject) null,
                        enemies[ 8 ],
                        (ActiveObject) null,
                        this );

                section[ 5 ] = new GameStage( (short) 1500,
                        (short) 1799,
                        triggerMap[ 4 ],
                        hazardMap2[ 5 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        enemies[ 9 ],
                        (ActiveObject) null,
                        this );

                section[ 6 ] = new GameStage( (short) 1800,
                        (short) 2099,
                        triggerMap[ 4 ],
                        (StaticObject[]) null,
                        (ActiveObject[]) null,
                        hazardMap1[ 1 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                section[ 7 ] = new GameStage( (short) 2100,
                        (short) 2399,
                        (StaticObject[]) null,
                        hazardMap2[ 8 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        enemies[ 10 ],
                        (ActiveObject) null,
                        this );

                this.layers[ 2 ] = new Layer( (short) 360,
                        (short) 539,
                        section );

                section[ 0 ] = new GameStage( (short) 0,
                        (short) 299,
                        triggerMap[ 4 ],
                        hazardMap2[ 1 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                section[ 1 ] = new GameStage( (short) 300,
                        (short) 599,
                        (StaticObject[]) null,
                        hazardMap2[ 2 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        effectMap2[ 1 ],
                        (StaticObject) null,
                        enemies[ 0 ],
                        (ActiveObject) null,
                        this );

                section[ 2 ] = new GameStage( (short) 600,
                        (short) 899,
                        (StaticObject[]) null,
                        hazardMap2[ 1 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                section[ 3 ] = new GameStage( (short) 900,
                        (short) 1199,
                        triggerMap[ 4 ],
                        (StaticObject[]) null,
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        enemies[ 1 ],
                        (ActiveObject) null,
                        this );

                section[ 4 ] = new GameStage( (short) 1200,
                        (short) 1499,
                        (StaticObject[]) null,
                        (StaticObject[]) null,
                        effectMap1[ 1 ],
                        hazardMap1[ 3 ],
                        (ActiveObject[]) null,
                        hazardMap2[ 0 ][ 1 ],
                        (Enemy[]) null,
                        this.director.phase == stageNum ? effects2[ 0 ] : null,
                        this );

                section[ 5 ] = new GameStage( (short) 1500,
                        (short) 1799,
                        triggerMap[ 4 ],
                        hazardMap2[ 1 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        hazardMap2[ 0 ][ 0 ],
                        enemies[ 2 ],
                        effects2[ 2 ],
                        this );

                section[ 6 ] = new GameStage( (short) 1800,
                        (short) 2099,
                        (StaticObject[]) null,
                        hazardMap2[ 2 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        effectMap2[ 1 ],
                        (StaticObject) null,
                        enemies[ 3 ],
                        (ActiveObject) null,
                        this );

                section[ 7 ] = new GameStage( (short) 2100,
                        (short) 2399,
                        triggerMap[ 4 ],
                        hazardMap2[ 3 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        effectMap2[ 2 ],
                        (StaticObject) null,
                        enemies[ 4 ],
                        (ActiveObject) null,
                        this );

                this.layers[ 3 ] = new Layer( (short) 540,
                        (short) 719,
                        section );

                // The room is a zero-width GameStage that only carries the world-space effects
                // list. restorePlayer reads this.room.triggers.
                this.room = new GameStage( (short) 0,
                        (short) 0,
                        (StaticObject[]) null,
                        (StaticObject[]) null,
                        (ActiveObject[]) null,
                        (StaticObject[]) null,
                        effects,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                // Mission texts are only loaded on the pass where director.phase equals stageNum.
                // Otherwise the previous table stays, and showStageIntro reads whatever it holds.
                if( this.director.phase == stageNum ) {
                    this.active = true;
                    this.messages = (String[][]) null;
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
                // When phase equals stage, the player starts in the bottom layer at x 36 with the
                // view at its bottom (719 - height). Otherwise the player starts at the top-right
                // end, x 2346, with no floor attached.
                if( this.director.phase == stageNum ) {
                    this.state = 3;
                    super.setPosition( (short) 0,
                            (short) ( 719 - this.height ) );
                    // y 663 = 710 - 47, so the sprite stands on the bottom layer's floor.
                    this.ninja = new NinjaSprite( (short) 36,
                            (short) 663,
                            (byte) 80,
                            this.layers[ 3 ].sections[ 0 ].floors[ 0 ],
                            this );
                } else {
                    this.state = 0;
                    super.setPosition( (short) ( 2399 - this.width ),
                            (short) ( 179 - this.height ) );
                    this.ninja = new NinjaSprite( (short) 2346,
                            (short) ( 170 - this.idleFrames[ 2 ].getHeight() * 2 - 47 ),
                            (byte) 85,
                            null,
                            this );
                }

                this.currentStage = stageNum;

                // Marks this stage as loaded. The final return reads this flag.
                this.keysPressed[ stageNum ] = true;
                break;

            case 2:

                effects = new ActiveObject[ 6 ];

                effects[ 0 ] = new ActiveObject( (byte) 9,
                        (short) ( 1440 - 1001),
                        (short) ( 530 ),
                        (short) ( 22 + 1440 - 1001),
                        (short)  ( 530 +  this.idleFrames[ 4 ].getHeight() * 2 ),
                        (byte) 0 );

                effects[ 1 ] = new ActiveObject( (byte) 9,
                        (short) ( 1939 ),
                        (short) ( 530 ),
                        (short) ( 1961 ),
                        (short)  ( 530 +  this.idleFrames[ 4 ].getHeight() * 2 ),
                        (byte) 0 );

                // The map is placed at y 396 (263 + 133).
                effects[ 2 ] = new ActiveObject( director.phase == stageNum ? (byte) 4 : 3,
                        (short) ( 1530 ),
                        (short) ( 263 + 133),
                        (short) ( 1530 + this.idleFrames[ 3 ].getWidth() ),
                        (short) ( 263 + 133 + this.idleFrames[ 3 ].getHeight() ),
                        (byte) 0 );

                effects[ 3 ] = new ActiveObject( director.phase == stageNum ? (byte) 5 : 3,
                        (short) ( 1230 ),
                        (short) ( 297),
                        (short) ( 1230 + this.idleFrames[ 3 ].getWidth() ),
                        (short) ( 297 + this.idleFrames[ 3 ].getHeight() ),
                        (byte) 1 );

                effects[ 4 ] = new ActiveObject( director.phase == stageNum ? (byte) 6 : 3,
                        (short) ( 30 ),
                        (short) ( 657 ),
                        (short) ( 30 + this.idleFrames[ 3 ].getWidth() ),
                        (short) ( 657 + this.idleFrames[ 3 ].getHeight() ),
                        (byte) 3 );

                effects[ 5 ] = new ActiveObject( director.phase == stageNum ? (byte) 3 : 6,
                        (short) ( 1500  - 340),
                        (short) ( 527 - 230),
                        (short) ( 1500  - 340 + this.idleFrames[ 3 ].getWidth() ),
                        (short) ( 527 - 230 + this.idleFrames[ 3 ].getHeight() ),
                        (byte) 0 );

                effects2 = new ActiveObject[ 4 ];

                effects2[ 0 ] = new ActiveObject( (byte) 11,
                        (short) ( 260 ),
                        (short) ( 170 - this.idleFrames[ 8 ].getHeight() ),
                        (short) ( 260 + this.idleFrames[ 8 ].getWidth() / 4),
                        (short) ( 170 ),
                        (byte) 0 );

                effects2[ 1 ] = new ActiveObject( (byte) 14,
                        (short) ( 290 - this.idleFrames[ 2 ].getWidth() ),
                        (short) ( 170 - this.idleFrames[ 2 ].getHeight() * 2 - this.idleFrames[ 8 ].getHeight() ),
                        (short) ( 290 - this.idleFrames[ 2 ].getWidth() +  this.idleFrames[ 8 ].getWidth() / 4),
                        (short) ( 170 - this.idleFrames[ 2 ].getHeight() * 2),
                        (byte) 0 );

                effects2[ 2 ] = new ActiveObject( (byte) 14,
                        (short) ( 240 ),
                        (short) ( 170 - this.idleFrames[ 8 ].getHeight() ),
                        (short) ( 240 + this.idleFrames[ 8 ].getWidth() / 4),
                        (short) ( 170 ),
                        (byte) 0 );

                effects2[ 3 ] = new ActiveObject( (byte) 14,
                        (short) ( 100 ),
                        (short) ( 54 - this.idleFrames[ 8 ].getHeight() ),
                        (short) ( 100 + this.idleFrames[ 8 ].getWidth() / 4),
                        (short) ( 54 ),
                        (byte) 0 );

                enemies = new Enemy[ 15 ][];

                enemies[ 0 ] = new Enemy[ 1 ];

                enemies[ 0 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 80,
                        (short) 663,
                        (short) ( 80 + this.attackFrames[ 4 ].getWidth() / 2 ),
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
                        (short) ( 380 + this.attackFrames[ 4 ].getWidth() / 2 ),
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
                        (short) ( 1280 + this.attackFrames[ 4 ].getWidth() / 2 ),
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
                        (short) ( 1440 + this.attackFrames[ 4 ].getWidth() / 2 ),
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
                        (short) ( 1740 + this.attackFrames[ 4 ].getWidth() / 2 ),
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
                        (short) ( 1880 + this.attackFrames[ 4 ].getWidth() / 2 ),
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
                        (short) ( 220 + this.attackFrames[ 4 ].getWidth() / 2 ),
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
                        (short) ( 1000 + this.attackFrames[ 4 ].getWidth() / 2 ),
                        (short) 450,
                        (byte) 18,
                        (byte) 18,
                        (short) 960,
                        (short) 1140,
                        (short) 0,
                        this );

                // Type 32 enemies are half the gun image wide and stand on a floor line.
                enemies[ 7 ][ 1 ] = new Enemy( (byte) 32,
                        (short) 940,
                        (short) ( 530 - this.iconImage.getHeight() ),
                        (short) ( 940 + this.iconImage.getWidth() / 2 ),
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
                        (short) ( 1600 + this.attackFrames[ 4 ].getWidth() / 2 ),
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
                        (short) ( 1960 + this.attackFrames[ 4 ].getWidth() / 2 ),
                        (short) 350,
                        (byte) 18,
                        (byte) 18,
                        (short) 1860,
                        (short) 1980,
                        (short) 0,
                        this );

                // Filled out of index order. Every slot from 0 to 14 still gets a row before any
                // section reads it.
                enemies[ 14 ] = new Enemy[ 1 ];

                enemies[ 14 ][ 0 ] = new Enemy( (byte) 1,
                        (short) 1300,
                        (short) 223,
                        (short) ( 1300 + this.attackFrames[ 4 ].getWidth() / 2 ),
                        (short) 270,
                        (byte) 18,
                        (byte) 18,
                        (short) 1290,
                        (short) 1370,
                        (short) 0,
                        this );

                enemies[ 11 ] = new Enemy[ 2 ];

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
                        (short) ( 1280 + this.attackFrames[ 4 ].getWidth() / 2 ),
                        (short) 170,
                        (byte) 18,
                        (byte) 18,
                        (short) 1260,
                        (short) 1440,
                        (short) 0,
                        this );

                section[ 0 ] = new GameStage( (short) 0,
                        (short) 299,
                        triggerMap[ 3 ],
                        (StaticObject[]) null,
                        effectMap1[ 4 ],
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                section[ 1 ] = new GameStage( (short) 300,
                        (short) 599,
                        triggerMap[ 4 ],
                        hazardMap2[ 6 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                section[ 2 ] = new GameStage( (short) 600,
                        (short) 899,
                        (StaticObject[]) null,
                        (StaticObject[]) null,
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        enemies[ 11 ],
                        (ActiveObject) null,
                        this );

                section[ 3 ] = new GameStage( (short) 900,
                        (short) 1199,
                        triggerMap[ 4 ],
                        (StaticObject[]) null,
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        enemies[ 12 ],
                        (ActiveObject) null,
                        this );

                section[ 4 ] = new GameStage( (short) 1200,
                        (short) 1499,
                        triggerMap[ 4 ],
                        (StaticObject[]) null,
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        enemies[ 13 ],
                        (ActiveObject) null,
                        this );

                section[ 5 ] = new GameStage( (short) 1500,
                        (short) 1799,
                        (StaticObject[]) null,
                        hazardMap2[ 11 ],
                        (ActiveObject[]) null,
                        (StaticObject[]) null,
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                section[ 6 ] = new GameStage( (short) 1800,
                        (short) 2099,
                        triggerMap[ 1 ],
                        (StaticObject[]) null,
                        effectMap1[ 0 ],
                        (StaticObject[]) null,
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                section[ 7 ] = new GameStage( (short) 2100,
                        (short) 2399,
                        triggerMap[ 4 ],
                        hazardMap2[ 5 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 2 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                this.layers[ 0 ] = new Layer( (short) 0,
                        (short) 179,
                        section );

                section[ 0 ] = new GameStage( (short) 0,
                        (short) 299,
                        triggerMap[ 4 ],
                        (StaticObject[]) null,
                        (ActiveObject[]) null,
                        hazardMap1[ 2 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                section[ 1 ] = new GameStage( (short) 300,
                        (short) 599,
                        triggerMap[ 1 ],
                        (StaticObject[]) null,
                        effectMap1[ 0 ],
                        (StaticObject[]) null,
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                section[ 2 ] = new GameStage( (short) 600,
                        (short) 899,
                        triggerMap[ 4 ],
                        (StaticObject[]) null,
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        enemies[ 9 ],
                        (ActiveObject) null,
                        this );

                section[ 3 ] = new GameStage( (short) 900,
                        (short) 1199,
                        (StaticObject[]) null,
                        (StaticObject[]) null,
                        effectMap1[ 2 ],
                        hazardMap1[ 3 ],
                        (ActiveObject[]) null,
                        hazardMap2[ 0 ][ 1 ],
                        (Enemy[]) null,
                        this.director.phase == stageNum ? effects2[ 0 ] : null,
                        this );

                section[ 4 ] = new GameStage( (short) 1200,
                        (short) 1499,
                        (StaticObject[]) null,
                        hazardMap2[ 4 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        effectMap2[ 3 ],
                        hazardMap2[ 0 ][ 0 ],
                        enemies[ 14 ],
                        (ActiveObject) null,
                        this );

                section[ 5 ] = new GameStage( (short) 1500,
                        (short) 1799,
                        triggerMap[ 4 ],
                        hazardMap2[ 5 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                section[ 6 ] = new GameStage( (short) 1800,
                        (short) 2099,
                        triggerMap[ 4 ],
                        hazardMap2[ 6 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        enemies[ 10 ],
                        (ActiveObject) null,
                        this );

                section[ 7 ] = new GameStage( (short) 2100,
                        (short) 2399,
                        (StaticObject[]) null,
                        hazardMap2[ 10 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 2 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                this.layers[ 1 ] = new Layer( (short) 180,
                        (short) 359,
                        section );

                section[ 0 ] = new GameStage( (short) 0,
                        (short) 299,
                        triggerMap[ 3 ],
                        (StaticObject[]) null,
                        effectMap1[ 4 ],
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        enemies[ 6 ],
                        (ActiveObject) null,
                        this );

                section[ 1 ] = new GameStage( (short) 300,
                        (short) 599,
                        triggerMap[ 4 ],
                        (StaticObject[]) null,
                        (ActiveObject[]) null,
                        hazardMap1[ 1 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                section[ 2 ] = new GameStage( (short) 600,
                        (short) 899,
                        (StaticObject[]) null,
                        hazardMap2[ 1 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                section[ 3 ] = new GameStage( (short) 900,
                        (short) 1199,
                        triggerMap[ 4 ],
                        hazardMap2[ 7 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        effectMap2[ 0 ],
                        (StaticObject) null,
                        enemies[ 7 ],
                        (ActiveObject) null,
                        this );

                section[ 4 ] = new GameStage( (short) 1200,
                        (short) 1499,
                        triggerMap[ 4 ],
                        (StaticObject[]) null,
                        (ActiveObject[]) null,
                        hazardMap1[ 2 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        effects2[ 2 ],
                        this );

                section[ 5 ] = new GameStage( (short) 1500,
                        (short) 1799,
                        (StaticObject[]) null,
                        hazardMap2[ 7 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        effectMap2[ 0 ],
                        hazardMap2[ 0 ][ 0 ],
                        enemies[ 8 ],
                        (ActiveObject) null,
                        this );

                section[ 6 ] = new GameStage( (short) 1800,
                        (short) 2099,
                        triggerMap[ 4 ],
                        (StaticObject[]) null,
                        (ActiveObject[]) null,
                        hazardMap1[ 1 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                section[ 7 ] = new GameStage( (short) 2100,
                        (short) 2399,
                        (StaticObject[]) null,
                        hazardMap2[ 11 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                this.layers[ 2 ] = new Layer( (short) 360,
                        (short) 539,
                        section );

                section[ 0 ] = new GameStage( (short) 0,
                        (short) 299,
                        triggerMap[ 4 ],
                        (StaticObject[]) null,
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        enemies[ 0 ],
                        (ActiveObject) null,
                        this );

                section[ 1 ] = new GameStage( (short) 300,
                        (short) 599,
                        (StaticObject[]) null,
                        hazardMap2[ 2 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        effectMap2[ 1 ],
                        (StaticObject) null,
                        enemies[ 1 ],
                        (ActiveObject) null,
                        this );

                section[ 2 ] = new GameStage( (short) 600,
                        (short) 899,
                        triggerMap[ 4 ],
                        hazardMap2[ 1 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                section[ 3 ] = new GameStage( (short) 900,
                        (short) 1199,
                        (StaticObject[]) null,
                        hazardMap2[ 9 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        enemies[ 2 ],
                        effects2[ 3 ],
                        this );

                section[ 4 ] = new GameStage( (short) 1200,
                        (short) 1499,
                        triggerMap[ 4 ],
                        (StaticObject[]) null,
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        enemies[ 3 ],
                        (ActiveObject) null,
                        this );

                section[ 5 ] = new GameStage( (short) 1500,
                        (short) 1799,
                        triggerMap[ 4 ],
                        hazardMap2[ 5 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        enemies[ 4 ],
                        (ActiveObject) null,
                        this );

                section[ 6 ] = new GameStage( (short) 1800,
                        (short) 2099,
                        (StaticObject[]) null,
                        hazardMap2[ 2 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        effectMap2[ 1 ],
                        (StaticObject) null,
                        enemies[ 5 ],
                        (ActiveObject) null,
                        this );

                // The bottom-right section's floor row switches from 0 to the gapped row 2 when
                // the stage is revisited.
                section[ 7 ] = new GameStage( (short) 2100,
                        (short) 2399,
                        triggerMap[ 4 ],
                        hazardMap2[ 6 ],
                        (ActiveObject[]) null,
                        hazardMap1[ this.director.phase == stageNum ? 0 : 2 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        effects2[ 1 ],
                        this );

                this.layers[ 3 ] = new Layer( (short) 540,
                        (short) 719,
                        section );

                this.room = new GameStage( (short) 0,
                        (short) 0,
                        (StaticObject[]) null,
                        (StaticObject[]) null,
                        (ActiveObject[]) null,
                        (StaticObject[]) null,
                        effects,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                if( this.director.phase == stageNum ) {
                    // Stage 2 clears active. Stages 1 and 3 set it.
                    this.active = false;
                    this.messages = (String[][]) null;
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
                // The top-left start is used only when the stage is revisited and director.stage
                // is not 1. Otherwise the player starts at the bottom right, standing on that
                // section's first floor.
                if( this.director.phase != stageNum && this.director.stage != 1 ) {
                    this.state = 0;
                    super.setPosition( (short) 0,
                            (short) ( 179 - this.height ) );
                    this.ninja = new NinjaSprite( (short) 36,
                            (short) 123,
                            (byte) 80,
                            this.layers[ 0 ].sections[ 0 ].floors[ 0 ],
                            this );
                } else {
                    this.state = 3;
                    super.setPosition( (short) 2010,
                            (short) ( 719 - this.height ) );
                    this.ninja = new NinjaSprite( (short) 2136,
                            (short) 663,
                            (byte) 85,
                            this.layers[ 3 ].sections[ 7 ].floors[ 0 ],
                            this );
                }
                // From stage 2 on, extraFlags[4] is set and stock is 2. Stage 3 also sets
                // extraFlags[5].
                this.ninja.extraFlags[ 4 ] = true;
                this.ninja.stock = 2;

                this.currentStage = stageNum;

                this.keysPressed[ stageNum ] = true;
                break;

            case 3:

                effects = new ActiveObject[ 7 ];

                effects[ 0 ] = new ActiveObject( (byte) 2,
                        (short) ( 300 + ( 300 - this.idleFrames[ 7 ].getWidth() )  / 2 ),
                        (short) ( 350 - this.idleFrames[ 7 ].getHeight() ),
                        (short) ( 300 + ( 300 + this.idleFrames[ 7 ].getWidth() )  / 2),
                        (short) ( 350 ),
                        (byte) 5 );

                effects[ 1 ] = new ActiveObject( director.phase == stageNum ? (byte) 5 : 3,
                        (short) ( 1220 ),
                        (short) ( 117 ),
                        (short) ( 1220 + this.idleFrames[ 3 ].getWidth() ),
                        (short) ( 117 + this.idleFrames[ 3 ].getHeight() ),
                        (byte) 1 );

                effects[ 2 ] = new ActiveObject( director.phase == stageNum ? (byte) 6 : 3,
                        (short) ( 630 ),
                        (short) ( 657 ),
                        (short) ( 630 + this.idleFrames[ 3 ].getWidth() ),
                        (short) ( 657 + this.idleFrames[ 3 ].getHeight() ),
                        (byte) 4 );

                effects[ 3 ] = new ActiveObject( (byte) 3,
                        (short) ( 1230 ),
                        (short) ( 477 ),
                        (short) ( 1230 + this.idleFrames[ 3 ].getWidth() ),
                        (short) ( 477 + this.idleFrames[ 3 ].getHeight() ),
                        (byte) 0 );

                effects[ 4 ] = new ActiveObject( director.phase == stageNum ? (byte) 4 : 3,
                        (short) ( 30 ),
                        (short) ( 477 ),
                        (short) ( 30 + this.idleFrames[ 3 ].getWidth() ),
                        (short) ( 477 + this.idleFrames[ 3 ].getHeight() ),
                        (byte) 0 );

                effects[ 5 ] = new ActiveObject( (byte) 2,
                        (short) ( 1800 + ( 300 - this.idleFrames[ 7 ].getWidth() )  / 2 ),
                        (short) ( 350 - this.idleFrames[ 7 ].getHeight() ),
                        (short) ( 1800 + ( 300 + this.idleFrames[ 7 ].getWidth() )  / 2),
                        (short) ( 350 ),
                        (byte) 0 );

                // Both the type and the last argument change on revisit: 8/0 on the stage's own
                // phase, 4/1 otherwise.
                effects[ 6 ] = new ActiveObject( director.phase == stageNum ? (byte) 8 : 4,
                        (short) ( 2360 ),
                        (short) ( 117 ),
                        (short) ( 2360 + this.idleFrames[ 3 ].getWidth() ),
                        (short) ( 117 + this.idleFrames[ 3 ].getHeight() ),
                        director.phase == stageNum ? (byte) 0 : (byte) 1 );

                effects2 = new ActiveObject[ 4 ];

                effects2[ 0 ] = new ActiveObject( (byte) 11,
                        (short) ( 30 ),
                        (short) ( 170 - this.idleFrames[ 8 ].getHeight() ),
                        (short) ( 30 + this.idleFrames[ 8 ].getWidth() / 4),
                        (short) ( 170 ),
                        (byte) 0 );

                effects2[ 1 ] = new ActiveObject( (byte) 14,
                        (short) ( 290 - this.idleFrames[ 8 ].getWidth() / 4 ),
                        (short) ( 90 - this.idleFrames[ 8 ].getHeight() ),
                        (short) ( 290  ),
                        (short) ( 90 ),
                        (byte) 0 );

                effects2[ 2 ] = new ActiveObject( (byte) 14,
                        (short) ( 290 - this.idleFrames[ 8 ].getWidth() / 4 ),
                        (short) ( 90 - this.idleFrames[ 8 ].getHeight() ),
                        (short) ( 290  ),
                        (short) ( 90 ),
                        (byte) 0 );

                effects2[ 3 ] = new ActiveObject( (byte) 13,
                        (short) ( 270 - this.idleFrames[ 8 ].getWidth() / 4 ),
                        (short) ( 99 - this.idleFrames[ 8 ].getHeight() ),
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
                        (short) ( 680 + this.attackFrames[ 4 ].getWidth() / 2 ),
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
                        (short) ( 1580 + this.attackFrames[ 4 ].getWidth() / 2 ),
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
                        (short) ( 1700 + this.attackFrames[ 4 ].getWidth() / 2 ),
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
                        (short) ( 1880 + this.attackFrames[ 4 ].getWidth() / 2 ),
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
                        (short) ( 700 + this.attackFrames[ 4 ].getWidth() / 2 ),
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
                        (short) ( 800 + this.attackFrames[ 4 ].getWidth() / 2 ),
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
                        (short) ( 1000 + this.attackFrames[ 4 ].getWidth() / 2 ),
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
                        (short) ( 1280 + this.attackFrames[ 4 ].getWidth() / 2 ),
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
                        (short) ( 1300 + this.attackFrames[ 4 ].getWidth() / 2 ),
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
                        (short) ( 400 + this.attackFrames[ 4 ].getWidth() / 2 ),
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
                        (short) ( 350 - this.iconImage.getHeight() ),
                        (short) ( 1400 + this.iconImage.getWidth() / 2 ),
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
                        (short) ( 270 - this.iconImage.getHeight() ),
                        (short) ( 1700 + this.iconImage.getWidth() / 2 ),
                        (short) ( 270 ),
                        (byte) 49,
                        (byte) 48,
                        (short) 0,
                        (short) 0,
                        (short) 0,
                        this );

                enemies[ 10 ][ 1 ] = new Enemy( (byte) 32,
                        (short) 1700,
                        (short) ( 350 - this.iconImage.getHeight() ),
                        (short) ( 1700 + this.iconImage.getWidth() / 2 ),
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
                        (short) ( 250 + this.attackFrames[ 4 ].getWidth() / 2 ),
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
                        (short) ( 170 - this.iconImage.getHeight() ),
                        (short) ( 1700 + this.iconImage.getWidth() / 2 ),
                        (short) ( 170 ),
                        (byte) 49,
                        (byte) 48,
                        (short) 0,
                        (short) 0,
                        (short) 0,
                        this );

                enemies[ 13 ][ 1 ] = new Enemy( (byte) 32,
                        (short) 1700,
                        (short) ( 90 - this.iconImage.getHeight() ),
                        (short) ( 1700 + this.iconImage.getWidth() / 2 ),
                        (short) ( 90 ),
                        (byte) 49,
                        (byte) 48,
                        (short) 0,
                        (short) 0,
                        (short) 0,
                        this );

                section[ 0 ] = new GameStage( (short) 0,
                        (short) 299,
                        (StaticObject[]) null,
                        hazardMap2[ 4 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        effectMap2[ 3 ],
                        (StaticObject) null,
                        enemies[ 11 ],
                        effects2[ 1 ],
                        this );

                section[ 1 ] = new GameStage( (short) 300,
                        (short) 599,
                        triggerMap[ 4 ],
                        hazardMap2[ 1 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                section[ 2 ] = new GameStage( (short) 600,
                        (short) 899,
                        triggerMap[ 4 ],
                        (StaticObject[]) null,
                        (ActiveObject[]) null,
                        hazardMap1[ 2 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                section[ 3 ] = new GameStage( (short) 900,
                        (short) 1199,
                        (StaticObject[]) null,
                        hazardMap2[ 1 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                section[ 4 ] = new GameStage( (short) 1200,
                        (short) 1499,
                        (StaticObject[]) null,
                        (StaticObject[]) null,
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        enemies[ 12 ],
                        (ActiveObject) null,
                        this );

                section[ 5 ] = new GameStage( (short) 1500,
                        (short) 1799,
                        (StaticObject[]) null,
                        hazardMap2[ 3 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        effectMap2[ 2 ],
                        (StaticObject) null,
                        enemies[ 13 ],
                        (ActiveObject) null,
                        this );

                section[ 6 ] = new GameStage( (short) 1800,
                        (short) 2099,
                        (StaticObject[]) null,
                        (StaticObject[]) null,
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                section[ 7 ] = new GameStage( (short) 2100,
                        (short) 2399,
                        (StaticObject[]) null,
                        (StaticObject[]) null,
                        effectMap1[ 3 ],
                        hazardMap1[ 3 ],
                        (ActiveObject[]) null,
                        hazardMap2[ 0 ][ 1 ],
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                this.layers[ 0 ] = new Layer( (short) 0,
                        (short) 179,
                        section );

                section[ 0 ] = new GameStage( (short) 0,
                        (short) 299,
                        triggerMap[ 4 ],
                        hazardMap2[ 5 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 2 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                section[ 1 ] = new GameStage( (short) 300,
                        (short) 599,
                        triggerMap[ 4 ],
                        (StaticObject[]) null,
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        enemies[ 8 ],
                        (ActiveObject) null,
                        this );

                section[ 2 ] = new GameStage( (short) 600,
                        (short) 899,
                        (StaticObject[]) null,
                        hazardMap2[ 9 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                section[ 3 ] = new GameStage( (short) 900,
                        (short) 1199,
                        triggerMap[ 4 ],
                        (StaticObject[]) null,
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                section[ 4 ] = new GameStage( (short) 1200,
                        (short) 1499,
                        (StaticObject[]) null,
                        hazardMap2[ 4 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        effectMap2[ 3 ],
                        (StaticObject) null,
                        enemies[ 9 ],
                        (ActiveObject) null,
                        this );

                section[ 5 ] = new GameStage( (short) 1500,
                        (short) 1799,
                        triggerMap[ 2 ],
                        hazardMap2[ 7 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        effectMap2[ 0 ],
                        (StaticObject) null,
                        enemies[ 10 ],
                        (ActiveObject) null,
                        this );

                section[ 6 ] = new GameStage( (short) 1800,
                        (short) 2099,
                        (StaticObject[]) null,
                        hazardMap2[ 6 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                section[ 7 ] = new GameStage( (short) 2100,
                        (short) 2399,
                        triggerMap[ 4 ],
                        (StaticObject[]) null,
                        (ActiveObject[]) null,
                        hazardMap1[ 2 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                this.layers[ 1 ] = new Layer( (short) 180,
                        (short) 359,
                        section );

                section[ 0 ] = new GameStage( (short) 0,
                        (short) 299,
                        (StaticObject[]) null,
                        hazardMap2[ 8 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                section[ 1 ] = new GameStage( (short) 300,
                        (short) 599,
                        triggerMap[ 4 ],
                        (StaticObject[]) null,
                        (ActiveObject[]) null,
                        hazardMap1[ 2 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                section[ 2 ] = new GameStage( (short) 600,
                        (short) 899,
                        triggerMap[ 4 ],
                        (StaticObject[]) null,
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        enemies[ 5 ],
                        (ActiveObject) null,
                        this );

                section[ 3 ] = new GameStage( (short) 900,
                        (short) 1199,
                        (StaticObject[]) null,
                        hazardMap2[ 3 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        effectMap2[ 2 ],
                        (StaticObject) null,
                        enemies[ 6 ],
                        effects2[ 2 ],
                        this );

                section[ 4 ] = new GameStage( (short) 1200,
                        (short) 1499,
                        triggerMap[ 4 ],
                        hazardMap2[ 4 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        effectMap2[ 3 ],
                        hazardMap2[ 0 ][ 0 ],
                        enemies[ 7 ],
                        this.director.phase == stageNum ? effects2[ 0 ] : null,
                        this );

                section[ 5 ] = new GameStage( (short) 1500,
                        (short) 1799,
                        triggerMap[ 1 ],
                        (StaticObject[]) null,
                        effectMap1[ 0 ],
                        (StaticObject[]) null,
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                section[ 6 ] = new GameStage( (short) 1800,
                        (short) 2099,
                        triggerMap[ 1 ],
                        (StaticObject[]) null,
                        effectMap1[ 0 ],
                        (StaticObject[]) null,
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                section[ 7 ] = new GameStage( (short) 2100,
                        (short) 2399,
                        triggerMap[ 3 ],
                        (StaticObject[]) null,
                        effectMap1[ 4 ],
                        hazardMap1[ 2 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                this.layers[ 2 ] = new Layer( (short) 360,
                        (short) 539,
                        section );

                section[ 0 ] = new GameStage( (short) 0,
                        (short) 299,
                        triggerMap[ 4 ],
                        (StaticObject[]) null,
                        (ActiveObject[]) null,
                        hazardMap1[ this.director.phase == stageNum ? 0 : 2 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                section[ 1 ] = new GameStage( (short) 300,
                        (short) 599,
                        (StaticObject[]) null,
                        hazardMap2[ 9 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        enemies[ 0 ],
                        effects2[ 3 ],
                        this );

                section[ 2 ] = new GameStage( (short) 600,
                        (short) 899,
                        triggerMap[ 4 ],
                        (StaticObject[]) null,
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        hazardMap2[ 0 ][ 0 ],
                        enemies[ 1 ],
                        (ActiveObject) null,
                        this );

                section[ 3 ] = new GameStage( (short) 900,
                        (short) 1199,
                        triggerMap[ 4 ],
                        hazardMap2[ 5 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        enemies[ 2 ],
                        (ActiveObject) null,
                        this );

                section[ 4 ] = new GameStage( (short) 1200,
                        (short) 1499,
                        (StaticObject[]) null,
                        hazardMap2[ 1 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                section[ 5 ] = new GameStage( (short) 1500,
                        (short) 1799,
                        triggerMap[ 4 ],
                        hazardMap2[ 7 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        effectMap2[ 0 ],
                        (StaticObject) null,
                        enemies[ 3 ],
                        (ActiveObject) null,
                        this );

                section[ 6 ] = new GameStage( (short) 1800,
                        (short) 2099,
                        triggerMap[ 4 ],
                        hazardMap2[ 6 ],
                        (ActiveObject[]) null,
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        enemies[ 4 ],
                        (ActiveObject) null,
                        this );

                section[ 7 ] = new GameStage( (short) 2100,
                        (short) 2399,
                        triggerMap[ 3 ],
                        (StaticObject[]) null,
                        effectMap1[ 4 ],
                        hazardMap1[ 0 ],
                        (ActiveObject[]) null,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                this.layers[ 3 ] = new Layer( (short) 540,
                        (short) 719,
                        section );

                this.room = new GameStage( (short) 0,
                        (short) 0,
                        (StaticObject[]) null,
                        (StaticObject[]) null,
                        (ActiveObject[]) null,
                        (StaticObject[]) null,
                        effects,
                        (StaticObject) null,
                        (Enemy[]) null,
                        (ActiveObject) null,
                        this );

                if( this.director.phase == stageNum ) {
                    this.active = true;
                    this.messages = (String[][]) null;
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
                // director.stage is not 2.
                if( this.director.phase != stageNum && this.director.stage != 2 ) {
                    this.state = 0;
                    super.setPosition( (short) 2190,
                            (short) ( 179 - this.height ) );
                    this.ninja = new NinjaSprite( (short) 2266,
                            (short) 123,
                            (byte) 85,
                            this.layers[ 0 ].sections[ 7 ].floors[ 0 ],
                            this );
                } else {
                    this.state = 3;
                    super.setPosition( (short) 180,
                            (short) ( 719 - this.height ) );
                    // The floor index follows the floor row chosen for this section above: row 0
                    // has one piece, and row 2 has the piece at index 1 past the gap.
                    this.ninja = new NinjaSprite( (short) 256,
                            (short) 663,
                            (byte) 80,
                            this.layers[ 3 ].sections[ 0 ].floors[ this.director.phase == stageNum ? 0 : 1 ],
                            this );
                }

                this.ninja.extraFlags[ 4 ] = true;
                this.ninja.stock = 2;
                this.ninja.extraFlags[ 5 ] = true;
                this.currentStage = stageNum;

                this.keysPressed[ stageNum ] = true;
                break;

            default:
                break;
        }
        // Phase 4 replays the three stages' key handling with every hitFlag set. The flags are
        // then restored from the saved copy, and the current phase is handled last. This order
        // makes the restored flags, not the all-true ones, apply to the final handleKeys call.
        if( this.director.phase == 4 ) {
            this.ninja.hitFlags[ 3 ] = true;
            this.handleKeys( (byte) 1 );
            this.handleKeys( (byte) 2 );
            this.handleKeys( (byte) 3 );
            for( byte k = 0; k < 4; ++k ) {
                this.ninja.hitFlags[ k ] = true;
            }
            this.handleKeys( stageNum );
            // Clears bit 0x80 of kind, for example 0x85 becomes 0x05.
            this.ninja.kind &= ~0x80;
            for( byte k = 0; k < 4; ++k ) {
                this.ninja.hitFlags[ k ] = hitFlags[ k ];
            }
            this.handleKeys( this.director.phase );
        }
        // The snapshot is restored onto the new sprite. Its health is then overwritten below, so
        // health always ends at 5.
        if( flagCount != 0 ) {
            this.ninja.variant = ninjaVariant;
            this.ninja.frame = ninjaFrame;
            this.ninja.health = ninjaHealth;
        }
        this.ninja.health = 5;
        this.ninja.spriteSet = 0;
        this.ninja.phase = this.director.phase;
        // In phase 4 the pose is the stage number. Otherwise it is always 3.
        this.ninja.pose = this.director.phase == 4 ? stageNum : (byte) 3;
        return this.keysPressed[ stageNum ];
    }

    /**
     * Copies saved progress onto the freshly built ninja, then moves the view and sprite to the
     * saved trigger. this.room and this.ninja must already exist, so loadStage must run first.
     */
    public void restorePlayer( NinjaSprite gameState ) {
        this.ninja.health = 5;
        this.ninja.frame = gameState.frame;
        this.ninja.variant = gameState.variant;
        for( int k = 0; k < 4; ++k ) {
            this.ninja.hitFlags[ k ] = gameState.hitFlags[ k ];
        }
        this.ninja.phase = gameState.phase;
        this.ninja.spriteSet = gameState.spriteSet;
        for( int k = 0; k < 8; ++k ) {
            this.ninja.extraFlags[ k ] = gameState.extraFlags[ k ];
        }
        // spriteSet 0 means no relocation. Otherwise it indexes room.triggers, and the view is
        // shifted by the same amount as the ninja.
        if( this.ninja.spriteSet > 0 ) {
            this.posX += this.room.triggers[ this.ninja.spriteSet ].left - this.ninja.posX;
            // Clamps the view to x 0 through 2399 - width.
            if( this.posX + this.width >= 2399 ) {
                this.posX = (short) ( 2399 - this.width );
            }
            if( this.posX <= 0 ) {
                this.posX = 0;
            }
            this.ninja.shiftX( (short) ( this.room.triggers[ this.ninja.spriteSet ].left - this.ninja.posX ) );
            this.ninja.moveBy( (short) ( this.room.triggers[ this.ninja.spriteSet ].top - this.ninja.posY ) );
        }
        // Picks the layer from the sprite's y, 180 per layer. For example, y 663 / 180 = 3, the
        // bottom layer.
        this.state = (byte) ( this.ninja.posY / 180 );
        this.posY = (short) ( this.layers[ this.state ].bottom - this.height );
        super.setPosition( this.posX,
                this.posY );
        // Clears the sprite's owner reference before handleKeys runs for the current phase.
        this.ninja.owner = null;
        this.handleKeys( this.director.phase );
    }

    /**
     * Shows the title lines in messages[0]. messages must have been filled by loadStage.
     * messageStart ends as the current frame counter, for timing the display.
     */
    public void showStageIntro() {
        this.messageStart = 0;
        this.currentMessages = this.messages[ 0 ];
        this.messageState = 3;
        this.messageStart = GameState.frameCounter;
        this.director.setItems( this.currentMessages );
    }
}
