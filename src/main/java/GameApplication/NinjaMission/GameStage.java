/*
 * Draws a level's terrain pieces and its item onto GameScreen, and resizes projectile objects
 * horizontally when their state changes. The constructor hands the position and piece arrays to
 * Terrain and keeps the enemies, the item and the MissionPlayState whose sceneImages array
 * supplies every bitmap. In draw, each piece's state byte picks a drawing routine, and a piece
 * whose state has no case is skipped. Every piece is converted from world to screen coordinates
 * through the clip origin GameScreen reports at call time. Images are read from sceneImages by
 * fixed index, so that array must be filled before the first draw.
 */
package GameApplication.NinjaMission;

import IxneFen.GameScreen;
import IxneFen.GameEnvironment.Terrain;
import IxneFen.GameEnvironment.GameObject2D.Projectile2D;
import IxneFen.GameEnvironment.GameObject2D.Rect2D;
import javax.microedition.lcdui.Graphics;

/**
 * Stage that draws every terrain piece and the pick-up item relative to a scrolling origin,
 * using images from the shared MissionPlayState.
 */
public class GameStage extends Terrain {

	/**
	 * Source of all bitmaps; draw reads sceneImages slots 0 through 9, so a null imageSet throws
	 * at the first piece whose state needs an image.
	 */
	private MissionPlayState imageSet = null;
	public Enemy enemies[] = null;
	/**
	 * Drawn after every terrain piece; when null it is skipped.
	 */
	public Projectile2D item = null;
	
	/**
	 * The arrays are stored by reference, not copied. draw checks each piece array and the wall
	 * for null, so a stage may leave any of them out.
	 */
	public GameStage(short x, short endX, Rect2D scenery[], Rect2D blocks[], Projectile2D mechanisms[], Rect2D floors[], Projectile2D triggers[], Rect2D wall, Enemy enemies[], Projectile2D item, MissionPlayState imageSet) {
		super(x, endX, scenery, blocks, mechanisms, floors, triggers, wall);
		this.enemies = enemies;
		this.item = item;
		this.imageSet = imageSet;
	}
	
	/**
	 * Sets obj.state, then recomputes right from the left edge read before the change. States 7, 9
	 * and 11 give a width of 5 and states 8, 10 and 12 a width of 19; any other state leaves right
	 * as it was. Example: left 100 with state 8 gives right 119.
	 */
	public void setState(Projectile2D obj, byte state) {
		short objX = obj.left;
		obj.state = state;
		// The right edge follows the width of the new state's frame
		switch(state) {
			case 7:
			case 9:
			case 11: {
				obj.right = (short)(objX + 5);
				break;
			}
			case 8:
			case 10:
			case 12: {
				obj.right = (short)(objX + 19);
				break;
			}
		}
	}
	
	/**
	 * Draws the whole stage once per call, with originX and originY as the world point shown at
	 * the clip's top-left corner. Draw order sets layering: floors, wall, scenery, blocks, mechanisms,
	 * triggers, then the item on top.
	 */
	public void draw(short originX, short originY) {
		// Adding the clip origin maps the world point (originX, originY) to the clip's top-left
		// corner. Example: a floor with left 300, originX 250 and clipX 0 lands at screen x 50.
		int clipX = GameScreen.getClipX();
		int clipY = GameScreen.getClipY();
		if(floors != null) {
			for(byte count = 0; count < floors.length; count++) {
				// The short cast wraps results outside -32768..32767, so screen positions are only
				// correct for pieces within that range of the origin.
				short pieceX = (short)(floors[count].left - originX + clipX);
				short pieceX2 = (short)(floors[count].right - originX + clipX);
				short pieceY = (short)(floors[count].top - originY + clipY);
				short pieceY2 = (short)(floors[count].bottom - originY + clipY);
				byte type = floors[count].state;
				// States 2-4 and 7-9 first draw a coloured strip, then share the body fill and top
				// line below; state 5 has its own fixed-height drawing; other states draw nothing.
				switch(type) {
					case 2:
					case 3:
					case 4:
					case 7:
					case 8:
					case 9: {
						switch(type) {
							case 2: {
								GameScreen.setRgbColor(0x55, 0x45, 0x10);
								// The 30-pixel strip sits wholly above the piece, ending exactly
								// at pieceY.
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
								// States 7-9 shift the strip 12 pixels right and add a column from
								// world y 0 whose height is the floor's world top, so it ends at
								// pieceY. Example: top 200, originY 50, clipY 0 gives a column
								// from screen y -50, 200 tall, ending at 150.
								GameScreen.fillRect(pieceX + 12, -originY + clipY, pieceX2 - pieceX, floors[count].top);
								GameScreen.setRgbColor(0x11, 0xA2, 0x03);
								GameScreen.fillRect(pieceX + 12, pieceY - 30, pieceX2 - pieceX, 30);
								break;
							}
							case 8: {
								GameScreen.setRgbColor(0x27, 0x97, 0xd9);
								GameScreen.fillRect(pieceX + 12, -originY + clipY, pieceX2 - pieceX, floors[count].top);
								GameScreen.setRgbColor(0x1d, 0x55, 0xa4);
								GameScreen.fillRect(pieceX + 12, pieceY - 30, pieceX2 - pieceX, 30);
								break;
							}
							case 9: {
								GameScreen.setRgbColor(0xB9, 0x35, 0x58);
								GameScreen.fillRect(pieceX + 12, -originY + clipY, pieceX2 - pieceX, floors[count].top);
								GameScreen.setRgbColor(0xA9, 0x00, 0x04);
								GameScreen.fillRect(pieceX + 12, pieceY - 30, pieceX2 - pieceX, 30);
								break;
							}
						}
						GameScreen.setRgbColor(0x1C, 0x59, 0x58);
						// Shared by all six strip states and drawn after the strip. The body fills
						// from top to bottom, and the top line stops 2 pixels short of the right
						// edge.
						GameScreen.fillRect(pieceX, pieceY, pieceX2 - pieceX, pieceY2 - pieceY);
						GameScreen.setRgbColor(0x24, 0x00, 0x00);
						GameScreen.drawLine(pieceX, pieceY, pieceX2 - 2, pieceY);
						break;
					}
					case 5: {
						GameScreen.setRgbColor(0x8F, 0x5A, 0x29);
						// State 5 ignores the floor's bottom: it draws a 6-pixel band, then a
						// 4-pixel band inset 3 pixels on each side. Example: a 40-pixel-wide floor
						// gets an inner band 34 wide.
						GameScreen.fillRect(pieceX, pieceY, pieceX2 - pieceX, 6);
						GameScreen.setRgbColor(0x6D, 0x99, 0xA3);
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
		// The wall is drawn only in state 6; any other state leaves it invisible.
		if(wall != null) {
			// The screen rectangle is computed before the state check, so it is done even when
			// nothing is drawn.
			short wallX = (short)(wall.left - originX + clipX);
			short wallX2 = (short)(wall.right - originX + clipX);
			short wallY = (short)(wall.top - originY + clipY);
			short wallY2 = (short)(wall.bottom - originY + clipY);
			switch(wall.state) {
				case 6: {
					GameScreen.setRgbColor(0x9D, 0x73, 0x48);
					GameScreen.fillRect(wallX, wallY, wallX2 - wallX, wallY2 - wallY);
					GameScreen.setRgbColor(0x33, 0x00, 0x00);
					GameScreen.drawRect(wallX, wallY, wallX2 - wallX, wallY2 - wallY);
					break;
				}
			}
		}
		if(scenery != null) {
			for(byte count = 0; count < scenery.length; count++) {
				short sceneryX = (short)(scenery[count].left - originX + clipX);
				short sceneryY = (short)(scenery[count].top - originY + clipY);
				short sceneryY2 = (short)(scenery[count].bottom - originY + clipY);
				switch(scenery[count].state) {
					case 1: {
						// Scenery is drawn from fixed slots in sceneImages, so the image array must
						// hold at least 10 entries before any state 4 piece is drawn.
						GameScreen.drawImage(imageSet.sceneImages[6], sceneryX, sceneryY, Graphics.TOP | Graphics.LEFT);
						break;
					}
					case 2: {
						// State 2 reuses the state 1 image and adds a connector line and a second
						// image.
						GameScreen.drawImage(imageSet.sceneImages[6], sceneryX, sceneryY, Graphics.TOP | Graphics.LEFT);
						GameScreen.setDrawColor(0x000000);
						// The line joins the piece's vertical midpoint to a post 6 pixels to its
						// left. The post rises to 24 pixels above the top, where frame 5 is drawn
						// 10 pixels left and 30 pixels up.
						GameScreen.drawLine(sceneryX, (sceneryY + sceneryY2) / 2, sceneryX - 6, (sceneryY + sceneryY2) / 2);
						GameScreen.drawLine(sceneryX - 6, sceneryY - 24, sceneryX - 6, (sceneryY + sceneryY2) / 2);
						GameScreen.drawImage(imageSet.sceneImages[5], sceneryX - 10, sceneryY - 30, Graphics.TOP | Graphics.LEFT);
						break;
					}
					case 3: {
						GameScreen.setRgbColor(192, 192, 192);
						// A 3-pixel-wide bar inset 2 pixels from the top and bottom. The height
						// goes negative for scenery shorter than 4 pixels.
						GameScreen.fillRect(sceneryX + 2, sceneryY + 2, 3, sceneryY2 - sceneryY - 4);
						// The outer frame is a fixed 7 pixels wide whatever the piece's right
						// edge; the white (0xFFFFFF) inner frame is 5 wide, inset 1 pixel.
						GameScreen.drawRect(sceneryX, sceneryY, 7, sceneryY2 - sceneryY);
						GameScreen.setDrawColor(16777215);
						GameScreen.drawRect(sceneryX + 1, sceneryY + 1, 5, sceneryY2 - sceneryY - 2);
						break;
					}
					case 4: {
						GameScreen.drawImage(imageSet.sceneImages[9], sceneryX, sceneryY, Graphics.TOP | Graphics.LEFT);
						break;
					}
				}
			}
		}
		if(blocks != null) {
			for(byte count = 0; count < blocks.length; count++) {
				short blockX = (short)(blocks[count].left - originX + clipX);
				short blockX2 = (short)(blocks[count].right - originX + clipX);
				short blockY = (short)(blocks[count].top - originY + clipY);
				byte stateIndex = blocks[count].state;
				switch(stateIndex) {
					case 10: 
					case 11: 
					case 1: {
						// Ledges are one to three overlapping beam blocks wide
						short ledgeW = (short)(imageSet.sceneImages[2].getWidth() - 5);
						int count2 = 0;
						if(stateIndex == 1) count2 = 1;
						if(stateIndex == 10) count2 = 2;
						if(stateIndex == 11) count2 = 3;
						for(short count3 = 0; count3 < count2; count3++) {
							GameScreen.drawImage(imageSet.sceneImages[2], blockX + count3 * ledgeW, blockY, Graphics.TOP | Graphics.LEFT);
						}
						break;
					}
					case 5: {
						GameScreen.setRgbColor(143, 90, 41);
						// Matches floor state 5 except that the highlight is a 1-pixel line
						// spanning the block inset by 1 pixel on each side, not a 2-pixel fill.
						GameScreen.fillRect(blockX, blockY, blockX2 - blockX, 6);
						GameScreen.setRgbColor(109, 153, 163);
						GameScreen.fillRect(blockX + 3, blockY + 6, blockX2 - blockX - 6, 4);
						GameScreen.setRgbColor(241, 217, 189);
						GameScreen.drawLine(blockX + 1, blockY + 1, blockX2 - 1, blockY + 1);
						GameScreen.setRgbColor(44, 10, 0);
						GameScreen.drawRect(blockX, blockY, blockX2 - blockX, 6);
						GameScreen.setRgbColor(16, 45, 86);
						GameScreen.drawRect(blockX + 3, blockY + 6, blockX2 - blockX - 6, 4);
						break;
					}
				}
			}
		}
		if(mechanisms != null) {
			for(byte count = 0; count < mechanisms.length; count++) {
				short mechanismX = (short)(mechanisms[count].left - originX + clipX);
				short mechanismY = (short)(mechanisms[count].top - originY + clipY);
				switch(mechanisms[count].state) {
					case 5:
					case 6: {
						// States 5 and 6 look identical; only behaviour elsewhere can tell them
						// apart.
						GameScreen.drawImage(imageSet.sceneImages[0], mechanismX, mechanismY, Graphics.TOP | Graphics.LEFT);
						break;
					}
					case 7: {
						// The third argument 2 and the index 0 or 1 choose which tile of
						// sceneImages[1] to draw for this gate.
						GameScreen.drawTiles(imageSet.sceneImages[1], 0, 2, mechanismX, mechanismY);
						break;
					}
					case 8: {
						GameScreen.drawTiles(imageSet.sceneImages[1], 1, 2, mechanismX, mechanismY);
						break;
					}
					case 9: {
						GameScreen.drawTiles(imageSet.sceneImages[1], 0, 2, mechanismX, mechanismY);
						GameScreen.setRgbColor(41, 181, 254);
						// Two-pixel-wide, 5-pixel-high markers sit 35 pixels below the mechanism
						// top. The tile 0 states mark the left edge, and the tile 1 states mark x
						// + 20 plus a 16-wide bar at x + 23. States 9 and 10 use blue, while 11
						// and 12 use red.
						GameScreen.fillRect(mechanismX, mechanismY + 35, 2, 5);
						break;
					}
					case 10: {
						GameScreen.drawTiles(imageSet.sceneImages[1], 1, 2, mechanismX, mechanismY);
						GameScreen.setRgbColor(41, 181, 254);
						GameScreen.fillRect(mechanismX + 20, mechanismY + 35, 2, 5);
						GameScreen.fillRect(mechanismX + 23, mechanismY + 35, 16, 5);
						break;
					}
					case 11: {
						GameScreen.drawTiles(imageSet.sceneImages[1], 0, 2, mechanismX, mechanismY);
						GameScreen.setRgbColor(225, 22, 36);
						GameScreen.fillRect(mechanismX, mechanismY + 35, 2, 5);
						break;
					}
					case 12: {
						GameScreen.drawTiles(imageSet.sceneImages[1], 1, 2, mechanismX, mechanismY);
						GameScreen.setRgbColor(225, 22, 36);
						GameScreen.fillRect(mechanismX + 20, mechanismY + 35, 2, 5);
						GameScreen.fillRect(mechanismX + 23, mechanismY + 35, 16, 5);
						break;
					}
				}
			}
		}
		if(triggers != null) {
			for(byte count = 0; count < triggers.length; count++) {
				short triggerX = (short)(triggers[count].left - originX + clipX);
				short triggerY = (short)(triggers[count].top - originY + clipY);
				byte state = triggers[count].state;
				switch(state) {
					case 1:
					case 9: {
						// State 9 stacks two copies of the same image 60 pixels apart; state 1
						// draws one.
						int stack = 1;
						if(state == 9) stack = 2;
						for(byte count2 = 0; count2 < stack; count2++) {
							GameScreen.drawImage(imageSet.sceneImages[4], triggerX, triggerY + count2 * 60, Graphics.TOP | Graphics.LEFT);
						}
						break;
					}
					case 2: {
						GameScreen.drawImage(imageSet.sceneImages[7], triggerX, triggerY, Graphics.TOP | Graphics.LEFT);
						break;
					}
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8: {
						// States 3-8 share one image and differ only through the kind switch
						// below. A kind outside 1-4 gets no badge.
						GameScreen.drawImage(imageSet.sceneImages[3], triggerX, triggerY, Graphics.TOP | Graphics.LEFT);

						// Badge drawn above the trigger, chosen by its kind
						switch(triggers[count].kind) {
							case 1: {

								// Kind 1 uses tile 1 of the four-tile strip sceneImages[8]. The
								// item frames use tiles 0, 2 and 3 of the same strip.
								GameScreen.drawTiles(imageSet.sceneImages[8], 1, 4, triggerX, triggerY - 25);
								break;
							}
							case 2: {
								GameScreen.setRgbColor(134, 218, 101);
								GameScreen.fillRect(triggerX, triggerY - 25, 20, 14);
								GameScreen.setRgbColor(0x4a, 0xab, 0x24);
								GameScreen.drawLine(triggerX + 6, (triggerY - 25) + 4, triggerX + 16, (triggerY - 25) + 4);
								GameScreen.drawLine(triggerX + 6, (triggerY - 25) + 8, triggerX + 16, (triggerY - 25) + 8);
								GameScreen.setRgbColor(0x24, 0x24, 0x24);
								GameScreen.drawRect(triggerX, triggerY - 25, 20, 14);
								break;
							}
							case 3: {
								GameScreen.setRgbColor(87, 135, 219);
								GameScreen.fillRect(triggerX, triggerY - 25, 20, 14);
								GameScreen.setRgbColor(0x00, 0x4b, 0xcf);
								GameScreen.drawLine(triggerX + 6, (triggerY - 25) + 4, triggerX + 16, (triggerY - 25) + 4);
								GameScreen.drawLine(triggerX + 6, (triggerY - 25) + 8, triggerX + 16, (triggerY - 25) + 8);
								GameScreen.setRgbColor(0x24, 0x24, 0x24);
								GameScreen.drawRect(triggerX, triggerY - 25, 20, 14);
								break;
							}
							case 4: {
								GameScreen.setRgbColor(229, 120, 101);
								GameScreen.fillRect(triggerX, triggerY - 25, 20, 14);
								GameScreen.setRgbColor(0xcf, 0x20, 0x00);
								GameScreen.drawLine(triggerX + 6, (triggerY - 25) + 4, triggerX + 16, (triggerY - 25) + 4);
								GameScreen.drawLine(triggerX + 6, (triggerY - 25) + 8, triggerX + 16, (triggerY - 25) + 8);
								GameScreen.setRgbColor(0x24, 0x24, 0x24);
								GameScreen.drawRect(triggerX, triggerY - 25, 20, 14);
								break;
							}
						}
						break;
					}
				}
			}
		}
		if(item != null) {
			short itemX = (short)(item.left - originX + clipX);
			short itemY = (short)(item.top - originY + clipY);
			byte state = item.state;
			// The item is drawn only in states 11, 13 and 14. In any other state, including
			// those set through setState, nothing is drawn.
			switch(state) {
				case 11: {
					// The item's tile index comes from its state: 11 gives tile 0, 13 gives tile 2
					// and 14 gives tile 3 of the four-tile strip.
					GameScreen.drawTiles(imageSet.sceneImages[8], 0, 4, itemX, itemY);
					break;
				}
				case 13: {
					GameScreen.drawTiles(imageSet.sceneImages[8], 2, 4, itemX, itemY);
					break;
				}
				case 14: {
					GameScreen.drawTiles(imageSet.sceneImages[8], 3, 4, itemX, itemY);
					break;
				}
			}
		}
	}
}
