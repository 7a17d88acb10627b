/*
 * Shows the licence-missing message as a read-only HTML page with clickable links, plus a Help
 * button and a Details button that re-runs the licence check and shows the resulting error. The
 * constructor calls molInit, which takes the panel size from the optional "detach" parameter, sets
 * it as the preferred size and then builds the layout. initLayout sizes the text pane from that
 * preferred size, so the size must be set first. Most of the inherited editing, settings and menu
 * methods are overridden here with empty bodies or null, false or zero returns.
 */
package beldetia.marvin.sketch.swing;

import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;
import beldetia.license.LicenseManager;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.common.swing.CommonActions;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.common.swing.SwingErrorDisplay;
import beldetia.marvin.common.swing.action.HelpAction;
import beldetia.marvin.common.swing.spi.PreferencesDialogProvider;
import beldetia.marvin.util.ErrorDisplay;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.util.NetUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class LicensePanel extends MolPanel {

	private static final Dimension DEFAULT_SIZE = new Dimension(430, 350);

	/**
	 * Read once, when the class loads, from LicenseManager; buildHelpHtml turns it into the HTML
	 * page.
	 */
	private static final String TEXT_NO_LICENSE = LicenseManager
			.getLicenseExceptionMessage();

	/**
	 * Visible text for each URL found in the message, so the raw address is not shown.
	 */
	private static final String TEXT_LINK = "This link &raquo;";

	public LicensePanel(Component applet, UserSettings userSettings) {
		super(applet, userSettings);
		molInit();
		// Errors are reported through a Swing display owned by this panel.
		errorDisplay = new SwingErrorDisplay(this);
	}

	private void initLayout() {
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.VERTICAL;

		JTextPane m = new JTextPane();
		m.setContentType("text/html");
		// The HTML is built once, so the text does not change after construction.
		m.setText(buildHelpHtml());
		m.setBackground(UIManager.getColor("JPanel"));
		// The text pane takes 90% of the width and 80% of the height of the panel's preferred
		// size, so molInit must call setPreferredSize before this.
		m.setPreferredSize(getScaledSize());
		m.setEditable(false);
		m.addHyperlinkListener(new HyperlinkListener() {

			@Override
			public void hyperlinkUpdate(HyperlinkEvent e) {
				// Only a click (ACTIVATED) opens the link; ENTERED and EXITED hover events are
				// ignored.
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					NetUtil.openURL(e.getURL().toString());
				}
			}
		});

		gbc.gridx = 0;
		gbc.gridy = 0;
		// The message spans two grid columns in row 0, and the button row sits below it in row 1.
		gbc.gridwidth = 2;
		add(m, gbc);

		JButton btnHelp = new JButton();
		btnHelp.setAction(new HelpAction(getResourceBundle(CommonActions.class
				.getName()), this, 2));
		btnHelp.setSize(new Dimension(100, 20));

		JButton btnDetails = new JButton();
		btnDetails.setAction(new LicenseStackTraceAction(errorDisplay));
		btnHelp.setSize(new Dimension(100, 20));

		JPanel btnPanel = new JPanel();
		btnPanel.add(btnHelp);
		btnPanel.add(btnDetails);

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridy = 1;
		// A 15-pixel top inset separates the buttons from the message.
		gbc.insets = new Insets(15, 0, 0, 0);
		add(btnPanel, gbc);
	}

	private Dimension getScaledSize() {
		Dimension result = new Dimension();
		// Example: the default 430x350 gives 387 (430 * 0.9) by 280 (350 * 0.8), with the casts
		// truncating any fraction.
		result.width = (int) (getPreferredSize().width * 0.9);
		result.height = (int) (getPreferredSize().height * .8);
		return result;
	}

	private String buildHelpHtml() {
		StringBuilder sb = new StringBuilder();
		sb.append("<h1 style=\"color: #CC4600; text-align: center; font-size: 16px;\">");
		String[] parts = TEXT_NO_LICENSE.split("\\s+");
		boolean firstSentence = true;
		for (String word : parts) {
			if (word.matches("^http:\\/\\/.*")) {
				sb.append("<a href=\"" + word + "\"> ");
				sb.append(TEXT_LINK);
				sb.append("</a> ");
			} else if (word.matches(".*[\\.!\\?]$") && firstSentence) {
				sb.append(word + "</h1><p style=\"font-size: 12px; text-align: left;\"> ");
				firstSentence = false;
			} else {
				sb.append(word + " ");
			}
		}
		// Every branch ends its output with a space, and split always returns at least one
		// element, so this removes exactly that one trailing space before the paragraph is closed.
		sb.replace(sb.length() - 1, sb.length(), "");
		sb.append("</p>");
		return sb.toString();
	}

	@Override
	public void init() {
	}

	public void init(int panels) {
	}

	@Override
	protected void molInit() {
		// Used when there is no "detach" parameter or it has no "size=" entry.
		Dimension d = DEFAULT_SIZE;
		String detach;
		// Expected form "...size=WIDTHxHEIGHT[,...]", for example "size=500x400,foo", which gives
		// 500 by 400. Matching is case-insensitive because the value is lowercased.
		if ((detach = getParameter("detach")) != null) {
			detach = detach.toLowerCase();
			int pos = detach.indexOf("size=");
			if (pos != -1) {
				// Skips the five characters of "size=" so pos points at the first digit of the
				// width.
				pos += 5;
				int next = detach.indexOf('x', pos);
				// If no 'x' follows, next is -1 and substring throws; non-numeric text throws
				// NumberFormatException.
				int wd = Integer.parseInt(detach.substring(pos, next));
				pos = next + 1;
				// The height ends at the next comma or, if there is none, at the end of the
				// string.
				if ((next = detach.indexOf(',', pos)) == -1) {
					next = detach.length();
				}
				int ht = Integer.parseInt(detach.substring(pos, next));
				d = new Dimension(wd, ht);
			}
		}
		setPreferredSize(d);
		// Runs after setPreferredSize because getScaledSize reads the preferred size.
		initLayout();
	}


	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}

	public String getAppletInfo() {
		return null;
	}

	public int getMolCount() {
		return 0;
	}

	public void updateBounds() {
	}

	public MDocument getDocument(int docpos) {
		return null;
	}

	public void repaintMolComponent(int i) {
	}

	public String getHelpSetLocation() {
		return null;
	}

	protected String getHelpPropertyName() {
		return null;
	}

	protected String getQuickHelpPropertyName() {
		return null;
	}

	public void addRecentFileToUserSettings(File f) {
	}

	public void removeRecentFile(File f) {
	}

	public void setSaveCwdToUserSettings(File f) {
	}

	public void setLoadCwdToUserSettings(File f) {
	}

	public File getSaveCwdFromUserSettings() {
		return null;
	}

	public File getLoadCwdFromUserSettings() {
		return null;
	}

	public Color getDefaultMolbg() {
		return null;
	}

	public void setDefaultMolbg(Color molbg) {
	}

	protected String getDefaultImplicitHPropertyName() {
		return null;
	}

	public String getDefaultImplicitH() {
		return null;
	}

	public void setDefaultImplicitH(String implicith) {
	}

	public String getDefaultAnyBond() {
		return null;
	}

	public String getDefaultAnyBondPropertyName() {
		return null;
	}

	public void setCarbonVisibility(String vis) {
	}

	public String getCarbonVisibility() {
		return null;
	}

	public String getDefaultLigandOrderVisibilityPropertyName() {
		return null;
	}

	public String getDefaultCarbonVisibilityPropertyName() {
		return null;
	}

	public Color getAtomSetColor(int index) {
		return null;
	}

	protected void nextTransformMode() {
	}

	protected void repaintMols() {
	}

	public void doSaveImage() {
	}

	public void doOpenMSpace() {
	}

	public void doSource() {
	}

	public void doCopy() {
	}

	public void doCopySMILES() {
	}

	public void doCopyAs() {
	}

	public void doPaste() {
	}

	public void doAromatize(boolean wholemol) {
	}

	protected void showPreferencesDialog(PreferencesDialogProvider prefsTabPanels) {
	}

	public void doRegenBonds() {
	}

	public void doHydrogenize(boolean correctHydrogens) {
	}

	public void doExpandSgroup(Object sgroup) {
	}

	public void doContractSgroup(Object sgroup) {
	}

	public void doClean(int dim) {
	}

	public void doClean2dWedgeBonds() {
	}

	public void doClean3dSelConf() {
	}

	public void doResetView() {
	}

	public void setDefaultNavmode(String navmode) {
	}

	public String getDefaultRendering() {
		return null;
	}

	public void setDefaultRendering(String rendering) {
	}

	public String getDefaultRenderingPropertyName() {
		return null;
	}

	public String getProgName() {
		return null;
	}

	public String getAboutPath() {
		return null;
	}

	public void makeHelpMenu(Container container, boolean helpChooser, Object showQuickHelp) {
	}

	protected void showConformers(int count, Molecule m) {
	}

	protected String getDefaultColorSchemePropertyName() {
		return null;
	}

	public String getDefaultColorScheme() {
		return null;
	}

	public void setDefaultColorScheme(String colorScheme) {
	}

	public void saveMolfile(File f, Molecule m, String molfiletype) {
	}

	public void molLoaded(int code, Molecule... mols) {
	}

	protected boolean isValenceCheckEnabled() {
		return false;
	}

	protected boolean getDefaultRgroupVisibility() {
		return false;
	}

	protected void checkReadEnableActions(boolean readOnly) {
	}

	protected void setMarvinCursor(Cursor cursor) {
	}

	protected void clean(int dim) {
	}

	public void setLigandOrderVisibility(String vis) {
	}

	/**
	 * Button action that runs the licence check again and passes any LicenseException to the error
	 * display, so the user can see its details; if the check passes, nothing is shown.
	 */
	private class LicenseStackTraceAction extends AbstractAction {

		private final static String TEXT_STACK_TRACE = "Details";
		private ErrorDisplay errorDisplay;

		public LicenseStackTraceAction(ErrorDisplay errorDisplay) {
			super(TEXT_STACK_TRACE);
			this.errorDisplay = errorDisplay;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			try{
				LicenseHandler.getInstance().checkLicense("Marvin Beans");
			} catch (LicenseException e1) {
				errorDisplay.error(e1);
			}
		}
	}
	
}
