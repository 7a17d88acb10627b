/*
 * Contract for a component binding that can be released or given a new ConfigurationContext.
 */
package beldetia.marvin.uif.controller.impl.binding;

public interface Binding {
    
    public void release();
    
    public void setContext(ConfigurationContext context);
    
}
