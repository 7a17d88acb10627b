/*
 * Translates between the sketch panel's internal scale and the zoom choices a user sees:
 * percentages, fit-to-content labels and R-group names. The panel scale is normalized so that 28
 * equals 100%. Every percentage path turns a percentage into a fraction and multiplies it by 28
 * before calling setScale. Step zooming walks a fixed ascending table of levels, optionally
 * keeping a pivot point fixed. Free-text choices arrive through setSelectedItem, which tries a
 * number first and then the localized labels offered by getItems. Each change turns editor
 * historizing off during the update, restores the prior flag, then records history once.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMoleculeGraphIface;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ZoomModel {

    public static final double ZOOM_FACTOR = 1.25;
    private static final String allLabelKey = "all.label";
    private static final String scaffoldLabelKey = "scaffold.label";
    private static final String selectionLabelKey = "selection.label";
    private static final String moreLabelKey = "more.label";
    /**
     * Caps how many R-group labels getItems lists directly; beyond this count a single "more"
     * entry leads to a dialog listing them all.
     */
    private static final int maxRgroupItems = 4;
    /**
     * Fixed percentages offered first in getItems, formatted with the locale's percent format.
     */
    private static final double[] presetScales = {400, 200, 150, 100, 75, 50, 25};
    /**
     * Percent steps used by zoomIn and zoomOut; they must stay in ascending order because
     * findZoomIndex scans from the top and minZoom and maxZoom are read from the two ends.
     */
    private static final double[] zoomLevels = {
        1, 8.3333330154419f, 12.5f, 25, 33.33333206176758f, 50, 66.66666412353516f, 75,
        100, 125, 150, 200, 300, 400, 600, 800, 1200, 1600, 2400, 3200, 6400,
    };
    /**
     * The first and last levels bound canZoomOut and canZoomIn, so stepping stops at 1% and 6400%.
     */
    private static final double minZoom = zoomLevels[0];
    private static final double maxZoom = zoomLevels[zoomLevels.length - 1];

    private SketchPanel panel;
    private static final ResourceBundle bundle
        = ResourceBundle.getBundle(ZoomModel.class.getPackage().getName() + ".resources." + ZoomModel.class.getSimpleName());
    private NumberFormat numberFormat;
    private NumberFormat percentFormat;

    public ZoomModel(SketchPanel panel) {
        this.panel = panel;
        numberFormat = NumberFormat.getNumberInstance();
        percentFormat = NumberFormat.getPercentInstance();
    }

    public String getSelectedItem() {
        return formatScale(getNormalizedScale(), true);
    }

    /**
     * A panel scale of 28 is 100%, so a panel scale of 42 reports 150.
     */
    public double getNormalizedScale() {
        return panel.getScale() / 28 * 100;
    }

    public boolean canZoomIn() {
        return getNormalizedScale() < maxZoom;
    }

    public boolean canZoomOut() {
        return getNormalizedScale() > minZoom;
    }

    /**
     * The target is the largest level strictly below the current one: 100 steps to 75, and 110
     * snaps down to 100. Math.max keeps the index off -1.
     */
    public void zoomOut(int pivotX, int pivotY) {
        if (!canZoomOut()) {
            return;
        }
        zoomAt(pivotX, pivotY,
               getNormalizedScale() * 0.01,
               zoomLevels[Math.max(0, findZoomIndex(getNormalizedScale(), false))] * 0.01);
    }

    public void zoomOut() {
        if (!canZoomOut()) {
            return;
        }
        applyScale(zoomLevels[Math.max(0, findZoomIndex(getNormalizedScale(), false))] / 100);
    }

    /**
     * The target is one past the largest level at or below the current one: 100 goes to 125, and
     * 110 also goes to 125. Math.min stops the index at the last level.
     */
    public void zoomIn(int pivotX, int pivotY) {
        if (!canZoomIn()) {
            return;
        }
        zoomAt(pivotX, pivotY,
               getNormalizedScale() / 100,
               zoomLevels[Math.min(zoomLevels.length - 1, findZoomIndex(getNormalizedScale(), true) + 1)] / 100);
    }

    public void zoomIn() {
        if (!canZoomIn()) {
            return;
        }
        applyScale(zoomLevels[Math.min(zoomLevels.length - 1, findZoomIndex(getNormalizedScale(), true) + 1)] / 100);
    }

    /**
     * Returns the highest index whose level is below value, or also equal to it when orEqual is
     * set. Returns -1 when every level is above value; for example, 0.5 gives -1.
     */
    private int findZoomIndex(double value, boolean orEqual) {
        for (int i = zoomLevels.length - 1; i >= 0; --i) {
            if (zoomLevels[i] < value || (orEqual && zoomLevels[i] == value)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A parsable number wins over the labels. Otherwise the text is compared case-insensitively
     * with the localized labels, and then treated as an R-group name. Text that matches nothing
     * changes no zoom but still returns focus to the panel.
     */
    public void setSelectedItem(String item) {
        try {
            applyScale(parseScale(item));
            panel.requestFocus();
            return;
        } catch (ParseException ignored) {
        }
        if (labelMatches(allLabelKey, item)) {
            autoFit();
        } else if (labelMatches(selectionLabelKey, item)) {
            zoomToSelection();
        } else if (labelMatches(scaffoldLabelKey, item)) {
            zoomToScaffold();
        } else if (labelMatches(moreLabelKey, item)) {
            chooseRgroup();
        } else if (item.toUpperCase().startsWith("R")) {
            selectRgroupByName(item);
        }
        panel.requestFocus();
    }

    // Scrolls so that the pivot point stays at the same place on the canvas.
    private void zoomAt(int pivotX, int pivotY, double scale, double newScale) {
        // Example: zooming from 1.0 to 1.25 gives adjLen 0.2, so a pivot 100 px right of the
        // canvas center yields dx 20. That offset goes to adjustScrollbars so the pivot stays put.
        double adjLen = 1 - scale / newScale;
        int dx = (int) Math.round(adjLen * (pivotX - panel.getCanvas().getWidth() / 2));
        int dy = (int) Math.round(adjLen * (pivotY - panel.getCanvas().getHeight() / 2));
        // setHistorizeEnabled returns the previous flag. The flag is restored before the single
        // explicit historize call, so the scale change is recorded once, after it is complete.
        boolean histState = panel.getEditor().setHistorizeEnabled(false);
        panel.setScale(newScale * 28);
        panel.getEditor().setHistorizeEnabled(histState);
        panel.getEditor().historize();
        panel.adjustScrollbars(dx, dy, true, true);
    }

    /**
     * Takes a fraction where 1.0 means 100%, the same unit parseScale returns.
     */
    private void applyScale(double scale) {
        boolean histState = panel.getEditor().setHistorizeEnabled(false);
        panel.setScale(scale * 28);
        panel.getEditor().setHistorizeEnabled(histState);
        panel.getEditor().historize();
        panel.setScrollbars(true, true);
    }

    private void autoFit() {
        boolean histState = panel.getEditor().setHistorizeEnabled(false);
        panel.autoScale();
        panel.getEditor().setHistorizeEnabled(histState);
        panel.getEditor().historize();
        panel.setScrollbars(false, true);
    }

    private void zoomToScaffold() {
        // Does nothing unless the document's main molecule has at least one R-group.
        if (hasRgroups()) {
            boolean histState = panel.getEditor().setHistorizeEnabled(false);
            MoleculeGraph scaffold = panel.zoomToScaffold();
            panel.getEditor().setHistorizeEnabled(histState);
            panel.getEditor().historizeAfterZoom(false, new MoleculeGraph[]{scaffold});
            panel.setScrollbars(false, true);
        }
    }

    private void zoomToSelection() {
        if (panel.getEditor().hasSelection()) {
            boolean histState = panel.getEditor().setHistorizeEnabled(false);
            // The finally block restores the historize flag and the scrollbars even if fitFragment
            // throws.
            try {
                panel.fitFragment(true, null, 0);
            } finally {
                panel.getEditor().setHistorizeEnabled(histState);
                panel.getEditor().historizeAfterZoom(true, null);
                panel.setScrollbars(false, true);
            }
        }
    }

    private void chooseRgroup() {
        if (!hasEditorRgroups()) {
            return;
        }
        // The dialog is deferred to a later event-dispatch turn. A cancelled dialog returns null,
        // which leaves the zoom unchanged.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                String[] rgroups = getRgroupNames();
                Object item = JOptionPane.showInputDialog(panel, bundle.getString("popup.message"),
                                                          bundle.getString("popup.title"), JOptionPane.PLAIN_MESSAGE, null,
                                                          rgroups, rgroups[0]);
                if (item != null) {
                    selectRgroupByName(item.toString());
                }
            }
        });
    }

    /**
     * Drops the leading letter and parses the rest as the R-group id, so "R12" zooms to id 12.
     * Text that is not a number after the first letter is silently ignored.
     */
    private void selectRgroupByName(String name) {
        try {
            zoomToRgroup(Long.parseLong(name.substring(1)));
        } catch (NumberFormatException e) {
        }
    }

    private void zoomToRgroup(long rgroupId) {
        if (!hasEditorRgroups()) {
            return;
        }
        boolean histState = panel.getEditor().setHistorizeEnabled(false);
        RgMoleculeGraphIface parent = (RgMoleculeGraphIface) panel.getEditor().getMol();
        int rgroupIdx = indexOfRgroup(parent, rgroupId);
        // The early return must restore the historize flag itself, because the normal restore
        // comes after fitFragment.
        if (rgroupIdx == -1) {
            panel.getEditor().setHistorizeEnabled(histState);
            return;
        }
        // All members of the R-group are passed to fitFragment so that the view fits every one of
        // them together.
        MoleculeGraph[] rgroups = new MoleculeGraph[parent.getRgroupMemberCount(rgroupIdx)];
        for (int i = 0; i < rgroups.length; ++i) {
            rgroups[i] = parent.getRgroupMemberG(rgroupIdx, i);
        }
        panel.fitFragment(false, rgroups, (int) rgroupId);
        panel.getEditor().setHistorizeEnabled(histState);
        panel.getEditor().historizeAfterZoom(false, rgroups);
        panel.setScrollbars(false, true);
    }

    /**
     * Order of entries: preset percentages, the "all" label when R-groups are visible, the
     * selection label when something is selected, then the scaffold label, up to four R-group
     * labels and "more" when the main molecule has R-groups.
     */
    public String[] getItems() {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < presetScales.length; ++i) {
            items.add(formatScale(presetScales[i], true));
        }
        if (panel.isRgroupsVisible()) {
            items.add(bundle.getString(allLabelKey));
        }
        if (panel.getEditor().hasSelection()) {
            items.add(bundle.getString(selectionLabelKey));
        }
        if (hasRgroups()) {
            items.add(bundle.getString(scaffoldLabelKey));
            RgMoleculeGraphIface molecule = (RgMoleculeGraphIface) getMainMolecule();
            // These labels are read from the editor's molecule, while the surrounding check and
            // the "more" count use the document's main molecule graph.
            items.addAll(Arrays.asList(getRgroupLabels(maxRgroupItems)));
            if (molecule.getRgroupCount() > maxRgroupItems) {
                items.add(bundle.getString(moreLabelKey));
            }
        }
        return items.toArray(new String[items.size()]);
    }

    private boolean hasRgroups() {
        Molecule mol = getMainMolecule();
        return mol != null && mol instanceof RgMoleculeGraphIface && ((RgMoleculeGraphIface) mol).getRgroupCount() > 0;
    }

    private String[] getRgroupNames() {
        return getRgroupLabels(-1);
    }

    /**
     * A max above zero caps the count; for example, 6 R-groups with max 4 give four labels. The
     * value -1 returns them all. Each label is "R" followed by the group id.
     */
    private String[] getRgroupLabels(int max) {
        if (!hasEditorRgroups()) {
            return new String[]{};
        }
        RgMoleculeGraphIface parent = (RgMoleculeGraphIface) panel.getEditor().getMol();
        int rgroupCount = parent.getRgroupCount();
        if (max > 0) {
            rgroupCount = Math.min(rgroupCount, max);
        }
        String[] result = new String[rgroupCount];
        for (int i = 0; i < result.length; ++i) {
            result[i] = "R" + parent.getRgroupId(i);
        }
        return result;
    }

    private Molecule getMainMolecule() {
        MDocument doc = panel.getEditor().getDocument();
        return doc != null ? (Molecule) doc.getMainMoleculeGraph() : null;
    }

    private boolean hasEditorRgroups() {
        Molecule mol = panel.getEditor().getMol();
        return mol != null && mol instanceof RgMoleculeGraphIface && ((RgMoleculeGraphIface) mol).getRgroupCount() > 0;
    }

    private static int indexOfRgroup(RgMoleculeGraphIface molecule, long rgroupId) {
        int rgroupCount = molecule.getRgroupCount();
        for (int i = 0; i < rgroupCount; ++i) {
            if (molecule.getRgroupId(i) == rgroupId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Percent mode divides by 100 first, so 150 becomes 1.5 and the percent format shows it as
     * 150%.
     */
    private String formatScale(double scale, boolean percent) {
        if (percent) {
            return percentFormat.format(scale / 100.0);
        } else {
            return numberFormat.format(scale);
        }
    }

    /**
     * Both branches yield a fraction: "150%" parses to 1.5 through the percent format, and a bare
     * "150" falls back to the number format and is divided by 100. A ParseException from the
     * fallback reaches setSelectedItem, which then tries the labels.
     */
    private double parseScale(String scale) throws ParseException {
        try {
            return percentFormat.parse(scale).doubleValue();
        } catch (ParseException fallback) {
            return numberFormat.parse(scale).doubleValue() / 100.0;
        }
    }

    /**
     * Comparison ignores case, so typed text need not match the label's capitalization.
     */
    private boolean labelMatches(String key, String item) {
        return bundle.getString(key).equalsIgnoreCase(item);
    }

}
