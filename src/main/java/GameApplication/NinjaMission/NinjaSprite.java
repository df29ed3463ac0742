package GameApplication.NinjaMission;

import IxneFen.GameScreen;
import IxneFen.GameEnvironment.GameEntity;
import IxneFen.GameEnvironment.GameObject2D.Body2D;
import IxneFen.GameEnvironment.GameObject2D.Rect2D;

/**
 * A body whose action field serves as the animation state. Each multiple of 5 selects a pose,
 * and odd offsets are follow-up or lead-in variants.
 */
public class NinjaSprite extends Body2D
{
	private MissionPlayState missionState=null;
	public byte shurikenCount=5;
	public byte grenadeCount=3;
	public boolean[] missionFlags= {false,false,false,false,false};
	public byte savedPhase=1;
	public byte savedStage=1;
	public byte savePoint=0;
	public byte weapon=0;
	public boolean[] skills={false,false,false,false,false,false,false,false};
	public boolean alarmActivated=false;
	public boolean frozen=false;
	public byte maxJumps=1;
	public byte shotDirection=0;
	public short shotX=0,shotY=0;
	public int flashStart=0;
	public boolean flashActive=false;
	public byte keyFlags=0;
	public Rect2D platform;
	public short platformOffsetX=0;
	public byte jumpCount=0;
	public short dashStartX=0,dashStartY=0;
	public boolean paused=false;
	
	public NinjaSprite(short startX,short startY,byte action,Rect2D platform,MissionPlayState playState)
	{
		// The body box extends 19 pixels right and 47 pixels down from the start point.
		super(startX,startY,(short)(startX+37-18),(short)(startY+47),action);		
		this.platform=platform;
		// platformOffsetX rounds the start position down to a multiple of 300. For example, 650 gives 600.
		this.platformOffsetX=(short)((startX)/300*300);
		jumpCount=0;
		health=5;
		missionState=playState;
	}
	
	/**
	 * Shifts the body vertically by distance, keeping its height.
	 */
	public void moveBy(short distance)
	{
		// Only the vertical edges move; the horizontal extent stays the same.
		posY+=distance;
		bottomY+=distance;
	}

	@Override
	public void takeDamage(byte amount) 
	{
		// While frozen, damage is ignored completely, including any action change.
		if(frozen)
			return;
		super.takeDamage(amount);
		if(action==30||action==35)
			return;
		// Actions ending in 0 to 4 turn into hurt state 60 and those ending in 5 to 9 into 65,
		// so the facing is kept. For example, 21 becomes 60 and 26 becomes 65. States 30 and 35
		// keep their action.
		if(action%10<5)
			setAction((byte)60);
		else
			setAction((byte)65);
	}

	
	public void draw(short scrollx,short scrolly)
	{
		int clipx=GameScreen.getClipX();
		int clipy=GameScreen.getClipY();
		// The marker position comes from shotX and shotY, not from the current body position, so
		// it stays at the start point while the screen scrolls.
		int drawx=shotX-scrollx+clipx;
		int drawy=shotY-scrolly+clipy;
		
		// Nothing is drawn, not even the marker, until the frame set has been loaded.
		if(missionState.ninjaFrames==null)
			return;
		// Some states draw a lead-in frame once, then move on to their follow-up state
		switch(action)
		{
			case 10:
				GameScreen.drawTiles(missionState.ninjaFrames[0],0,4,posX-1-scrollx+clipx-6,posY-scrolly+clipy+3);
				// State 10 draws its lead-in tile once, then changes to 11 so that later frames
				// draw the held tile. Cases 15, 20, 25, 70, 75, 90 and 95 follow the same pattern.
				action=11;
			break;
			case 11:
				GameScreen.drawTiles(missionState.ninjaFrames[0],1,4,posX+2-scrollx+clipx-6,posY-scrolly+clipy+3);
			break;
			case 15:
				GameScreen.drawTiles(missionState.ninjaFrames[0],3,4,posX-4-scrollx+clipx-23-6,posY-scrolly+clipy+3);
				action=16;
			break;
			case 16:
				GameScreen.drawTiles(missionState.ninjaFrames[0],2,4,posX-7-scrollx+clipx-23-6,posY-scrolly+clipy+3);
			break;
			case 20:
				GameScreen.drawTiles(missionState.ninjaFrames[7],0,10,posX-8-scrollx+clipx-6,bottomY-26-scrolly+clipy);
				GameScreen.drawTiles(missionState.ninjaFrames[1],0,4,posX+5-scrollx+clipx-6,posY-scrolly+clipy);
				action=21;
			break;
			case 21:
				GameScreen.drawTiles(missionState.ninjaFrames[7],0,10,posX-8-scrollx+clipx-6,bottomY-26-scrolly+clipy);
				GameScreen.drawTiles(missionState.ninjaFrames[1],1,4,posX+6-scrollx+clipx-6,posY-scrolly+clipy);
			break;
			case 25:
				GameScreen.drawTiles(missionState.ninjaFrames[7],9,10,posX-3-scrollx+clipx-6,bottomY-26-scrolly+clipy);
				GameScreen.drawTiles(missionState.ninjaFrames[1],3,4,posX-12-scrollx+clipx-6,posY-scrolly+clipy);
				action=26;
			break;
			case 26:
				GameScreen.drawTiles(missionState.ninjaFrames[7],9,10,posX-3-scrollx+clipx-6,bottomY-26-scrolly+clipy);
				GameScreen.drawTiles(missionState.ninjaFrames[1],2,4,posX-13-scrollx+clipx-6,posY-scrolly+clipy);
			break;
			case 30:
				GameScreen.drawTiles(missionState.ninjaFrames[2],0,2,posX-scrollx+clipx-2,posY-scrolly+clipy);
			break;
			case 35:
				GameScreen.drawTiles(missionState.ninjaFrames[2],1,2,posX-scrollx+clipx-2,posY-scrolly+clipy);
			break;
			case 40:
				GameScreen.drawTiles(missionState.ninjaFrames[3],0,2,posX-scrollx+clipx-6,posY-scrolly+clipy+6);
			break;
			case 45:
				GameScreen.drawTiles(missionState.ninjaFrames[3],1,2,posX-scrollx+clipx-6,posY-scrolly+clipy+6);
			break;
			case 50:
				// The main tile is drawn on odd frames only, which makes it blink.
				if((GameEntity.frameCounter%2)==1) //skip a frame
					GameScreen.drawTiles(missionState.ninjaFrames[4],0,10,posX-scrollx+clipx,posY-scrolly+clipy);
				// Trail frames are drawn at the saved position dashStartX and dashStartY, one tile each at
				// 2, 3, 4 and 5 frames after frameStamp. After that only the blinking main tile
				// remains.
				if(GameEntity.frameCounter-frameStamp==2)
					GameScreen.drawTiles(missionState.ninjaFrames[4],1,10,dashStartX-scrollx+clipx,dashStartY-scrolly+clipy);
				if(GameEntity.frameCounter-frameStamp==3)
					GameScreen.drawTiles(missionState.ninjaFrames[4],2,10,dashStartX-scrollx+clipx,dashStartY-scrolly+clipy);
				if(GameEntity.frameCounter-frameStamp==4)
					GameScreen.drawTiles(missionState.ninjaFrames[4],3,10,dashStartX-scrollx+clipx,dashStartY-scrolly+clipy);
				if(GameEntity.frameCounter-frameStamp==5)
					GameScreen.drawTiles(missionState.ninjaFrames[4],4,10,dashStartX-scrollx+clipx,dashStartY-scrolly+clipy);
			break;
			case 51:
				if(weapon!=0)
				{
					GameScreen.drawTiles(missionState.ninjaFrames[7],0,10,posX-8-scrollx+clipx-6,bottomY-26-scrolly+clipy);
					GameScreen.drawTiles(missionState.ninjaFrames[8],0,2,posX-scrollx+clipx-6,posY-scrolly+clipy);
				}
				else
				{
					GameScreen.drawTiles(missionState.ninjaFrames[7],0,10,posX-5-scrollx+clipx-6,bottomY-26-scrolly+clipy);
					GameScreen.drawTiles(missionState.ninjaFrames[11],0,2,posX-scrollx+clipx-4-6,posY-scrolly+clipy-5);						
				}
			break;
			case 55:
				if((GameEntity.frameCounter%2)==1) //skip a frame
					GameScreen.drawTiles(missionState.ninjaFrames[4],9,10,posX-scrollx+clipx,posY-scrolly+clipy);
				if(GameEntity.frameCounter-frameStamp==2)
					GameScreen.drawTiles(missionState.ninjaFrames[4],8,10,dashStartX-scrollx+clipx,dashStartY-scrolly+clipy);
				if(GameEntity.frameCounter-frameStamp==3)
					GameScreen.drawTiles(missionState.ninjaFrames[4],7,10,dashStartX-scrollx+clipx,dashStartY-scrolly+clipy);
				if(GameEntity.frameCounter-frameStamp==4)
					GameScreen.drawTiles(missionState.ninjaFrames[4],6,10,dashStartX-scrollx+clipx,dashStartY-scrolly+clipy);
				if(GameEntity.frameCounter-frameStamp==5)
					GameScreen.drawTiles(missionState.ninjaFrames[4],5,10,dashStartX-scrollx+clipx,dashStartY-scrolly+clipy);
			break;
			case 56:
				if(weapon!=0)
				{
					GameScreen.drawTiles(missionState.ninjaFrames[7],9,10,posX-3-scrollx+clipx-6,bottomY-26-scrolly+clipy);
					GameScreen.drawTiles(missionState.ninjaFrames[8],1,2,posX-scrollx+clipx-6,posY-scrolly+clipy);
				}
				else
				{
					GameScreen.drawTiles(missionState.ninjaFrames[7],9,10,posX-scrollx+clipx-6,bottomY-26-scrolly+clipy);
					GameScreen.drawTiles(missionState.ninjaFrames[11],1,2,posX-scrollx+clipx-3-6,posY-scrolly+clipy-5);						
				}
			break;
			case 60:
				GameScreen.drawTiles(missionState.ninjaFrames[5],0,2,posX-scrollx+clipx,posY-scrolly+clipy);
			break;
			case 65:
				GameScreen.drawTiles(missionState.ninjaFrames[5],1,2,posX-scrollx+clipx,posY-scrolly+clipy);
			break;
			case 70:
				GameScreen.drawTiles(missionState.ninjaFrames[6],0,6,posX-scrollx+clipx-6,posY-scrolly+clipy-2);
				action=71;
			break;
			case 71:
				GameScreen.drawTiles(missionState.ninjaFrames[6],1,6,posX-scrollx+clipx-6,posY-scrolly+clipy);
			break;
			case 72:
				GameScreen.drawTiles(missionState.ninjaFrames[6],2,6,posX-scrollx+clipx-6,posY-scrolly+clipy);
			break;
			case 75:
				GameScreen.drawTiles(missionState.ninjaFrames[6],5,6,posX-scrollx+clipx-6,posY-scrolly+clipy-2);
				action=76;
			break;
			case 76:
				GameScreen.drawTiles(missionState.ninjaFrames[6],4,6,posX-scrollx+clipx-6,posY-scrolly+clipy);
			break;
			case 77:
				GameScreen.drawTiles(missionState.ninjaFrames[6],3,6,posX-scrollx+clipx-6,posY-scrolly+clipy);
			break;
			case 80:
				GameScreen.drawTiles(missionState.ninjaFrames[7],0,10,posX-8-scrollx+clipx-6,bottomY-26-scrolly+clipy);
				GameScreen.drawTiles(missionState.ninjaFrames[8],0,2,posX-scrollx+clipx-6,posY-scrolly+clipy);
			break;
			case 85:
				GameScreen.drawTiles(missionState.ninjaFrames[7],9,10,posX-3-scrollx+clipx-6,bottomY-26-scrolly+clipy);
				GameScreen.drawTiles(missionState.ninjaFrames[8],1,2,posX-scrollx+clipx-6,posY-scrolly+clipy);
			break;
			case 90:
				GameScreen.drawTiles(missionState.ninjaFrames[9],0,3,posX-2-scrollx+clipx,posY-scrolly+clipy+2);
				action=91;
			break;
			case 91:
				GameScreen.drawTiles(missionState.ninjaFrames[9],1,3,posX-2-scrollx+clipx,posY-scrolly+clipy+2);
			break;
			case 95:
				GameScreen.drawTiles(missionState.ninjaFrames[9],2,3,posX-2-scrollx+clipx,posY-scrolly+clipy+2);
				action=96;
			break;
			case 96:
				GameScreen.drawTiles(missionState.ninjaFrames[9],1,3,posX-2-scrollx+clipx,posY-scrolly+clipy+2);
			break;
			case 100:
				// The walk cycle index is ((frameCount-frameStamp)%8)/2+1, which steps through 1 to 4
				// and holds each step for two frames. For example, a difference of 5 gives 3, and
				// at step 3 the body below is drawn one pixel lower.
				GameScreen.drawTiles(missionState.ninjaFrames[7],((GameEntity.frameCounter-frameStamp)%8)/2+1,10,posX-scrollx+clipx-6,bottomY-26-scrolly+clipy);
				GameScreen.drawTiles(missionState.ninjaFrames[10],0,2,posX-scrollx+clipx-6,posY-scrolly+clipy+(((GameEntity.frameCounter-frameStamp)%8)/2+1==3?1:0));
			break;
			case 105:
				// This is the mirror of the walk cycle above, using tiles 8 down to 5 of the same
				// ten-tile strip.
				GameScreen.drawTiles(missionState.ninjaFrames[7],9-(((GameEntity.frameCounter-frameStamp)%8)/2+1),10,posX-scrollx+clipx-6,bottomY-26-scrolly+clipy);
				GameScreen.drawTiles(missionState.ninjaFrames[10],1,2,posX-scrollx+clipx-6,posY-scrolly+clipy+(((GameEntity.frameCounter-frameStamp)%8)/2+1==3?1:0));
			break;
			case 110:
				GameScreen.drawTiles(missionState.ninjaFrames[7],((GameEntity.frameCounter-frameStamp)%8)/2+1,10,posX-scrollx+clipx-6,bottomY-26-scrolly+clipy);
				GameScreen.drawTiles(missionState.ninjaFrames[11],0,2,posX-scrollx+clipx-1-6,posY-scrolly+clipy-4+(((GameEntity.frameCounter-frameStamp)%8)/2+1==3?1:0));
			break;
			case 115:
				GameScreen.drawTiles(missionState.ninjaFrames[7],9-(((GameEntity.frameCounter-frameStamp)%8)/2+1),10,posX-scrollx+clipx-6,bottomY-26-scrolly+clipy);
				GameScreen.drawTiles(missionState.ninjaFrames[11],1,2,posX-scrollx+clipx-6,posY-scrolly+clipy-4+(((GameEntity.frameCounter-frameStamp)%8)/2+1==3?1:0));
			break;
			case 120:
				GameScreen.drawTiles(missionState.ninjaFrames[7],0,10,posX-5-scrollx+clipx-6,bottomY-26-scrolly+clipy);
				GameScreen.drawTiles(missionState.ninjaFrames[11],0,2,posX-scrollx+clipx-4-6,posY-scrolly+clipy-5);						
			break;
			case 125:
				GameScreen.drawTiles(missionState.ninjaFrames[7],9,10,posX-scrollx+clipx-6,bottomY-26-scrolly+clipy);
				GameScreen.drawTiles(missionState.ninjaFrames[11],1,2,posX-scrollx+clipx-3-6,posY-scrolly+clipy-5);							
			break;
		}
		// Streak marker at the start point, cleared once it is off screen
		if(shotDirection==2)
		{
			// The marker is still drawn on the frame where it leaves the right edge, and is
			// cleared starting with the next frame.
			if(drawx>GameScreen.getClipWidth())
				shotDirection=0;
			GameScreen.setDrawColor(0xFFFFFF);
			GameScreen.fillRect(drawx+6,drawy,4, 2);
			GameScreen.fillRect(drawx+4,drawy+2,4, 2);
			GameScreen.setDrawColor(0x808080);
			GameScreen.fillRect(drawx,drawy,6, 2);
			GameScreen.fillRect(drawx-2,drawy+2,6, 2);
		}
		else
		if(shotDirection==1)
		{
			// For the left-moving marker the clear condition is a negative screen x.
			if(drawx<0)
				shotDirection=0;
			GameScreen.setDrawColor(0xFFFFFF);
			GameScreen.fillRect(drawx,drawy,4, 2);
			GameScreen.fillRect(drawx+2,drawy+2,4, 2);
			GameScreen.setDrawColor(0x808080);
			GameScreen.fillRect(drawx+4,drawy,6, 2);
			GameScreen.fillRect(drawx+6,drawy+2,6, 2);
		}			
	}	

    public byte[] toBytes()
    {		
		byte[] bloc=null;
        byte flags=(byte) 0;
        bloc = new byte[4]; 
        // Byte 0 packs shurikenCount above health: health takes the low 3 bits, so only 0 to 7 survives a
        // round trip, and shurikenCount sits in bits 3 to 7. For example, shurikenCount 5 and health 5 give 45.
        bloc[0]=(byte) ((shurikenCount<<3)+health);
        // Only the first four mission flags are stored, in bits 0 to 3, because savedPhase takes the high
        // nibble of byte 1. The fifth flag is never serialized.
        for(byte i=0;i<missionFlags.length-1;i++)
            if(missionFlags[i])
                flags+=1<<i;
        bloc[1]=(byte) ((savedPhase<<4)+flags);
        bloc[2]=(byte) ((savePoint<<3)+savedStage);
        flags=0;
        // Only skills 4 to 7 are stored, each at its own index as the bit number, so that
        // grenadeCount can use the low nibble. Flags 0 to 3 are not serialized.
        for(byte i=4;i<skills.length;i++)
            if(skills[i])
                flags+=1<<i;
        bloc[3]=(byte) (flags+grenadeCount);
        return bloc;
    }
    public void fromBytes(byte[] bytes)
    {
        health=(byte)(bytes[0]&0x7);
        // The mask after the shift drops the sign bits that a byte with its top bit set would
        // carry into the shift.
        shurikenCount=(byte) ((bytes[0]>>3)&0x1F);
        for(byte i=0;i<missionFlags.length-1;i++)
            missionFlags[i]=(bytes[1]&1<<i)>0;
        savedPhase=(byte) ((bytes[1]>>4)&0xF);
        savedStage=(byte) (bytes[2]&0x7);
        savePoint=(byte) ((bytes[2]>>3)&0x1F);
        for(byte i=4;i<skills.length;i++)
            skills[i]=(bytes[3]&1<<i)>0;
        // grenadeCount shares byte 3 with skills 4 to 7, so only its low 4 bits are kept.
        grenadeCount=(byte) (bytes[3]&0xF);
    }
}
