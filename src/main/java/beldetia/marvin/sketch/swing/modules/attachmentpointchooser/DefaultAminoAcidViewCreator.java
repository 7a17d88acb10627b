/*
 * Builds a non-detachable view panel showing the molecule created from the superatom group.
 * Sgroups are expanded, and the leaving groups of free attachment points are removed, so the user
 * sees the group's atoms without those caps. The given mouse listener is attached to the first
 * canvas, which is where double clicks are caught.
 */
package beldetia.marvin.sketch.swing.modules.attachmentpointchooser;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseListener;

/**
 * Shows an expanded copy of the superatom group without its free leaving groups.
 *
 */
public class DefaultAminoAcidViewCreator implements AminoAcidViewCreator {


    @Override
    public ViewPanel createViewPanel(Component parent, SuperatomSgroup sgroup, MouseListener mouseListener) {
        
        ViewPanel viewerPanel = new ViewPanel(parent, 2, new UserSettings());
        viewerPanel.setBackground(new Color(0xffffff));
        viewerPanel.init();
        
        Molecule copy = sgroup.createMolecule();
        // Expansion happens before removal, so leaving groups are removed from the expanded
        // structure.
        copy.expandSgroups();
        removeFreeLeavingGroups(copy);
        viewerPanel.setM(0, new Molecule[] { copy });
        viewerPanel.setDetachable(false);  
        viewerPanel.getCanvas(0).addMouseListener(mouseListener);
        return viewerPanel;
    }


    /**
     * Assumes the superatom group is sgroup 0 of the created molecule. Each free order's leaving
     * group is removed from that same group.
     */
    private void removeFreeLeavingGroups(Molecule copy) {
        SuperatomSgroup sgroup = (SuperatomSgroup)copy.getSgroup(0);
        for (Integer order : sgroup.getFreeAttachmentPointOrders()) {
            ((SuperatomSgroup)copy.getSgroup(0)).removeLeavingGroup(order);
        }
    }

}
