package beldetia.marvin.sketch.swing.modules.attachmentpointchooser;

import java.beans.PropertyChangeListener;

/**
 * This represents a dialog you can use
 * to choose among attachment points
 * of a structure.
 *
 */
public interface AttachmentPointChooser extends PropertyChangeListener{


    /**
     * Confirms the current dialog.
     */
    void doOk();


    /**
     * Ends the dialog without an approved choice.
     */
    void cancel();

    /**
     * Shows the dialog; the user's choice is read afterwards through getUserResponse.
     */
    void open();
    
    
    /**
     * Returns the response of the user.
     * 
     * @return the user response
     */
    AttachmentPointChooserResponse getUserResponse();
    
}
