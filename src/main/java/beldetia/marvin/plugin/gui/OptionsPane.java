package beldetia.marvin.plugin.gui;

import beldetia.marvin.plugin.ParameterPanelHandler;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * The options dialog of a plugin, holding its parameter panel. It shows the
 * applied parameter values each time it opens; OK applies the edited values
 * and notifies the OK listener with the plugin's key as action command,
 * Cancel (or Escape, or closing the window) drops the edits.
 */
public class OptionsPane extends JDialog {

	private static final long serialVersionUID = 1L;

	private final ParameterPanelHandler panel;


	public OptionsPane(final Dialog owner, final String key, final String title,
			final ParameterPanelHandler panel, final ActionListener okListener) {
		super(owner, title, true);
		this.panel = panel;
		init(key, okListener);
	}


	public OptionsPane(final Frame owner, final String key, final String title,
			final ParameterPanelHandler panel, final ActionListener okListener) {
		super(owner, title, true);
		this.panel = panel;
		init(key, okListener);
	}


	public OptionsPane(final String key, final String title, final ParameterPanelHandler panel,
			final ActionListener okListener) {
		this((Frame)null, key, title, panel, okListener);
	}


	/**
	 * Shows the applied values before the dialog opens.
	 * @param b <CODE>true</CODE> to show the dialog
	 */
	@Override
	public void setVisible(final boolean b) {
		if (b) {
			panel.restore();
		}
		super.setVisible(b);
	}


	private void init(final String key, final ActionListener okListener) {
		final JButton ok = new JButton("OK");
		final JButton cancel = new JButton("Cancel");
		ok.addActionListener(e -> {
			panel.apply();
			setVisible(false);
			if (okListener != null) {
				okListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, key));
			}
		});
		cancel.addActionListener(e -> setVisible(false));
		getRootPane().registerKeyboardAction(e -> setVisible(false),
			KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		getRootPane().setDefaultButton(ok);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(panel.getPanel(), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}
}
