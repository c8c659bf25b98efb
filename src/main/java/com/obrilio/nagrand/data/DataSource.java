/*
 * Sends asynchronous data queries to a native client built from a server URL and delivers results
 * on the main thread. Each request method passes this object's native address, its query arguments
 * and a DataEventAlloc to a native call. The allocator's call method receives a status code and a
 * result address, wraps the address in the matching Java type only when the status is ok, and
 * posts the listener callback to the main looper. Top-level results are created as owning
 * wrappers, while elements read from returned lists are created as non-owning.
 */
package com.obrilio.nagrand.data;

import android.os.Handler;
import android.os.Looper;

import com.obrilio.nagrand.core.CPPObject;
import com.obrilio.nagrand.core.EventAlloc;
import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;
import com.obrilio.nagrand.core.Ref;
import com.obrilio.nagrand.tools.EventUtils;

/**
 * 网络数据访问接口
 */
public class DataSource extends Ref {

    private Ptr ptr;
    /**
     * Bound to the main looper, so listeners run on the UI thread whatever thread hands the result
     * to call.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public static long getPtrAddress(DataSource object) {
        return object.ptr.getPtrAddress();
    }

    protected DataSource(long ptrAddress, boolean menOwn) {
        // Same two-handle pattern as the other wrappers: Ref gets the upcast base address, while
        // ptr keeps the raw address that every request passes to native code.
        super(upcast(ptrAddress), menOwn);
        ptr = PtrProvider.getInstance().createPtr(ptrAddress, menOwn, this);
    }

    private static native long upcast(long ptrAddress);

    /**
     * DataSource构造函数
     *
     * @param url 服务器地址
     */
    public DataSource(String url) {
        // The native client created from the URL is owned by this wrapper.
        this(new_DataSource(url), true);
    }

    private static native long new_DataSource(String rootFolder);

    /**
     * 查询flootID获取室内平面图
     *
     * @param floorID  室内图ID
     * @param listener 请求结果回调
     */
    public void requestPlanarGraph(long floorID, OnRequestDataEventListener<PlanarGraph> listener) {
        // Without a listener nothing is requested at all, because the result would have nowhere to
        // go.
        if (listener != null) {
            nRequestPlanarGraph(ptr.getPtrAddress(), floorID, new DataEventAlloc<PlanarGraph>(listener) {
                @Override
                public PlanarGraph newData(Long ptrAddress) {
                    // Created only for an ok result, and as owner, since the graph stands alone
                    // rather than inside a list.
                    return new PlanarGraph(ptrAddress, true);
                }
            });
        }
    }

    private static native void nRequestPlanarGraph(long ptrAddress, long floorID, EventAlloc allocator);

    /**
     * 查询国家对应region
     *
     * @param countryCode 国家编号
     * @param parentID    父节点ID
     * @param listener    请求结果回调
     */
    public void requestRegions(String countryCode, long parentID, OnRequestDataEventListener<DataList<RegionModel>> listener) {
        if (listener != null) {
            nRequestRegions(ptr.getPtrAddress(), countryCode, parentID, new DataEventAlloc<DataList<RegionModel>>(listener) {

                @Override
                public DataList<RegionModel> newData(Long ptrAddress) {
                    // The list is created as owner, while each RegionModel read from it through
                    // getPOI is created with ownership false. REGION_TYPE tells the native list
                    // calls which element kind to read.
                    return new DataList<RegionModel>(ptrAddress, true) {
                        @Override
                        protected RegionModel newPOI(long ptrAddress) {
                            return new RegionModel(ptrAddress, false);
                        }

                        @Override
                        protected int getPOIType() {
                            return REGION_TYPE;
                        }
                    };
                }
            });
        }
    }

    private static native void nRequestRegions(long ptrAddress, String countryCode, long parentID, EventAlloc allocator);

    /**
     * 查询mapID得到对应的MapData
     *
     * @param mapID    MapModelID
     * @param listener 请求结果回调
     */
    public void requestMap(long mapID, OnRequestDataEventListener<MapModel> listener) {
        if (listener != null) {
            // A single map result is wrapped as an owning MapModel.
            nRequestMap(ptr.getPtrAddress(), mapID, new DataEventAlloc<MapModel>(listener) {
                @Override
                public MapModel newData(Long ptrAddress) {
                    return new MapModel(ptrAddress, true);
                }
            });
        }
    }

    private static native void nRequestMap(long ptrAddress, long mapID, EventAlloc allocator);

    /*
	 * 查询MapDatas，getSize()大于1时表示出现多个MapData
	 */
    public void requestMaps(OnRequestDataEventListener<DataList<MapModel>> listener) {
        if (listener != null) {
            // Takes no query arguments besides the allocator. Elements of the returned list are
            // wrapped as non-owning MapModel objects of MAP_TYPE.
            nRequestMalls(ptr.getPtrAddress(), new DataEventAlloc<DataList<MapModel>>(listener) {

                @Override
                public DataList<MapModel> newData(Long ptrAddress) {
                    return new DataList<MapModel>(ptrAddress, true) {
                        @Override
                        public MapModel newPOI(long ptrAddress) {
                            return new MapModel(ptrAddress, false);
                        }

                        @Override
                        public int getPOIType() {
                            return MAP_TYPE;
                        }
                    };

                }
            });
        }
    }

    private static native void nRequestMalls(long ptrAddress, EventAlloc allocator);

    /**
     * 查询包含该坐标的POIs
     *
     * @param latitude  查询坐标的纬度
     * @param longitude 查询坐标的经度
     * @param start     查询结果偏移量
     * @param count     返回结果最大数量
     * @param parents   查询的父节点ID列表
     * @param types     查询types
     * @param listener  查询结果回调
     */
    public void requestCoordBeContained(double latitude, double longitude, int start, int count, long[] parents, long[] types, OnRequestDataEventListener<LocationPagingList> listener) {
        if (listener != null) {
            // start and count page the results: start 20 with count 10 asks for entries 20 to 29.
            // parents and types are passed to native code as given, with no null check here.
            nCoordBeContained(ptr.getPtrAddress(), latitude, longitude, start, count, parents, types, new DataEventAlloc<LocationPagingList>(listener) {

                @Override
                public LocationPagingList newData(Long ptrAddress) {
                    // The anonymous subclass supplies non-owning LocationModel elements and
                    // POI_TYPE for the native list calls.
                    return new LocationPagingList(ptrAddress, true) {
                        @Override
                        public LocationModel newPOI(long ptrAddress) {
                            return new LocationModel(ptrAddress, false);
                        }

                        @Override
                        public int getPOIType() {
                            return DataList.POI_TYPE;
                        }
                    };
                }
            });
        }
    }

    private static native void nCoordBeContained(long ptrAddress, double latitude, double longitude, int start, int size, long[] parents, long[] categories, EventAlloc allocator);

    /**
     * 查询POI对应的Category
     *
     * @param id       CategoryModelID
     * @param listener 查询结果回调
     */
    public void requestCategory(long id, OnRequestDataEventListener<CategoryModel> listener) {
        if (listener != null) {
            // A single category result is wrapped as an owning CategoryModel.
            nRequestCategory(ptr.getPtrAddress(), id, new DataEventAlloc<CategoryModel>(listener) {
                @Override
                public CategoryModel newData(Long ptrAddress) {
                    return new CategoryModel(ptrAddress, true);
                }
            });
        }
    }

    private static native void nRequestCategory(long ptrAddress, long id, EventAlloc allocator);

    /**
     * 查询对应的Categories
     *
     * @param mapID      查询的MapModel
     * @param locationID 查询的locationID
     * @param listener   查询结果监听
     */
    public void requestCategories(long mapID, long locationID, OnRequestDataEventListener<DataList<CategoryModel>> listener) {
        if (listener != null) {
            // Categories are looked up by both map ID and location ID. The returned list yields
            // non-owning CategoryModel elements of CATEGORY_TYPE.
            nRequestCategories(ptr.getPtrAddress(), mapID, locationID, new DataEventAlloc<DataList<CategoryModel>>(listener) {

                @Override
                public DataList<CategoryModel> newData(Long ptrAddress) {
                    return new DataList<CategoryModel>(ptrAddress, true) {
                        @Override
                        public CategoryModel newPOI(long ptrAddress) {
                            return new CategoryModel(ptrAddress, false);
                        }

                        @Override
                        public int getPOIType() {
                            return CATEGORY_TYPE;
                        }
                    };

                }
            });
        }
    }

    private static native void nRequestCategories(long ptrAddress, long mapId, long locationID, EventAlloc allocator);

    /**
     * 根据ID查询POI
     *
     * @param id       POIModelID
     * @param listener 查询结果回调
     */
    public void requestPOI(long id, OnRequestDataEventListener<LocationModel> listener) {
        if (listener != null) {
            // A single POI result is wrapped as an owning LocationModel.
            nRequestPOI(ptr.getPtrAddress(), id, new DataEventAlloc<LocationModel>(listener) {
                @Override
                public LocationModel newData(Long ptrAddress) {
                    return new LocationModel(ptrAddress, true);
                }
            });
        }
    }

    private static native void nRequestPOI(long ptrAddress, long id, EventAlloc allocator);

    /**
     * 根据输入参数查询Children
     *
     * @param id       PoiModelID
     * @param listener 查询结果回调
     */
    public void requestPOIChildren(long id, OnRequestDataEventListener<LocationList> listener) {
        if (listener != null) {
            nRequestPOIChildren(ptr.getPtrAddress(), id, new DataEventAlloc<LocationList>(listener) {
                @Override
                public LocationList newData(Long ptrAddress) {
                    // Only the element kind is set here; wrapping of individual elements is left
                    // to LocationList itself.
                    return new LocationList(ptrAddress, true) {

                        @Override
                        public int getPOIType() {
                            return DataList.POI_TYPE;
                        }
                    };
                }
            });
        }
    }

    private static native void nRequestPOIChildren(long ptrAddress, long id, EventAlloc allocator);

    /**
     * 根据条件查询POIs
     *
     * @param keywords   关键字
     * @param start      查询结果偏移量
     * @param count      返回结果最大数量
     * @param parents    查询的父节点ID列表
     * @param categories 查询types
     * @param listener   查询结果回调
     */
    public void search(String keywords, int start, int count, long[] parents, long[] categories, OnRequestDataEventListener<LocationPagingList> listener) {
        // Unlike the other requests, a null keyword also sends nothing, and the listener is never
        // called.
        if (listener != null && keywords != null) {
            // Paging and filter arguments work as in requestCoordBeContained: start is the offset
            // and count the maximum number returned.
            nSearch(ptr.getPtrAddress(), keywords, start, count, parents, categories, new DataEventAlloc<LocationPagingList>(listener) {

                @Override
                public LocationPagingList newData(Long ptrAddress) {
                    return new LocationPagingList(ptrAddress, true) {
                        @Override
                        public LocationModel newPOI(long ptrAddress) {

                            return new LocationModel(ptrAddress, false);
                        }

                        @Override
                        public int getPOIType() {
                            return DataList.POI_TYPE;
                        }
                    };
                }
            });
        }
    }

    private static native void nSearch(long ptrAddress, String keywords, int start, int size, long[] parents, long[] categories, EventAlloc allocator);

    /**
     * 设置请求时超时时间
     */
    public void setTimeout(long ms) {
        // The value is in milliseconds and goes straight to native code, without any range check
        // here.
        nSetTimeout(ptr.getPtrAddress(), ms);
    }

    private static native void nSetTimeout(long ptrAddress, long ms);

    @Override
    public int destructor() {
        // Clears the request handle, so requests made afterwards pass address 0 to native code.
        ptr.reset(Ptr.NULLPTR);
        return 0;
    }

    /**
     * 请求结果回调接口
     */
    public interface OnRequestDataEventListener<T extends CPPObject> {
        /**
         * 请求完成回调
         *
         * @param resourceState 网络请求结果
         * @param object        请求到的网络对象
         */
        public void onRequestDataEvent(ResourceState resourceState, T object);
    }

    /**
     * An inner rather than static class, so call can reach the enclosing handler. T ties the
     * listener's result type to what newData builds.
     */
    abstract class DataEventAlloc<T extends CPPObject> extends EventAlloc {

        private OnRequestDataEventListener<T> listener;

        public DataEventAlloc(OnRequestDataEventListener<T> listener) {
            this.listener = listener;
        }

        @Override
        public String[] params() {
            // Declares the callback's argument types as JNI class names. call reads them in this
            // same order, Integer status at index 0 and Long address at index 1, so both places
            // must change together.
            return new String[]{
                    EventUtils.getJNIClazzName(Integer.class),
                    EventUtils.getJNIClazzName(Long.class),
            };
        }

        @Override
        public void call(Object[] params) {
            // The status is decoded first. For any non-ok state, for example code 2
            // (COULDNT_CONNECT), no wrapper is built and the listener receives null.
            final ResourceState state = ResourceState.getState((Integer) params[0]);
            T temp = null;
            if (state == ResourceState.ok) {
                temp = newData((Long) params[1]);
            }
            // Copied into a final local so the anonymous Runnable can capture it.
            final T data = temp;
            // The listener always runs later on the main thread, after call has already returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRequestDataEvent(state, data);
                }
            });
        }

        public abstract T newData(Long ptrAddress);
    }

    /**
     * 网络请求码
     */
    public enum ResourceState {
        // -----------OK-----------
        ok(0),

        // -----------Bad Resource 错误码-----------
        UNSUPPORTED_PROTOCOL(1),

        COULDNT_CONNECT(2),

        REMOTE_ACCESS_DENIED(3),

        HTTP_RETURNED_ERROR(4),

        READ_ERROR(5),

        UNKNOWN_ERROR(6),

        // ----------Time Out----------
        TIME_OUT(7);

        /**
         * Numeric code that getState compares against the incoming status.
         */
        int state;

        public static ResourceState getState(int state) {
            // Linear scan over the eight constants. A code outside 0 to 7, such as 9, falls back
            // to ok.
            ResourceState[] devStates = ResourceState.values();

            for (ResourceState devState : devStates) {
                if (devState.getState() == state) {
                    return devState;
                }
            }

            return ok;
        }

        ResourceState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }

    /**
     * Plain holder of query fields. start is the result offset and defaults to 0.
     */
    public static class QueryFilter {

        public String keyword;

        @Deprecated
        public Area area;

        /**
         * 单页返回最大数量
         */
        @Deprecated
        public int pageSize;

        @Deprecated
        public long[] regions;

        /**
         * 返回开始索引
         */
        public int start = 0;

        @Deprecated
        public long[] categories;
    }

    /**
     * Extends QueryFilter with ID lists for buildings, planar graphs and maps.
     */
    public static class POIFilter extends QueryFilter {

        @Deprecated
        public long[] buildings;

        @Deprecated
        public long[] planarGraphs;

        @Deprecated
        public long[] maps;

    }

    /**
     * A non-static inner class, so creating an Area needs an enclosing DataSource instance.
     */
    public class Area {

        public double longitude;

        public double latitude;

        public double radius;

    }
}
