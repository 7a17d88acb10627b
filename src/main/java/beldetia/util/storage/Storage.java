/*
 * Holds records in one HashMap keyed by arbitrary objects, and each accessor except toString locks
 * that map, so threads filling the store, such as preload tasks calling putRecord, don't
 * interleave their changes. Entry pairs a key with a record so tasks can hand back batches to be
 * put.
 */
package beldetia.util.storage;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

/**
 * An in memory storage specification
 * which maps keys to their corresponding records.
 * The logic of getting and putting records  is fully implemented
 * in this class.
 * 
 */
public abstract class Storage {

    private HashMap records = new HashMap();

    public Object getRecord(Object key) {
        synchronized (records) {
            return records.get(key);
        }
    }

    public void putRecord(Object key,Object record) {
        synchronized (records) {
            records.put(key, record);
        }
    }
    
    /**
     * Copies every mapping of the given store into this one, replacing values for keys already
     * present; only this store's map is locked.
     */
    public void putAllRecord(Storage storage) {
        synchronized (records) {
            records.putAll(storage.records);
        }
    }

    public int getSize() {
        synchronized (records) {
            return records.size();
        }
    }

    public boolean isEmpty() {
        synchronized (records) {
            return records.isEmpty();
        }
    }
    
    public void clear() {
        synchronized (records) {
            records.clear();
        }
    }
    
    public void remove(Object key) {
        synchronized (records) {
            records.remove(key);
        }
    }
    
    public boolean containsKey(Object key) {
        synchronized (records) {
            return records.containsKey(key);
        }
    }

    /**
     * Returns a read-only view backed by the map rather than a copy, so later puts show through
     * it; the lock covers only creating the view.
     */
    public Collection getRecords() {
    	synchronized (records) {
    		return Collections.unmodifiableCollection(records.values());
    	}
    }
    
    public Set getKeys() {
    	synchronized (records) {
    		return Collections.unmodifiableSet(records.keySet());
    	}
    }
    
    public String toString() {
        return records.toString();
    }
    
    /**
     * A non-static inner class, so each Entry belongs to an enclosing Storage instance.
     */
    public class Entry {

        private Object key, record;

        public Entry(Object key, Object record) {
            super();
            this.key = key;
            this.record = record;
        }

        public Object getKey() {
            return key;
        }

        public Object getRecord() {
            return record;
        }
        
        /**
         * Throws NullPointerException when the key is null.
         */
        public String toString() {
            return key.toString();
        }
    }

}
