/*
 * Shows template sets as groups of buttons on one Swing toolbar. Four parallel Vectors, indexed by
 * group number, hold each group's buttons, name, visibility flag and editable flag. ensureCapacity
 * grows all four together, so an index that is valid in one is valid in all. Loading a set builds
 * its buttons through the base-class steps and stores them. refreshToolBar then rebuilds the bar
 * from every group flagged TRUE, while visibleSetCount keeps the last shown group from being
 * hidden. The user's group can be exported as one string that is fired as a property change and
 * stored in user settings.
 */
package beldetia.marvin.sketch.swing;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.uif.util.swing.ExtendedToolBar;
import beldetia.struc.Molecule;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

import javax.swing.JToolBar;

public class TemplateToolBarHandler extends TemplateSetHandler {
	
	/**
	 * Every button requests this size, and its height sets the toolbar's minimum preferred height.
	 */
	static final Dimension largeButtonSize = new Dimension(36, 36);
	static final Dimension smallButtonSize = new Dimension(28, 28);
	
	JToolBar toolBar;
	/**
	 * One entry per group: a TemplateButton array, or null until that group is loaded.
	 */
	Vector buttonsByGroup;
	Vector setNames; // Vector of Strings
	Vector visibleFlags; // Vector of Booleans
	Vector editableFlags; // Vector of Booleans
	int currentSet = 0;
	
	int visibleSetCount = 0;
	int pendingIndex;
	
	TemplateToolBarHandler(SketchPanel sp) {
		super(sp);
		
		toolBar = new ExtendedToolBar() {
			public Dimension getPreferredSize() {
				Dimension prefSize = super.getPreferredSize();
				if (prefSize == null) return null;
				// Keeps the bar at least one large button tall plus its insets, so it does not
				// shrink when its visible groups hold few or short buttons.
				prefSize.height = (int)Math.max(prefSize.height, largeButtonSize.getHeight() + getInsets().top + getInsets().bottom);
				return prefSize;
			}
		};
		
		buttonsByGroup = new Vector();
		setNames = new Vector();
		visibleFlags = new Vector();
		editableFlags = new Vector();
	}
	
	protected boolean appearInToolbar() {
		return true;
	}
	
	boolean isOwnContainer(Container cont) {
		return cont == toolBar;
	}
	
	/**
	 * Walks the container in component order and keeps only TemplateButtons of the group. The
	 * scratch array is sized to all components and then trimmed to the number found.
	 */
	TemplateButton[] getButtons(int tbGroup, Container cont) {
		TemplateButton[] buttons = new TemplateButton[cont.getComponentCount()];
		int i = 0;
		for (int j = 0; j < cont.getComponentCount(); j++) {
			if (cont.getComponent(j) instanceof TemplateButton) {
				TemplateButton tButton = (TemplateButton)cont.getComponent(j);
				if (tButton.getGroup() == tbGroup)
					buttons[i++] = tButton;
			}
		}
		TemplateButton[] tButtons = new TemplateButton[i];
		System.arraycopy(buttons, 0, tButtons, 0, i);
		
		// Only a change in length replaces the stored array; a reordering with the same count
		// leaves the stored order as it was.
		if (((TemplateButton[])buttonsByGroup.get(tbGroup)).length != tButtons.length) {
			//sync buttonsByGroup
			buttonsByGroup.set(tbGroup, tButtons);
		}
		return tButtons;
	}
	
	/**
	 * Builds a copy without the first element identical to button and leaves the array unchanged
	 * if there is no match. The toolbar is not refreshed here.
	 */
	void removeButton(TemplateButton button) {
		TemplateButton[] tButtons = (TemplateButton[])buttonsByGroup.get(button.getGroup());
		int iter = 0;
		while (iter < tButtons.length) {
			if (tButtons[iter] == button) {
				TemplateButton[] buttons = new TemplateButton[tButtons.length - 1];
				System.arraycopy(tButtons, 0, buttons, 0, iter);
				System.arraycopy(tButtons, iter + 1, buttons, iter, tButtons.length - iter - 1);
				buttonsByGroup.set(button.getGroup(), buttons);
				// Moves iter past the length so the loop ends after the first match.
				iter = tButtons.length + 2;
			} else
				iter++;
		}
	}
	
	/**
	 * Rebuilds each button from its molecule, editable flag and font, so each one passes through
	 * fixMolecule again and gets a new painter. New buttons are added to uiObjs; the old ones stay
	 * in it.
	 */
	void replaceButtons(int tbGroup, TemplateButton[] tButtons, Vector uiObjs) {
		TemplateButton[] buttons = new TemplateButton[tButtons.length];
		for (int i = 0; i < buttons.length; i++) {
			buttons[i] = createButton(tButtons[i].getMol(), tButtons[i].isEditable(), tbGroup, tButtons[i].getFont());
			uiObjs.add(buttons[i]);
		}
		buttonsByGroup.set(tbGroup, buttons);
		refreshToolBar();
		
	}
	
	void loadTemplateSet(Molecule[] mols, int tbGroup, Font buttonFont, Vector uiObjs) {
		if (mols == null) return;
		TemplateButton[] tButtons = createTemplateButtons(mols, sketchPanel.getTemplateHandler().isEditableTemplateSet(tbGroup), tbGroup, buttonFont);
		ensureCapacity(tbGroup);
		buttonsByGroup.set(tbGroup, tButtons);
		setNames.set(tbGroup, sketchPanel.getTemplateHandler().getTemplateSet(tbGroup).getName());
		
		// A group with no visibility yet is recorded as hidden; a group that already has a flag is
		// redrawn so its new buttons replace the old ones.
		if (visibleFlags.get(tbGroup) == null) setVisible(tbGroup, false);
		else
			refreshToolBar();
		
		if (editableFlags.get(tbGroup) == null) editableFlags.set(tbGroup, Boolean.FALSE);
		
		// mols.length equals the length of tButtons because createTemplateButtons makes one button
		// per molecule; the contains check keeps a button from being listed twice.
		for (int i = 0; i < mols.length; i++) {
			TemplateButton tb = tButtons[i];
			if (!uiObjs.contains(tb))
				uiObjs.addElement(tb);
		}
		currentSet = tbGroup;
	}
	
	/**
	 * Appends at the end, starting from an empty array when the group holds null. The group index
	 * must already exist, because Vector.set does not grow the Vector.
	 */
	public void addToMyTemplates(TemplateButton templateButton, int tbGroup) {
		TemplateButton[] tButtons = (TemplateButton[])buttonsByGroup.get(tbGroup);
		int count = tButtons == null ? 0 : tButtons.length;
		TemplateButton[] buttons = new TemplateButton[count + 1];
		if (tButtons != null) System.arraycopy(tButtons, 0, buttons, 0, count);
		buttons[count] = templateButton;
		buttonsByGroup.set(tbGroup, buttons);
		applyButtonSize(templateButton);
		refreshToolBar();
	}
	
	private void ensureCapacity(int tbGroup) {
		// Grows the vectors to tbGroup + 1 entries; with size 2 and tbGroup 4, three nulls are
		// added to each.
		for (int i = buttonsByGroup.size(); i < tbGroup + 1; ++i) {
			buttonsByGroup.add(null);
			setNames.add(null);
			visibleFlags.add(null);
			editableFlags.add(null);
		}
	}
	
	public JToolBar getTemplateToolBar() {
		return toolBar;
	}
	
	public boolean isLoaded(int tbGroup) {
		return buttonsByGroup.size() > tbGroup &&
		buttonsByGroup.get(tbGroup) != null;
	}
	
	/**
	 * Hiding is refused while exactly one set is visible, and in that case only an unset flag
	 * becomes FALSE, so the last shown set always stays on the bar.
	 */
	public void setVisible(int tbGroup, boolean visible) {
		ensureCapacity(tbGroup);
		Boolean vis = (Boolean)visibleFlags.get(tbGroup); 
		if (!visible) {
			if (visibleSetCount == 1) {
				if (vis == null)
					visibleFlags.set(tbGroup, Boolean.FALSE);
				return;
			} else {
				if (vis != null && vis.equals(Boolean.TRUE))
					visibleSetCount--;
				visibleFlags.set(tbGroup, Boolean.FALSE);
				refreshToolBar();
			}
		} else {
			// Counts up only on a change from hidden or unset, so showing a set that is already
			// shown leaves the count as it is.
			if (vis == null || vis.equals(Boolean.FALSE)) visibleSetCount++;
			visibleFlags.set(tbGroup, Boolean.TRUE);
			refreshToolBar();
		}
	}
	
	public boolean isEditable(int tbGroup) {
		Boolean b = (Boolean)editableFlags.get(tbGroup);
		return b != null && b.booleanValue();
	}
	
	public void setEditable(int tbGroup, boolean editable) {
		ensureCapacity(tbGroup);
		editableFlags.set(tbGroup, editable ? Boolean.TRUE : Boolean.FALSE);
	}
	
	/**
	 * Removes everything and re-adds groups in index order. The identity check works because flags
	 * are stored only as Boolean.TRUE or Boolean.FALSE. revalidate and repaint make Swing lay out
	 * and draw the new contents.
	 */
	private synchronized void refreshToolBar() {
		toolBar.removeAll();
		for (int i = 0; i < visibleFlags.size(); i++) {
			if (visibleFlags.get(i) == Boolean.TRUE) {
				TemplateButton[] tButtons = (TemplateButton[])buttonsByGroup.get(i);
				if (tButtons != null) {
					for (int j = 0; j < tButtons.length; j++) {
						toolBar.add(tButtons[j]);
					}
				}
			}
		}
		toolBar.revalidate();
		toolBar.repaint();
	}
	
	public boolean isVisible(int tbGroup) {
		// The isLoaded check makes an index past the vectors' size return false instead of reading
		// the flag.
		return isLoaded(tbGroup) && ((Boolean)visibleFlags.get(tbGroup)).booleanValue();
	}
	
	protected TemplateButton[] createTemplateButtons(Molecule[] mols, boolean editable, int tbGroup, Font buttonFont) {
		TemplateButton[] tb = new TemplateButton[mols.length];
		for (int i = 0; i < mols.length; i++) {
			tb[i] = createButton(mols[i], editable, tbGroup, buttonFont);
		}
		return tb;
	}
	
	TemplateButton createButton(Molecule mol, boolean editable, int tbGroup, Font buttonFont) {
		mol = fixMolecule(mol);
		MolPainter p = createTemplatePainter(mol);
		TemplateButton tb = createTemplateButton(mol, p, editable, tbGroup, buttonFont);
		applyButtonSize(tb);
		return tb;
	}
	
	/**
	 * A single atom is fitted to a box chosen by symbol length: two characters or fewer fit 10,
	 * three fit 16, four or five fit 20, and longer symbols fit 28, so "Cl" fits 10 and a
	 * four-letter symbol fits 20. Other non-linear templates fit smallButtonSize, and linear ones
	 * keep scale 18.
	 */
	void applyButtonSize(TemplateButton tb) {
		Molecule mol = tb.getMol();
		MolPainter p = tb.getPainter();
		tb.setReqSize(largeButtonSize);
		if (mol.isAtom()) {
			String symbol = mol.getAtom(0).getSymbol().trim();
			int bsize = symbol.length() <= 2 ? 10 : symbol.length() == 3 ? 16 : symbol.length() <= 5 ? 20 : 28;
			tb.getPainter().setScale(Math.round(p.maxScale(new Dimension(bsize, bsize))));
		} else if (!isLinear(mol))
			tb.getPainter().setScale(Math.round(p.maxScale(smallButtonSize)));
	}
	
	/**
	 * Besides storing the value for later buttons, updates the buttons now on the toolbar; buttons
	 * of hidden groups are not on it and keep their old setting.
	 */
	void setDownWedge(int dw)
	{
		super.setDownWedge(dw);
		if (toolBar != null)
		{
			synchronized (sketchPanel.getMolPanelLock()) {
				Container cont = toolBar;
				for (int i = 0; i < cont.getComponentCount(); ++i) {
					Component cb = cont.getComponent(i);
					if (cb instanceof TemplateButton)
						((TemplateButton)cb).setDispopts(downWedge, DOWN_WEDGE);
				}
			}
		}
	}
	
	private Molecule[] toMolecules(TemplateButton[] tButtons) {
		Molecule[] mols = new Molecule[tButtons.length];
		for (int i = 0; i < tButtons.length; ++i)
			mols[i] = tButtons[i].getMol();
		return mols;
	}
	
	/**
	 * Reads the group's buttons from the toolbar, so only the buttons shown there are saved, in
	 * toolbar order. Each molecule is written in "cssdf" format and appended after a fixed header.
	 * The string is fired with old value "MyTemplates" and stored under the same key in user
	 * settings.
	 */
	void saveMyTemplates(int tbGroup, TemplateButton[] uiObjs, PropertyChangeSupport pcs) {
		Molecule[] mtpl = toMolecules(getButtons(tbGroup, toolBar));
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < mtpl.length; ++i)
			sb.append(mtpl[i].toFormat("cssdf"));
		String propString = "*My Templates*" + sb.toString();
		pcs.firePropertyChange("tmpls128", "MyTemplates", propString);
		sketchPanel.getUserSettings().put("tmpls128", propString);
	}
}
