/*
 * Declares getter and setter pairs for text formatting: bold, italic, subscript, superscript, font
 * family, font size as a double and foreground color. Each implementation decides how a setting
 * applies to its text.
 */
package beldetia.marvin.sketch.swing;

import java.awt.Color;

/**
 * Interface for manipulating font formatting properties of texts
 */
public interface TextEditor {
    public boolean isBoldFont();
    public void setBoldFont(boolean bold);

    public boolean isItalicFont();
    public void setItalicFont(boolean italic);

    public boolean isSubscript();
    public void setSubscript(boolean sub);

    public boolean isSuperscript();
    public void setSuperscript(boolean sup);

    public String getFontFamily();
    public void setFontFamily(String family);

    public double getFontSize();
    public void setFontSize(double size);

    public Color getForegroundColor();
    public void setForegroundColor(Color fg);
}
