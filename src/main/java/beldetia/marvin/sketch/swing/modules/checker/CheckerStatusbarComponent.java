package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.marvin.sketch.swing.SketchPanel;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The structure checker's slot in the sketcher's status bar. There is no
 * structure checker, so the slot is an empty component.
 */
public class CheckerStatusbarComponent {

    private CheckerStatusbarComponent() {
    }

    public static JComponent getInstance(SketchPanel sketchPanel) {
        return new JPanel();
    }
}
