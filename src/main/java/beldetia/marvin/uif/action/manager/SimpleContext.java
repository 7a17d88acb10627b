package beldetia.marvin.uif.action.manager;

import beldetia.marvin.uif.action.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/** Simple implementation of the Context interface
 */
public class SimpleContext implements Context {

    /**
     * One instance is shared by every caller of emptyContext(), so anything bound to it is visible
     * to all of them.
     */
    private static final Context EMPTY = new SimpleContext(Collections.EMPTY_SET);

    /**
     * Entries stay in binding order and duplicates are kept. lookup returns the earliest match.
     */
    private LinkedList bindings = new LinkedList();

    /** Constructs a context
     * @param content the initial content of the context
     */
    public SimpleContext(Collection content) {
        this();
        for (Object object : content) {
            bind(object);
        }

    }

    public SimpleContext() {
    }

    /** Returnt the empty context (that has no content)
     */
    public static Context emptyContext() {
        return EMPTY;
    }
    
    /**
     * Binds the given object. The object will be visible in lookup operations for
     * the object's class and all its super types.
     * @param object the object to bind
     */
    public void bind(Object object) {
        // Binds under the runtime class. A null object throws NullPointerException here.
        bind(object.getClass(), object);
    }

    /** Binds an object for a given type. Requests for the type and its super types will match.
     * @param impliedType the type to which the object will be bound
     * @param object the bound object
     */
    public void bind(Class impliedType, Object object) {
        bindings.add(new Entry(impliedType, object));
    }

    /**
     * {@inheritDoc}
     */
    public Object lookup(Class requiredType) {
        for (Object binding : bindings) {
            Entry x = (Entry) binding;
            // Matches when requiredType is the bound type or one of its supertypes. For example,
            // an ArrayList bound by bind(Object) answers both lookup(List.class) and
            // lookup(Object.class).
            if (x.matchesType(requiredType)) {
                return requiredType.cast(x.getValue());
            }
        }
        // Returns null when no binding matches.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public Collection lookupAll(Class requiredType) {
        List result = new ArrayList();
        for (Object binding : bindings) {
            Entry x = (Entry) binding;
            if (x.matchesType(requiredType)) {
                result.add(requiredType.cast(x.getValue()));
            }
        }
        // Returns an empty list, never null, when nothing matches.
        return result;
    }

    /** {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SimpleContext)) {
            return false;
        }
        SimpleContext sc = (SimpleContext)obj;
        // Entry keeps identity equality, so two contexts are equal only when they hold the same
        // Entry instances in the same order, as a context and its clone do.
        return bindings.equals(sc.bindings);
    }

    /** {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return bindings.hashCode();
    }

    /** {@inheritDoc}
     */
    @Override
    public Context clone() {
        SimpleContext result;
        try {
            result = (SimpleContext)super.clone();
        } catch (CloneNotSupportedException ex) {
            return null;
        }
        // Gives the clone its own list, so binding on the clone leaves the original untouched. The
        // Entry objects and bound values stay shared.
        result.bindings = new LinkedList(bindings);
        return result;
    }

    private static class Entry {
        private Class type;
        private Object value;

        public Entry(Class type, Object value) {
            this.type = type;
            this.value = value;
        }

        public boolean matchesType(Class requiredType) {
            return requiredType.isAssignableFrom(type);
        }

        public Object getValue() {
            return value;
        }
    }
}
