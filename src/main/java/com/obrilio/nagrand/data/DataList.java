/*
 * Presents a native list of data elements as typed Java objects. The constant returned by
 * getPOIType tells each native call which element kind the list holds. Subclasses supply that
 * constant together with newPOI, which wraps one element address. getPOI caches wrappers by index,
 * so repeated calls for the same index return the same Java object.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Data对象列表
 */
public abstract class DataList<T> extends DataElement {

    public static final int POI_TYPE = 1;

    public static final int MAP_TYPE = 2;

    public static final int FLOOR_TYPE = 3;

    public static final int SHOP_TYPE = 4;

    public static final int CATEGORY_TYPE = 5;

    public static final int REGION_TYPE = 6;

    private Ptr ptr;
    private Map<Integer, T> maps;

    public static long getPtrAddress(DataList object) {
        return object.ptr.getPtrAddress();
    }

    protected DataList(long ptrAddress, boolean menOwn) {
        super(ptrAddress, menOwn);
        ptr = PtrProvider.getInstance().createPtr(ptrAddress, menOwn, this);
        maps = new HashMap<Integer, T>();
    }

    /**
     * 查询列表中数据的数量
     *
     * @return 数量
     */
    public int getSize() {
        // Not cached: the count is read from native code on every call.
        return nGetSize(ptr.getPtrAddress(), getPOIType());
    }

    private static native int nGetSize(long ptr, int type);

    /**
     * 获取POI
     *
     * @param index 查询POI的索引
     * @return POI数据
     */
    @SuppressWarnings("unchecked")
    public T getPOI(int index) {
        T poi;
        // A cache hit returns the earlier wrapper. On a miss the native element address is
        // fetched, wrapped through newPOI and stored, so index 3 reaches native code only once per
        // list.
        if (maps.containsKey(index)) {
            poi = maps.get(index);
        } else {
            poi = newPOI(nGetPOI(ptr.getPtrAddress(), getPOIType(), index));
            maps.put(index, poi);
        }

        return poi;
    }

    private static native long nGetPOI(long ptr, int type, int index);

    protected abstract T newPOI(long ptrAddress);

    protected abstract int getPOIType();

    @Override
    public int destructor() {
        super.destructor();
        ptr.reset(Ptr.NULLPTR);
        return 0;
    }
}
