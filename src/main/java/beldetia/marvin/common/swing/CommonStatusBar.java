package beldetia.marvin.common.swing;

import beldetia.struc.MDocument;

import java.awt.FlowLayout;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Base of the status bars of the molecule panels, with the page navigation
 * buttons of multi-page documents.
 */
public abstract class CommonStatusBar extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Supplies the page navigation actions.
     */
    public interface PageActionProvider {

        Action getFirstPageAction();

        Action getPreviousPageAction();

        Action getGoToPageAction();

        Action getNextPageAction();

        Action getLastPageAction();
    }

    private final PageActionProvider actionProvider;
    private JPanel pagesPanel;

    protected CommonStatusBar(PageActionProvider actionProvider) {
        this.actionProvider = actionProvider;
    }

    /**
     * Returns whether there is a page navigation panel: whether the action
     * provider has page actions.
     */
    public boolean hasPagesPanel() {
        return actionProvider != null && actionProvider.getNextPageAction() != null;
    }

    /**
     * Returns the panel of the page navigation buttons, made at the first call.
     */
    public JPanel getPagesPanel() {
        if (pagesPanel == null) {
            pagesPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
            if (actionProvider != null) {
                Action[] actions = {actionProvider.getFirstPageAction(),
                    actionProvider.getPreviousPageAction(), actionProvider.getGoToPageAction(),
                    actionProvider.getNextPageAction(), actionProvider.getLastPageAction()};
                for (int i = 0; i < actions.length; i++) {
                    if (actions[i] != null) {
                        pagesPanel.add(new JButton(actions[i]));
                    }
                }
            }
        }
        return pagesPanel;
    }

    /**
     * Updates the bar for the shown document.
     */
    public void update(MDocument doc) {
        repaint();
    }
}
