/*
 * Cloneable lookup interface that answers a class with one matching object or a collection of
 * them.
 */
package beldetia.marvin.uif.action;

import beldetia.marvin.uif.util.PublicCloneable;

import java.util.Collection;

public interface Context extends PublicCloneable {

    public Object lookup(Class type);
    public Collection lookupAll(Class type);

}
