package GameApplication.NinjaMission;

import java.util.Random;

import IxneFen.GameScreen;
import IxneFen.GameEnvironment.GameEntity;
import IxneFen.GameEnvironment.Layer;
import javax.microedition.lcdui.Image;

/**
 * Game-area entity for a mission: it draws the stage background, layer tiles, room, ninja and
 * timed overlays, and turns ninja hit flags into enemy and state changes.
 */
public class MissionPlayState extends GameEntity
{
	// instance variables
	public NinjaSprite ninja = null;								// ninja sprite object
	private NinjaCanvas director = null;							// game handler
	private byte currentStage = 1;									// current stage
	private boolean active = true;									// activation flag
	public Random random = new Random( System.currentTimeMillis() );	// random object
	public boolean countingDown = false;							// indicates when countdown is in progress
	public int count = 0;											// frame at which the countdown started
	private String [] currentMessages = null;						// current message strings
	public byte messageState = 0;									// message display (phase) flag
	public int messageStart = 0;									// frame at which the message started
	private String message = null;									// single line of message string
	private boolean flipped = false;								// single line message is shown
	private int inputFlags = 0;										// frame at which the single line message started
	public Image [] ninjaFrames = null;								// ninja image frames
	public Image cameraImage = null;								// camera image frame
	public Image iconImage = null;									// icon frame
		
	public void render()
	{
		// advance frame counter
		frameCounter++;
		
		// set clipping region
		
		GameScreen.setClipRect( posX, posY, width, height );
		
		// fill background
			
		switch( currentStage )
		{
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
			
		GameScreen.fillRect( posX, posY, width, height );
		GameScreen.setDrawColor( 0 );	// black
		// With a negative worldY, this band of -worldY rows is the part of the view above the
		// world. It is painted black over the stage color.
		GameScreen.fillRect( posX, posY, width, -worldY );	// clear area above the top of the world
			
		// reposition bg layers/room objects
			
		if( layers != null )
		{
			Body2D i, j;
			short iX, jX, offsetY;		// x-offsets, y-offset
				
			Layer currentLayer = null;
			
			// layer in game window
				
			if( worldY >= 0 )
			{
				// first sub-tile
					
				currentLayer = layers[ worldY / 180 ];
				i = ( Body2D ) currentLayer.tiles[ right / 300 ];
				// second sub-tile
				j = ( Body2D ) currentLayer.tiles[ worldX / 300 ];
				// get offsets (in world space)
				offsetY = currentLayer.offsetY;
				iX = i.anchorX;
				jX = j.anchorX;
				// update positions (in screen space)
				i.setPosition( ( short ) ( worldX - iX ), ( short ) ( worldY - offsetY ) );
					
				if( i.parts != null )
				{
					for( byte part = 0; part < i.parts.length; part++ )
						i.parts[ part ].reposition( worldX, worldY );
				}

				// When both edges fall in the same tile, it is positioned only once.
				if( i != j )	// second tile
				{
					j.setPosition( ( short ) ( worldX - jX ), ( short ) ( worldY - offsetY ) );
					
					if( j.parts != null )
					{
						for( byte part = 0; part < j.parts.length; part++ )
							j.parts[ part ].reposition( worldX, worldY );
					}
				}
			}
				
			// When the bottom edge reaches into another 180-unit band, that layer's tiles are also
			// placed. With bottom at 720, the index is 720 / 180 = 4.
			if( bottom <= 720 )
			{
				// second layer in game window
					
				Layer nextLayer = layers[ bottom / 180 ];
				i = ( Body2D ) nextLayer.tiles[ right / 300 ];
				j = ( Body2D ) nextLayer.tiles[ worldX / 300 ];
				offsetY = nextLayer.offsetY;
				iX = i.anchorX;
				jX = j.anchorX;

				// only when it is another layer than the first one
					
				if( currentLayer != nextLayer )
				{
					i.setPosition( ( short ) ( worldX - iX ), ( short ) ( worldY - offsetY ) );
						
					if( i.parts != null )
					{
						for( byte part = 0; part < i.parts.length; part++ )
							i.parts[ part ].reposition( worldX, worldY );
					}
							
					if( i != j )
					{
						j.setPosition( ( short ) ( worldX - jX ), ( short ) ( worldY - offsetY ) );
						
						if( j.parts != null )
						{
							for( byte part = 0; part < j.parts.length; part++ )
								j.parts[ part ].reposition( worldX, worldY );
						}	
					}
				}
			}
				
			// reposition game room objects

			if( room != null )
				room.reposition( worldX, worldY );
		
			// paint ninja sprite
				
			if( ninjaFrames != null && ninja != null )
				ninja.draw( worldX, worldY );
				
			// single line message

			if( flipped && messageState == 0 && !countingDown )
			{
				// The single-line message stays up for 40 frames after inputFlags and then
				// switches itself off. It is only drawn when no other message or countdown is
				// showing.
				if( frameCounter - inputFlags <= 40 )
					GameScreen.drawText( message, posX + 3, posY + 5, 0xffffffff, ( byte ) 0, 4 );
				else
					flipped = false;	
			}
			
			// only while the game is running or over
			
			if( director.currentState == 95 || director.currentState == 75 )
			{
				// handle messages
							
				switch( messageState )
				{
					case 1:
						// Multi-line messages also last 40 frames, counted from messageStart.
						// After that, messageState returns to 0, which lets the single-line
						// message and the countdown draw again.
						if( frameCounter - messageStart <= 40 )
						{
							GameScreen.drawTextLines( currentMessages, posX + 3, posY + 5, posY + height, 0xffffffff, 10, ( byte ) 0, 4 );
						}
						else
							messageState = 0;
						
						break;
					case 2:
					case 3:
						// States 2 and 3 both draw the item row. Only state 3 adds the dark strip
						// behind it.
						if( messageState == 3 )
						{
							// translucent black background
							
							GameScreen.setDrawColor( 0x99000000 );
							GameScreen.fillRect( 0, posY, width, 40 );
						}
						
						if( frameCounter - messageStart <= 40 )
							director.drawItems( width / 2, posY + 10, 13, 1 );
						else
							messageState = 0;
						break;
				}
				
				// grey noise while invulnerable, white flash on the first frame

				if( ninja.invulnerable )
				{
					// The noise lasts 50 frames from ninja.counter, and then invulnerability ends
					// here.
					if( frameCounter - ninja.counter <= 50 )
					{
						GameScreen.setRgbColor( 128, 128, 128 );
			
						// The remainder of nextInt() can be negative, so abs keeps each offset at
						// 0 to 99 percent of the area.
						for( byte particle = 0; particle < 40; particle++ )
							GameScreen.fillRect( posX + width * Math.abs( random.nextInt() % 100 ) / 100,
												 posY + height * Math.abs( random.nextInt() % 100 ) / 100, 4, 2 );
					}
					else
						ninja.invulnerable = false;
					
					// Full white only on the first two frames of invulnerability, drawn over the
					// noise.
					if( frameCounter - ninja.counter <= 1 )
					{
						GameScreen.setDrawColor( 0x00ffffff );
						GameScreen.fillRect( posX, posY, width, height );
					}
				}
				
				// count down
				
				if( countingDown && messageState == 0 )
				{
					// Each frame counts as 120 ms of a 90 second countdown. After 10 frames, 1200
					// ms have passed, so seconds is 89 and the hundredths are (1000 - 200) / 10 =
					// 80, shown as "89.80".
					byte seconds = ( byte ) ( 90 - ( frameCounter - count ) * 120 / 1000 );
					short milliseconds = ( short ) ( ( 1000 - ( frameCounter - count ) * 120 % 1000 ) / 10 );
					// At a whole second the remainder is 0, which gives 100. It is shown as 00 so
					// the value stays at two digits, as in "90.00" on the first frame.
					if( milliseconds > 99 )
						milliseconds = 0;
												
					// 750 frames * 120 ms = 90000 ms, so past this point the hundredths stay at 0.
					if( frameCounter - count > 750 )
						milliseconds = 0;
					
					NinjaCanvas.drawText( "Count down " + ( seconds >= 10 ? "" + seconds : "0" + seconds ) + "." + ( milliseconds >= 10 ? "" + milliseconds : "0" + milliseconds ),
										  posX + 3, posY + 5, 0xffffffff, ( byte ) 1, 4 );
				}
			}
		}
	}
	
	/**
	 * type selects which set of enemy changes applies. Case 4 also branches on currentStage. Each
	 * hitFlags index triggers its own change, and several can apply in one call.
	 */
	public void handleKeys( byte type )
	{
		switch( type )
		{
			case 1:
				if( ninja.hitFlags[ 0 ] )
				{
					ninja.extraFlags[ 7 ] = true;
					room.enemies[ 4 ].leftLimit = 3;
				}
				if( ninja.hitFlags[ 1 ] )
				{
					ninja.kind |= 0xc;
					room.enemies[ 5 ].leftLimit = 3;
					room.enemies[ 5 ].delay = 0;
				}
				if( ninja.hitFlags[ 2 ] )
				{
					ninja.kind |= 0x80;
					room.enemies[ 6 ].leftLimit = 3;
					room.enemies[ 6 ].delay = 0;	// no delay
				}
				if( ninja.hitFlags[ 3 ] )
				{
					// In phase 4 this tile enemy's limit is left unchanged.
					if( director.phase != 4 )
						( ( Body2D ) layers[ 3 ].tiles[ 4 ] ).enemy.leftLimit = 10;
					
					ninja.extraFlags[ 4 ] = true;
					ninja.stock = 2;
				}
				// Hit flag 4 moves the director to state 85, just as in the other cases.
				if( ninja.hitFlags[ 4 ] )
					director.changeState( ( byte ) 85 );
				break;
			case 2:
				if( ninja.hitFlags[ 0 ] )
				{
					ninja.extraFlags[ 7 ] = true;
					room.enemies[ 2 ].leftLimit = 3;
				}
				if( ninja.hitFlags[ 1 ] )
				{
					active = true;
					room.enemies[ 3 ].leftLimit = 3;
					room.enemies[ 3 ].delay = 0;	// no delay
				}
				if( ninja.hitFlags[ 2 ] )
				{
					ninja.kind |= 0x80;
					room.enemies[ 4 ].leftLimit = 3;
					room.enemies[ 4 ].delay = 0;	// no delay
				}
				if( ninja.hitFlags[ 3 ] )
				{
					if( director.phase != 4 )
						( ( Body2D ) layers[ 1 ].tiles[ 3 ] ).enemy.leftLimit = 10;
															
					ninja.extraFlags[ 5 ] = true;
				}
				if( ninja.hitFlags[ 4 ] )
					director.changeState( ( byte ) 85 );
				break;
			case 3:
				if( ninja.hitFlags[ 0 ] )
				{
					ninja.extraFlags[ 7 ] = true;
					room.enemies[ 4 ].leftLimit = 3;
				}
				if( ninja.hitFlags[ 1 ] )
				{
					ninja.kind |= 0x21;
					room.enemies[ 1 ].leftLimit = 3;
					room.enemies[ 1 ].delay = 0;	// no delay
				}
				if( ninja.hitFlags[ 2 ] )
				{
					ninja.kind |= 0x80;
					
					room.enemies[ 2 ].leftLimit = 3;
					room.enemies[ 2 ].delay = 0;	// no delay
				}
				if( ninja.hitFlags[ 3 ] )
				{
					if( director.phase != 4 )
						( ( Body2D ) layers[ 2 ].tiles[ 4 ] ).enemy.leftLimit = 10;
										
					ninja.extraFlags[ 6 ] = true;
				}
				if( ninja.hitFlags[ 4 ] )
					director.changeState( ( byte ) 85 );
				break;
			case 4:
				if( ninja.hitFlags[ 0 ] )
				{
					ninja.kind |= 0x80;
					
					if( currentStage == 3 )
					{
						room.enemies[ 6 ].leftLimit = 3;
						room.enemies[ 6 ].delay = 0;	// no delay
					}
					
					if( currentStage == 1 )
					{
						room.enemies[ 7 ].leftLimit = 5;
						room.enemies[ 7 ].delay = 0;
					}
					
					if( currentStage == 2 )
					{
						room.enemies[ 5 ].leftLimit = 3;
						room.enemies[ 5 ].delay = 0;	// no delay
					}
				}
				if( ninja.hitFlags[ 1 ] )
				{
					if( currentStage == 1 )
					{
						room.enemies[ 7 ].leftLimit = 3;
						room.enemies[ 7 ].delay = 0;	// no delay
					}
					if( currentStage == 2 )
					{
						room.enemies[ 5 ].leftLimit = 6;
						room.enemies[ 5 ].delay = 0;
					}
				}
				if( ninja.hitFlags[ 2 ] )
				{
					if( currentStage == 2 )
					{
						room.enemies[ 5 ].leftLimit = 3;
						room.enemies[ 5 ].delay = 0;	// no delay
					}
					
					if( currentStage == 3 )
					{
						room.enemies[ 6 ].leftLimit = 7;
					}
				}
				if( ninja.hitFlags[ 3 ] )
				{
					if( currentStage == 3 )
					{
						room.enemies[ 6 ].leftLimit = 3;
										
						// The guard stops a repeated hit from restarting the countdown, since
						// count holds the frame at which it began.
						if( !countingDown )
						{
							countingDown = true;
							count = frameCounter;
						}
					}
				}
				break;
		}
	}
	
	/**
	 * Fills the twelve ninja frames in a fixed index order. It returns true whatever loadImage
	 * gives back.
	 */
	public boolean loadImages()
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
}
