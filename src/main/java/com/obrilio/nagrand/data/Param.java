package com.obrilio.nagrand.data;

/**
 * A named field of a DataElement and the type it is read as (Long, String or MapElement).
 */
public class Param<T> {

    private final String key;
    private final Class<T> clazz;

    public Param(String key, Class<T> clazz) {
        this.key = key;
        this.clazz = clazz;
    }

    public T get(DataElement element) {
        long address = DataElement.getPtrAddress(element);
        Object value;
        if (clazz == Long.class) {
            value = nGetLong(address, key);
        } else if (clazz == String.class) {
            value = nGetString(address, key);
        } else {
            // The element stays owned by the data object it was read from.
            value = new MapElement(nGetElement(address, key), false);
        }
        return clazz.cast(value);
    }

    private static native long nGetLong(long ptrAddress, String key);

    private static native String nGetString(long ptrAddress, String key);

    private static native long nGetElement(long ptrAddress, String key);
}
