import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the game's text with MIDP fonts. A style picks the colour and weight; text is centred on
 * the x it is given, except the HUD style, which starts at x beside the speed digits.
 */
public final class TextDraw {

    // on the dark menu background
    static final int brightStyle = 0;
    static final int dimStyle = 1;
    // on the country screen's light grey
    static final int listStyle = 2;
    static final int listSelectedStyle = 3;
    // on the race screen
    static final int pauseStyle = 4;
    static final int hudStyle = 5;

    /**
     * Both arrays are indexed by the style constants above, so they must keep six entries in that
     * order. Any other style throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] colours = {0xffffff, 0x9a9a9a, 0x303030, 0xc00000, 0x000000, 0xffffff};
    private static final int[] weights = {Font.STYLE_BOLD, Font.STYLE_PLAIN, Font.STYLE_PLAIN, Font.STYLE_BOLD, Font.STYLE_BOLD, Font.STYLE_BOLD};

    /**
     * anchor is what the callers pass (20 is TOP | LEFT); the text is placed by style alone.
     */
    static void drawText(Graphics g, String text, int x, int y, int anchor, int style) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, weights[style], Font.SIZE_SMALL));
        g.setColor(colours[style]);
        // Only the HUD is left-aligned, so it can follow the speed digits. Every other style is
        // centred on x.
        if (style == hudStyle) {
            g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * The sixth argument is 0 at every call and changes nothing.
     */
    static void drawListText(Graphics g, String text, int x, int y, int anchor, int unused, int style) {
        drawText(g, text, x, y, anchor, style);
    }
}
