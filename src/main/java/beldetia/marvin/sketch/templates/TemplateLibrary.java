/*
 * Keeps one ordered list of template set locations, a lazily built cache of their template sets,
 * and the position of the editable "My Templates" set. Most mutators update the list, cache and
 * index together and then notify listeners, which are held through weak references. Structural
 * changes drop the cache so the next getTemplateSets call rebuilds it. My Templates operations are
 * gated by isMyTemplatesEnabled and expect that set to have been added first, through
 * addCustomTemplateSet or setMyTemplatesProperty.
 */
package beldetia.marvin.sketch.templates;

import beldetia.marvin.sketch.swing.templates.TemplateHandler;
import beldetia.marvin.util.Environment;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TemplateLibrary {
	/**
	 * List position is the order callers see through getTemplateSet and getTemplateSets.
	 */
	private ArrayList templateSetLocations;
	/**
	 * Null means stale; getTemplateSets rebuilds it, while initialize and
	 * notifyTemplateSetStructureChanged reset it to null.
	 */
	private ArrayList cachedTemplateSets = null;
	/**
	 * Stays -1 until an entry named "My Templates" is added.
	 */
	private int myTemplatesIndex = -1;
	/**
	 * Becomes true when an added My Templates location reports a valid set, which stops
	 * setMyTemplatesProperty from overwriting it.
	 */
	private boolean myTemplatesLoaded = false;
	/**
	 * Holds WeakReference wrappers; the copy-on-write list lets the notify loops iterate a
	 * snapshot while listeners are added or removed.
	 */
	private List listeners;
	/**
	 * Cleared weak references are queued here, and removeStaleListeners drains the queue.
	 */
	private ReferenceQueue referenceQueue;

	/**
	 * Exceptions are printed rather than thrown, so the singleton is always created.
	 */
	private TemplateLibrary() {
		try{
			initialize();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the listener list as well, so registered listeners are dropped without being
	 * notified.
	 */
	public void clear() {
		initialize();
	}

	public int getTemplateSetCount(){
		return templateSetLocations.size();
	}
	
	public TemplateSet getTemplateSet(int position) {
		// The asserts run only when JVM assertions are enabled; otherwise an out-of-range position
		// fails inside ArrayList.get.
		assert position < templateSetLocations.size();
		assert position >= 0;
		return ((TemplateSetLocation)templateSetLocations.get(position)).getTemplateSet();                    
	}

	/**
	 * Both name and location must match, so the same name at a different location counts as new.
	 */
	private boolean containsTemplateSetLocation(String name, String location) {
		for (int i = 0; i < templateSetLocations.size(); i++) {
			if (((TemplateSetLocation)templateSetLocations.get(i)).getName().equals(name) &&
				((TemplateSetLocation)templateSetLocations.get(i)).getLocation().equals(location)){
				return true;
			}
		}
		return false;
	}

	public TemplateSetLocation getTemplateSetLocation(String name) {
		for (int i = 0; i < templateSetLocations.size(); i++) {
			if (((TemplateSetLocation)templateSetLocations.get(i)).getName().equals(name)){
				return (TemplateSetLocation)templateSetLocations.get(i);
			}
		}
		return null;
	}

	/**
	 * Matches the stored location against the set's identifier; the first match wins.
	 */
	public TemplateSetLocation getTemplateSetLocation(TemplateSet tpl) {
		
		for (int i = 0; i < templateSetLocations.size(); i++) {
			if (((TemplateSetLocation)templateSetLocations.get(i)).getLocation().equals(tpl.getIdentifier())){
				return (TemplateSetLocation)templateSetLocations.get(i);
			}
		}
		return null;
	}

	public int getTemplateSetLocationIndex(TemplateSet tpl) {
		
		for (int i = 0; i < templateSetLocations.size(); i++) {
			if (((TemplateSetLocation)templateSetLocations.get(i)).getLocation().equals(tpl.getIdentifier())){
				return i;
			}
		}
		return -1;
	}

	public TemplateSetLocation getTemplateSetLocation(int pos) {
		return (TemplateSetLocation) templateSetLocations.get(pos);
	}

	/**
	 * Swaps two entries and their stored indices; with source 0 and target 2, the entry from 0
	 * ends up at 2 holding index 2. My Templates is then located again, and the structure
	 * notification clears the cache.
	 */
	public void replaceTemplateSets(int source, int target) {
		
		TemplateSetLocation t1 = getTemplateSetLocation(source);
		TemplateSetLocation t2 = getTemplateSetLocation(target);

		templateSetLocations.set(source, t2);
		templateSetLocations.set(target, t1);

		t1.setIndex(target);
		t2.setIndex(source);

		updateMyTemplatesIndex();

		notifyTemplateSetStructureChanged();
	}

	public void setTemplateSet(int pos, String name, String location) {
		
		TemplateSetLocation location2 = new TemplateSetLocation(name, location);
		location2.setIndex(pos);
		// Appends rather than inserting at pos: with 3 sets and pos 7, the entry lands at list
		// index 3 while its stored index is 7.
		if ( pos >= getTemplateSetCount() ) {
			templateSetLocations.add(location2);
			if ( cachedTemplateSets != null ) {
				cachedTemplateSets.add( location2.getTemplateSet() );
			}
		} else if ( pos == myTemplatesIndex ) {
			templateSetLocations.add(templateSetLocations.get(myTemplatesIndex));
			templateSetLocations.set(pos, location2);
			myTemplatesIndex = getTemplateSetCount() - 1;
			if ( cachedTemplateSets != null ) {
				cachedTemplateSets.set(pos, location2.getTemplateSet());
				cachedTemplateSets.add( getMyTemplates() ); 
			}
		} else {
			templateSetLocations.set(pos, location2);
			if ( cachedTemplateSets != null ) {
				cachedTemplateSets.set(pos, location2.getTemplateSet());
			}
		}
		notifyTemplateSetChanged(pos);
	}

	/**
	 * Returns the cache list itself, so changes a caller makes to it affect later calls until the
	 * cache is dropped.
	 */
	public ArrayList getTemplateSets(){
		if ( cachedTemplateSets == null ) {
			cachedTemplateSets = new ArrayList();
			for (TemplateSetLocation tpl : (ArrayList<TemplateSetLocation>) templateSetLocations) {
				cachedTemplateSets.add( tpl.getTemplateSet() );
			}
		}
		return cachedTemplateSets;
	}

	private void initialize(){
		templateSetLocations = new ArrayList();
		listeners = new CopyOnWriteArrayList();
		referenceQueue = new ReferenceQueue();
		cachedTemplateSets = null;
		myTemplatesIndex = -1;
		myTemplatesLoaded = false;
	}

	/**
	 * Requires My Templates to exist. With write false only the in-memory set changes; a failed
	 * save is printed and not rethrown.
	 */
	public void setMyTemplates( ArrayList templates, boolean write ) {
		if ( !isMyTemplatesEnabled() ) {
			return;
		}
		getMyTemplatesSet().setTemplates(templates);
		if ( ! write ) {
			return;
		}
		try{
			getMyTemplatesSet().save();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
    
    public boolean isMyTemplatesEnabled() {
        return TemplateHandler.myTemplatesEnabled && !Environment.UNTRUSTED;
    }

	/**
	 * Acts only while nothing valid is loaded: it adds My Templates at the end if absent, then
	 * replaces its contents with templates parsed from tpn and saves them.
	 */
	public void setMyTemplatesProperty(String tpn) {
		if ( !isMyTemplatesEnabled() ) {
			return;
		}
		if ( ! myTemplatesLoaded ) {
			if ( myTemplatesIndex == -1 ) {
				addCustomTemplateSet("My Templates", "marvin.mytemplates", templateSetLocations.size());
			}
			setMyTemplates(TemplateSetLocation.convertToTemplates(tpn, 0), true);
		}
	}

	public void addToMyTemplates(Molecule mol){
		if ( !isMyTemplatesEnabled() ) {
			return;
		}
		ArrayList at = getMyTemplates().getTemplates();
		Template tm = Template.createTemplate(mol, getMyTemplates().getBehaviour());
		tm.setEditable(true);
	
		at.add(tm);
		setMyTemplates(at, true);

		notifyTemplateSetChanged(myTemplatesIndex);
	}

	public void removeMyTemplate(Template tpl){
		if ( !isMyTemplatesEnabled() ) {
			return;
		}
		ArrayList at = getMyTemplates().getTemplates();
		// Saves and notifies only when the template was actually present.
		if(at.remove(tpl)) {
			setMyTemplates(at, true);
			notifyTemplateSetChanged(myTemplatesIndex);
		}
	}

	public void resetMyTemplates(){
		if ( !isMyTemplatesEnabled() ) {
			return;
		}
		setMyTemplates(getMyTemplates().getTemplates(), true);
		notifyTemplateSetChanged(myTemplatesIndex);
	}

	public TemplateSetLocation getMyTemplatesSet(){
		if ( !isMyTemplatesEnabled() ) {
			return null;
		}
		return ((TemplateSetLocation)templateSetLocations.get(myTemplatesIndex));
	}

	public int getMyTemplatesIdentifier(){
		return myTemplatesIndex;
	}

	public TemplateSet getMyTemplates(){
		TemplateSetLocation tsl = getMyTemplatesSet();
		if (tsl != null){
			return tsl.getTemplateSet();
		}
		return null;
	}

	/**
	 * Substitutes a new location object with the same name and location, so the template set is
	 * obtained afresh. An unknown set gives position -1, which makes get throw.
	 */
	public void refreshTemplates(TemplateSet tpl){
		int position = getTemplateSetLocationIndex(tpl);
		TemplateSetLocation location = (TemplateSetLocation)templateSetLocations.get(position);
		TemplateSetLocation newLocation = new TemplateSetLocation(location.getName(), location.getLocation());
		templateSetLocations.set(position, newLocation);
		notifyTemplateSetStructureChanged();
	}

	private void notifyTemplateSetChanged(int pos){
		for (WeakReference winp : (List<WeakReference>) listeners) {
			TemplateLibraryListener listener = (TemplateLibraryListener) winp.get();
			if ( listener != null ) {
				listener.templateSetChanged(pos);
			}
		}
	}

	private void notifyTemplateSetStructureChanged(){
		// Clearing the cache before notifying means listeners that call getTemplateSets see a
		// rebuilt list.
		cachedTemplateSets = null;
		for (WeakReference winp : (List<WeakReference>) listeners) {
			TemplateLibraryListener listener = (TemplateLibraryListener) winp.get();
			if ( listener != null ) {
				listener.templateSetStructureChanged();
			}
		}
	}


	public void addTemplateLibraryListener(TemplateLibraryListener listener){
		if (listener == null){
			return;
		}
		// Only a weak reference is kept, so the caller must hold the listener strongly or it may
		// be collected and silently stop receiving events.
		listeners.add( new WeakReference(listener, referenceQueue) );
		removeStaleListeners();
	}


	public void removeTemplateLibraryListener(TemplateLibraryListener listener){
		if (listener == null){
			return;
		}
		synchronized (listeners) {
			// Scans from the end and removes only the last registration of this listener.
			for ( int i = listeners.size() - 1; i >= 0; i-- ) {
				if ( ((WeakReference)listeners.get(i)).get() == listener ) {
					listeners.remove(i);
					break;
				}
			}
		}
		removeStaleListeners();
	}

	public void addCustomTemplateSet(String templateSetName, String templateSetLocation, int index) {
		addCustomTemplateSet(templateSetName, templateSetLocation, index, 0);
	}
	
	public void addCustomTemplateSet(String templateSetName, String templateSetLocation, int index, int behaviour) {
	
		if ( containsTemplateSetLocation(templateSetName, templateSetLocation) ) {
			return;
		}

		TemplateSetLocation loc = new TemplateSetLocation(templateSetName, templateSetLocation, false, behaviour);
		loc.setIndex(index);
		templateSetLocations.add(loc);
		// Recognised purely by name; the index points at the appended entry whatever index was
		// passed.
		if ("My Templates".equals(templateSetName)) {
			myTemplatesIndex = templateSetLocations.size() - 1;
			loc.setEditable(true);
			// check whether actual state is consistent
			if ( loc.isValidTemplateSet() ) {
				myTemplatesLoaded = true;
			}
		}
		notifyTemplateSetStructureChanged();
	}

	/**
	 * Uses the natural ordering of TemplateSetLocation and sends no notification.
	 */
	public void sortTemplateSets(){
		Collections.sort(templateSetLocations);
		updateMyTemplatesIndex();
	}


	private void updateMyTemplatesIndex(){
		if ( !isMyTemplatesEnabled() ) {
			return;
		}
		// Takes the first entry named "My Templates".
		for (int i = 0; i < templateSetLocations.size(); i++) {
			if ("My Templates".equals(((TemplateSetLocation)templateSetLocations.get(i)).getName())) {
				myTemplatesIndex = i;
				break;
			}
		}
	}


	public void removeTemplateSet(TemplateSet tsp){
		TemplateSetLocation tl = getTemplateSetLocation(tsp.getName());
		templateSetLocations.remove(tl);
		updateMyTemplatesIndex();
		notifyTemplateSetStructureChanged();
	}

	public void removeTemplateSet(int i){
		templateSetLocations.remove(i);
		updateMyTemplatesIndex();
		// Listeners receive the removed position first, then a structure change.
		notifyTemplateSetChanged(i);
		notifyTemplateSetStructureChanged();
	}

	/**
	 * The holder class is initialised only on first use, and JVM class initialisation runs the
	 * constructor once.
	 */
	public static TemplateLibrary getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private void removeStaleListeners(){
		Reference reference;
		// poll does not block; the loop drains every reference cleared since the last call.
		while ( (reference = referenceQueue.poll()) != null ) {
			listeners.remove(reference);
		}
	}

	private static class SingletonHolder {
		public static final TemplateLibrary INSTANCE = new TemplateLibrary();
	}

}
