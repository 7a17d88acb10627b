package beldetia.marvin.uif.action.manager;

import beldetia.marvin.uif.action.Context;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A compound context that wraps two or more contexts. If a context is asked for a given service type
 * executes a chain of look-ups in the wrapped context until one found that publishes the service for
 * the required type.
 * 
 */
public class CompoundContext implements Context {
	private List contexts;

	public CompoundContext(Context context1, Context context2) {
		this(Arrays.asList(new Context[] {context1, context2}));
	}

	/**
	 * The collection is copied, so later changes to the caller's collection do not affect lookups.
	 * Its iteration order becomes the lookup order, and every element must be a Context.
	 */
	public CompoundContext(Collection contexts) {
		this.contexts = new LinkedList(contexts);
	}

	/**
	 * The first wrapped context that returns a non-null service wins; later contexts are not
	 * asked. Returns null if none has it.
	 */
	public Object lookup(Class serviceType) {
		for (Iterator contextIterator = contexts.iterator(); contextIterator.hasNext();) {
			Context context = (Context) contextIterator.next();
			Object found = context.lookup(serviceType);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Results are concatenated in context order, and duplicates published by several contexts are
	 * kept.
	 */
	public Collection lookupAll(Class servicetype) {
		List services = new LinkedList();
		for (Iterator contextsIterator = contexts.iterator(); contextsIterator.hasNext();) {
			Context context = (Context) contextsIterator.next();
			services.addAll(context.lookupAll(servicetype));
		}
		return services;
	}

	/**
	 * Each wrapped context is cloned as well, so the copy does not share contexts with this one.
	 */
	public Context clone() {
		List copies = new LinkedList();
		for (Iterator contextIterator = contexts.iterator(); contextIterator.hasNext();) {
			copies.add(((Context) contextIterator.next()).clone());
		}
		return new CompoundContext(copies);
	}
}
