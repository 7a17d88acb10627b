package beldetia.marvin.sketch.swing;

import beldetia.struc.MObject;
import beldetia.struc.graphics.MTextBox;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * The editor of text boxes: the font and colour of the text box being
 * edited (the one set, or the editor's focused one). The key bindings of
 * the canvas drive it.
 */
public class TextBoxEditor extends MObjectEditor implements TextEditor {

    private static final long serialVersionUID = 1L;

    private transient SketchPanel panel;
    private transient MTextBox box;

    public void init(SketchPanel panel) {
        this.panel = panel;
    }

    public void setMObject(MObject o) {
        box = o instanceof MTextBox ? (MTextBox) o : null;
    }

    /**
     * Starts editing the text box set, or the focused one.
     */
    public void beginEditing() {
        if (box == null && panel != null) {
            box = panel.getEditor().getFocusedMTextBox();
        }
    }

    public void endEditing() {
        box = null;
    }

    /**
     * Makes a menu bar with the font styles of the text box.
     */
    public JMenuBar createMenuBar() {
        JMenuBar bar = new JMenuBar();
        JMenu font = new JMenu("Font");
        final JCheckBoxMenuItem bold = new JCheckBoxMenuItem("Bold", isBoldFont());
        bold.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setBoldFont(bold.isSelected());
                update();
            }
        });
        final JCheckBoxMenuItem italic = new JCheckBoxMenuItem("Italic", isItalicFont());
        italic.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setItalicFont(italic.isSelected());
                update();
            }
        });
        font.add(bold);
        font.add(italic);
        bar.add(font);
        return bar;
    }

    /**
     * Shows the changes of the text box.
     */
    public void update() {
        if (panel != null && panel.getCanvas() != null) {
            panel.getCanvas().repaint();
        }
    }

    private MTextBox box() {
        if (box != null) {
            return box;
        }
        return panel != null ? panel.getEditor().getFocusedMTextBox() : null;
    }

    private boolean hasStyle(int style) {
        MTextBox b = box();
        return b != null && (b.getFont().getStyle() & style) != 0;
    }

    private void setStyle(int style, boolean on) {
        MTextBox b = box();
        if (b != null) {
            Font f = b.getFont();
            b.setFont(f.deriveFont(on ? f.getStyle() | style : f.getStyle() & ~style));
        }
    }

    public boolean isBoldFont() {
        return hasStyle(Font.BOLD);
    }

    public void setBoldFont(boolean bold) {
        setStyle(Font.BOLD, bold);
    }

    public boolean isItalicFont() {
        return hasStyle(Font.ITALIC);
    }

    public void setItalicFont(boolean italic) {
        setStyle(Font.ITALIC, italic);
    }

    /** Text boxes have no subscript text: their text has one font. */
    public boolean isSubscript() {
        return false;
    }

    /** Does nothing: a text box has no subscript text. */
    public void setSubscript(boolean sub) {
    }

    /** Text boxes have no superscript text: their text has one font. */
    public boolean isSuperscript() {
        return false;
    }

    /** Does nothing: a text box has no superscript text. */
    public void setSuperscript(boolean sup) {
    }

    public String getFontFamily() {
        MTextBox b = box();
        return b != null ? b.getFont().getFamily() : null;
    }

    public void setFontFamily(String family) {
        MTextBox b = box();
        if (b != null) {
            Font f = b.getFont();
            b.setFont(new Font(family, f.getStyle(), 1).deriveFont(f.getSize2D()));
        }
    }

    public double getFontSize() {
        MTextBox b = box();
        return b != null ? b.getFont().getSize2D() : 0;
    }

    public void setFontSize(double size) {
        MTextBox b = box();
        if (b != null) {
            b.setFont(b.getFont().deriveFont((float) size));
        }
    }

    public Color getForegroundColor() {
        MTextBox b = box();
        return b != null ? b.getColor() : null;
    }

    public void setForegroundColor(Color fg) {
        MTextBox b = box();
        if (b != null) {
            b.setColor(fg);
        }
    }
}
