/*
 * Drives a native view for an FMMap from the GL surface callbacks and reports results back through
 * a Handler. onSurfaceCreate makes the view handle, onSurfaceChanged sets the viewport in
 * density-scaled units, and onDrawFrame renders each frame. A path put in queueOpenMap is opened
 * by loadMap, which runs the native init in the map's GL batch queue and posts message 1. The
 * handler then adds each group's layers, notifies the init listener and sets mapReady, so the next
 * frame shows the scene and posts message 2 for the group loading animation. Each frame also posts
 * message 3 with its duration.
 */
package com.norbetor.android.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norbetor.android.FMDevice;
import com.norbetor.android.data.FMDataManager;
import com.norbetor.android.map.animator.FMAnimator;
import com.norbetor.android.map.animator.FMGroupAnimator;
import com.norbetor.android.map.animator.OnFMAnimatorListener;
import com.norbetor.android.map.event.OnFMMapUpdateEvent;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.layer.FMExtentLayer;
import com.norbetor.android.map.layer.FMFacilityLayer;
import com.norbetor.android.map.layer.FMGroundLayer;
import com.norbetor.android.map.layer.FMGroup;
import com.norbetor.android.map.layer.FMGroupProxy;
import com.norbetor.android.map.layer.FMLabelLayer;
import com.norbetor.android.map.layer.FMLayerProxy;
import com.norbetor.android.map.layer.FMModelLayer;
import com.norbetor.android.utils.FMLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class FMMapRenderer {
    protected Context context;

    /**
     * Zero means no view exists, and onDrawFrame then does nothing.
     */
    protected volatile long viewHandle = 0L;

    /**
     * sceneHandle, dbCom and themeAdapter come from the array returned by initView2 at indices 0,
     * 1 and 2, and are reset to zero when the map file is missing.
     */
    protected volatile long sceneHandle = 0L;

    protected volatile long dbCom = 0L;

    protected volatile long themeAdapter = 0L;
    protected FMMapStatues initMapStatues;

    private AtomicBoolean firstFrame = new AtomicBoolean(true);
    protected AtomicBoolean initMapSuccessful = new AtomicBoolean(false);
    /**
     * True while no map load is running: cleared when a queued path is taken, set again by message
     * 1 on success or failure, and cleared by any unknown message.
     */
    private AtomicBoolean mapReady = new AtomicBoolean(false);
    private AtomicBoolean sceneVisible = new AtomicBoolean(false);

    private AtomicBoolean needLoadAnimation = new AtomicBoolean(false);
    /**
     * Frame duration in milliseconds; it reads 24 until the first timed frame finishes.
     */
    private AtomicLong frameTime = new AtomicLong(24L);

    /**
     * Only element 0 is opened and the rest are cleared, so with "a" and "b" queued only "a"
     * opens.
     */
    protected Vector<String> queueOpenMap = new Vector<String>();
    protected FMMap map;

    public FMMapRenderer(Context context, FMMap map) {
        this.map = map;
        this.context = context;
    }

    public void onSurfaceCreate() {
        // The context's hash code is passed as the view id; a zero handle is only logged, and the
        // density is still sent to it.
        this.viewHandle = JniView.createView(this.context.hashCode());
        FMLog.le("create GL View", "handle: " + this.viewHandle);
        if (this.viewHandle == 0L) {
            FMLog.le("create GL View", "error!!!");
        }
        JniView.setScalePointPixel(this.viewHandle, FMDevice.deviceDensity);
    }

    private FMAnimator loadingAnimator = null;

    public void onSurfaceChanged(int width, int height) {
        FMLog.i("onSurfaceChanged()", "width: " + width + " ,height: " + height);
        // The viewport is given in density-scaled units, so 1080 by 1920 pixels at density 3
        // becomes 360 by 640.
        JniView.setViewPort(this.viewHandle, 0.0F, 0.0F, width / FMDevice.deviceDensity, height / FMDevice.deviceDensity);
    }

    public void onDrawFrame() {
        if (this.viewHandle != 0L) {
            long current = System.currentTimeMillis();
            JniView.setBackgroundColor(this.viewHandle, this.map.getBackgroundColor());
            // The first frame only adds the watermark, renders, and marks the view ready. It
            // returns early, so a queued map path is opened on the next frame at the earliest.
            if (this.firstFrame.get()) {
                this.firstFrame.set(false);
                this.mapReady.set(true);

                String markerPath = "pic/watermarker.png";
                JniView.addWaterMarker(this.viewHandle,markerPath);
                updateWaterMarkerPosition();
                JniView.render(this.viewHandle);
                this.map.updateMap();
                return;
            }

            // A new path opens only when no load is running; clearing mapReady and sceneVisible
            // keeps the scene hidden until the handler gets message 1.
            if ((!this.queueOpenMap.isEmpty()) && (this.mapReady.get())) {
                this.mapReady.set(false);
                this.sceneVisible.set(false);
                FMLog.li("Map Queen", "size: " + this.queueOpenMap.size());
                String path = this.queueOpenMap.get(0);
                this.queueOpenMap.clear();
                FMLog.li("onDrawFrame", "path: " + path);
                loadMap(path);
            }

            // When a scene exists but is not shown, it is made visible once the map is ready,
            // which also requests the loading animation. Otherwise it stays hidden, and
            // sceneVisible stays false, so the check repeats every frame.
            if ((this.sceneHandle != 0L) && (!this.sceneVisible.get())) {
                if (this.mapReady.get()) {
                    JniView.setVisible(this.sceneHandle, 1);
                    this.sceneVisible.set(true);
                    this.needLoadAnimation.set(true);
                } else {
                    JniView.setVisible(this.sceneHandle, 0);
                    this.sceneVisible.set(false);
                }
            }
            JniView.render(this.viewHandle);
            // getAndSet posts message 2 once for each time the scene is shown.
            if (this.needLoadAnimation.getAndSet(false)) {
                this.handler.sendEmptyMessage(2);
            }
            // The time covers the background color, any load dispatch and the render, and message
            // 3 passes it as an int.
            current = System.currentTimeMillis() - current;
            this.frameTime.set(current);
            Message msg = this.handler.obtainMessage(3);
            msg.arg1 = ((int)current);
            this.handler.sendMessage(msg);
        }
    }

    private void loadMap(final String path) {
        // Cleared first, so the handler sees a failure unless the GL-thread init sets it back to
        // true.
        this.initMapSuccessful.set(false);
        final Message msg = this.handler.obtainMessage();
        msg.what = 1;
        msg.obj = path;
        File f = new File(path);
        if (f.exists()) {
            // The map is reset and the native init is queued to the GL thread. Message 1 is sent
            // from there once initView2 returns, with arg1 set to 11 when it returns null.
            this.map.reset();
            this.map.batchExecuteInGLThread(new Runnable() {
                public void run() {
                    long[] handles = JniView.initView2(FMMapRenderer.this.viewHandle, path);
                    if (handles != null) {
                        FMMapRenderer.this.initMapSuccessful.set(true);
                        FMMapRenderer.this.sceneHandle = handles[0];
                        FMMapRenderer.this.dbCom = handles[1];
                        FMMapRenderer.this.themeAdapter = handles[2];
                        // The night theme under the default theme directory is loaded right after
                        // a successful init.
                        String src = FMDataManager.getDefaultThemeDirectory() + "night" + File.separator + "night.theme";
                        JniView.loadTheme(FMMapRenderer.this.viewHandle, FMMapRenderer.this.themeAdapter, src);
                    } else {
                        msg.arg1 = 11;
                    }
                    FMMapRenderer.this.handler.sendMessage(msg);
                }
            });
        }
        else {
            // A missing file clears all scene handles and sends message 1 at once with failure
            // code 14, which reaches onMapInitFailure.
            this.initMapSuccessful.set(false);
            this.sceneHandle = 0L;
            this.dbCom = 0L;
            this.themeAdapter = 0L;
            msg.arg1 = 14;
            this.handler.sendMessage(msg);
        }
    }

    @SuppressLint({"HandlerLeak"})
    protected Handler handler = new Handler() {
        // Runs on the looper of the thread that built this renderer, so listener callbacks and
        // layer setup happen there rather than on the GL thread.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String path = (String) msg.obj;
                    FMMapRenderer.this.map.currMapPath = path;
                    int result = 0;
                    if (FMMapRenderer.this.initMapSuccessful.get()) {
                        result = FMMapRenderer.this.addGroupLayers();
                        if (FMMapRenderer.this.map.getOnMapInitListener() != null) {
                            FMMapRenderer.this.map.getOnMapInitListener().onMapInitSuccess(path);
                        }
//                        加载动画-----设置初始值
                        if ((FMMapRenderer.this.map.getFMMapView().getFMAnimatorEnableController().isEnableMapLoadingAnimating()) && (FMMapRenderer.this.map.getDisplayGroupIds().length > 1)) {
                            FMLog.e("LoadAnimator", "set initial value!");
                            // Each displayed group is queued to the GL thread with zero
                            // translation and zero alpha, so it stays invisible until the message
                            // 2 animation moves and fades it in.
                            if (FMMapRenderer.this.loadingAnimator == null) {
                                for (final int i : FMMapRenderer.this.map.getDisplayGroupIds()) {
                                    final FMGroup group = FMMapRenderer.this.map.getFMGroupProxy().getFMGroup(i);
                                    FMMapRenderer.this.map.batchExecuteInGLThread(new Runnable() {
                                        public void run() {
                                            JniScene.groupTranslate(group.getHandle(), 0.0F, 0.0F, 0.0F);
                                            JniScene.alpha(group.getHandle(), 0.0F);
                                        }
                                    });
                                }
                            }
                        }
                        // Setting mapReady lets the next frame make the scene visible and start
                        // the loading animation.
                        FMMapRenderer.this.mapReady.set(true);
//                        获取地图场景状态
                        FMMapRenderer.this.initMapStatues = JniScene.getFMMapStatues(FMMapRenderer.this.viewHandle);
                        FMMapRenderer.this.map.updateMap();
                    } else {
                        result = msg.arg1;
                        if (FMMapRenderer.this.map.getOnMapInitListener() != null) {
                            FMMapRenderer.this.map.getOnMapInitListener().onMapInitFailure(path, result);
                        }

                        // mapReady is set on failure too, so later queued paths can still be
                        // opened.
                        FMMapRenderer.this.mapReady.set(true);
                        FMLog.le("FMMap", "Failed to load map !");
                    }

                    FMLog.li("OnMapInitListener", "getOnMapInitListener: " + FMMapRenderer.this.mapReady);
                    break;
                case 2:
//                    播放地图动画
                    if ((FMMapRenderer.this.map.getFMMapView().getFMAnimatorEnableController().isEnableMapLoadingAnimating()) && (FMMapRenderer.this.map.getDisplayGroupIds().length > 1) && (FMMapRenderer.this.loadingAnimator == null)) {
                        // getStatuesForGroups is read by the same index as gids, so group gids[i]
                        // moves from z 0 to its target z and fades from alpha 0 to its target
                        // alpha.
                        int[] gids = FMMapRenderer.this.map.getDisplayGroupIds();
                        int focus = FMMapRenderer.this.map.getFocus();
                        ArrayList<FMGroupStatues> statuesList = JniScene.getStatuesForGroups(FMMapRenderer.this.viewHandle, gids, focus);
                        int counts = gids.length;
                        for (int i = 0; i < counts; i++) {
                            FMGroup fmgroup = FMMapRenderer.this.map.getFMGroupProxy().getFMGroup(gids[i]);
                            FMGroupAnimator animator = new FMGroupAnimator(FMMapRenderer.this.map);
                            animator.setTarget(fmgroup).animateMove(new FMMapCoord(0.0D, 0.0D, 0.0D), new FMMapCoord(0.0D, 0.0D, statuesList.get(i).position.z)).animateAlpha(0.0F, statuesList.get(i).alpha).start();
                            animator.setOnFMAnimatorListener(new OnFMAnimatorListener() {
                                public void startAnimator(FMAnimator animation) {
                                }

                                // Once an animation ends, its listener detaches and the animator
                                // clears itself.
                                public void endAnimator(FMAnimator animation) {
                                    FMGroupAnimator ani = (FMGroupAnimator) animation;
                                    ani.cancelListener();
                                    ani.clear();
                                    FMLog.e("Animator", "animator release...");
                                }
                            });
                        }
                    }
                    break;
                case 3:
                    // arg1 holds the frame duration measured in onDrawFrame.
                    OnFMMapUpdateEvent onUpdateEvent = FMMapRenderer.this.map.getOnMapUpdateEvent();
                    if (onUpdateEvent != null)
                        onUpdateEvent.onMapUpdate(msg.arg1);
                    break;
                default:
                    // Any other message clears mapReady, which stops queued paths from opening
                    // until message 1 sets it again.
                    FMMapRenderer.this.mapReady.set(false);
            }
        }
    };

    public long getFrameTime() {
        return this.frameTime.get();
    }

    /**
     * For each group in the map info, the extent, ground, model, label and facility layers found
     * for that group id are added in that order, and missing ones are skipped. Any exception, such
     * as a null group list, returns 0; otherwise it returns 1.
     */
    private int addGroupLayers() {
        try {
            FMGroupProxy groupProxy = this.map.getFMGroupProxy();

            FMLayerProxy layerProxy = this.map.getFMLayerProxy();

            ArrayList<FMGroupInfo> groups = this.map.getFMMapInfo().getGroups();
            int gsize = groups.size();

            for (int i = 0; i < gsize; i++) {
                int gid = groups.get(i).getGroupId();
                FMGroup group = groupProxy.getFMGroup(gid);

                FMExtentLayer extLayer = layerProxy.getFMExtentLayer(gid);
                FMGroundLayer groLayer = layerProxy.getFMGroundLayer(gid);
                FMModelLayer modLayer = layerProxy.getFMModelLayer(gid);
                FMLabelLayer labLayer = layerProxy.getFMLabelLayer(gid);
                FMFacilityLayer faciLayer = layerProxy.getFMFacilityLayer(gid);

                if (extLayer != null) {
                    this.map.addLayer(extLayer);
                }

                if (groLayer != null) {
                    this.map.addLayer(groLayer);
                }
                if (modLayer != null) {
                    this.map.addLayer(modLayer);
                }
                if (labLayer != null) {
                    this.map.addLayer(labLayer);
                }
                if (faciLayer != null) {
                    this.map.addLayer(faciLayer);
                }
            }
        } catch (Exception e) {
            FMLog.le("LoadMap", "initMapData errors!");
            return 0;
        }
        return 1;
    }

    /**
     * Places the watermark a 10-unit density-scaled margin in from the map view's bottom-right
     * corner. At density 2, with a view 1080 wide and a mark 200 wide, the margin is 20, so
     * wOffset is 860, which is passed as 430.
     */
    private void updateWaterMarkerPosition() {
        int[] position = new int[2];
        this.map.getFMMapView().getLocationOnScreen(position);
        int[] wSize = JniView.getWaterMartSize(this.viewHandle);
        // An empty size array means there is no watermark to place.
        if (wSize.length == 0) {
            return;
        }

        int mWidth = this.map.getFMMapView().getWidth();
        int mHeight = this.map.getFMMapView().getHeight();
        int margin = (int) (10.0F * FMDevice.deviceDensity);
        int wOffset = mWidth - wSize[ 0] - margin;
        int hOffset = mHeight - wSize[ 1] - margin;

        // When the view is larger than the device screen, the offset is taken from the screen edge
        // minus the view's on-screen position, which keeps the mark within the visible screen.
        if (mWidth > FMDevice.deviceWidth) {
            wOffset = FMDevice.deviceWidth - position[ 0] - wSize[ 0] - margin;
        }
        if (mHeight > FMDevice.deviceHeight) {
            hOffset = FMDevice.deviceHeight - position[ 1] - wSize[ 1] - margin;
        }
        JniView.setWaterMartPosition(this.viewHandle, wOffset / FMDevice.deviceDensity, hOffset / FMDevice.deviceDensity);
    }
}
