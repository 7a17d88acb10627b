/*
 * Picks a color scheme for a periodic-table view, writes that scheme's legend into a list of
 * labels, and then answers per-element text and fill color queries under the same scheme. colorize
 * must run first: it stores the chosen colorizer, and getForegroundColor and getBackgroundColor
 * only delegate to it, so calling them while the field is still null throws NullPointerException.
 * The base colorizer gives opaque black text on a fully transparent fill and blanks every label.
 * Each subclass overrides the fill or text color and maps a label's position in the Vector to one
 * legend entry.
 */
package beldetia.marvin.sketch.swing.modules.periodic;

import beldetia.marvin.paint.internal.ColorCollection;
import beldetia.struc.PeriodicSystem;

import java.awt.Color;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

public class ElementColorizerHandler {

    /**
     * Mode values accepted by colorize; any other int falls to the base colorizer.
     */
    public static final int CPK_MODE = 0;
    public static final int BLOCK_MODE = 1;
    public static final int AGGREGATION_MODE = 2;
    public static final int METAL_MODE = 3;
    
    private ElementColorizer colorizer;
    
    /**
     * Every call builds a fresh colorizer and replaces the one the color getters read, so the
     * legend and the tile colors always come from the same scheme.
     */
    public void colorize(Vector<JLabel> labels, int mode){
        switch(mode){
            case ElementColorizerHandler.CPK_MODE:
                colorizer = new CPKColorizer();
                break;
            case METAL_MODE:
                colorizer = new MetalColorizer();
                break;
            case BLOCK_MODE:
                colorizer = new BlockColorizer();
                break;
            case AGGREGATION_MODE:
                colorizer = new AggregationColorizer();
                break;
            default:
                colorizer = new ElementColorizer();
        }
        colorizer.colorizeLabels(labels);
    }
    
    /**
     * z is the atomic number, passed unchanged to the colorizer from the latest colorize call.
     */
    public Color getForegroundColor(int z){
        return colorizer.getForegroundColor(z);
    }
    
    public Color getBackgroundColor(int z){
        return colorizer.getBackgroundColor(z);
    }
    
    class ElementColorizer{
        
        /**
         * An alpha of 45 out of 255 makes every category fill below translucent.
         */
        int fillOpacity = 45;
        Color transitionColor = new Color(255, 126, 0, fillOpacity);
        Color nonmetalColor = new Color(255, 190, 0, fillOpacity);
        Color otherMetalColor = new Color(0, 164, 59, fillOpacity);
        Color alkaliMetalColor = new Color(255, 255, 255, fillOpacity);
        Color alkalineEarthColor = new Color(0, 159, 200, fillOpacity);
        Color metalloidColor = new Color(190, 0, 0, fillOpacity);
        
        Color defaultForeground = new Color(0, 0, 0, 255);
        
        public Color getForegroundColor(int z){
            return defaultForeground;
        }
        
        public Color getBackgroundColor(int z){
            // Alpha 0 makes the default fill fully transparent.
            return new Color(255, 255, 255, 0);
        };
        
        /**
         * Colorizes the labels using their index on the Vector. 
         * 
         * @param labels The {@link Vector} storing the labels.
         */
        public void colorizeLabels(Vector<JLabel> labels){
            // An empty Vector leaves nothing to color; the index lets subclasses tie each position
            // to one legend entry.
            for(int i = 0; i < labels.size(); i++){
                colorizeLabel(labels.get(i), i);
            }
        };
        
        protected void colorizeLabel(JLabel label, int index){
            emptyLabel(label);
        };
        
        protected void emptyLabel(JLabel label){
            // Restores the look-and-feel label background and drops any border and text, so labels
            // with no legend entry appear blank.
            label.setBackground(UIManager.getColor("Label.background"));
            label.setBorder(null);
            label.setText(null);
        }
        
        /**
         * A gray line border marks a label as an active legend entry.
         */
        protected void setBorder(JLabel label){
            label.setBorder(LineBorder.createGrayLineBorder());
        }
        
    }
    
    class CPKColorizer extends ElementColorizer{
        
        private static final String NONE = "None";
        
        @Override
        public Color getForegroundColor(int z){
            // Only the text color changes in this scheme; the fill stays the base transparent one.
            return ColorCollection.getColor(z, false);
        }
        
        @Override
        protected void colorizeLabel(JLabel label, int index){
            // The border is added before the switch, but emptyLabel removes it again, so only the
            // label at index 0 keeps it.
            setBorder(label);
            switch(index){
                case 0:
                    
                    label.setText(NONE);
                    // A null background makes the label take its background from its parent
                    // container.
                    label.setBackground(null);
                    break;
                default:
                    emptyLabel(label);
            }
        }
    }
    
    class MetalColorizer extends ElementColorizer{
        
        private static final String ALKALI_METAL = "Alkali metal";
        private static final String ALKALINE_EARTH_METAL = "Alkaline earth metal";
        private static final String OTHER_METAL = "Other metal";
        private static final String METALLOID = "Metalloid";
        private static final String TRANSITION_METAL = "Transition metal";
        private static final String NONMETAL = "Nonmetal";

        @Override
        public Color getBackgroundColor(int z){
            
            // The first test that matches decides the color, so the general metal test is reached
            // only after the four specific tests fail, and every element that passes none of the
            // tests gets the nonmetal color.
            if(PeriodicSystem.isAlkaliMetal(z)){
                return alkaliMetalColor;
            }else if(PeriodicSystem.isAlkalineEarthMetal(z)){
                return alkalineEarthColor;
            }else if(PeriodicSystem.isMetalloid(z)){
                return metalloidColor;
            }else if(PeriodicSystem.isTransitionMetal(z)){
                return transitionColor;
            }else if(PeriodicSystem.isMetal(z)){
                return otherMetalColor;
            }else{
                return nonmetalColor;
            }
            
        }
        
        @Override
        protected void colorizeLabel(JLabel label, int index){
            setBorder(label);
            // Indices 0 to 5 follow the same order and colors as getBackgroundColor; from index 6
            // on, labels are emptied.
            switch(index){
                case 0:
                    label.setText(ALKALI_METAL);
                    label.setBackground(alkaliMetalColor);
                    break;
                case 1:
                    label.setText(ALKALINE_EARTH_METAL);
                    label.setBackground(alkalineEarthColor);
                    break;
                case 2:
                    label.setText(METALLOID);
                    label.setBackground(metalloidColor);
                    break;
                case 3:
                    label.setText(TRANSITION_METAL);
                    label.setBackground(transitionColor);
                    break;
                case 4:
                    label.setText(OTHER_METAL);
                    label.setBackground(otherMetalColor);
                    break;
                case 5:
                    label.setText(NONMETAL);
                    label.setBackground(nonmetalColor);
                    break;
                default:
                    emptyLabel(label);
            }
        }
    }
    
    class BlockColorizer extends ElementColorizer{
        
        private static final String S_BLOCK = "s Block";
        private static final String P_BLOCK = "p Block";
        private static final String D_BLOCK = "d Block";
        private static final String F_BLOCK = "f Block";

        @Override
        public Color getBackgroundColor(int z){
            // The block is read from the element's grid position in PeriodicSystemPanel; the
            // metal-category colors are reused as block colors, matching the legend below (s uses
            // alkalineEarthColor, p otherMetalColor, d nonmetalColor, f metalloidColor).
            int col = PeriodicSystemPanel.getGridColumn(z);
            int row = PeriodicSystemPanel.getGridRow(z);
            Color retval;
            // Rows below 2 count as the s block whatever their column; rows above 7 count as the f
            // block.
            if(row < 2){
                retval = alkalineEarthColor;
            }else if(row > 7){
                retval = metalloidColor;
            }else if(col < 3){
                retval = alkalineEarthColor;
            }else if(col < 13){
                retval = nonmetalColor;
            }else{
                retval = otherMetalColor;
            }
            
            // Opacity rises with the row: row 1 gives 45, row 4 gives 75, row 7 gives 105; rows
            // beyond 7 keep a flat 45. The base color's alpha of 45 is dropped and replaced by
            // this value.
            int rowOpacity = row*10 + 35;
            return new Color(retval.getRed(), retval.getGreen(), retval.getBlue(), row <= 7 ? rowOpacity : 45);
        }
        
        @Override
        protected void colorizeLabel(JLabel label, int index){
            setBorder(label);
            switch(index){
                case 0:
                    label.setText(S_BLOCK);
                    label.setBackground(alkalineEarthColor);
                    break;
                case 1:
                    label.setText(P_BLOCK);
                    label.setBackground(otherMetalColor);
                    break;
                case 2:
                    label.setText(D_BLOCK);
                    label.setBackground(nonmetalColor);
                    break;
                case 3:
                    label.setText(F_BLOCK);
                    label.setBackground(metalloidColor);
                    break;
                default:
                    emptyLabel(label);
            }
        }
    }
    
    class AggregationColorizer extends ElementColorizer{
        
        /**
         * These values equal the case indices that colorizeLabel uses for the gas, liquid and
         * solid legend entries.
         */
        public static final int GAS = 0;
        public static final int LIQUID = 1;
        public static final int SOLID = 2;
        
        private static final String GAS_TEXT = "Gas";
        private static final String LIQUID_TEXT = "Liquid";
        private static final String SOLID_TEXT = "Solid";

        @Override
        public Color getBackgroundColor(int z) {
            
            int row = PeriodicSystemPanel.getGridRow(z);
            Color col;
            // The listed atomic numbers, and every element in grid column 18, get the gas color
            // (nonmetalColor); 35 and 80 get the liquid color (metalloidColor); every other
            // element gets the solid color (otherMetalColor).
            switch(z){
                case 1:
                case 7:
                case 8:
                case 9:
                case 17:
                    col = nonmetalColor;
                    break;
                default:
                    if(PeriodicSystemPanel.getGridColumn(z) == 18){
                        col = nonmetalColor;
                    }else if(z == 35 || z == 80){
                        col = metalloidColor;
                    }else{
                        col = otherMetalColor;
                    }
            }
            // Uses the same row-based alpha as the block scheme, for example row 3 gives 3*10+35 =
            // 65.
            return new Color(col.getRed(), col.getGreen(), col.getBlue(), row <= 7 ? row*10 + 35 : 45);
        }

        @Override
        protected void colorizeLabel(JLabel label, int index) {
            // Labels at index 3 and above lose this border again in emptyLabel.
            setBorder(label);
            switch(index){
                case 0:
                    label.setText(GAS_TEXT);
                    label.setBackground(nonmetalColor);
                    break;
                case 1:
                    label.setText(LIQUID_TEXT);
                    label.setBackground(metalloidColor);
                    break;
                case 2:
                    label.setText(SOLID_TEXT);
                    label.setBackground(otherMetalColor);
                    break;
                default:
                    emptyLabel(label);
            }
        }
    }
}
