package beldetia.marvin.uif.util.listener;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * An item listener that holds its target weakly and forwards the events to
 * {@link #itemStateChanged(Object, Object, ItemEvent)} while the target lives.
 */
public abstract class WeakItemListener extends AbstractWeakListener implements ItemListener {

    private static final long serialVersionUID = 0L;

    public WeakItemListener(Object target, Object source) {
        super(target, source, ItemListener.class);
    }

    public void itemStateChanged(ItemEvent e) {
        Object target = getTarget();
        if (target != null) {
            itemStateChanged(target, e.getSource(), e);
        }
    }

    protected abstract void itemStateChanged(Object target, Object source, ItemEvent e);
}
