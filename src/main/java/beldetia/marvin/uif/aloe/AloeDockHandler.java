/*
 * Keeps a DockPane's toolbars and a root pane's menu bar in step with a module's GUI registry, in
 * both directions. Registry events add or remove toolbars on the pane. Docking and hiding on the
 * pane write edge, row, index and visibility back into the registry's toolbar groups, then notify
 * change listeners. Module property events swap in a whole new registry or change whether toolbars
 * may be dragged. setRegistry removes the listeners, toolbars and menu bar of the old registry
 * before installing those of the new one, and two menu bar flags decide whether the module menu
 * bar may go onto the root pane.
 */
package beldetia.marvin.uif.aloe;

import cb.aloe.swing.tools.DockPane;
import cb.aloe.swing.tools.DockingEvent;
import cb.aloe.swing.tools.DockingListener;

import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.model.RegistryEvent;
import beldetia.marvin.uif.model.RegistryListener;
import beldetia.marvin.uif.model.ToolBarGroup;
import beldetia.marvin.uif.module.GUIModule;
import beldetia.marvin.uif.util.Utils;
import beldetia.marvin.uif.util.listener.AbstractWeakListener;
import beldetia.marvin.uif.util.listener.WeakPropertyChangeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenuBar;
import javax.swing.JRootPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * DockHandler implementation that synchronizes between the GUIRegistry and
 * Aloe's DockPane.
 */
public class AloeDockHandler implements DockingListener {

	/**
	 * Relays module property changes: a new "guiRegistry" rebuilds everything through refresh, and
	 * "toolbarFloatable" updates the drag setting of the pane and of each toolbar on it.
	 */
	private static class ModuleHandler extends WeakPropertyChangeListener {

		public ModuleHandler(AloeDockHandler handler, GUIModule module) {
			super(handler, module);
		}

		@Override
		protected void propertyChanged(
				Object target, Object src, PropertyChangeEvent evt) {
			if ("guiRegistry".equals(evt.getPropertyName()))
				((AloeDockHandler) target).refresh();
			else if ("toolbarFloatable".equals(evt.getPropertyName()))
				((AloeDockHandler) target).updateToolbarFloatable();
		}
	}
	
	/**
	 * Forwards registry toolbar and menu bar events to the handler; when getTarget returns null
	 * the event is dropped, and popup events are ignored.
	 */
	private static class RegistryHandler extends AbstractWeakListener 
	implements RegistryListener {

		public RegistryHandler(AloeDockHandler handler, GUIRegistry registry) {
			super(handler, registry, RegistryListener.class);
		}

		public void popupAdded(RegistryEvent ev) {
		}

		public void popupRemoved(RegistryEvent ev) {
		}

		public void toolBarAdded(RegistryEvent ev) {
			AloeDockHandler target = (AloeDockHandler) getTarget();
			if (target != null)
				target.addToolBarGroup(ev);
		}

		public void toolBarRemoved(RegistryEvent ev) {
			AloeDockHandler target = (AloeDockHandler) getTarget();
			if (target != null)
				target.removeToolBarGroup(ev);
		}

		public void menuBarAdded(RegistryEvent ev) {
			AloeDockHandler target = (AloeDockHandler) getTarget();
			if (target != null)
				target.attachMenuBar();
		}

		public void menuBarRemoved(RegistryEvent ev) {
			AloeDockHandler target = (AloeDockHandler) getTarget();
			if (target != null)
				target.detachMenuBar();
		}
	}

	/**
	 * Orders toolbar groups with no anchor first, then by anchor name, then by row, then by index;
	 * for example two "north" groups at row 1 index 5 and row 2 index 0 sort the row 1 group
	 * first.
	 */
	private static class ToolBarComparator implements Comparator {

		public int compareGroups(ToolBarGroup tb1, ToolBarGroup tb2) {
			if (tb1.getAnchor() == null && tb2.getAnchor() != null)
				return -1;
			if (tb1.getAnchor() != null && tb2.getAnchor() == null)
				return 1;
			// Reached only when tb1 has an anchor; equal anchors fall through to the row and index
			// comparison.
			if (tb1.getAnchor() != null && !tb1.getAnchor().equals(tb2.getAnchor()))
				return tb1.getAnchor().compareTo(tb2.getAnchor());
			if (tb1.getRow() != tb2.getRow())
				return tb1.getRow() - tb2.getRow();
			return tb1.getIndex() - tb2.getIndex();
		}

		public int compare(Object o1, Object o2) {
			return compareGroups((ToolBarGroup) o1, (ToolBarGroup) o2);
		}
	}

	private GUIModule module;

	private GUIRegistry registry;

	/**
	 * Kept so detachListeners can remove the same listener instance from the registry.
	 */
	private RegistryListener registryListener;

	private DockPane dockPane;

	private JRootPane rootPane;

	private JMenuBar menuBar;

	/**
	 * When false, the menu bar helpers leave the root pane's menu bar alone.
	 */
	private boolean handleMenuBar;

	/**
	 * Set when removal finds the root pane no longer holds the module menu bar; it blocks later
	 * attaching until setRootPane clears it.
	 */
	private boolean menuBarSuppressed;

	private PropertyChangeListener moduleListener;

	private EventListenerList listeners;

	public AloeDockHandler(JRootPane rootPane, DockPane dockPane, GUIModule module, boolean handleMenuBar) {
		this.module = module;
		this.dockPane = dockPane;
		listeners = new EventListenerList();
		// The module listener is registered before the registry is read, and dispose removes it
		// again.
		moduleListener = new ModuleHandler(this, module);
		module.addPropertyChangeListener(moduleListener);
		this.handleMenuBar = handleMenuBar;
		// Dragging is set before any toolbar is added, because showToolBar copies
		// isDraggingEnabled into each toolbar's floatable flag.
		dockPane.setDraggingEnabled(module.isToolbarFloatable());
		setRegistry(module.getGUIRegistry());
		setRootPane(rootPane);
	}
	
	/**
	 * Adds a change listener that is called after the toolbar configuration
	 * products changes. Undocking toolbar does not trigger a change event.
	 */
	public void addChangeListener(ChangeListener l) {
		listeners.add(ChangeListener.class, l);
	}
	
	/**
	 * Removes a change listener.
	 */
	public void removeChangeListener(ChangeListener l) {
		listeners.remove(ChangeListener.class, l);
	}
	
	/**
	 * If the dock handler does not handle the menu bar of the root pane, the
	 * root pane may contain a non-module menu. Passing {@code false} to the
	 * constructor suppresses setting the module menubar to the root pane.
	 */
	public void setHandleMenuBar(boolean toHandle) {
		if (handleMenuBar == toHandle)
			return;
		// Detaching runs under the old flag, since detachMenuBar does nothing when the menu bar is
		// not handled; attaching then runs under the new flag.
		detachMenuBar();
		handleMenuBar = toHandle;
		attachMenuBar();
	}
	
	public void dispose() {
		module.removePropertyChangeListener(moduleListener);
	}
	
	protected void fireChangeEvent() {
		ChangeEvent e = null;
		Object[] list = listeners.getListenerList();
		// EventListenerList stores class and listener in pairs, so the loop steps by two from the
		// last pair and notifies listeners in reverse order of adding; the event is created only
		// once a ChangeListener is found.
		for (int i = list.length - 2; i >= 0; i -= 2)
			if (list[i] == ChangeListener.class) {
				if (e == null)
					e = new ChangeEvent(this);
				((ChangeListener) list[i + 1]).stateChanged(e);
			}
	}
	
	public void setRootPane(JRootPane aRootPane) {
		if (aRootPane == rootPane)
			return;
		if (rootPane != null)
			detachMenuBar();
		rootPane = aRootPane;
		// The menu bar has already left the old root pane; clearing the flag lets the new root
		// pane receive the module menu bar.
		menuBarSuppressed = false;
		if (rootPane != null)
			attachMenuBar();
	}
	
	private void setRegistry(GUIRegistry aRegistry) {
		if (registry == aRegistry)
			return;
		// Everything tied to the old registry is removed first so its toolbars and menu bar do not
		// stay on the pane; with a null registry the pane is left empty.
		detachListeners();
		removeAllToolBars();
		detachMenuBar();
		registry = aRegistry;
		if (registry != null) {
			addToolBars();
			attachMenuBar();
			attachListeners();
		}
		dockPane.revalidate();
	}

	private void attachListeners() {
		// The handler listens to the dock pane only while a registry is set, because
		// attachListeners is called only for a non-null registry.
		dockPane.addDockingListener(this);
		if (registry != null) {
			registryListener = new RegistryHandler(this, registry);
			registry.addRegistryListener(registryListener);
		}
	}
	
	private void detachListeners() {
		dockPane.removeDockingListener(this);
		if (registry != null) {
			registry.removeRegistryListener(registryListener);
			registryListener = null;
		}
	}

	private void attachMenuBar() {
		// The menu bar is fetched from the module on each attach, and it is not installed while
		// suppressed or when there is no root pane.
		if (registry == null || !handleMenuBar)
			return;
		menuBar = module.getMenuBar();
		if (rootPane != null && menuBar != null && !menuBarSuppressed) {
			rootPane.setJMenuBar(menuBar);
			rootPane.revalidate();
			rootPane.repaint();
		}
	}

	private void detachMenuBar() {
		if (!handleMenuBar)
			return;
		removeMenuBar();
	}
	
	private void removeMenuBar() {
		if (menuBar == null)
			return;
		JRootPane rp = null;
		// whether the root pane contains the menubar
		if (rootPane != null && rootPane.getJMenuBar() == menuBar)
			rp = rootPane;
		else
			menuBarSuppressed = true;
		// If the root pane now holds some other menu bar, that bar is left in place; menuBar is
		// cleared either way, so a second removal does nothing.
		if (rp != null && rp.getJMenuBar() == menuBar) {
			rp.setJMenuBar(null);
			rp.revalidate();
			rp.repaint();
		}
		menuBar = null;		
	}

	private void removeAllToolBars() {
		String[] names = dockPane.getToolBarNames();
		for (String name : names)
			dockPane.removeToolBar(name);
	}
	
	private void addToolBars() {
		List list = new ArrayList();
		// Groups come from the module's current registry; they are sorted so each anchor forms a
		// run with rising rows, then renumbered, then shown in that order.
		for (String id : module.getToolBarIDs())
			list.add(module.getGUIRegistry().getToolBar(id));
		Collections.sort(list, new ToolBarComparator());
		assignToolBarRows(list);
		for (Iterator i = list.iterator(); i.hasNext(); ) {
			ToolBarGroup tb = (ToolBarGroup) i.next();
			showToolBar(tb.getID());
		}
	}

	/**
	 * Renumbers rows inside each run of equal anchors to consecutive values from 0 while keeping
	 * their order, so the list must already be sorted by ToolBarComparator; for example three
	 * "north" groups at rows 2, 2, 5 become 0, 0, 1.
	 */
	private void assignToolBarRows(List list) {
		// The placeholder makes the first group start a new run unless its anchor equals this
		// text.
		String anchor = "dummy";
		int origRow = -1;
		int newRow = -1;
		for (Iterator i = list.iterator(); i.hasNext();) {
			ToolBarGroup tb = (ToolBarGroup) i.next();
			if (!Utils.equals(anchor, tb.getAnchor())) {
				anchor = tb.getAnchor();
				origRow = tb.getRow();
				tb.setRow(0);
				newRow = 0;
			} else {
				// A higher original row starts the next compact row; groups with equal rows share
				// the current one.
				if (tb.getRow() > origRow) {
					origRow = tb.getRow();
					newRow++;
				}
				tb.setRow(newRow);
			}
		}
	}
		
	private void refresh() {
		setRegistry(module.getGUIRegistry());
		fireChangeEvent();
	}
	
	private void addToolBarGroup(RegistryEvent ev) {
		ToolBarGroup toolBarGroup = (ToolBarGroup) ev.getGroup();
		// A row of -1 means no stored position, so the pane's preferred row for the group's edge
		// is used.
		if (toolBarGroup.getRow() == -1)
			toolBarGroup.setRow(
					dockPane.getPreferredRow(anchorToConstant(toolBarGroup.getAnchor())));
		showToolBar(ev.getGroup().getID());
	}

	private void removeToolBarGroup(RegistryEvent ev) {
		dockPane.removeToolBar(ev.getGroup().getID());
	}

	public void toolBarDocked(DockingEvent evt) {
		updateToolBarGroup(evt);
	}

	public void toolBarFloated(DockingEvent evt) {
		// do not record floating
	}

	public void toolBarHidden(DockingEvent evt) {
		updateToolBarGroup(evt);
	}
		
	private void updateToolBarGroup(DockingEvent evt) {
		// Maps the Swing toolbar back to its pane name, then stores visibility, edge, row and
		// index in the matching group; the change event fires even when no group matches.
		String name = findToolBarName(evt.getToolBar());
		ToolBarGroup toolBarGroup = module.getGUIRegistry().getToolBar(name);
		if (toolBarGroup != null) {
			toolBarGroup.setVisible(dockPane.isToolBarVisible(name));
			toolBarGroup.setAnchor(constantToAnchor(evt.getEdge()));
			toolBarGroup.setRow(evt.getRow());
			toolBarGroup.setIndex(evt.getIndex());
		}
		fireChangeEvent();
	}
	
	private void showToolBar(String groupID) {
		ToolBarGroup toolBarGroup = module.getGUIRegistry().getToolBar(groupID);
		int anchor = anchorToConstant(toolBarGroup.getAnchor());
		int row = toolBarGroup.getRow();
		int index = toolBarGroup.getIndex();
		boolean visible = toolBarGroup.isVisible();
		JToolBar toolBar = module.getToolBar(toolBarGroup.getID());
		// The exact position is restored only when both row and index are known; otherwise the
		// pane places the toolbar on the edge itself.
		if (row != -1 && index != -1) {
			dockPane.addToolBar(
					toolBar,
					toolBarGroup.getID(), 
					anchor, 
					row, 
					index, 
					true);
		} else {
			dockPane.addToolBar(
					toolBar, 
					toolBarGroup.getID(), 
					anchor, 
					true);
		}
		dockPane.getToolBar(groupID).setFloatable(dockPane.isDraggingEnabled());
		// A hidden group is added first and then hidden, so the pane still knows its toolbar by
		// name.
		if (!visible)
			dockPane.hideToolBar(toolBarGroup.getID());
	}

	private String findToolBarName(JToolBar comp) {
		String[] names = dockPane.getToolBarNames();
		for (int i = 0; i < names.length; i++)
			if (dockPane.getToolBar(names[i]) == comp)
				return names[i];
		// Returns null when comp is not one of the pane's toolbars.
		return null;
	}

	// DockPane edge values: 1 north, 3 east, 5 south, 7 west
	private int anchorToConstant(String anchor) {
		if ("north".equals(anchor))
			return 1;
		if ("west".equals(anchor))
			return 7;
		if ("east".equals(anchor))
			return 3;
		if ("south".equals(anchor))
			return 5;
		// Null or unknown anchors fall back to 1, the north edge.
		return 1;
	}
	
	private String constantToAnchor(int constant) {
		switch (constant) {
		case 1:
			return "north";
		case 7:
			return "west";
		case 3:
			return "east";
		case 5:
			return "south";
		// Unknown edge values map to "north", matching the fallback in anchorToConstant.
		default:
			return "north";
		}
	}
	
	public void updateToolbarFloatable() {
		// Toolbars take the flag as the pane reports it back, the same value showToolBar gives to
		// toolbars added later.
		dockPane.setDraggingEnabled(module.isToolbarFloatable());
		JToolBar[] toolBars = dockPane.getToolBars();
		for (JToolBar toolBar : toolBars) 
			toolBar.setFloatable(dockPane.isDraggingEnabled());
	}

}
