/*
 * Base canvas for game screens: it runs a repaint loop on its own thread, draws through one shared
 * static Graphics, renders text from bitmap font strips, and keeps a list of text items that can
 * be scrolled or stepped through. start() loads both font strips and the sound settings, starts
 * the frame thread, then calls the subclass's initGame(). Every static drawing helper uses the
 * Graphics stored by setGraphics, which is null until then, so it must be set before any drawing.
 * The list state is shared: scrollOffset is a pixel offset (0 or less) for drawMenu and scrollBy,
 * but the selected index for moveCursor and drawItems.
 */
package IxneFen;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * 
 * GameScreen base class
 * 
 */

public abstract class GameScreen extends Canvas implements Runnable {
    // Constants of game keys

    public final int keyUp = -1;
    public final int keyDown = -2;
    public final int keyLeft = -3;
    public final int keyRight = -4;
    public final int keyFire = -5;
    public final int keySoftLeft = -6;
    public final int keySoftRight = -7;
    public static Image backBuffer;
    /**
     * Logical content size; getContentY centres this height on the real canvas, e.g. a 220 px high
     * screen gives (220 - 208) / 2 = 6.
     */
    public int contentWidth = 176;
    public int contentHeight = 208;
    private Thread thread = null;// Main thread
    /**
     * run() treats this as the minimum length of a frame; at 0 its wait loop never runs and
     * repaints are requested back to back.
     */
    public static short frameDelay = 0;		// Delay time between frames (ms)
    public SoundManager soundManager = null;
    /**
     * run() reads this only once per frame, so clearing it ends the thread after the current
     * frame's wait.
     */
    public boolean running = true;		// Is main game thread running?
    /**
     * Static, so every screen shares the strips loaded by the latest start(); each strip holds 42
     * glyphs side by side.
     */
    private static Image[] fontImages;	// Font images (index 0: font01.png; 1: font02.png)
    private static Graphics graphics = null;
    /**
     * Last colour set through setDrawColor or setRgbColor, which both force the alpha byte to
     * full.
     */
    private static int drawColor = 0;
    public String[] menuItems = null;
    private short scrollOffset = 0;
    /**
     * Most negative allowed scroll offset; only drawMenu computes it, so scrollBy before the first
     * drawMenu clamps against 0.
     */
    private short scrollLimit = 0;
    private boolean scrollable = false;
    /**
     * Set once drawMenu has drawn the scrollbar; drawMenu then does nothing until scrollBy or
     * setWrappedItems clears it.
     */
    private boolean scrollBarDrawn = false;
    /**
     * Indices into fontImages: itemFont for normal rows, selectedFont for the row at scrollOffset
     * in drawItems.
     */
    private byte itemFont = 0;
    private byte selectedFont = 0;

    public int getContentX() {
        return 0;
    }

    public int getContentY() {
        return (getHeight() - contentHeight) / 2;
    }

    public void setSoundManager(SoundManager sndManager) {
        soundManager = sndManager;
    }

    /**
     * Fonts and sound settings are loaded before the thread starts, so the first frames can use
     * them; initGame runs after the thread has started and may overlap with the first repaints.
     */
    public synchronized void start() {
        // Load font images
        fontImages = new Image[2];
        fontImages[0] = loadImage("/other/font01.png");
        fontImages[1] = loadImage("/other/font02.png");
        if (soundManager != null) {
            soundManager.loadSettings();
        }

        thread = new Thread(this);
        thread.start();

        initGame();
    }

    /**
     * Each pass updates sound, requests a repaint, then waits out the rest of the frame; repaint()
     * only queues a paint, so the timing mostly covers the request, not the painting.
     */
    public void run() {
        long delay;
        // Save current time

        while (running) {

            if (soundManager != null) {
                soundManager.update();
            }

            long frameStart = System.currentTimeMillis();

            repaint();

            // Calculate the delay value for next frame in milliseconds
            while ((delay = System.currentTimeMillis() - frameStart) < frameDelay) {
                // The elapsed time is checked again after each wait because wait can return early;
                // with frameDelay 120 and 30 ms already spent, it waits up to 90 ms.
                try {
                    // Delay until next frame needs to be drawn
                    synchronized (this) {
                        wait(frameDelay - delay);
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Called by start() after the frame thread is running.
     */
    public abstract void initGame();

    public long lastFrameTime;
    public long stateStartTime;
    public byte currentState;
    public byte previousState;
    public boolean stateChanged = false;

    /**
     * Unlike changeState, previous and current both become newState, so no earlier state is
     * remembered; used for the first state.
     */
    public void setState(byte newState) {
        stateChanged = true;
        previousState = newState;
        currentState = newState;
    }

    public void changeState(byte newState) {
        stateChanged = true;
        previousState = currentState;
        currentState = newState;
    }

    /**
     * A hidden canvas in state 75 moves to state 70 through changeState, so previousState keeps
     * 75.
     */
    public void hideNotify() {
        if (currentState == 75) {
            changeState((byte) 70);
        }

        super.hideNotify();
    }

    public void showNotify() {
    }

    public static void setGraphics(Graphics g) {
        graphics = g;
    }

    public static void drawImage(Image img, int x, int y, int anchor) {
        graphics.drawImage(img, x, y, anchor);
    }

    public static void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    public static void drawRect(int x, int y, int width, int height) {
        graphics.drawRect(x, y, width, height);
    }

    public static void fillRect(int x, int y, int width, int height) {
        if (!isUnsignedLess(drawColor, -16777216)) {
            graphics.fillRect(x, y, width, height);
        } else {
            graphics.fillRect(x, y, width, height);
        }
    }

    public static int getClipHeight() {
        return graphics.getClipHeight();
    }

    public static int getClipWidth() {
        return graphics.getClipWidth();
    }

    public static int getClipX() {
        return graphics.getClipX();
    }

    public static int getClipY() {
        return graphics.getClipY();
    }

    /**
     * setClip replaces the clip outright, so helpers can restore a saved clip exactly;
     * intersecting it again with the same rectangle leaves it unchanged.
     */
    public static void setClipRect(int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
        graphics.clipRect(x, y, width, height);
    }

    /**
     * Values below 0x01000000 as unsigned numbers carry no alpha byte, so 16777216 is subtracted
     * to make it 0xFF; e.g. 0x00FF0000 (16711680) becomes -65536, which is 0xFFFF0000.
     */
    public static void setDrawColor(int argb) {
        drawColor = argb;
        if (isUnsignedLess(drawColor, 16777216)) {
            drawColor -= 16777216;
        }

        graphics.setColor(drawColor);
    }

    /**
     * Each component is reduced modulo 256 for drawColor; r 255, g 128, b 0 gives 0xFFFF8000.
     */
    public static void setRgbColor(int r, int g, int b) {
        graphics.setColor(r, g, b);
        drawColor = -16777216 + ((r % 256) << 16) + ((g % 256) << 8) + (b % 256);
    }

    /**
     * Returns null when the image can't be created, e.g. a missing resource, instead of throwing.
     */
    public static Image loadImage(String name) {
        try {
            return Image.createImage(name);
        } catch (Exception ex) {
        }

        return null;
    }

    /**
     * Two passes: the first counts the lines so the array is sized exactly, the second wraps each
     * long entry again and copies its lines in. A text exactly width characters long stays one
     * line. With width 10, "HELLO BIG WORLD" becomes "HELLO BIG" and "WORLD".
     */
    public void setWrappedItems(String[] text, int width, boolean scrollable) {
        clearItems();
        scrollBarDrawn = false;

        String[] tempItems = null;  // For wrapping text

        short itemCount = 0;

        for (short i = 0; i < text.length; i++) {
            // Wrap text into width wide lines
            if (text[i].length() > width) {
                tempItems = wrapText(text[i], width);
                itemCount += tempItems.length;      // Add wrapped item count
            } else {
                itemCount++;        // Add it as one line
            }
        }

        menuItems = new String[itemCount];
        // The scroll position is reset; scrollLimit is left as it is until the next drawMenu
        // recomputes it.
        scrollOffset = 0;
        this.scrollable = scrollable;

        // Valid items
        short cpyCount = 0;
        for (short i = 0; i < text.length; i++) {
            if (text[i].length() > width) {
                tempItems = wrapText(text[i], width);

                // Add items
                System.arraycopy(tempItems, 0,
                        menuItems, cpyCount, tempItems.length);

                cpyCount += tempItems.length;

            } else {
                menuItems[cpyCount++] = text[i];
            }
        }
    }

    public short getScrollOffset() {
        return scrollOffset;
    }

    public short getScrollLimit() {
        return scrollLimit;
    }

    public boolean isScrollBarDrawn() {
        return scrollBarDrawn;
    }

    public void scrollBy(byte distance) {
        if (menuItems == null) {
            return;
        }

        // Move scroll offset
        scrollOffset += distance;

        // Limit scrolling
        if (scrollOffset > 0) {
            // Offsets are 0 or negative: 0 shows the first item and scrollLimit shows the last
            // rows at the bottom of the area.
            scrollOffset = 0;
        }

        if (scrollOffset < scrollLimit) {
            scrollOffset = scrollLimit;
        }

        // Clearing the flag lets the next drawMenu redraw the items and the scrollbar at the new
        // offset.
        scrollBarDrawn = false;
    }

    public void drawMenu(int x, int scrollX, int scrollY, int scrollBottom,
            int spaceY, int fontType) {
        if (menuItems == null) {
            return;
        }

        // If scrollbar allready drawn, return
        if (scrollBarDrawn) {
            // Once drawn, the menu is not drawn again until the flag is cleared, so the list is
            // only redrawn when it changes.
            return;
        }

        // Draw menu items
        for (short i = 0; i < menuItems.length; i++) {
            // Keep text inside
            if ((scrollY + (spaceY * i) + scrollOffset) >= scrollY
                    && (scrollY + (spaceY * i) + scrollOffset) < scrollBottom) {
                // A row is drawn only if its top lies from scrollY up to, but not including,
                // scrollBottom; with offset -40 and spacing 20, items 0 and 1 are skipped.
                drawText(menuItems[i], x, scrollY + (spaceY * i) + scrollOffset,
                        -1, itemFont, Graphics.TOP|Graphics.LEFT);
            }
        }

        // These two values are pixel heights: the visible area and the total
        // content. For example, a 100 px area with 10 items at 20 px gives scrollLimit = 100 - 200
        // = -100.
        short visibleHeight = (short) (scrollBottom - scrollY);
        short listHeight = (short) (menuItems.length * spaceY);

        scrollLimit = (short) (visibleHeight - listHeight);

        // With no items there is no content height to scale the thumb by, so no scrollbar
        if (scrollable && listHeight > 0) {
            // The thumb scales the offset and the area by visible/list height; with a visible
            // height of 100, a list height of 200 and offset -50, it starts 25 px below scrollY
            // and is 50 px tall.
            graphics.setColor(drawColor);
            fillRect(scrollX - 6, scrollY
                    + (-scrollOffset * visibleHeight / listHeight), 6, visibleHeight
                    * visibleHeight / listHeight);
            // The track line runs through the middle of the 6 px thumb column.
            drawLine(scrollX - 3, scrollY, scrollX - 3, scrollBottom);

            scrollBarDrawn = true;
        }
    }

    public void clearItems() {
        menuItems = null;

        System.gc();
    }

    /**
     * Stores the caller's array itself, so setItem later writes into that same array.
     */
    public void setItems(String[] items) {
        clearItems();

        menuItems = items;
        scrollOffset = 0;
    }

    /**
     * Treats scrollOffset as the selected index and wraps it: with 4 items, +1 from 3 gives 0 and
     * -1 from 0 gives 3; any step that goes past the end resets to 0.
     */
    public void moveCursor(int step) {
        if (menuItems == null) {
            return;
        }

        // Move scroll offset
        scrollOffset += step;

        // Limit cursor movement
        if (scrollOffset > menuItems.length - 1) {
            scrollOffset = 0;
        }

        if (scrollOffset < 0) {
            scrollOffset = (short) (menuItems.length - 1);
        }
    }

    public void setItem(int id, String newItem) {
        if (menuItems == null) {
            return;
        }

        // Item must exist
        if (id >= menuItems.length) {
            // Ids at or beyond the item count are ignored.
            return;
        }

        menuItems[id] = newItem;
    }

    /**
     * Selector 1 sets the normal row font, 2 the highlighted row font; any other value changes
     * nothing.
     */
    public void setFont(byte selectItem, byte fontNr) {
        if (selectItem == 1) {
            itemFont = fontNr;
        }

        if (selectItem == 2) {
            selectedFont = fontNr;
        }
    }

    public short getScrollPos() {
        return scrollOffset;
    }

    public void drawItems(int x, int startY, int lineSpacing, int align) {
        if (menuItems == null) {
            return;
        }

        byte activeFont = itemFont;

        for (byte i = 0; i < menuItems.length; i++) {
            // Here scrollOffset is the selected index, so that row uses selectedFont.
            if (i == scrollOffset) {
                activeFont = selectedFont;
            } else {
                activeFont = itemFont;
            }

            drawText(menuItems[i], x, startY + lineSpacing * i, -1, activeFont, align);
        }
    }

    /**
     * Compares as unsigned 32-bit numbers by the sign bit: if only i has it, i is larger; if only
     * j has it, i is smaller; otherwise a signed compare gives the right order. E.g.
     * isUnsignedLess(0x00FF0000, 0x01000000) is true and isUnsignedLess(0xFF000000, 0x01000000) is
     * false.
     */
    public static boolean isUnsignedLess(int i, int j) {
        if (((i) & 0x80000000) < 0) {
            if (((j) & 0x80000000) < 0) {
                return i < j;
            }

            return false;
        }

        if (((j) & 0x80000000) < 0)
        {
            return true;
        }

        return i < j;
    }

    // Text constants
    // 26 chars -> A-Z (Alphabet)
    // 10 chars -> 0-9 (Numbers)
    // 6 chars ->  , . ! : ' # (Text characters)
    public static void drawText(String text, int x, int y, int spaceX, byte fontNr,int align) {
        // Nothing is drawn before start() has loaded the fonts, or for a font number past the
        // loaded strips.
        if (fontImages == null) {
            return;
        }

        if (fontNr >= fontImages.length) {
            return;
        }

        // Save current clip rectangle
        int cX = getClipX();
        int cY = getClipY();
        int cW = getClipWidth();
        int cH = getClipHeight();

        // The strip holds 42 glyphs (26 letters, 10 digits, 6 marks), so a 252 px strip gives 6 px
        // glyphs.
        int fontWidth = fontImages[fontNr].getWidth() / 42;
        int fontHeight = fontImages[fontNr].getHeight();

        // Horizontal advance per character; a spaceX of -1 moves each glyph one pixel closer than
        // its width.
        int fontToTextSpace = fontWidth + spaceX;

        // The strip has only capital letters, so lowercase input is mapped to them.
        String upperText = text.toUpperCase();

        // align is compared for equality, so only plain HCENTER or RIGHT shift the text; with 10
        // characters, 6 px glyphs and spaceX -1, HCENTER moves x left by 25.
        if (align == Graphics.HCENTER)
            x -= (upperText.length() * (fontWidth + spaceX)) >> 1;
        else if (align == Graphics.RIGHT)
            x -= upperText.length() * (fontWidth + spaceX);

        // Print chars
        for (int j = 0; j < upperText.length(); j++) {
            byte fontPos = (byte) upperText.charAt(j);

            // Each supported character is mapped to its glyph index and the clip is narrowed to
            // that character's cell.
            if (fontPos == ',') {
                fontPos = 36;
                setClipRect(x + (j * (fontWidth + spaceX)), y, fontWidth,
                        fontHeight);
            } else if (fontPos == '.') {
                fontPos = 37;
                setClipRect(x + (j * (fontWidth + spaceX)), y, fontWidth,
                        fontHeight);
            } else if (fontPos == '!') {
                fontPos = 38;
                setClipRect(x + (j * (fontWidth + spaceX)), y, fontWidth,
                        fontHeight);
            } else if (fontPos == ':') {
                fontPos = 39;
                setClipRect(x + (j * (fontWidth + spaceX)), y, fontWidth,
                        fontHeight);
            } else if (fontPos == '\'') {
                fontPos = 40;
                setClipRect(x + (j * (fontWidth + spaceX)), y, fontWidth,
                        fontHeight);
            } else if (fontPos == '#') {
                fontPos = 41;
                setClipRect(x + (j * (fontWidth + spaceX)), y, fontWidth,
                        fontHeight);
            } else if (fontPos >= '0' && fontPos <= '9') // '0' = 48
            {
                fontPos = (byte) ((fontPos - 48) + 26);
                setClipRect(x + (j * (fontWidth + spaceX)), y, fontWidth,
                        fontHeight);
            } else if (fontPos >= 'A' && fontPos <= 'Z') // 'A' = 65
            {
                fontPos = (byte) (fontPos - 65);
                setClipRect(x + (j * (fontWidth + spaceX)), y, fontWidth,
                        fontHeight);
            } else // Space or unsupported char
            {
                // Skipped characters still take up a cell, as positions are computed from j.
                continue;
            }

            // The whole strip is shifted left by the glyph's offset so only that glyph falls in
            // the clip cell; 'C' (index 2, 6 px) at j 0 puts the strip at x - 12.
            drawImage(fontImages[fontNr],
                    x - (fontPos * fontWidth) + (j * fontToTextSpace), y, 0);
        }

        // Restore old clip rectangle
        setClipRect(cX, cY, cW, cH);
    }

    /**
     * Lines go down from startY, spaceY apart; lines whose top is at or below bottomY are skipped.
     */
    public static void drawTextLines(String[] lines, int x, int startY, int bottomY, int spaceX, int spaceY, byte fontNr, int align) {
        for (byte i = 0; i < lines.length; i++) {
            // Keep text inside
            if (startY + (spaceY * i) >= startY
                    && startY + (spaceY * i) < bottomY) {
                drawText(lines[i], x, startY + (spaceY * i), spaceX, fontNr, align);
            }
        }
    }

    // Tile drawing with complete clipping
    public static void drawTiles(Image sourceImg, int startFrame, int frames, int drawX, int drawY) {
        // Save old clip rectangle
        int oldClipX = getClipX();
        // The clip is saved before any change so it can be restored afterwards.
        int oldClipY = getClipY();
        int oldClipWidth = getClipWidth();
        int oldClipHeight = getClipHeight();

        if (sourceImg != null) {
            // The strip holds frames of equal width; the image is placed so frame startFrame lands
            // on drawX, e.g. a 96 px strip of 4 frames with startFrame 2 and drawX 50 is drawn at
            // x 2.
            int frameWidth = sourceImg.getWidth() / frames;
            int frameHeight = sourceImg.getHeight();

            int offsetX = drawX - (frameWidth * startFrame);
            int offsetY = drawY;

            // These early returns happen before the clip changes, so nothing needs restoring; only
            // the horizontal extent is tested and vertical overflow is left to the clip.
            if (drawX >= (oldClipX + oldClipWidth)) {
                return;
            }

            if ((drawX + frameWidth) <= oldClipX) {
                return;
            }

            setClipRect(drawX, drawY, frameWidth, frameHeight);

            graphics.drawImage(sourceImg, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
        }

        // Restore old clip rectangle
        setClipRect(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    }

    /**
     * Breaks text into lines of at most width characters, preferring the last space inside each
     * window; each line is trimmed, and an empty text returns null because the loop never runs.
     */
    public static String[] wrapText(String text, int width) {
        Vector wrappedLine = new Vector();
        int startIndex = 0;	    // Searching start index
        int cutIndex = 0;	    // End index (returned from substring)

        // Save lines to string vector
        while (startIndex != text.length()) {
            // Save current text
            String currentLine;

            // Substring line (prevent from ArrayOutOfBounds)
            if (startIndex + width <= text.length()) {
                cutIndex = width;
            } else {
                cutIndex = text.length() - startIndex;
            }

            currentLine = text.substring(startIndex, startIndex + cutIndex);

            // If line is not language end, find last space, if any
            if ((currentLine.charAt(currentLine.length() - 1) != ' ') && ((startIndex + cutIndex) != text.length())) {
                // Find last spaceChar (last space from last valid char)
                cutIndex = currentLine.lastIndexOf(' ');

                // A word longer than the width has no space to break at, so it is cut at the width
                if (cutIndex <= 0) {
                    // A space found at index 0 also counts, since breaking there would give a
                    // zero-length step and the loop would never advance.
                    cutIndex = currentLine.length();
                }

                // A leading space is skipped so the next line doesn't start with it; the window
                // still ends no later than the original one.
                if (text.charAt(startIndex) == ' ') {
                    startIndex++;
                }

                // Substring line
                currentLine = text.substring(startIndex, startIndex + cutIndex);
            }

            startIndex += cutIndex;

            // New temp line added
            wrappedLine.addElement(currentLine.trim());
        }

        String[] linesText = null;

        // Prepare string array
        if (wrappedLine.size() > 0) {
            linesText = new String[wrappedLine.size()];

            // Copy text to real array
            for (short i = 0; i < wrappedLine.size(); i++) {
                linesText[i] = (String) wrappedLine.elementAt(i);
            }
        }

        return linesText;
    }

}
/* End of GameScreen class */
