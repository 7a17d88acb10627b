package beldetia.marvin.sketch.swing.modules.attachmentpointchooser;

import beldetia.struc.sgroup.AminoAcidSgroup;

import java.awt.Window;

import javax.swing.JPanel;

public class FreeAttachmnetPointChooser {
    
    
    JPanel panel;
    
/**
* Always returns a cancelled response.
* 
* @param sgroup the amino acid group
* @return a cancelled response
* 
*/
public static AttachmentPointChooserResponse showAttachmentPointChooserDialog(Window parent, AminoAcidSgroup sgroup){  
    // parent and sgroup are ignored; the response is always cancelled.
    return new AttachmentPointChooserResponse(false, 0);
}
   
    public JPanel getPanel(){
        return this.panel;
    }
}
