/*
 * A button whose text and tooltip switch between 2D and 3D labels taken from a resource bundle
 * looked up by this class name.
 */
package beldetia.marvin.sketch.swing;

import beldetia.marvin.common.swing.MolButton;
import beldetia.marvin.common.swing.MolPanel;

import java.util.ResourceBundle;

public class DimButton extends MolButton {
    private static final long serialVersionUID = -3632191993591555780L;
    
    public static final ResourceBundle RESOURCES = MolPanel.getResourceBundle(DimButton.class.getName());
    
    public DimButton(int dim) {
        super("");
        setDim(dim);

    }
    
    
    /**
     * Only a dim of 3 selects the 3D strings; any other value, such as 0 or 2, shows the 2D ones.
     */
    public void setDim(int dim) {
        setText(RESOURCES.getString(dim == 3 ? "label3D" : "label2D"));
        setToolTipText(RESOURCES.getString(dim == 3 ? "toolTip3D" : "toolTip2D"));
    }

}
