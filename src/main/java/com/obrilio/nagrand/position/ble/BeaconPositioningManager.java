/*
 * Turns Bluetooth beacon ranging results into map locations and reports them to the positioning
 * listener. start() either reuses a beacon list it already has or downloads the list for a mall
 * and parses it. It then connects the BeaconManager service, starts ranging over a region and
 * installs a ranging listener that feeds an Algorithm. Every second ranging callback yields a
 * position, which is checked by the inherited filter and then passed on as MOVE. The two location
 * objects and the map element are reused between fixes and released in finalize().
 */
package com.obrilio.nagrand.position.ble;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.data.BasicElement;
import com.obrilio.nagrand.data.MapElement;
import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.geos.GeometryFactory;
import com.obrilio.nagrand.geos.Point;
import com.obrilio.nagrand.position.PositioningManager;
import com.obrilio.nagrand.position.ble.http.RequestCallBack2;
import com.obrilio.nagrand.position.ble.http.RestWsTest;
import com.obrilio.nagrand.position.ble.model.BeaconsOfMapProtobuf;
import com.obrilio.nagrand.position.ble.utils.Algorithm;
import com.obrilio.nagrand.position.ble.utils.BleLocation;

import java.util.ArrayList;
import java.util.List;

public class BeaconPositioningManager extends PositioningManager<BleLocation> {
    
    private Context context;
    /**
     * 互联网条件下的构造函数参数
     */
    private String appKey;
    private long mallId;
    /**
     * Background thread whose looper backs the Handler given to the post filter; close() quits it.
     */
    private HandlerThread handlerThread;
    protected BeaconManager beaconManager;
    protected Region region;
    /**
     * Known beacons that are passed to Algorithm. They come from the downloaded list or are set by
     * a subclass, and stay null until one of those runs.
     */
    protected ArrayList<MyBeacon> tmpBeacons = null;

    /**
     * Scan period and wait time, passed together to setForegroundScanPeriod.
     */
    protected int scanTime = 900;
    protected int waitTime = 0;
    private Algorithm algorithm = null;
    /**
     * Queue length handed to Algorithm.setQueueNO.
     */
    private int QueNO=20;
    /**
     * Counts ranging callbacks since the last position computation; it is reset to 0 each time it
     * reaches IterationTotalNo.
     */
    private int disc = 0;
    private int IterationTotalNo=2;
    private double PositionX = 0.0;
    private double PositionY=0.0;
    private double PositionZ=0.0;
    /**
     * Set to true only after a downloaded list parses and is non-empty, so a later start() skips
     * the download.
     */
    private boolean isBeacon = false;
    private BeaconsOfMapProtobuf.BeaconsOfMap blueToothVo = null;

    //增加创建地图元素，注意释放
    public static long location_id = 122;
    private MapElement element;

    /**
     * Previous and current fix; both objects are reused through reset() rather than replaced.
     */
    private BleLocation oldLoction = null;
    private BleLocation newLoction = null;
    /**
     * Constructor for subclasses that supply their own beacons. It leaves appKey and region unset,
     * and the filter at its default: nothing is posted.
     */
    protected BeaconPositioningManager(Context context) {
        super(Ptr.NULLPTR);
        this.context = context;
        beaconManager = new BeaconManager(context);
        this.newLoction = new BleLocation();
        this.oldLoction = new BleLocation();
        handlerThread = new HandlerThread("beacon_post_server");
        handlerThread.start();
        element = new MapElement();
        element.addElement("id", new BasicElement(location_id++));
    }

    public BeaconPositioningManager(Context context, long mallId, String appKey, Region region, String serverUrl){
        super(Ptr.NULLPTR);

        this.context = context;
        this.appKey = appKey;
        this.mallId = mallId;

        // A null region is replaced by a Region built from fixed placeholder values, so region is
        // never null. start() swaps in a region taken from the first beacon once a list has been
        // downloaded.
        if(null == region)
        {
            this.region = new Region("", new String(new char[32]), 0, 0);
        }
        else
        {
            this.region = region;
        }
        this.beaconManager = new BeaconManager(this.context);
        // PROTOBUF_URL is static, so this changes the download address for every instance. The
        // four-argument constructor passes the current value back, leaving it unchanged.
        RestWsTest.PROTOBUF_URL = serverUrl;

        element = new MapElement();
        element.addElement("id", new BasicElement(location_id++));

        this.newLoction = new BleLocation();
        this.oldLoction = new BleLocation();

        //增加POST 服务器上传，依靠于handleThread线程
        handlerThread = new HandlerThread("beacon_post_server");
        handlerThread.start();
        // The filter's handler runs on handlerThread, so its posts stay off the caller's thread.
        filter = new PostServerFilter("http://location.example/bluetooth/", context, appKey, new Handler(handlerThread.getLooper()));
    }
    public BeaconPositioningManager(Context context, long mallId, String appKey, Region region)
    {
        this(context, mallId, appKey, region, RestWsTest.PROTOBUF_URL);
    }

    public BeaconPositioningManager(Context context, long mallId, String appKey)
    {
        this(context, mallId, appKey, null);
    }

    private void initAlgorithm()
    {
        algorithm = new Algorithm(context);
        algorithm.setPackageName(context.getPackageName());
        algorithm.setLimit(50, -50);
        algorithm.setQueueNO(this.QueNO);
        algorithm.setAllBeacons(tmpBeacons);
    }

    @Override
    public void start() {
        // With beacons already loaded, ranging restarts without a download; isBeacon being false
        // short-circuits the size check while tmpBeacons is still null.
        if(isBeacon && tmpBeacons.size() > 0){
            connectToService();
            starRangingListener();
        } else {
            try {
                // The download is asynchronous; connecting and ranging happen only inside
                // onComplete.
                RestWsTest.get(context, mallId, appKey, new RequestCallBack2() {

                    @Override
                    public void onComplete(byte[] response) {

                        try {
                            blueToothVo = BeaconsOfMapProtobuf.BeaconsOfMap.parseFrom(response);
                            tmpBeacons = MyBeacon.parseBluTollthVo(blueToothVo);
                            // A null or empty list ends here with no START event; isBeacon stays
                            // false, so the next start() downloads again.
                            if(tmpBeacons == null || tmpBeacons.size() <= 0)
                            {
                                return ;
                            }
                            MyBeacon beacon = tmpBeacons.get(0);
                            // The ranging region uses the first beacon's UUID and major with a
                            // null minor.
                            region = new Region("",beacon.getUUID(),beacon.getMajor(),null);
                            connectToService();
                            beaconManager.setForegroundScanPeriod(scanTime, waitTime);
                            //统一定位回调,定位启动
                            listener.onLocationChange(PositioningManager.LocationStatus.START, null, null);
                        } catch (InvalidProtocolBufferException e) {
                            // On a parse failure this returns before isBeacon is set and before
                            // any listener is installed.
                            e.printStackTrace();
                            return;
                        }
                        isBeacon = true;
                        starRangingListener();


                    }

                    public void onError(int error) {

                    }});

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * Builds a fresh Algorithm from tmpBeacons, so tmpBeacons must be set before this is called.
     */
    protected void starRangingListener(){
        initAlgorithm();
        this.beaconManager.setRangingListener(new BeaconManager.RangingListener() {
            @Override
            public void onBeaconsDiscovered(Region region, List<Beacon> beacons) {
                algorithm.accumulateData(beacons);
                disc++;
                // With IterationTotalNo = 2, callback 1 only accumulates, and callback 2 computes
                // a position and resets disc to 0.
                if(disc>=IterationTotalNo) {
                    disc = 0;
                    algorithm.preprocessBeacons();
                    PositionX=algorithm.getPositionX();
                    PositionY=algorithm.getPositionY();
                    PositionZ=algorithm.getPositionFloor();
                    Log.v("beacon","PositionX+"+PositionX+"PositionY!!="+PositionY+"PositionZ="+PositionZ);
                    // A zero in any of x, y or floor counts as no fix and produces no event, so
                    // floor 0 is skipped too.
                    if(PositionX!=0&&PositionY!=0&&PositionZ!=0) {
                        Point point = GeometryFactory.createPoint(new Coordinate(PositionX, PositionY));
                        //由于元素可能会有多个，只维持一个元素，可能会出现以元素清空的情况。
                        element.obtain();
                        // The floor is truncated to long and stored on the single shared element
                        // used by both locations.
                        element.addElement("floor_id", new BasicElement((long) PositionZ));
                        newLoction.reset(point, element);
                        //添加过滤
                        if (!filter.filter(oldLoction, newLoction)) {
                            listener.onLocationChange(LocationStatus.MOVE, oldLoction, newLoction);
                        }

                        //将newLoction部分过滤之后的信息赋值给oldLocation
                        Point temp = newLoction.getPoint();
                        Coordinate coordinate = temp.getCoordinate();
                        // oldLoction takes the latest fix even when the event was filtered out, so
                        // the next comparison is always against the newest fix. It gets a new
                        // Point built from the coordinate values instead of newLoction's Point.
                        oldLoction.reset(GeometryFactory.createPoint(new Coordinate(coordinate.getX(), coordinate.getY())), element);
                    }
                }
            }
        });
    }

    /**
     * Connecting is asynchronous; ranging starts only when the service reports ready. A
     * RemoteException becomes an ERROR event.
     */
    protected void connectToService() {
        beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
            @Override
            public void onServiceReady() {
                try {
                    beaconManager.startRanging(region);

                } catch (RemoteException e) {
                    if (listener != null) {
                        listener.onLocationChange(PositioningManager.LocationStatus.ERROR, null, null);
                    }
                }
            }
        });
     }

    /**
     * 停止定位
     */
    public void stop() {
        if (beaconManager != null) {
            try {
                // STOP is reported before ranging stops, and disconnect() still runs if
                // stopRanging throws.
                listener.onLocationChange(PositioningManager.LocationStatus.STOP, null, null);
                beaconManager.stopRanging(region);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            beaconManager.disconnect();
        }
    }

    @Override
    public void close() {
        listener.onLocationChange(PositioningManager.LocationStatus.CLOSE, null, null);
        // Swapping in DEFAULT sends later callbacks to a listener that does nothing; quitting the
        // thread stops queued filter posts from running.
        listener = OnLocationChangeListener.DEFAULT;
        handlerThread.quit();
    }
    @Override
    protected void finalize() throws Throwable {

        if (element != null) {
            element.drop();
        }

        preStop();
    }
    private void preStop() {
        if (oldLoction != null) {
            oldLoction.drop();
        }
        if (newLoction != null) {
            newLoction.drop();
        }
    }


}
