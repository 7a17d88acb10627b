package beldetia.marvin.sketch.swing.modules.attachmentpointchooser;

import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.awt.Component;
import java.awt.event.MouseListener;

/**
 * Creates the view panel that shows a superatom group to choose an attachment point from.
 */
public interface AminoAcidViewCreator {

    
    /**
     * The dialog listens on the returned panel for "atomMarked" property changes; mouseListener
     * receives clicks.
     */
    ViewPanel createViewPanel(Component parent, SuperatomSgroup sgroup, MouseListener mouseListener);
    
    
    
}
