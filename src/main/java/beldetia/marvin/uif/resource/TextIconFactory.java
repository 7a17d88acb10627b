/*
 * Draws short text into square transparent images so that icon URIs such as text:AB can be served
 * without image files. Loading the class registers two instances with IconRepository, one for the
 * text scheme and one for largeText. Each turns the scheme-specific part of a URI into a centred
 * black label, shrinking the font until the text fits.
 */
package beldetia.marvin.uif.resource;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icon factory, which produces icons from their text name.
 * Icons schemas: text:[text] generate small icon
 * Icons schemas: largeText:[text] generate large icon
 */
public class TextIconFactory implements IconRepository.Factory {

    private static final String TEXT_SCHEME = "text";
    private static final String LARGE_TEXT_SCHEME = "largeText";

    private static final RenderingHints renderingHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);

    private static final int LARGE_FONT_SIZE = 12;
    private static final int SMALL_FONT_SIZE = 9;
    private static final int SMALL_ICON_SIZE = 16;
    private static final int LARGE_ICON_SIZE = 24;

    static {
        IconRepository.addRepository(TEXT_SCHEME, new TextIconFactory(SMALL_ICON_SIZE, SMALL_FONT_SIZE, Font.PLAIN));
        IconRepository.addRepository(LARGE_TEXT_SCHEME,
                new TextIconFactory(LARGE_ICON_SIZE, LARGE_FONT_SIZE, Font.BOLD));
    }

    private final int fontSize;
    private final int iconSize;
    private final int fontStyle;

    /**
     * Calling this forces class initialization, which runs the static block that registers both
     * factories; nothing here registers the schemes before that.
     */
    public static void init() {
    }

    private TextIconFactory(int iconSize, int fontSize, int fontStyle) {
        this.fontSize = fontSize;
        this.fontStyle = fontStyle;
        this.iconSize = iconSize;
    }

    public Icon getIcon(String resourceName) {

        URI uri = null;
        try {
            // An unparsable name yields null; otherwise the decoded scheme-specific part is drawn,
            // so largeText:Go draws Go.
            uri = new URI(resourceName);
        } catch (URISyntaxException e) {
            return null;
        }

        String text = null;
        text = uri.getSchemeSpecificPart();
        return renderText(text);

    }

    private Icon renderText(String text) {
        BufferedImage bImage = new BufferedImage(iconSize, iconSize, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g2d = bImage.createGraphics();

        fitFont(g2d, text);

        g2d.setColor(Color.BLACK);

        g2d.setRenderingHints(renderingHints);

        Rectangle2D stringBounds = g2d.getFontMetrics().getStringBounds(text, g2d);

        // Centres the text bounds in the square: text 10 pixels wide in a 16 pixel icon gives x of
        // 3, and y adds the ascent because drawString puts the baseline at y.
        int x = (int) ((iconSize - stringBounds.getWidth()) / 2);
        int y = (int) ((iconSize - stringBounds.getHeight()) / 2) + g2d.getFontMetrics().getAscent();

        g2d.drawString(text, x + 1, y);

        g2d.dispose();

        return new ImageIcon(bImage);

    }

    /**
     * Tries sizes from fontSize down to 2 and keeps the first whose width is under iconSize; if
     * none fits, the size 2 font set last stays in place.
     */
    private void fitFont(Graphics2D g2d, String text) {

        for (int z = fontSize; z > 1; z--) {

            g2d.setFont(new Font("Dialog", fontStyle, z));
            int strWidth = g2d.getFontMetrics().stringWidth(text);

            if (strWidth < iconSize) {
                return;
            }
        }
    }
}
