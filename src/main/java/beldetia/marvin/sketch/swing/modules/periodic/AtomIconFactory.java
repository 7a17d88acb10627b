package beldetia.marvin.sketch.swing.modules.periodic;

import beldetia.marvin.paint.internal.ColorCollection;
import beldetia.struc.PeriodicSystem;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Renders element symbols as square icons, drawing the symbol text over a background shape loaded
 * from the classpath.
 */
public class AtomIconFactory {
    
    private static String ICON_RESOURCE_BIG = "/beldetia/icons/marvin/empty24.png";
    private static String ICON_RESOURCE_SMALL = "/beldetia/icons/marvin/empty16.png";
    private static int ICON_SIZE_BIG = 24;
    private static int ICON_SIZE_SMALL = 16;
    private static int FONT_SIZE_BIG = 13;
    private static int FONT_SIZE_SMALL = 9;
    
    private static final Font BIG_FONT = new Font("Tahoma", Font.BOLD, FONT_SIZE_BIG);
    private static final Font SMALL_FONT = new Font("Tahoma", Font.BOLD, FONT_SIZE_SMALL);
    
    private static final RenderingHints renderHints = new RenderingHints(
            RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    private static final RenderingHints textRenderHints = new RenderingHints(
            RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

    private static Color highlightColor = new Color(252, 163, 17, 105);

    /**
     * Loaded on first request and then shared by every instance; paintElementTile reads bigShape
     * directly.
     */
    private static ImageIcon smallShape;
    private static ImageIcon bigShape;
    
    /**
     * Returns a colorized {@link Icon} for the given atomic number.
     * 
     * @param atomicNumber The atomic number of the element.
     * @param isBig If the icons size should be the ICON_SIZE_BIG.
     * 
     * @return The colorized {@link Icon}.
     * 
     * @see ICON_SIZE_BIG
     */
    public Icon getIcon(int atomicNumber, boolean isBig){
        // Big icons are 24 px with a 13 pt font, small ones 16 px with 9 pt; the symbol colour
        // comes from ColorCollection.
        return isBig 
                ? createSymbolIcon(atomicNumber, ICON_SIZE_BIG, getBigShape(), BIG_FONT)
                : createSymbolIcon(atomicNumber, ICON_SIZE_SMALL, getSmallShape(), SMALL_FONT);
    }
    
    /**
     * Returns a big colorized {@link Icon} for the given atomic number.
     * 
     * @param atomicNumber The atomic number of the element.
     * 
     * @return The colorized big {@link Icon}.
     */
    public Icon getIcon(int atomicNumber, ElementColorizerHandler colorizer){
        // paintElementTile reads the bigShape field instead of calling the getter, so without this
        // call the first tile would be drawn without its shape.
        getBigShape();//just to make sure, the icon is initialized
        BufferedImage img = new BufferedImage(
                ICON_SIZE_BIG, ICON_SIZE_BIG, BufferedImage.TYPE_4BYTE_ABGR);
        
        paintElementTile(img, PeriodicSystem.getSymbol(atomicNumber),
                false, colorizer.getForegroundColor(atomicNumber), colorizer.getBackgroundColor(atomicNumber));
        
        return new ImageIcon(img);
    }
    
    public Icon getSelectedIcon(int atomicNumber, ElementColorizerHandler colorizer){
        getBigShape();//just to make sure, the icon is initialized
        BufferedImage img = new BufferedImage(
                ICON_SIZE_BIG, ICON_SIZE_BIG, BufferedImage.TYPE_4BYTE_ABGR);

        paintElementTile(img, PeriodicSystem.getSymbol(atomicNumber), true, 
                colorizer.getForegroundColor(atomicNumber), colorizer.getBackgroundColor(atomicNumber));
        
        return new ImageIcon(img);
    }
    
    /**
     * Layer order is shape, then a full-tile fill, then the symbol; only a translucent fill lets
     * the shape show. A highlighted tile uses highlightColor instead of the colorizer background,
     * not on top of it.
     */
    private void paintElementTile(Image img, String symbol, boolean highlight, Color foreground, Color background){
        Graphics g = img.getGraphics();
        if(bigShape != null){
            g.drawImage(bigShape.getImage(), 0, 0, bigShape.getIconWidth(), bigShape.getIconHeight(), null);
        }
        
        if(highlight){
            g.setColor(highlightColor);
            g.fillRect(0, 0, ICON_SIZE_BIG, ICON_SIZE_BIG);
        }else{
            g.setColor(background);
            g.fillRect(0, 0, ICON_SIZE_BIG, ICON_SIZE_BIG);
        }
        
        g.setColor(foreground);
        ((Graphics2D)g).setRenderingHints(renderHints);
        ((Graphics2D)g).setRenderingHints(textRenderHints);
        g.setFont(BIG_FONT);
        // Centres the symbol: x = (24 - width) / 2 + 1, e.g. width 10 gives x = 8; the top of the
        // centred text box plus the ascent gives the baseline.
        Rectangle2D stringSize = g.getFontMetrics().getStringBounds(symbol, g);
        g.drawString(symbol, 
                (int)((ICON_SIZE_BIG - stringSize.getWidth())/2.0) + 1, 
                (int)((ICON_SIZE_BIG - stringSize.getHeight())/2.0) + g.getFontMetrics().getAscent());
        
    }
    
    
    /**
     * Returns the small background shape of the element tile to paint in.
     * @return {@link ImageIcon} containing the tiles background shape.
     */
    private static ImageIcon getSmallShape(){
        if(smallShape == null){
            smallShape = loadIcon(ICON_RESOURCE_SMALL);
        }
        return smallShape;
    }
    
    /**
     * Returns the big background shape of the element tile to paint in.
     * @return {@link ImageIcon} containing the tiles background shape.
     */
    private static ImageIcon getBigShape(){
        if(bigShape == null){
            bigShape = loadIcon(ICON_RESOURCE_BIG);
        }
        return bigShape;
    }
    
    /**
     * The leading slash resolves the path from the classpath root, not from this class's package.
     */
    private static ImageIcon loadIcon(String path){
        return new ImageIcon(AtomIconFactory.class.getResource(path));
    }
    
    /**
     * No fill is drawn here, so pixels outside bgIcon stay transparent in the ABGR image; bgIcon
     * is painted at its own size from the origin.
     */
    private Icon createSymbolIcon(int atomicNumber, int size, Icon bgIcon, Font font){
        Color color = ColorCollection.getColor(atomicNumber, false);
        String symbol = PeriodicSystem.getSymbol(atomicNumber);
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g2d = img.createGraphics();
        if(bgIcon != null){
            bgIcon.paintIcon(null, g2d, 0, 0);
        }
        g2d.setColor(color);
        g2d.setRenderingHints(renderHints);
        g2d.setFont(font);
        Rectangle2D bounds = g2d.getFontMetrics().getStringBounds(symbol, g2d);
        g2d.drawString(symbol, 
                (int)((size - bounds.getWidth())/2.0) + 1, 
                (int)((size - bounds.getHeight())/2.0) + g2d.getFontMetrics().getAscent());
        g2d.dispose();
        return new ImageIcon(img);
    }
}
