package beldetia.marvin.uif.builder.impl.action;

import beldetia.marvin.uif.util.SerialUtils;
import beldetia.marvin.uif.util.Utils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Encapsulates data necessary for creating an action factory .
 */
public class ActionFactoryDescriptor implements Externalizable {

    private static final long serialVersionUID = 0L;

    /**
     * Only the class name and category are serialized and compared. The class itself is loaded
     * only in createInstance.
     */
    private String factoryClassName;
    private String categoryID;
    private boolean shared;

    /**
     * Sets whether the factory's actions are shared among modules (global scope).
     */
    public void setShared(boolean shared) {
        this.shared = shared;
    }

    /**
     * Sets the factory class.
     *
     * @param factoryClass the factory class.
     */
    public void setFactoryClass(Class factoryClass) {
        // Only the name is stored; a null class throws NullPointerException here.
        this.factoryClassName = factoryClass.getName();
    }

    /**
     * Gets the name of the factory class.
     *
     * @return the factory class name.
     */
    public String getFactoryClassName() {
        return factoryClassName;
    }

    /**
     * Sets the name of the factory class.
     *
     * @param factoryClassName the factory class name.
     */
    public void setFactoryClassName(String factoryClassName) {
        this.factoryClassName = factoryClassName;
    }

    /**
     * Gets the category identifier.
     *
     * @return the category ID.
     */
    public String getCategoryID() {
        return categoryID;
    }

    /**
     * Sets the category identifier.
     *
     * @param categoryID the category ID.
     */
    public void setCategoryID(String categoryID) {
        this.categoryID = categoryID;
    }

    /**
     * Creates an instance from the specified factory class
     * using the empty default constructor.
     *
     * @return an ActionFactory instance.
     */
    public Object createInstance()
            throws InstantiationException, IllegalAccessException,
            ClassNotFoundException {
        // Class.forName resolves through this class's loader, and newInstance needs an accessible
        // no-argument constructor. Without a class name the call fails with NullPointerException
        // rather than a lookup error.
        if (factoryClassName != null) {
            return Class.forName(factoryClassName).newInstance();
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal descriptors hash alike.
        return Utils.hash(factoryClassName, categoryID);
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(Object o) {
        if (!(o instanceof ActionFactoryDescriptor)) {
            return false;
        }

        ActionFactoryDescriptor fd = (ActionFactoryDescriptor) o;
        return (factoryClassName == fd.factoryClassName ||
                factoryClassName != null && factoryClassName.equals(fd.factoryClassName)) &&
                (categoryID == fd.categoryID ||
                        categoryID != null && categoryID.equals(fd.categoryID));
    }

    /**
     * {@inheritDoc}
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        factoryClassName = SerialUtils.readString(in);
        categoryID = SerialUtils.readString(in);
    }

    /**
     * {@inheritDoc}
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        SerialUtils.writeString(out, factoryClassName);
        SerialUtils.writeString(out, categoryID);
    }
}
