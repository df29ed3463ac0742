package GameApplication.NinjaMission;

import IxneFen.GameScreen;
import IxneFen.GameEnvironment.Terrain;
import IxneFen.GameEnvironment.GameObject2D.Projectile2D;
import IxneFen.GameEnvironment.GameObject2D.Rect2D;
import javax.microedition.lcdui.Graphics;

/**
 * Stage that draws every terrain piece, enemy and player sprite relative to a scrolling origin,
 * using images from the shared MissionPlayState.
 */
public class GameStage extends Terrain {

	private MissionPlayState imageSet = null;
	public Enemy hazards[] = null;
	public Projectile2D player = null;
	
	public GameStage(short x, short y, Rect2D walls[], Rect2D solids[], Projectile2D ledges[], Rect2D spikes[], Projectile2D enemies[], Rect2D anchor, Enemy hazards[], Projectile2D player, MissionPlayState imageSet) {
		super(x, y, walls, solids, ledges, spikes, enemies, anchor);
		this.hazards = hazards;
		this.player = player;
		this.imageSet = imageSet;
	}
	
	/**
	 * Changes the object's state and, for states 7 to 12, resets its right edge from its left edge
	 * so the hit box matches the frame width. Other states keep the old right edge.
	 */
	public void setState(Projectile2D obj, byte state) {
		short objX = obj.left;
		short objY = obj.right;
		short objV = obj.top;
		short objU = obj.bottom;
		byte prev = obj.state;
		obj.state = state;
		// The right edge follows the width of the new state's frame
		switch(state) {
			case 7:
			case 9:
			case 11: {
				// Narrow frames: a left edge of 100 gives a right edge of 105.
				obj.right = (short)(objX + 5);
				break;
			}
			case 8:
			case 10:
			case 12: {
				// Wide frames: a left edge of 100 gives a right edge of 119.
				obj.right = (short)(objX + 19);
				break;
			}
		}
	}
	
	/**
	 * Draws the whole stage once per call, with originX and originY as the world point shown at
	 * the clip's top-left corner. Draw order sets layering: walls, anchor, solids, ledges, spikes,
	 * enemies, then the player on top.
	 */
	public void reposition(short originX, short originY) {
		int clipX = GameScreen.getClipX();
		int clipY = GameScreen.getClipY();
		int clipW = GameScreen.getClipWidth();
		int clipH = GameScreen.getClipHeight();
		// The results are narrowed to short, so world coordinates plus the clip size must stay
		// within the short range or they wrap.
		short clipX2 = (short)(originX + clipW);
		short clipY2 = (short)(originY + clipH);
		if(walls != null) {
			for(byte count = 0; count < walls.length; count++) {
				// World to screen: with left 300, originX 200 and clipX 10 the piece starts at
				// screen x 110. The short cast wraps if the difference leaves the short range.
				short pieceX = (short)(walls[count].left - originX + clipX);
				short pieceX2 = (short)(walls[count].right - originX + clipX);
				short pieceY = (short)(walls[count].top - originY + clipY);
				short pieceY2 = (short)(walls[count].bottom - originY + clipY);
				byte type = walls[count].state;
				// A wall state outside the listed cases draws nothing.
				switch(type) {
					case 2:
					case 3:
					case 4:
					case 7:
					case 8:
					case 9: {
						// The inner switch draws the decoration above the wall, then the shared
						// fill and top line below draw the wall body over it.
						switch(type) {
							case 2: {
								GameScreen.setRgbColor(0x55, 0x45, 0x10);
								// A 30-pixel band sits directly above the wall's top edge.
								GameScreen.fillRect(pieceX, pieceY - 30, pieceX2 - pieceX, 30);
								break;
							}
							case 3: {
								GameScreen.setRgbColor(0x66, 0x66, 0x66);
								GameScreen.fillRect(pieceX, pieceY - 30, pieceX2 - pieceX, 30);
								break;
							}
							case 4: {
								GameScreen.setRgbColor(0x7F, 0x20, 0x20);
								GameScreen.fillRect(pieceX, pieceY - 30, pieceX2 - pieceX, 30);
								break;
							}
							case 7: {
								GameScreen.setRgbColor(0x5A, 0xB9, 0x35);
								// The column runs from world y 0 on screen down to the wall's top,
								// so its height is the wall's world top, not a screen value. It is
								// shifted 12 pixels right of the wall.
								GameScreen.fillRect(pieceX + 12, -originY + clipY, pieceX2 - pieceX, walls[count].top);
								GameScreen.setRgbColor(0x11, 0xA2, 0x03);
								GameScreen.fillRect(pieceX + 12, pieceY - 30, pieceX2 - pieceX, 30);
								break;
							}
							case 8: {
								GameScreen.setRgbColor(0x27, 0x97, 0xd9);
								GameScreen.fillRect(pieceX + 12, -originY + clipY, pieceX2 - pieceX, walls[count].top);
								GameScreen.setRgbColor(0x1d, 0x55, 0xa4);
								GameScreen.fillRect(pieceX + 12, pieceY - 30, pieceX2 - pieceX, 30);
								break;
							}
							case 9: {
								GameScreen.setRgbColor(0xB9, 0x35, 0x58);
								GameScreen.fillRect(pieceX + 12, -originY + clipY, pieceX2 - pieceX, walls[count].top);
								GameScreen.setRgbColor(0xA9, 0x00, 0x04);
								GameScreen.fillRect(pieceX + 12, pieceY - 30, pieceX2 - pieceX, 30);
								break;
							}
						}
						GameScreen.setRgbColor(0x1C, 0x59, 0x58);
						GameScreen.fillRect(pieceX, pieceY, pieceX2 - pieceX, pieceY2 - pieceY);
						GameScreen.setRgbColor(0x24, 0x00, 0x00);
						// The top line stops 2 pixels short of the right edge.
						GameScreen.drawLine(pieceX, pieceY, pieceX2 - 2, pieceY);
						break;
					}
					case 5: {
						GameScreen.setRgbColor(0x8F, 0x5A, 0x29);
						GameScreen.fillRect(pieceX, pieceY, pieceX2 - pieceX, 6);
						GameScreen.setRgbColor(0x6D, 0x99, 0xA3);
						// The inner strip is inset 3 pixels on each side, so it needs the piece to
						// be at least 6 pixels wide to have a positive width.
						GameScreen.fillRect(pieceX + 3, pieceY + 6, pieceX2 - pieceX - 6, 4);
						GameScreen.setRgbColor(0xF1, 0xD9, 0xBD);
						GameScreen.fillRect(pieceX + 1, pieceY + 1, pieceX2 - pieceX - 2, 2);
						GameScreen.setRgbColor(0x2C, 0x0A, 0x00);
						GameScreen.drawRect(pieceX, pieceY, pieceX2 - pieceX, 6);
						GameScreen.setRgbColor(0x10, 0x2d, 0x56);
						GameScreen.drawRect(pieceX + 3, pieceY + 6, pieceX2 - pieceX - 6, 4);
						break;
					}
				}
			}
		}
		// The anchor is drawn only in state 6; any other state leaves it invisible.
		if(anchor != null) {
			short anchorX = (short)(anchor.left - originX + clipX);
			short anchorX2 = (short)(anchor.right - originX + clipX);
			short anchorY = (short)(anchor.top - originY + clipY);
			short anchorY2 = (short)(anchor.bottom - originY + clipY);
			switch(anchor.state) {
				case 6: {
					GameScreen.setRgbColor(0x9D, 0x73, 0x48);
					GameScreen.fillRect(anchorX, anchorY, anchorX2 - anchorX, anchorY2 - anchorY);
					GameScreen.setRgbColor(0x33, 0x00, 0x00);
					GameScreen.drawRect(anchorX, anchorY, anchorX2 - anchorX, anchorY2 - anchorY);
					break;
				}
			}
		}
		if(solids != null) {
			for(byte count = 0; count < solids.length; count++) {
				short solidX = (short)(solids[count].left - originX + clipX);
				short solidX2 = (short)(solids[count].right - originX + clipX);
				short solidY = (short)(solids[count].top - originY + clipY);
				short solidY2 = (short)(solids[count].bottom - originY + clipY);
				switch(solids[count].state) {
					case 1: {
						// Solids are drawn from fixed slots in idleFrames, so the image array must
						// hold at least 10 entries before any state 4 solid is drawn.
						GameScreen.drawImage(imageSet.idleFrames[6], (short)solidX, (short)solidY, Graphics.TOP | Graphics.LEFT);
						break;
					}
					case 2: {
						GameScreen.drawImage(imageSet.idleFrames[6], (short)solidX, (short)solidY, Graphics.TOP | Graphics.LEFT);
						GameScreen.setDrawColor(0x000000);
						// The line joins the solid's vertical midpoint to a post 6 pixels to its
						// left. The post rises to 24 pixels above the top, where frame 5 is drawn
						// 10 pixels left and 30 pixels up.
						GameScreen.drawLine(solidX, (solidY + solidY2) / 2, solidX - 6, (solidY + solidY2) / 2);
						GameScreen.drawLine(solidX - 6, solidY - 24, solidX - 6, (solidY + solidY2) / 2);
						GameScreen.drawImage(imageSet.idleFrames[5], solidX - 10, solidY - 30, Graphics.TOP | Graphics.LEFT);
						break;
					}
					case 3: {
						GameScreen.setRgbColor(192, 192, 192);
						// A 3-pixel-wide bar inset 2 pixels from the top and bottom. The height
						// goes negative for solids shorter than 4 pixels.
						GameScreen.fillRect(solidX + 2, solidY + 2, 3, solidY2 - solidY - 4);
						GameScreen.drawRect(solidX, solidY, 7, solidY2 - solidY);
						GameScreen.setDrawColor(16777215);
						GameScreen.drawRect(solidX + 1, solidY + 1, 5, solidY2 - solidY - 2);
						break;
					}
					case 4: {
						GameScreen.drawImage(imageSet.idleFrames[9], (short)solidX, (short)solidY, Graphics.TOP | Graphics.LEFT);
						break;
					}
				}
			}
		}
		if(ledges != null) {
			for(byte count = 0; count < ledges.length; count++) {
				short targetX = (short)(ledges[count].left - originX + clipX);
				short targetX2 = (short)(ledges[count].right - originX + clipX);
				short targetY = (short)(ledges[count].top - originY + clipY);
				short targetY2 = (short)(ledges[count].bottom - originY + clipY);
				byte stateIndex = ledges[count].state;
				switch(stateIndex) {
					case 10: 
					case 11: 
					case 1: {
						// Ledges are one to three overlapping beam blocks wide
						short ledgeW = (short)(imageSet.idleFrames[2].getWidth() - 5);
						int count2 = 0;
						// States 1, 10 and 11 map to 1, 2 and 3 blocks.
						if(stateIndex == 1) count2 = 1;
						if(stateIndex == 10) count2 = 2;
						if(stateIndex == 11) count2 = 3;
						for(short count3 = 0; count3 < count2; count3++) {
							GameScreen.drawImage(imageSet.idleFrames[2], targetX + count3 * ledgeW, targetY, Graphics.TOP | Graphics.LEFT);
						}
						break;
					}
					case 5: {
						GameScreen.setRgbColor(143, 90, 41);
						GameScreen.fillRect(targetX, targetY, targetX2 - targetX, 6);
						GameScreen.setRgbColor(109, 153, 163);
						GameScreen.fillRect(targetX + 3, targetY + 6, targetX2 - targetX - 6, 4);
						GameScreen.setRgbColor(241, 217, 189);
						GameScreen.drawLine(targetX + 1, targetY + 1, targetX2 - 1, targetY + 1);
						GameScreen.setRgbColor(44, 10, 0);
						GameScreen.drawRect(targetX, targetY, targetX2 - targetX, 6);
						GameScreen.setRgbColor(16, 45, 86);
						GameScreen.drawRect(targetX + 3, targetY + 6, targetX2 - targetX - 6, 4);
						break;
					}
				}
			}
		}
		if(spikes != null) {
			for(byte count = 0; count < spikes.length; count++) {
				short trapX = (short)(spikes[count].left - originX + clipX);
				short trapX2 = (short)(spikes[count].right - originX + clipX);
				short trapY = (short)(spikes[count].top - originY + clipY);
				short trapY2 = (short)(spikes[count].bottom - originY + clipY);
				switch(spikes[count].state) {
					case 5:
					case 6: {
						GameScreen.drawImage(imageSet.idleFrames[0], (short)trapX, (short)trapY, Graphics.TOP | Graphics.LEFT);
						break;
					}
					case 7: {
						// The third argument 2 and the index 0 or 1 choose which tile of
						// idleFrames[1] to draw for this spike orientation.
						GameScreen.drawTiles(imageSet.idleFrames[1], 0, 2, trapX, trapY);
						break;
					}
					case 8: {
						GameScreen.drawTiles(imageSet.idleFrames[1], 1, 2, trapX, trapY);
						break;
					}
					case 9: {
						GameScreen.drawTiles(imageSet.idleFrames[1], 0, 2, trapX, trapY);
						GameScreen.setRgbColor(41, 181, 254);
						// States 9 to 12 add a 5-pixel colour marker 35 pixels below the top.
						// States 9 and 10 use one colour and states 11 and 12 use another, at the
						// left end or from offset 20.
						GameScreen.fillRect(trapX, trapY + 35, 2, 5);
						break;
					}
					case 10: {
						GameScreen.drawTiles(imageSet.idleFrames[1], 1, 2, trapX, trapY);
						GameScreen.setRgbColor(41, 181, 254);
						GameScreen.fillRect(trapX + 20, trapY + 35, 2, 5);
						GameScreen.fillRect(trapX + 23, trapY + 35, 16, 5);
						break;
					}
					case 11: {
						GameScreen.drawTiles(imageSet.idleFrames[1], 0, 2, trapX, trapY);
						GameScreen.setRgbColor(225, 22, 36);
						GameScreen.fillRect(trapX, trapY + 35, 2, 5);
						break;
					}
					case 12: {
						GameScreen.drawTiles(imageSet.idleFrames[1], 1, 2, trapX, trapY);
						GameScreen.setRgbColor(225, 22, 36);
						GameScreen.fillRect(trapX + 20, trapY + 35, 2, 5);
						GameScreen.fillRect(trapX + 23, trapY + 35, 16, 5);
						break;
					}
				}
			}
		}
		if(enemies != null) {
			for(byte count = 0; count < enemies.length; count++) {
				short enemyX = (short)(enemies[count].left - originX + clipX);
				short enemyX2 = (short)(enemies[count].right - originX + clipX);
				short enemyY = (short)(enemies[count].top - originY + clipY);
				short enemyY2 = (short)(enemies[count].bottom - originY + clipY);
				byte state = enemies[count].state;
				int pushIndex = 0;
				switch(state) {
					case 1:
					case 9: {
						int stack = 1;
						// State 9 stacks two copies 60 pixels apart, and state 1 draws one.
						if(state == 9) stack = 2;
						for(byte count2 = 0; count2 < stack; count2++) {
							GameScreen.drawImage(imageSet.idleFrames[4], enemyX, enemyY + count2 * 60, Graphics.TOP | Graphics.LEFT);
						}
						break;
					}
					case 2: {
						GameScreen.drawImage(imageSet.idleFrames[7], (short)enemyX, (short)enemyY, Graphics.TOP | Graphics.LEFT);
						break;
					}
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8: {
						GameScreen.drawImage(imageSet.idleFrames[3], (short)enemyX, (short)enemyY, Graphics.TOP | Graphics.LEFT);

						// Badge drawn above the enemy, chosen by its kind
						switch(enemies[count].kind) {
							case 1: {

								// Kind 1 uses tile 1 of the four-tile strip idleFrames[8]. The
								// player frames use tiles 0, 2 and 3 of the same strip.
								GameScreen.drawTiles(imageSet.idleFrames[8], 1, 4, enemyX, enemyY - 25);
								break;
							}
							case 2: {
								GameScreen.setRgbColor(134, 218, 101);
								GameScreen.fillRect(enemyX, enemyY - 25, 20, 14);
								GameScreen.setRgbColor(0x4a, 0xab, 0x24);
								GameScreen.drawLine(enemyX + 6, (enemyY - 25) + 4, enemyX + 16, (enemyY - 25) + 4);
								GameScreen.drawLine(enemyX + 6, (enemyY - 25) + 8, enemyX + 16, (enemyY - 25) + 8);
								GameScreen.setRgbColor(0x24, 0x24, 0x24);
								GameScreen.drawRect(enemyX, enemyY - 25, 20, 14);
								break;
							}
							case 3: {
								GameScreen.setRgbColor(87, 135, 219);
								GameScreen.fillRect(enemyX, enemyY - 25, 20, 14);
								GameScreen.setRgbColor(0x00, 0x4b, 0xcf);
								GameScreen.drawLine(enemyX + 6, (enemyY - 25) + 4, enemyX + 16, (enemyY - 25) + 4);
								GameScreen.drawLine(enemyX + 6, (enemyY - 25) + 8, enemyX + 16, (enemyY - 25) + 8);
								GameScreen.setRgbColor(0x24, 0x24, 0x24);
								GameScreen.drawRect(enemyX, enemyY - 25, 20, 14);
								break;
							}
							case 4: {
								GameScreen.setRgbColor(229, 120, 101);
								GameScreen.fillRect(enemyX, enemyY - 25, 20, 14);
								GameScreen.setRgbColor(0xcf, 0x20, 0x00);
								GameScreen.drawLine(enemyX + 6, (enemyY - 25) + 4, enemyX + 16, (enemyY - 25) + 4);
								GameScreen.drawLine(enemyX + 6, (enemyY - 25) + 8, enemyX + 16, (enemyY - 25) + 8);
								GameScreen.setRgbColor(0x24, 0x24, 0x24);
								GameScreen.drawRect(enemyX, enemyY - 25, 20, 14);
								break;
							}
						}
						break;
					}
				}
			}
		}
		if(player != null) {
			short playerX = (short)(player.left - originX + clipX);
			short playerX2 = (short)(player.right - originX + clipX);
			short playerY = (short)(player.top - originY + clipY);
			short playerY2 = (short)(player.bottom - originY + clipY);
			byte state = player.state;
			// The player is drawn only in states 11, 13 and 14. In any other state, including
			// those set through setState, nothing is drawn.
			switch(state) {
				case 11: {
					GameScreen.drawTiles(imageSet.idleFrames[8], 0, 4, playerX, playerY);
					break;
				}
				case 13: {
					GameScreen.drawTiles(imageSet.idleFrames[8], 2, 4, playerX, playerY);
					break;
				}
				case 14: {
					GameScreen.drawTiles(imageSet.idleFrames[8], 3, 4, playerX, playerY);
					break;
				}
			}
		}
	}
}
