import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;

/**
 * Applet that slides the characters of the "text" parameter in from the right one at a time. It
 * shows the full string for a while, then starts again; a mouse click pauses or resumes it.
 */
public class Slidetext extends Applet implements Runnable {
    private char[] baText;
    private String sSlideString;
    private String sFont;
    private Thread killme;
    private int iIndex;
    private int x_coord;
    private int y_coord;
    private boolean fThreadSuspended = false;
    private boolean fThreadSleeping = false;
    private Font fntOurs;
    private FontMetrics fmOurFontMetrics;
    private String szaFonts[];
    private Toolkit OurToolkit;
    private Dimension OurDimension;
    private int iSpeed = 50;
    private int iSleep;
    private int iCurChar = -1;
    private int iCharPos = -1;
    private Color cBgColor;
    private Color cTxtColor;
    private final static int STEPS = 4;
    
    public void init() {
        // Get Background color
        String ourBgParam = getParameter("bgcolor");
        // Only a six-character hex value is used, e.g. "FF8000" gives 255, 128, 0. Any other
        // length falls back to white.
        if (ourBgParam != null && ourBgParam.length() == 6)
        cBgColor =
            new Color(HexToInt(ourBgParam.substring(0, 2)),
                    HexToInt(ourBgParam.substring(2, 4)),
                    HexToInt(ourBgParam.substring(4)));
        else
        cBgColor = new Color(255, 255, 255);
        setBackground(cBgColor);
        //Get text color
        String ourTxtParam = getParameter("txtcolor");
        if (ourTxtParam != null && ourTxtParam.length() == 6)
        cTxtColor =
            new Color(HexToInt(ourTxtParam.substring(0, 2)),
                    HexToInt(ourTxtParam.substring(2, 4)),
                    HexToInt(ourTxtParam.substring(4)));
        else
        cTxtColor = new Color(0, 0, 0);
        // Get text properties
        String szStyle = getParameter("style");
        // The raw number is passed as the Font style, so 0 is plain, 1 is bold and 2 is italic. A
        // non-numeric value throws NumberFormatException.
        int style = (szStyle == null) ? Font.PLAIN : Integer.parseInt(szStyle);
        String szSize = getParameter("size");
        int size = (szSize == null) ? 12 : Integer.parseInt(szSize);
        // Get time to stop when displaying full length of string
        String szSleep = getParameter("sleep");
        // Both the sleep and speed values are in milliseconds, since they go straight to
        // Thread.sleep.
        iSleep = (szSleep == null) ? 10 : Integer.parseInt(szSleep);
        // Get speed of slide
        String szSpeed = getParameter("speed");
        iSpeed = (szSpeed == null) ? 50 : Integer.parseInt(szSpeed);
        // Setup font
        sFont = getParameter("font");
        if (sFont == null) {
            sFont = "TimesRoman";
        }
        fntOurs = new Font(sFont, style, size);
        setFont(fntOurs);
        // Text handling
        sSlideString = getParameter("text");
        if (sSlideString == null) {
            sSlideString = "No String Passed";
        }
        // This chunk gets info on the applet's environment
        OurToolkit = getToolkit();
        szaFonts = OurToolkit.getFontList();
        OurDimension = OurToolkit.getScreenSize();
        // drawChars needs a char array, so the text is copied once here.
        baText = new char[sSlideString.length()];
        sSlideString.getChars(0, sSlideString.length(), baText, 0);
    }

    public void start() {
        if (killme == null) {
            killme = new Thread(this);
            killme.start();
        }
    }

    public void destroy() {
    }

    public synchronized void stop() {
        // Clearing killme is what ends the run loop, and it also lets start() create a new thread
        // later.
        killme = null;
        // Let a paused thread end
        notify();
    }

    public void run() {
        while (killme != null) {
            // All characters have been placed. Pause, then reset so the next frame begins with the
            // first character.
            if (iCurChar >= sSlideString.length()) {
                // Wait for a while before restarting animation...
                fThreadSleeping = true;
                try {
                    Thread.sleep(iSleep);
                }
                catch (InterruptedException e) {
                }
                fThreadSleeping = false;
                iCurChar = 0;
                repaint();
            }
            else {
                fThreadSleeping = true;
                try {
                    Thread.sleep(iSpeed);
                }
                catch (InterruptedException e) {
                }
                fThreadSleeping = false;
                // Wait here while a click has paused the slide
                synchronized (this) {
                    // This also checks killme, so the notify() in stop() ends a paused thread
                    // instead of leaving it waiting.
                    while (fThreadSuspended && killme != null) {
                        try {
                            wait();
                        }
                        catch (InterruptedException e) {
                        }
                    }
                    // Drawing inside the lock keeps this frame from interleaving with paint(),
                    // which is synchronized on the same object.
                    AnimateText(getGraphics());
                }
            }
        }
    }

    private void AnimateText(Graphics g) {
        // Set the font color.
        g.setColor(cTxtColor);
        // Get the bounding rectangle of the applet.
        Rectangle r = bounds();
        // Get the x-coord of the rectangle.
        int x_coord = r.x;
        // Get the font metrics.
        fmOurFontMetrics = g.getFontMetrics();
        // Get the total width of the string.
        int iTotalWidth =
            fmOurFontMetrics.stringWidth(sSlideString);
        // Determine the y-coord of where string will start.
        int y_coord =
            r.y + r.height / 2 + fmOurFontMetrics.getMaxAscent() / 2
                - fmOurFontMetrics.getMaxDescent();
        // Get the width of the character 'Z' for any initial char placing.
        int iFinalWidth = fmOurFontMetrics.charWidth('Z');
        // The cleared band is 10 pixels taller than the text above and below. Stray characters are
        // drawn within that band.
        int iHeight =
            fmOurFontMetrics.getMaxAscent() + fmOurFontMetrics.getMaxDescent();
        // Determine end x-coord of string
        int EndX = x_coord + iTotalWidth + iFinalWidth;
        // Area around the sliding text, starting at the current character position
        r.reshape(iCharPos, y_coord - 10 - fmOurFontMetrics.getMaxAscent(),
            iTotalWidth + iFinalWidth, iHeight + 20);
        // Delete the text so that a "garbage" will not be left over.
        g.clearRect(r.x, r.y, r.width, r.height);
        // After a repaint iCurChar is -1; start from the first character.
        if (iCurChar < 0) iCurChar = 0;
        // Move the character toward the correct location as long
        // as iCharPos isn't at the correct x-coord yet.
        if (iCharPos < 0)
            iCharPos = EndX;
        else
            iCharPos -= iFinalWidth / STEPS;
        // This sums the widths of the characters already placed, which gives the x where the
        // current character must stop.
        iIndex = 0;
        while (iIndex < iCurChar) {
            x_coord += (fmOurFontMetrics.charWidth(baText[iIndex]));
            ++iIndex;
        }
        // Clamp so the character lands exactly on its slot, letting the equality test below fire.
        if (iCharPos < x_coord)
            iCharPos = x_coord;
        g.drawChars(baText, iCurChar, 1, iCharPos, y_coord);
        // Reset index to a different character in the string to simulate
        // the letter that's being placed is random.
        if (iCurChar < sSlideString.length() - 1) {
            // The stray character is picked from iCurChar to length-2. It is drawn 0 to 19 pixels
            // right of EndX and within 10 pixels of the baseline.
            iIndex =
                (int) (Math.random()
                    * (sSlideString.length() - iCurChar - 1));
            iIndex += iCurChar;
            this.x_coord = (int) (Math.random() * 20 + EndX);
            this.y_coord =
                (int) (Math.random()
                    * 20
                    + y_coord - 10);
            g.drawChars(baText, iIndex, 1, this.x_coord, this.y_coord);
        }
        
        if (iCharPos == x_coord) {
            ++iCurChar;
            // One step past EndX, so after the next subtraction the new character starts exactly
            // at EndX. For example, if 'Z' is 12 wide, each step is 3 pixels.
            iCharPos = EndX + iFinalWidth / STEPS;
        }
    }

    private void DisplayText(Graphics g) {
        // Set the font color.
        g.setColor(cTxtColor);
        // Get the bounding rectangle of the applet.
        Rectangle r = bounds();
        // Get the x-coord of the rectangle.
        int x_coord = r.x;
        // Get the font metrics.
        fmOurFontMetrics = g.getFontMetrics();
        // Get the total width of the string.
        int iTotalWidth =
            fmOurFontMetrics.stringWidth(sSlideString);
        // Determine the y-coord of where string will start.
        int y_coord =
            r.y + r.height / 2 + fmOurFontMetrics.getMaxAscent() / 2
                - fmOurFontMetrics.getMaxDescent();
        // Get the width of the character 'Z'
        int iFinalWidth = fmOurFontMetrics.charWidth('Z');
        int iHeight =
            fmOurFontMetrics.getMaxAscent() + fmOurFontMetrics.getMaxDescent();
        // Area around the text, starting at the current character position
        r.reshape(iCharPos, y_coord - 10 - fmOurFontMetrics.getMaxAscent(),
            iTotalWidth + iFinalWidth, iHeight + 20);
        // Delete the text so that a "garbage" will not be left over.
        g.clearRect(r.x, r.y, r.width, r.height);
        // Show the full string
        g.drawChars(baText, 0, sSlideString.length(), x_coord, y_coord);
        // So that any repaint works correctly...
        iCurChar = -1;
        // -1 makes the next AnimateText restart from the first character at EndX.
        iCharPos = -1;
    }

    public synchronized void paint(Graphics g) {
        // Show the whole string while paused or sleeping, otherwise restart the slide
        if (fThreadSuspended || fThreadSleeping) {
            DisplayText(g);
        }
        else {
            // Any repaint outside a pause or sleep restarts the slide from the beginning.
            iCurChar = -1;
            iCharPos = -1;
            AnimateText(g);
        }
    }

    public synchronized boolean mouseDown(Event e, int x, int y) {
        // Only a click that resumes wakes the waiting thread; a click that pauses just sets the
        // flag.
        if (fThreadSuspended)
            notify();
        fThreadSuspended = !fThreadSuspended;
        return true;
    }

    /**
     * Converts two hex digits, either case, to 0-255; for example, "1F" gives 1*16+15 = 31. A
     * character that is not a hex digit throws NumberFormatException.
     */
    public int HexToInt(String HexStr) {
        int ReturnVal = 0;

        if (HexStr.substring(0, 1).equalsIgnoreCase("a"))
            ReturnVal += 10;
        else if (HexStr.substring(0, 1).equalsIgnoreCase("b"))
            ReturnVal += 11;
        else if (HexStr.substring(0, 1).equalsIgnoreCase("c"))
            ReturnVal += 12;
        else if (HexStr.substring(0, 1).equalsIgnoreCase("d"))
            ReturnVal += 13;
        else if (HexStr.substring(0, 1).equalsIgnoreCase("e"))
            ReturnVal += 14;
        else if (HexStr.substring(0, 1).equalsIgnoreCase("f"))
            ReturnVal += 15;
        else
            ReturnVal += Integer.valueOf(HexStr.substring(0, 1)).intValue();

        ReturnVal *= 16;

        if (HexStr.substring(1).equalsIgnoreCase("a"))
            ReturnVal += 10;
        else if (HexStr.substring(1).equalsIgnoreCase("b"))
            ReturnVal += 11;
        else if (HexStr.substring(1).equalsIgnoreCase("c"))
            ReturnVal += 12;
        else if (HexStr.substring(1).equalsIgnoreCase("d"))
            ReturnVal += 13;
        else if (HexStr.substring(1).equalsIgnoreCase("e"))
            ReturnVal += 14;
        else if (HexStr.substring(1).equalsIgnoreCase("f"))
            ReturnVal += 15;
        else
            ReturnVal += Integer.valueOf(HexStr.substring(1)).intValue();

        return ReturnVal;
    }
}
