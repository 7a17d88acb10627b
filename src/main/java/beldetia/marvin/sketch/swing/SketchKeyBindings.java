/*
 * Binds keystrokes on a sketch canvas to actions that edit text boxes, type into the keyboard
 * input, move selected objects, scroll the view and pass Shift changes to the editor. The
 * constructor calls installKeyBindings, which first fills a separate text-editing input map and
 * then installs a SketchInputMap on the canvas. That map's lookup sends a keystroke to the text
 * binding while a text box has focus, and otherwise to the canvas bindings or to the generic
 * "keytype" action. Shortcut actions raise the shared keyTypeSuppressed flag so the "keytype"
 * action drops the next typed character, and arrow moves share lastDx and lastDy to decide when to
 * add an undo step.
 */
package beldetia.marvin.sketch.swing;

import beldetia.marvin.modules.datatransfer.ClipboardHandler;
import beldetia.marvin.sketch.AbstractSelectSM;
import beldetia.marvin.sketch.AtomSM;
import beldetia.marvin.sketch.BondSM;
import beldetia.marvin.sketch.KeyboardInput;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.MoleculeSM;
import beldetia.marvin.sketch.SketchMode;
import beldetia.marvin.sketch.swing.actions.ZoomModel;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.Molecule;
import beldetia.struc.graphics.MTextBox;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * This class manages key bindings, input maps and action maps that are used
 * to manage key interaction.
 */
public class SketchKeyBindings {

	/**
	 * Arrow directions as unit steps; UP has dy -1 because screen and scrollbar coordinates grow
	 * downward.
	 */
	private static enum Direction {
		UP(0, -1), DOWN(0, 1), LEFT(-1, 0), RIGHT(1, 0);

		private final int dx, dy;

		private Direction(final int dx, final int dy) {
			this.dx = dx;
			this.dy = dy;
		}

		public int getDx() {
			return dx;
		}

		public int getDy() {
			return dy;
		}
	}

	SketchCanvas canvas;
	SketchPanel panel;
	KeyboardInput keyboardInput;
	/**
	 * Generic editor used to refresh a focused text box; textEditor holds the same object when it
	 * is a TextEditor, and the bold and italic actions use textEditor.
	 */
	MObjectEditor textBoxEditor;
	TextEditor textEditor;
	/**
	 * Set after a handled shortcut so the "keytype" action ignores exactly one following call and
	 * then clears the flag.
	 */
	boolean keyTypeSuppressed = false;
	/**
	 * Consulted by SketchInputMap before the canvas bindings, and only while the editor has a
	 * focused text box.
	 */
	InputMap textInputMap;
	/**
	 * Direction of the last keyboard move of a selection; both start at 0, which matches no
	 * Direction, so the first comparison against them counts as a change of direction.
	 */
	private int lastDx = 0;
	private int lastDy = 0;

	/**
	 * Reads the canvas from the panel and sets the text box editor before installing bindings,
	 * since the installed actions read these fields.
	 */
	public SketchKeyBindings(SketchPanel panel, KeyboardInput keyboardInput,
			MObjectEditor textBoxEditor) {
		this.panel = panel;
		this.canvas = panel.getCanvas();
		this.keyboardInput = keyboardInput;
		setTextBoxEditor(textBoxEditor);
		installKeyBindings();
	}

	/**
	 * textEditor changes only when the new editor is a TextEditor; for any other object, including
	 * null, textEditor keeps its previous value.
	 */
	public void setTextBoxEditor(MObjectEditor textBoxEditor) {
		this.textBoxEditor = textBoxEditor;
		if (textBoxEditor instanceof TextEditor) {
			this.textEditor = (TextEditor) textBoxEditor;
		}
	}

	/**
	 * Register text action maps.
	 * These bindings are used while a text box is being edited.
	 */
	void registerTextActions() {
		//
		// Key messages for TextEdits
		//
		// this is consulted first while a text box has the focus
		textInputMap = new InputMap();
		// copy text into the clipboard
		textInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit
				.getDefaultToolkit().getMenuShortcutKeyMask()), "textboxcopy");
		// Menu shortcut plus Insert is a second copy binding, and Shift plus Insert below is a
		// second paste binding; both reuse the action names of the letter shortcuts.
		textInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, Toolkit
				.getDefaultToolkit().getMenuShortcutKeyMask()), "textboxcopy");
		// paste text into a textbox
		textInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit
				.getDefaultToolkit().getMenuShortcutKeyMask()), "textboxpaste");
		textInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_DOWN_MASK),
				"textboxpaste");
		// cut text from a textbox
		textInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit
				.getDefaultToolkit().getMenuShortcutKeyMask()), "textboxcut");
		// textbox editing stuff
		textInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), "home");
		textInputMap.put(
				KeyStroke.getKeyStroke(KeyEvent.VK_HOME, InputEvent.SHIFT_DOWN_MASK),
				"shifthome");
		textInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, Toolkit
				.getDefaultToolkit().getMenuShortcutKeyMask()), "controlhome");
		textInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, Toolkit
				.getDefaultToolkit().getMenuShortcutKeyMask()
				| InputEvent.SHIFT_DOWN_MASK), "controlshifthome");
		textInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), "end");
		textInputMap.put(
				KeyStroke.getKeyStroke(KeyEvent.VK_END, InputEvent.SHIFT_DOWN_MASK),
				"shiftend");
		textInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, Toolkit
				.getDefaultToolkit().getMenuShortcutKeyMask()), "controlend");
		textInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, Toolkit
				.getDefaultToolkit().getMenuShortcutKeyMask()
				| InputEvent.SHIFT_DOWN_MASK), "controlshiftend");
		textInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "up");
		textInputMap.put(
				KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.SHIFT_DOWN_MASK),
				"shiftup");
		textInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "down");
		textInputMap.put(
				KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.SHIFT_DOWN_MASK),
				"shiftdown");
		textInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "right");
		textInputMap.put(
				KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK),
				"shiftright");
		textInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "left");
		textInputMap
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.SHIFT_DOWN_MASK),
						"shiftleft");
		// bold font
		textInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_B, Toolkit
				.getDefaultToolkit().getMenuShortcutKeyMask()), "boldfont");
		// italic font
		textInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_I, Toolkit
				.getDefaultToolkit().getMenuShortcutKeyMask()), "italicfont");
		// select all
		textInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit
				.getDefaultToolkit().getMenuShortcutKeyMask()), "selectall");
		//
		canvas.getActionMap().put("textboxcopy", new AbstractAction() {
			// Copies only when insertChar(true) reports success: the temporary text goes to the
			// clipboard and the input is cleared. Suppression is set either way, so the character
			// typed with the shortcut is not added.
			public void actionPerformed(ActionEvent e) {
				if (keyboardInput.insertChar(true)) {
					copyTemporaryText();
					keyboardInput.clear();
				}
				setKeyTypeSuppressed(true);
			}
		});

		canvas.getActionMap().put("textboxpaste", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// Historizing is switched off for the paste itself; the finally block restores the
				// returned earlier setting and then calls historize once, so the restore, history
				// step, scrollbar update and repaint run even if the paste throws.
				boolean historizeEnbld = panel.getEditor().setHistorizeEnabled(
						false);
				try {
					pasteIntoTextBox(panel.getEditor()
							.getFocusedMTextBox());
				} finally {
					panel.getEditor().setHistorizeEnabled(historizeEnbld);
					panel.getEditor().historize();
					panel.setScrollbars(true);
					canvas.repaint();
					setKeyTypeSuppressed(true);
				}
			}
		});

		canvas.getActionMap().put("textboxcut", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				boolean historizeEnbld = panel.getEditor().setHistorizeEnabled(
						false);
				try {
					if (keyboardInput.deleteChar(true)) {
						copyTemporaryText();
						keyboardInput.clear();
					} else {
						// When deleteChar(true) fails, the character 0x7f is handed to the
						// keyboard input instead of copying anything.
						keyboardInput.add((char) 0x7f);
					}
				} finally {
					panel.getEditor().setHistorizeEnabled(historizeEnbld);
					panel.getEditor().historize();
					panel.setScrollbars(true);
					canvas.repaint();
					setKeyTypeSuppressed(true);
				}
			}
		});

		canvas.getActionMap().put("selectall", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// Select all is built from cursor moves: the cursor goes to the start without
				// extending, then to the end with extending, so the selection spans the whole
				// text.
				keyboardInput.cursorHome(false);
				keyboardInput.cursorEnd(true);
				updateTextBox();
				moveModeToPointer();
				setKeyTypeSuppressed(true);
			}
		});

		canvas.getActionMap().put("home", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// The cursor actions share one pattern: the boolean passed to the cursor method is
				// true for the Shift variants, then the text box is refreshed and the sketch mode
				// is moved to the pointer.
				keyboardInput.cursorToRowStart(false);
				updateTextBox();
				moveModeToPointer();
			}
		});

		canvas.getActionMap().put("shifthome", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				keyboardInput.cursorToRowStart(true);
				updateTextBox();
				moveModeToPointer();
			}
		});

		canvas.getActionMap().put("controlhome", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				keyboardInput.cursorHome(false);
				updateTextBox();
				moveModeToPointer();
			}
		});

		canvas.getActionMap().put("controlshifthome", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				keyboardInput.cursorHome(true);
				updateTextBox();
				moveModeToPointer();
			}
		});

		canvas.getActionMap().put("end", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// When moving to the row end fails, complete() is called instead; the three other
				// End variants use the same fallback.
				if (!keyboardInput.cursorToRowEnd(false)) {
					keyboardInput.complete();
				}
				updateTextBox();
				moveModeToPointer();
			}
		});

		canvas.getActionMap().put("shiftend", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (!keyboardInput.cursorToRowEnd(true)) {
					keyboardInput.complete();
				}
				updateTextBox();
				moveModeToPointer();
			}
		});

		canvas.getActionMap().put("controlend", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (!keyboardInput.cursorEnd(false)) {
					keyboardInput.complete();
				}
				updateTextBox();
				moveModeToPointer();
			}
		});

		canvas.getActionMap().put("controlshiftend", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (!keyboardInput.cursorEnd(true)) {
					keyboardInput.complete();
				}
				updateTextBox();
				moveModeToPointer();
			}
		});

		canvas.getActionMap().put("up", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				keyboardInput.cursorUp(false);
				updateTextBox();
				moveModeToPointer();
			}
		});

		canvas.getActionMap().put("shiftup", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				keyboardInput.cursorUp(true);
				updateTextBox();
				moveModeToPointer();
			}
		});

		canvas.getActionMap().put("down", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				keyboardInput.cursorDown(false);
				updateTextBox();
				moveModeToPointer();
			}
		});

		canvas.getActionMap().put("shiftdown", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				keyboardInput.cursorDown(true);
				updateTextBox();
				moveModeToPointer();
			}
		});

		canvas.getActionMap().put("right", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				keyboardInput.cursorRight(false);
				updateTextBox();
				moveModeToPointer();
			}
		});

		canvas.getActionMap().put("shiftright", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				keyboardInput.cursorRight(true);
				updateTextBox();
				moveModeToPointer();
			}
		});

		canvas.getActionMap().put("left", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				keyboardInput.cursorLeft(false);
				updateTextBox();
				moveModeToPointer();
			}
		});

		canvas.getActionMap().put("shiftleft", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				keyboardInput.cursorLeft(true);
				updateTextBox();
				moveModeToPointer();
			}
		});

		canvas.getActionMap().put("boldfont", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// Toggles by reading the current state and setting its negation; this goes through
				// textEditor, which is set only when the text box editor is a TextEditor.
				textEditor.setBoldFont(!textEditor.isBoldFont());
				updateTextBox();
				canvas.repaint();
			}
		});

		canvas.getActionMap().put("italicfont", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				textEditor.setItalicFont(!textEditor.isItalicFont());
				updateTextBox();
				canvas.repaint();
			}
		});
	}

	void installKeyBindings() {
		// All canvas bindings are registered for the focused condition, so they fire only while
		// the canvas itself has keyboard focus.
		final int condition = JComponent.WHEN_FOCUSED;
		// The text map must exist before SketchInputMap is used, because its lookup reads
		// textInputMap.
		registerTextActions();
		//
		// Key messages for molecule editing
		//
		final SketchInputMap inputMap = new SketchInputMap();
		// Chaining the canvas's existing focused map as parent keeps its earlier bindings
		// reachable for keystrokes this map does not define.
		inputMap.setParent(canvas.getInputMap(condition));
		canvas.setFocusable(true);
		// Disabling focus traversal keys lets Tab reach the input map as a keystroke instead of
		// moving focus away from the canvas.
		canvas.setFocusTraversalKeysEnabled(false);
		canvas.setInputMap(condition, inputMap);

		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,
				InputEvent.SHIFT_DOWN_MASK), "shiftdownarrow");
		inputMap.put(
				KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.SHIFT_DOWN_MASK),
				"shiftuparrow");
		inputMap.put(
				KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.SHIFT_DOWN_MASK),
				"shiftleftarrow");
		inputMap.put(
				KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK),
				"shiftrightarrow");

		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "downarrow");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "uparrow");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "leftarrow");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "rightarrow");

		inputMap.put(
				KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, Toolkit
						.getDefaultToolkit().getMenuShortcutKeyMask()),
				"controldownarrow");
		inputMap.put(
				KeyStroke.getKeyStroke(KeyEvent.VK_UP,
						Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
				"controluparrow");
		inputMap.put(
				KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,
						Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
				"controlleftarrow");
		inputMap.put(
				KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,
						Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
				"controlrightarrow");

		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), // VK_ENTER
																	// == \n
				"enter");
		// The typed tab character is dropped by SketchInputMap as a control character, so tab
		// reaches the keyboard input through this pressed-key binding.
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "texttab");

		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),
				"delete"); // DEL
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,
				InputEvent.SHIFT_DOWN_MASK), "shiftdelete"); // SHIFT DEL

		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), "pageup"); // PG UP
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0),
				"pagedown"); // PG DOWN
		// Shift is bound twice: on press, where the stroke carries the Shift mask, and on release,
		// where it carries none; both go to the same action, which reads the modifiers from the
		// event.
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SHIFT,
				InputEvent.SHIFT_DOWN_MASK, false), "shiftmodifier"); // SHIFT
																	// pressed
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SHIFT, 0, true),
				"shiftmodifier"); // SHIFT released

		canvas.getActionMap().put("shiftmodifier", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				int modifiers = e.getModifiers();
				// The action runs only when the bits of this mask differ between the editor's
				// stored modifiers and the event's. For the molecule, atom, bond and selection
				// modes the full event modifiers go to the editor command, for other modes only
				// the masked bits; a nonzero result triggers a repaint.
				int modifiersMask = 11;
				// if the masked modifiers have changed:
				if ((panel.getEditor().getModifiers() & modifiersMask) != (modifiers & modifiersMask)) {
					SketchMode sketchMode = panel.getEditor().getSketchMode();
					if (sketchMode instanceof MoleculeSM
							|| sketchMode instanceof AtomSM
							|| sketchMode instanceof BondSM
							|| sketchMode instanceof AbstractSelectSM) {
						if (panel.getEditor().command(8,
								modifiers) != 0) {
							panel.repaint();
						}
					} else {
						if (panel.getEditor().command(8,
								modifiers & modifiersMask) != 0) {
							panel.repaint();
						}
					}
				}
			}
		});

		// Shift arrows pass true as the extend flag, which moveSelection uses for the full step;
		// plain arrows below pass false and move a thirtieth of it.
		canvas.getActionMap().put("shiftdownarrow",
				new MoveAction(Direction.DOWN, true));
		canvas.getActionMap().put("shiftuparrow",
				new MoveAction(Direction.UP, true));
		canvas.getActionMap().put("shiftleftarrow",
				new MoveAction(Direction.LEFT, true));
		canvas.getActionMap().put("shiftrightarrow",
				new MoveAction(Direction.RIGHT, true));

		// Menu-shortcut arrows always scroll and do not move the selection.
		canvas.getActionMap().put("controldownarrow",
				new ScrollAction(Direction.DOWN));
		canvas.getActionMap().put("controluparrow",
				new ScrollAction(Direction.UP));
		canvas.getActionMap().put("controlleftarrow",
				new ScrollAction(Direction.LEFT));
		canvas.getActionMap().put("controlrightarrow",
				new ScrollAction(Direction.RIGHT));

		canvas.getActionMap().put("downarrow",
				new MoveAction(Direction.DOWN, false));
		canvas.getActionMap().put("uparrow", new MoveAction(Direction.UP, false));
		canvas.getActionMap().put("leftarrow",
				new MoveAction(Direction.LEFT, false));
		canvas.getActionMap().put("rightarrow",
				new MoveAction(Direction.RIGHT, false));

		canvas.getActionMap().put("delete", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				boolean historizeEnbld = panel.getEditor().setHistorizeEnabled(
						false);
				try {
					// Plain Delete removes without the multiple flag; Shift Delete below passes
					// true and also copies the removed temporary text. Both use the same
					// historize-and-finally pattern as paste.
					deleteChars(false);
				} finally {
					panel.getEditor().setHistorizeEnabled(historizeEnbld);
					panel.getEditor().historize();
					panel.setScrollbars(true);
					canvas.repaint();
					setKeyTypeSuppressed(true);
				}
			}
		});

		canvas.getActionMap().put("shiftdelete", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				boolean historizeEnbld = panel.getEditor().setHistorizeEnabled(
						false);
				try {
					deleteChars(true);
				} finally {
					panel.getEditor().setHistorizeEnabled(historizeEnbld);
					panel.getEditor().historize();
					panel.setScrollbars(true);
					canvas.repaint();
					setKeyTypeSuppressed(true);
				}
			}
		});

		canvas.getActionMap().put("texttab", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				keyboardInput.add('\t');
				moveModeToPointer();
			}
		});

		canvas.getActionMap().put("escape", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// Escape cancels the canvas operation, clears the typed input and releases the
				// pressed button, in that order.
				canvas.cancelOperation();
				keyboardInput.clear();
				panel.pressButton(false);
			}
		});

		canvas.getActionMap().put("enter", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				boolean historizeEnbld = panel.getEditor().setHistorizeEnabled(
						false);
				try {
					// When enter() is not accepted, input that can still be completed is completed
					// and kept at the pointer; otherwise the input is cleared and the canvas mode
					// reset.
					if (!keyboardInput.enter()) {
						if (keyboardInput.isUnfinishedButCompletionPossible()) {
							keyboardInput.complete();
							moveModeToPointer();
						} else {
							keyboardInput.clear();
							canvas.resetMode();
						}
					} else {
						moveModeToPointer();
					}
				} finally {
					panel.getEditor().setHistorizeEnabled(historizeEnbld);
					panel.getEditor().historize();
					panel.setScrollbars(true);
					canvas.repaint();
				}
			}
		});

		canvas.getActionMap().put("pageup", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				panel.scrollPageUp();
				setKeyTypeSuppressed(true);
			}
		});

		canvas.getActionMap().put("pagedown", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				panel.scrollPageDown();
				setKeyTypeSuppressed(true);
			}
		});

		canvas.getActionMap().put("keytype", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// The suppressed call clears the flag and returns without adding anything, so
				// exactly one typed character is dropped.
				if (keyTypeSuppressed) { // skip the key typed after a handled shortcut
					setKeyTypeSuppressed(false);
					return;
				}
				String actionCommand = e.getActionCommand();
				int modifiers = e.getModifiers();
				// A character is added only for a non-empty command where Ctrl and Alt are both
				// down or both up; both down is treated as AltGr, while Ctrl alone or Alt alone
				// leaves the character out, so shortcut letters are not typed.
				if ((actionCommand != null) && (actionCommand.length() > 0)
						&& (((modifiers & InputEvent.CTRL_MASK) != 0) == ((modifiers & InputEvent.ALT_MASK) != 0))
				// alt+ctrl means alt gr
				) {
					keyboardInput.add(actionCommand.charAt(0));
					moveModeToPointer();
				}
			}
		});
	}

	/**
	 * An <code>InputMap</code> for the sketch canvas.
	 * While a text box has the focus, the text editing bindings take
	 * precedence; otherwise typed characters are mapped to "keytype".
	 */
	private class SketchInputMap extends InputMap {
		/**
		 * Resolves a keystroke in three steps: the own bindings and parent chain via super.get,
		 * then the text map when a text box is focused, then the "keytype" fallback and its
		 * control-character filter.
		 */
		public Object get(KeyStroke keyStroke) {
			Object o = super.get(keyStroke);
			// A text binding wins over any canvas binding for the same stroke, so with a focused
			// text box plain Up reaches "up" rather than "uparrow".
			if (panel.getEditor().getFocusedMTextBox() != null) {
				Object textAction = textInputMap.get(keyStroke);
				if (textAction != null) {
					return textAction;
				}
			}
			// Any unbound stroke that carries a character becomes "keytype"; pressed and released
			// strokes carry CHAR_UNDEFINED and so stay unbound.
			if ((o == null) && (keyStroke.getKeyChar() != KeyEvent.CHAR_UNDEFINED)) {
				o = "keytype";
			}
			// Characters below 31 are removed from "keytype" except backspace: a typed Tab (9) or
			// Enter (10) yields null, Backspace (8) still types, and 31 itself passes since the
			// test is strict.
			if ((o != null) && o.equals("keytype")
					&& (keyStroke.getKeyChar() != KeyEvent.VK_BACK_SPACE)
					&& (keyStroke.getKeyChar() < 31)) {
				o = null;
			}
			return o;
		}
	}

	private void setKeyTypeSuppressed(boolean suppressed) {
		keyTypeSuppressed = suppressed;
	}

	/**
	 * With the flag, a successful deleteChar(true) refreshes the text box, copies the temporary
	 * text to the clipboard and repaints, and a failure does nothing. Without it, a failed
	 * deleteChar(false) falls back to adding 0x7f and moving the mode to the pointer.
	 */
	private void deleteChars(final boolean multipleByDictionary) {
		if (multipleByDictionary) {
			if (keyboardInput.deleteChar(true)) {
				updateTextBox();
				copyTemporaryText();
				canvas.repaint();
			}
		} else {
			if (keyboardInput.deleteChar(false)) {
				updateTextBox();
				canvas.repaint();
			} else {
				keyboardInput.add((char) 0x7f);
				updateTextBox();
				moveModeToPointer();
			}
		}
	}

	/**
	 * Moves the keyboard input's sketch mode to the current pointer position and presses its
	 * button, but only when the mode has no molecule or the editor allows that molecule. With no
	 * sketch mode the canvas is repainted and its mode reset.
	 */
	private void moveModeToPointer() {
		DPoint3 p = canvas.getPointerPos();
		SketchMode sm = keyboardInput.getSketchMode();
		if (sm != null) {
			Molecule mol = sm.getMol();
			if ((mol == null) || panel.getEditor().isAllowed(mol)) {
				sm.moveTo(p);
				panel.pressButton(sm, false);
			}
		} else {
			canvas.repaint();
			canvas.resetMode();
		}
	}

	/**
	 * Refreshes the text box editor only when one is set and the editor reports a focused text
	 * box; otherwise nothing happens.
	 */
	private void updateTextBox() {
		MolEditor ed = canvas.getEditor();
		if ((textBoxEditor != null) && (ed.getFocusedMTextBox() != null)) {
			textBoxEditor.update();
		}
	}

	/**
	 * Returns false and leaves the clipboard untouched when the keyboard input has no temporary
	 * text.
	 */
	private boolean copyTemporaryText() {
		String s = keyboardInput.getTemporaryTextClipboardContents();
		if (s != null) {
			ClipboardHandler.putStringToClipboard(s);
			return true;
		}
		return false;
	}

	/**
	 * A null text box returns false at once. A null clipboard string cancels the current canvas
	 * operation and returns false; otherwise the whole string is added to the box.
	 */
	private boolean pasteIntoTextBox(MTextBox textBox) {
		if (textBox != null) {
			String s;
			if ((s = ClipboardHandler.getStringFromClipboard()) != null) {
				textBox.addString(s);
				return true;
			}
			canvas.cancelOperation();
		}
		return false;
	}

	/**
	 * Translates each transformable object in the selection document by one step in the given
	 * direction; objects that report not transformable are skipped.
	 */
	private void moveSelection(final Direction d, final boolean scaled) {
		final List sel = canvas.getEditor().getSelectionDocument()
				.getAllObjects();
		final CTransform3D mtx = new CTransform3D();
		final CTransform3D rot = new CTransform3D();
		rot.set(canvas.getPainter().getTransformMatrix());
		final CTransform3D irot = new CTransform3D();
		irot.set(rot);
		irot.invert();
		final CTransform3D mov = new CTransform3D();
		// compute translation:
		final double absScale = new ZoomModel(panel).getNormalizedScale();
		// The step scales with the normalized zoom: step = scale * 1.54 * 0.18 / divisor. With a
		// scale of 1 the scaled step is 0.2772, and the unscaled step, divided by 30, is 0.00924.
		double step = absScale * 1.54 * 0.18
				/ (scaled ? 1 : 30);
		mov.setTranslation(step * d.getDx(), step * d.getDy(), 0.0);
		//
		mtx.mul(irot);
		mtx.mul(mov);
		mtx.mul(rot);
		for (java.util.Iterator it = sel.iterator(); it.hasNext();) {
			MObject mo = (MObject) it.next();
			if (mo.isTransformable()) {
				mo.transform(mtx, 0, null);
			}
		}
		// Scrollbars are updated with false here, whereas the text actions pass true.
		panel.setScrollbars(false);
	}

	/**
	 * Moves the scrollbars by 1 unit, or 10 when fast, per direction component; for example RIGHT
	 * fast goes from (h, v) to (h+10, v). Both shown callers pass fast true and smooth false.
	 * Clearing the flag lets the next typed key through.
	 */
	private void scrollView(final Direction direction, final boolean fast, final boolean smooth) {
		final int factor = fast ? 10 : 1;
		panel.scrollTo(panel.getHScrollBarPos() + factor * direction.getDx(),
				panel.getVScrollBarPos() + factor * direction.getDy(), false,
				smooth);
		setKeyTypeSuppressed(false);
	}

	/**
	 * Holds a direction for the menu-shortcut arrows and always scrolls fast.
	 */
	private final class ScrollAction extends AbstractAction {

		private final Direction direction;

		public ScrollAction(final Direction direction) {
			this.direction = direction;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			scrollView(direction, true, false);
		}
	}

	/**
	 * Arrow handler that scrolls when nothing or everything is selected, and otherwise moves the
	 * selection.
	 */
	private final class MoveAction extends AbstractAction {

		private final Direction direction;
		private final boolean extend;

		public MoveAction(final Direction direction, final boolean extend) {
			this.direction = direction;
			this.extend = extend;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			/*
			 * scroll the canvas
			 */
			if (!canvas.getEditor().hasSelection()
					|| canvas.getEditor().isAllSelected()) {
				scrollView(direction, true, false);
				return;
			}

			/*
			 * move selected objects
			 */
			final boolean increaseUndoStack = canvas.getEditor().isNewKeyboardMotion() || lastDx != direction.dx || lastDy != direction.dy
					? true
					: false;
			// An undo step is added before the move only when the direction changed during an
			// ongoing motion; while the editor flags a new motion nothing is historized here. If a
			// first Right arrives with the flag set, it adds nothing and clears the flag, a second
			// Right adds nothing, and a following Up historizes before moving. Historizing is
			// enabled just for this call, then the earlier setting is restored.
			if (increaseUndoStack && !canvas.getEditor().isNewKeyboardMotion()) {
				boolean historizeEnbld = canvas.getEditor()
					.setHistorizeEnabled(true);
				canvas.getEditor().historize();
				canvas.getEditor().setHistorizeEnabled(historizeEnbld);
			}
			moveSelection(direction, extend);
			lastDx = direction.dx;
			lastDy = direction.dy;
			// Clearing the flag makes later arrow presses count as the same motion until the
			// editor sets it again.
			canvas.getEditor().setNewKeyboardMotion(false);
		}
	}
}
