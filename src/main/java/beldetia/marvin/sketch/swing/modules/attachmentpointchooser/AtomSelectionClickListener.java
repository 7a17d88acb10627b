/*
 * Lets a double click on the chooser's view confirm the dialog, but only after a valid atom has
 * been marked. A double click on an empty spot or on a fully occupied atom does nothing.
 */
package beldetia.marvin.sketch.swing.modules.attachmentpointchooser;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class AtomSelectionClickListener extends MouseAdapter{

    private final AttachmentPointChooser chooser;
    
    public AtomSelectionClickListener(AttachmentPointChooser chooser){
        this.chooser = chooser;
    }
    
    @Override
    public void mouseClicked(MouseEvent event){
        if(event.getClickCount() > 1 
            && chooser.getUserResponse().isApproved()){
            chooser.doOk();
        }
    }
    
}
