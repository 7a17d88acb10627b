package beldetia.marvin.uif.builder.parser;

import org.xml.sax.InputSource;

/**
 * Extension of {@link org.xml.sax.InputSource InputSource} that enables the
 * parsing of an Object directly without creating an intermediate XML data stream. 
 * 
 */
public class ObjectInputSource extends InputSource {
    
    private Object object;
    
    /**
     * No byte or character stream is set here. The object passed in, possibly null, is the only
     * content this source carries.
     */
    public ObjectInputSource(Object o) {
        super();
        this.object = o;
    }
    
    public Object getObject() {
        return this.object;
    }
}
