/*
 * Holds the immutable result of the chooser: whether it was approved and which attachment point
 * order was picked. An approved result must carry an order of 1 or more. Asking an unapproved
 * result for its order throws IllegalStateException, so callers check isApproved first.
 */
package beldetia.marvin.sketch.swing.modules.attachmentpointchooser;

public class AttachmentPointChooserResponse {

    private final boolean approved;
    private final int attachmentPointOrder;


    public AttachmentPointChooserResponse(boolean approved,
        int attachmentPointOrder){
        // For example, (true, 0) throws IllegalArgumentException, while (false, 0) is accepted;
        // the dialog uses that form for "nothing chosen".
        if(approved && !(attachmentPointOrder >= 1)){
            // attachment point orders should have at least a value of 1
            throw new IllegalArgumentException("Apporved dialogs can only hold valid attachment point orders like (greater or eqal than 1), this was: "+attachmentPointOrder);
        }
        this.approved = approved;
        this.attachmentPointOrder = attachmentPointOrder;
    }

    public boolean isApproved(){
        return this.approved;
    }

    public boolean isCancelled(){
        return !approved;
    }

    public int getSelectedAttachPointOrder(){
        if(approved){
            return attachmentPointOrder;
        }else{
            throw new IllegalStateException("It is forbidden to ask slected attachpoint order from a cancelled dialog");
            
        }
    }
    
}
