package beldetia.marvin.uif.util.swing;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.factories.Borders;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * Base of dialogs made of a content panel above a button bar. Subclasses build
 * both; {@link #apply()} and {@link #reset()} are the hooks of the OK and
 * cancel buttons.
 */
public abstract class AbstractDialog extends JDialog {

    private static final long serialVersionUID = 0L;

    private static final String ESC_KEY = "AbstractDialog.cancel";

    private boolean canceled;
    private boolean built;
    private ResourceBundle bundle;
    private Action okAction;

    public AbstractDialog(Frame owner) {
        this(owner, null, false);
    }

    public AbstractDialog(Frame owner, String title) {
        this(owner, title, false);
    }

    public AbstractDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        init();
    }

    public AbstractDialog(Dialog owner) {
        this(owner, null, false);
    }

    public AbstractDialog(Dialog owner, String title) {
        this(owner, title, false);
    }

    public AbstractDialog(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
        init();
    }

    public AbstractDialog(Window owner) {
        super(owner);
        init();
    }

    private void init() {
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
    }

    protected abstract JComponent buildContentPanel();

    protected abstract JComponent buildButtonBar();

    /**
     * Builds the dialog on its first opening, then shows it.
     */
    public void open() {
        if (!built) {
            built = true;
            JPanel panel = new JPanel(new BorderLayout(0, 6));
            panel.setBorder(Borders.DIALOG_BORDER);
            panel.add(buildContentPanel(), BorderLayout.CENTER);
            panel.add(buildButtonBar(), BorderLayout.SOUTH);
            setContentPane(panel);
            pack();
            setLocationRelativeTo(getOwner());
        }
        canceled = false;
        setVisible(true);
    }

    /** Closes the dialog and disposes it, so its windowClosed listeners run; {@link #open()} shows it again. */
    public void close() {
        setVisible(false);
        dispose();
    }

    /** Applies the changes and closes the dialog. */
    public void doOk() {
        apply();
        canceled = false;
        close();
    }

    /** Resets the changes and closes the dialog; it is then canceled. */
    public void cancel() {
        canceled = true;
        reset();
        close();
    }

    /** Hook of the OK button; does nothing by default. */
    public void apply() {
    }

    /** Hook of the cancel button; does nothing by default. */
    public void reset() {
    }

    public boolean isCanceled() {
        return canceled;
    }

    protected Action getOKAction() {
        if (okAction == null) {
            okAction = new AbstractAction(UIManager.getString("OptionPane.okButtonText")) {
                private static final long serialVersionUID = 0L;

                public void actionPerformed(ActionEvent e) {
                    doOk();
                }
            };
        }
        return okAction;
    }

    protected JComponent buildOKCancelButtonBar() {
        JButton ok = new JButton(getOKAction());
        getRootPane().setDefaultButton(ok);
        JButton cancel = new JButton(new AbstractAction(UIManager.getString("OptionPane.cancelButtonText")) {
            private static final long serialVersionUID = 0L;

            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
        return ButtonBarFactory.buildOKCancelBar(ok, cancel);
    }

    protected JComponent buildCloseButtonBar() {
        JButton close = new JButton(new AbstractAction(UIManager.getString("InternalFrameTitlePane.closeButtonText")) {
            private static final long serialVersionUID = 0L;

            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        getRootPane().setDefaultButton(close);
        return ButtonBarFactory.buildCloseBar(close);
    }

    /**
     * Sets whether the Escape key cancels the dialog.
     */
    protected void setCloseOnEsc(boolean closeOnEsc) {
        KeyStroke esc = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        if (closeOnEsc) {
            getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(esc, ESC_KEY);
            getRootPane().getActionMap().put(ESC_KEY, new AbstractAction() {
                private static final long serialVersionUID = 0L;

                public void actionPerformed(ActionEvent e) {
                    cancel();
                }
            });
        } else {
            getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(esc);
        }
    }

    /**
     * Sets the resource bundle {@link #getString(String)} reads.
     */
    protected void setBundle(String baseName) {
        bundle = ResourceBundle.getBundle(baseName);
    }

    protected String getString(String key) {
        return bundle.getString(key);
    }
}
