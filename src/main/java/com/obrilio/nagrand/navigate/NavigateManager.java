/*
 * Drives native route planning between points on planar graphs and exposes the routes it caches. A
 * request goes out through navigation, the native side reports back through the NavigateEventAlloc
 * registered by setOnNavigateComplete, and that alloc turns the state code and result address into
 * a NavigateState and a FeatureCollection for the listener. Cached routes are keyed by the long
 * ids from getKeys, which feed the lookup and length queries. Every call forwards the address held
 * in ptr, which destructor resets to NULLPTR.
 */
package com.obrilio.nagrand.navigate;

import com.obrilio.nagrand.core.EventAlloc;
import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;
import com.obrilio.nagrand.core.Ref;
import com.obrilio.nagrand.data.Feature;
import com.obrilio.nagrand.data.FeatureCollection;
import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.tools.EventUtils;

public class NavigateManager extends Ref {

    public static long getPtrAddress(NavigateManager object) {
        return object.ptr.getPtrAddress();
    }

    /**
     * Created lazily on the first setOnNavigateComplete and then kept, so the native side is given
     * a single alloc for this manager's life.
     */
    private NavigateEventAlloc navigateEventAlloc;

    private Ptr ptr = Ptr.NULLPTR;

    /**
     * super receives the upcast address while ptr keeps the address as returned by the native
     * constructor; the instance methods here all use ptr.
     */
    private NavigateManager(long ptrAddress, boolean menOwn) {
        super(upcast(ptrAddress), menOwn);
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, menOwn, this);
    }

    /**
     * Passes a null apiKey straight to the native constructor.
     */
    public NavigateManager() {
        this(null);
    }

    public NavigateManager(String apiKey) {
        this(new_NavigateManager(apiKey), true);
    }

    public interface OnNavigateComplete {
        /**
         * No-op listener used whenever none or null is set, so call never has to check for null.
         */
        OnNavigateComplete DEFAULT = new OnNavigateComplete() {
            @Override
            public void onNavigateComplete(NavigateState state, FeatureCollection featureCollection) {
            }
        };

        void onNavigateComplete(NavigateState state, FeatureCollection featureCollection);
    }

    /**
     * Registration with the native side happens only on the first call; later calls just replace
     * the listener held by the existing alloc, and null restores DEFAULT.
     */
    public void setOnNavigateComplete(OnNavigateComplete listener) {
        if (navigateEventAlloc == null) {
            navigateEventAlloc = new NavigateEventAlloc();
            nSetOnNavigateComplete(ptr.getPtrAddress(), navigateEventAlloc);
        }
        navigateEventAlloc.setOnNavigateComplete(listener);
    }

    public void switchPlanarGraph(long planaragraphID) {
        nSwitchPlanarGraph(ptr.getPtrAddress(), planaragraphID);
    }

    /**
     * Shorthand that passes 0 as the current planar graph id.
     */
    public void navigation(double sx, double sy, long startPlanarGraph, double ex, double ey, long endPlanarGraph) {
        navigation(sx, sy, startPlanarGraph, ex, ey, endPlanarGraph, 0l);
    }

    /**
     * 路径规划
     * 这是一个异步函数
     * 最后的结果会在OnNavigateComplete中返回
     * 如果失败则featureCollection为null
     *
     * @param sx                   开始点X坐标
     * @param sy                   开始点Y坐标
     * @param startPlanarGraph     开始点所在的平面图ID
     * @param ex                   结束点X坐标
     * @param ey                   结束点Y坐标
     * @param endPlanarGraph       结束点所在的平面图ID
     * @param currentPlanatagraphID 当前平面图ID
     */
    public void navigation(double sx, double sy, long startPlanarGraph, double ex, double ey, long endPlanarGraph, long currentPlanatagraphID) {
        // The long returned by nNavigation is discarded; the outcome arrives only through the
        // listener.
        nNavigation(ptr.getPtrAddress(), sx, sy, startPlanarGraph, ex, ey, endPlanarGraph, currentPlanatagraphID);
    }

    /**
     * 清除路径和路径缓存
     */
    public void clear() {
        nClear(ptr.getPtrAddress());
    }

    /**
     * 获取路径点数量
     *
     * @return 点数量
     */
    public int getLength() {
        return nGetLength(ptr.getPtrAddress());
    }

    /**
     * 根据路径结果，获取路径点数量
     */
    public int getFeatureCollectionLength(FeatureCollection featureCollection) {
        // Reads the native address of the given collection, so a collection from the callback or
        // from getFeatureCollectionByKey can be measured here.
        return nGetFeatureCollectionLength(ptr.getPtrAddress(), FeatureCollection.getPtrAddress(featureCollection));
    }

    /**
     * 获取路径缓存数量
     *
     * @return 缓存数量
     */
    public int getSize() {
        return nGetSize(ptr.getPtrAddress());
    }

    /**
     * 获取所有路径缓存的key
     */
    public long[] getKeys() {
        // Each returned key can be passed to getFeatureCollectionByKey, getEachLineLength and
        // getFloorLineLength.
        return nGetKeys(ptr.getPtrAddress());
    }


    /**
     * 根据key 获取路径缓存
     */
    public FeatureCollection getFeatureCollectionByKey(long key) {
        // The wrapper is built with ownership false, so it does not own the native collection it
        // points to.
        return new FeatureCollection(nGetFeatureCollectionByKey(ptr.getPtrAddress(), key), false);
    }

    /**
     * 通过之前已经存在路径缓存的基础上，获取一点距离该路径的最短距离
     */
    public double getMinDistanceByPoint(Coordinate coordinate) {
        // All three coordinate components, including z, are passed through, unlike Point creation
        // from a Coordinate.
        return nGetMinDistanceByPoint(ptr.getPtrAddress(), coordinate.getX(), coordinate.getY(), coordinate.getZ());
    }


    public void clipFeatureCollectionByCoordinate(Coordinate coordinate) {
        nClipFeatureCollectionByCoordinate(ptr.getPtrAddress(), coordinate.getX(), coordinate.getY(), coordinate.getZ());
    }

    public Coordinate getPointOfIntersectioanByPoint(Coordinate coordinate) {
        return nGetPointOfIntersectioanByPoint(ptr.getPtrAddress(), coordinate.getX(), coordinate.getY(), coordinate.getZ());
    }

    /**
     * 获取每一段路径长度
     */
    public double getEachLineLength(long key, int index) {
        // key comes from getKeys and index selects one segment within that route.
        return nGetEachLineLength(ptr.getPtrAddress(), key, index);
    }

    /**
     * 获取每一层路径长度
     */
    public double getFloorLineLength(long key) {
        return nGetFloorLineLength(ptr.getPtrAddress(), key);
    }

    public double getTotalLineLength() {
        return nGetTotalLineLength(ptr.getPtrAddress());
    }

    public int getFeatureLength(Feature feature) {
        return nGetFeatureLength(ptr.getPtrAddress(), Feature.getPtrAddress(feature));
    }

    /**
     * index selects a point within the given collection; getFeatureCollectionLength gives the
     * count to stay under.
     */
    public Coordinate getCoordinateByFeatureCollection(FeatureCollection featureCollection, int index) {
        return nGetCoordinateByFeatureCollection(ptr.getPtrAddress(), FeatureCollection.getPtrAddress(featureCollection), index);
    }

    public Coordinate getCoordinateByFeature(Feature feature, int index) {
        return nGetCoordinateByFeature(ptr.getPtrAddress(), Feature.getPtrAddress(feature), index);
    }


    /**
     * Forwarded unchanged to the native manager with no range check here.
     */
    public void setTimeout(long timeout) {
        nSetTimeout(ptr.getPtrAddress(), timeout);
    }

    @Override
    public int destructor() {
        // Superclass teardown runs first, then ptr is cleared so getPtrAddress and later calls see
        // NULLPTR.
        super.destructor();
        ptr.reset(Ptr.NULLPTR);
        return 0;
    }

    private static native long upcast(long ptrAddress);

    private static native long new_NavigateManager(String apiKey);

    private static native void nSetOnNavigateComplete(long ptrAddress, EventAlloc eventAlloc);

    private static native long nSwitchPlanarGraph(long ptrAddress, long planaragraphID);

    private static native long nNavigation(long ptrAddress, double sx, double sy, long startPlanarGraph, double ex, double ey, long endPlanarGraph, long currentPlanatagraphID);

    private static native void nClear(long ptrAddress);

    private static native int nGetLength(long ptrAddress);

    private static native int nGetFeatureCollectionLength(long ptrAddress, long featureCollectionAddress);

    private static native int nGetSize(long ptrAddress);

    private static native long[] nGetKeys(long ptrAddress);

    private static native long nGetFeatureCollectionByKey(long ptrAddress, long key);

    private static native double nGetMinDistanceByPoint(long ptrAddress, double x, double y, double z);

    private static native void nClipFeatureCollectionByCoordinate(long ptrAddress, double x, double y, double z);

    private static native Coordinate nGetPointOfIntersectioanByPoint(long ptrAddress, double x, double y, double z);

    private static native double nGetEachLineLength(long ptrAddress, long key, int index);

    private static native double nGetFloorLineLength(long ptrAddress, long key);

    private static native double nGetTotalLineLength(long ptrAddress);

    private static native int nGetFeatureLength(long ptrAddress, long featureAddress);

    private static native Coordinate nGetCoordinateByFeatureCollection(long ptrAddress, long featureCollectionAddress, int index);

    private static native Coordinate nGetCoordinateByFeature(long ptrAddress, long featureAddress, int index);

    private static native void nSetTimeout(long ptrAddress, long timeout);

    /**
     * Bridges native completion events to the Java listener: params declares the argument types
     * the native side passes and call unpacks them in the same order.
     */
    static class NavigateEventAlloc extends EventAlloc {

        private OnNavigateComplete onNavigateComplete = OnNavigateComplete.DEFAULT;

        public void setOnNavigateComplete(OnNavigateComplete listener) {
            this.onNavigateComplete = listener == null ? OnNavigateComplete.DEFAULT : listener;
        }

        @Override
        public String[] params() {
            // Order matters: index 0 is the Integer state code and index 1 the Long result address
            // read in call.
            return new String[]{EventUtils.getJNIClazzName(Integer.class), EventUtils.getJNIClazzName(Long.class)};
        }

        @Override
        public void call(Object[] params) {
            // The casts unbox params[0] to int and params[1] to long; a value boxed as another
            // type would throw ClassCastException.
            NavigateState navigateState = NavigateState.getState((int) params[0]);
            FeatureCollection featureCollection = null;
            // Only a successful state yields a collection and every other state gives the listener
            // null; for example state 4 maps to NAVIGATE_NOT_FOUND and params[1] is ignored.
            if(navigateState == NavigateState.ok) {
                featureCollection = new FeatureCollection((long)params[1],false);
            }
            onNavigateComplete.onNavigateComplete(navigateState, featureCollection);
        }
    }

    /**
     * Each constant carries the integer code the native side reports, from 0 for ok to 6 for
     * PLANARGRAPH_ERROR.
     */
    public enum NavigateState {
        ok(0),
        NAVIGATE_REQUEST_ERROR(1),
        NAVIGATE_REQUEST_TIMEOUT(2),
        NAVIGATE_UNKNOWN_ERROR(3),
        NAVIGATE_NOT_FOUND(4),
        CLIP_NAVIGATE_ERROR(5),
        PLANARGRAPH_ERROR(6);

        int state;

        /**
         * Linear search over the seven constants; a code with no match, such as 9, returns ok.
         */
        public static NavigateState getState(int value) {
            for (NavigateState state : values()) {
                if (state.getState() == value) {
                    return state;
                }
            }
            return ok;
        }

        NavigateState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }
}
