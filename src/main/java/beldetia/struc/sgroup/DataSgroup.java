/*
 * Stores a named data value on an S-group built with type 10. The group also records how the value
 * is described (field type, units, query operator, context, tag) and how it is shown (line and
 * character limits, detached or absolutely placed text, displayed units, a position). Each field
 * is a plain getter and setter pair with no checks, so keeping the fields consistent with each
 * other rests with the callers.
 */
package beldetia.struc.sgroup;

import beldetia.struc.DPoint3;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

/**
 * A data group (type 10): a named value attached to atoms.
 */
public class DataSgroup extends Sgroup {

    private static final long serialVersionUID = 1L;

    /**
     * The constructor sets none of these, so the strings and absoluteXY start as null, the numbers
     * as zero and the flags as false.
     */
    private String fieldName;
    private String data;
    private int fieldType;
    private String units;
    private String queryOp;
    private String context;
    private String tag;
    private int displayedLines;
    private int displayedChars;
    private boolean dataDetached;
    private boolean absolutePlacement;
    private boolean unitDisplayed;
    private DPoint3 absoluteXY;

    public DataSgroup(Molecule parent) {
        // 10 is handed to Sgroup as this group's type code.
        super(parent, 10);
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String s) {
        fieldName = s;
    }

    public String getData() {
        return data;
    }

    public void setData(String s) {
        data = s;
    }

    /** Gets the field type; 4 is URL. */
    public int getFieldType() {
        return fieldType;
    }

    public void setFieldType(int t) {
        fieldType = t;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String s) {
        units = s;
    }

    public String getQueryOp() {
        return queryOp;
    }

    public void setQueryOp(String s) {
        queryOp = s;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String s) {
        context = s;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String s) {
        tag = s;
    }

    /** Gets the number of displayed lines, 0 for all. */
    public int getDisplayedLines() {
        return displayedLines;
    }

    public void setDisplayedLines(int n) {
        displayedLines = n;
    }

    /** Gets the number of displayed characters per line, 0 for all. */
    public int getDisplayedChars() {
        return displayedChars;
    }

    public void setDisplayedChars(int n) {
        displayedChars = n;
    }

    public boolean isDataDetached() {
        return dataDetached;
    }

    public void setDataDetached(boolean b) {
        dataDetached = b;
    }

    public boolean isAbsolutePlacement() {
        return absolutePlacement;
    }

    public void setAbsolutePlacement(boolean b) {
        absolutePlacement = b;
    }

    public boolean isUnitDisplayed() {
        return unitDisplayed;
    }

    public void setUnitDisplayed(boolean b) {
        unitDisplayed = b;
    }

    public DPoint3 getAbsoluteXY() {
        return absoluteXY;
    }

    /**
     * The point is stored as passed, not copied, so changing it later also moves this group's
     * position; getAbsoluteXY likewise returns that same instance.
     */
    public void setAbsoluteXY(DPoint3 p) {
        absoluteXY = p;
    }
}
