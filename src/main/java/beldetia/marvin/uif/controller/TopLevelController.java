/*
 * Declares the shared surface of top-level controllers: access to the Swing component they own,
 * flags for showing menu icons and mnemonics, an enabled state, and disposal.
 */
package beldetia.marvin.uif.controller;

import javax.swing.JComponent;

/**
 * Base interface for GUI controllers, like MenuBarController, ToolBarController,
 * etc...
 * For detailed description, see implementations.
 *
 */
public interface TopLevelController {
//=============================================================================
// Top level component
//=============================================================================
    boolean hasComponent();
    /**
     * hasComponent tells whether this component exists; AbstractTopLevelController checks it
     * before touching the container when rebinding and when disposing.
     */
    JComponent getComponent();

//=============================================================================
// State
//=============================================================================
    boolean getShowMenuIcons();
    void setShowMenuIcons(boolean show);

    boolean getShowMnemonic();
    void setShowMnemonic(boolean show);

//=============================================================================
// Reset
//=============================================================================
    void dispose();

    boolean isEnabled();
    void setEnabled(boolean enabled);
}
