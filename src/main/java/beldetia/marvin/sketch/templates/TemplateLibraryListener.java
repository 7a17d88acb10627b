/*
 * Receives TemplateLibrary change notices, per position or for the whole list.
 */
package beldetia.marvin.sketch.templates;

public interface TemplateLibraryListener {

	public abstract void templateSetChanged(int position);
	public abstract void templateSetStructureChanged();
	
}
