package com.obrilio.nagrand.data;

/**
 * Attributes by name.
 */
public class MapElement extends Element {

    public MapElement() {
        this(nNew(), true);
    }

    public MapElement(long ptrAddress, boolean menOwn) {
        super(ptrAddress, menOwn);
    }

    /**
     * Sets key to element; the map then owns the element.
     */
    public void addElement(String key, Element element) {
        nAddElement(getPtr().getPtrAddress(), key, Element.getPtrAddress(element));
        element.getPtr().transferOwner();
    }

    private static native long nNew();

    private static native void nAddElement(long ptrAddress, String key, long elementAddress);
}
