/*
 * Makes clone public so code such as Utils.copyCloneables can call it directly.
 */
package beldetia.marvin.uif.util;

public interface PublicCloneable extends Cloneable {

	public Object clone();
}
