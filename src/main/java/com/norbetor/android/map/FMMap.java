/*
 * FMMap drives a native map renderer through a GL view it creates and adds to the map view; most
 * state changes (display groups, focus, rotation, zoom, tilt, projection, theme loading, release)
 * are queued with batchExecuteInGLThread so the JniView and JniScene calls run as tasks on that
 * view's queue against the renderer's view and DB handles. Opening a map adds a path to the
 * renderer's queueOpenMap and requests a render. Map and theme download results come back through
 * messageHandler, which calls the init and theme listeners. Fields such as multiDisplayGroupIds,
 * focusIndex, tiltAngle and themePath record what was last sent to native, some at once and some
 * only when the queued task runs. Layer and group handling is delegated to two proxies built
 * reflectively in the constructor.
 */
package com.norbetor.android.map;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.norbetor.android.FMDevice;
import com.norbetor.android.FMErrorMsg;
import com.norbetor.android.data.FMDataManager;
import com.norbetor.android.data.FMHttpRequest;
import com.norbetor.android.data.FMMapDataManager;
import com.norbetor.android.data.FMThemeDataManager;
import com.norbetor.android.map.animator.FMAnimator;
import com.norbetor.android.map.animator.FMGroupAnimator;
import com.norbetor.android.map.animator.OnFMAnimatorListener;
import com.norbetor.android.map.event.FMGesture;
import com.norbetor.android.map.event.FMGestureHandler;
import com.norbetor.android.map.event.OnFMMapClickListener;
import com.norbetor.android.map.event.OnFMMapInitListener;
import com.norbetor.android.map.event.OnFMMapLongPressListener;
import com.norbetor.android.map.event.OnFMMapThemeListener;
import com.norbetor.android.map.event.OnFMMapUpdateEvent;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.geometry.FMScreenCoord;
import com.norbetor.android.map.layer.FMGroup;
import com.norbetor.android.map.layer.FMGroupProxy;
import com.norbetor.android.map.layer.FMLayer;
import com.norbetor.android.map.layer.FMLayerProxy;
import com.norbetor.android.map.marker.FMFacility;
import com.norbetor.android.map.marker.FMImageMarker;
import com.norbetor.android.map.marker.FMLocationMarker;
import com.norbetor.android.map.marker.FMModel;
import com.norbetor.android.map.marker.FMNode;
import com.norbetor.android.map.marker.FMTextMarker;
import com.norbetor.android.utils.FMAssetAdapter;
import com.norbetor.android.utils.FMFileUtils;
import com.norbetor.android.utils.FMLog;
import com.norbetor.android.utils.FMMath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 地图类
 */
public class FMMap {
	/**
	 * 三维地图显示模式
	 */
	private FMViewMode viewMode = FMViewMode.FMVIEW_MODE_3D;
	/**
	 * 地图背景色
	 */
	private AtomicInteger backgroundColor = new AtomicInteger(0xFFF1F2F7);
	/**
	 * 地图倾斜角度
	 */
	private float tiltAngle = 0;
	/**
	 * Used both as a directory name and as a file name, so the bundled theme lives at <default
	 * theme dir>night/night.theme and its archive is the asset theme/night.zip.
	 */
	public static final String DEFAULT_THEME_CANDY = "night";
	/**
	 * 地图主题路径
	 */
	String themePath;
	/**
	 * 显示楼层组
	 */
	private int[] multiDisplayGroupIds = null;
	/**
	 * 聚焦组索引
	 */
	private volatile int focusIndex = 0;
	/**
	 * 当前加载地图
	 */
	protected String currMapPath = null;
	/**
	 * 指南针
	 */
	private FMCompass compass = null;

	// 楼层管理代理类
	FMLayerProxy layerProxy = null;
	// 组管理代理类
	FMGroupProxy groupProxy = null;

	// 地图点击事件
	private OnFMMapClickListener clickListener = null;
	// 地图长按事件
	private OnFMMapLongPressListener longPressListener = null;
	// 地图更新事件
	private OnFMMapUpdateEvent updateEvent = null;
	// 地图初始化事件
	private OnFMMapInitListener initListener = null;
	// 地图主题事件
	private OnFMMapThemeListener themeListener = null;

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that constructs FMMap, and listener callbacks routed through it run there. It is also passed
	 * to dataManager.download in openMapById; cases -1 and 0 read the path from the message's data
	 * Bundle under "mapPath", while 10 and 11 carry it in obj and 11 carries a code in arg1.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 地图包下载失败
			case -1: {
				int code = msg.arg1;
				String mapPath = msg.getData().getString("mapPath");
				if (null != initListener) {
					initListener.onMapInitFailure(mapPath, code);
				}
			}
				break;
			// 地图包下载成功，打开已下载地图
			case 0: {
				String mapPath = msg.getData().getString("mapPath");
				// Follows the same steps as openMapByPath, but without its file-exists check.
				glView.getRender().queueOpenMap.add(mapPath);
				updateMap();
			}
				break;
			// Messages 10 and 11 are only posted by this class when a theme listener was set at
			// the moment of sending; it may have been cleared since.
			case 10: {
				String themePath = (String) msg.obj;
				if (null != themeListener) {
					themeListener.onSuccess(themePath);
				}
			}
				break;
			case 11: {
				int code = msg.arg1;
				String themePath = (String) msg.obj;
				if (null != themeListener) {
					themeListener.onFailure(themePath, code);
				}
			}
				break;
			default:
				break;
			}
		}
	};

	private FMMapView mapView;
	// 每一个FMMap对应一个FMGLView视图，每一个FMGLView视图对应一个FMGLRenderer
	private final FMGLView glView;

	// 辅助资源
	private FMAssetAdapter assetAdapter;

	/**
	 * 地图类构造函数
	 * 
	 * @param mapView
	 *            地图视图
	 */
	public FMMap(FMMapView mapView) {
		this.mapView = mapView;
		// The view is handed this map and is added filling the whole map view.
		glView = new FMGLView(mapView.getContext(), this);
		mapView.addView(glView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		// On Android File.separator is "/", so this is the same path that ensureThemeExtracted
		// checks for the default theme.
		this.themePath = FMDataManager.getDefaultThemeDirectory()
				+ DEFAULT_THEME_CANDY + File.separator + DEFAULT_THEME_CANDY
				+ ".theme";
		assetAdapter = new FMAssetAdapter(mapView.getContext());
		// Runs on the constructing thread and may copy and unzip an asset before the constructor
		// returns.
		prepareDefaultTheme();
		JniView.setAllLoadFuc();

		// 通过反射初始化类
		try {
			// The proxy constructors are looked up with getDeclaredConstructor(FMMap.class) and
			// made accessible, so they need not be public. If any step throws, the exception is
			// only printed and the proxy stays null; since both builds share one try, groupProxy
			// is also left null when layerProxy fails, and later calls such as addLayer or reset
			// then hit a null proxy.
			Class<?> layerProxyBuilder = Class
					.forName("com.norbetor.android.map.layer.FMLayerProxy");
			Constructor<?> layerProxyBuilderConstructor = layerProxyBuilder
					.getDeclaredConstructor(FMMap.class);
			layerProxyBuilderConstructor.setAccessible(true);
			layerProxy = (FMLayerProxy) layerProxyBuilderConstructor
					.newInstance(this);

			Class<?> groupBuilder = Class
					.forName("com.norbetor.android.map.layer.FMGroupProxy");
			Constructor<?> groupConstructor = groupBuilder
					.getDeclaredConstructor(FMMap.class);
			groupConstructor.setAccessible(true);
			groupProxy = (FMGroupProxy) groupConstructor.newInstance(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取FMLayerProxy
	 * 
	 * @return FMLayerProxy
	 */
	public FMLayerProxy getFMLayerProxy() {
		return layerProxy;
	}

	/**
	 * 获取FMGroupProxy
	 * 
	 * @return FMGroupProxy
	 */
	public FMGroupProxy getFMGroupProxy() {
		return groupProxy;
	}

	/**
	 * 添加楼层到楼层栈（同一类型楼层后添加的叠加在上面）
	 * 
	 * @param layer
	 *            需要添加的楼层
	 */
	public void addLayer(FMLayer layer) {
		// All layer methods below forward to layerProxy on the calling thread without queuing
		// anything for the GL thread.
		layerProxy.addLayer(layer);
	}

	/**
	 * 添加楼层到指定楼层栈的位置（楼层栈索引）
	 * 
	 * @param stackIndex
	 *            楼层栈的索引
	 * @param layer
	 *            待添加的楼层
	 */
	public void addLayer(int stackIndex, FMLayer layer) {
		layerProxy.addLayer(stackIndex, layer);
	}

	/**
	 * 判断楼层栈中是否包含给定的楼层
	 * 
	 * @param layer
	 *            带查询的楼层
	 * @return 楼层栈中是否包含该楼层
	 */
	public boolean isContainFMLayer(FMLayer layer) {
		return layerProxy.isContainFMLayer(layer);
	}

	/**
	 * 获取给定组的楼层列表
	 * 
	 * @param groupId
	 *            组Id
	 * @return 该组的楼层列表
	 */
	public ArrayList<FMLayer> layers(int groupId) {
		return layerProxy.layers(groupId);
	}

	/**
	 * 删除指定楼层
	 * 
	 * @param layer
	 *            要删除的楼层
	 * @return 是否删除成功
	 */
	public boolean removeLayer(FMLayer layer) {
		return layerProxy.removeLayer(layer);
	}

	/**
	 * 清空所有楼层
	 */
	public void removeAll() {
		layerProxy.removeAll();
	}

	/**
	 * 销毁地图, 释放地图所占用的系统资源
	 * 
	 * <br>警告:在glView外部的onDestory中调用
	 * 
	 */
	public void onDestory() {
		// reset runs first, while viewHandle is still nonzero, so layers and groups are cleared
		// before the native release is queued.
		this.reset();
		batchExecuteInGLThread(new Runnable() {
			@Override
			public void run() {
				JniView.release(glView.getRender().viewHandle,
						glView.getRender().sceneHandle, glView.getRender().dbCom,
						glView.getRender().themeAdapter);
                FMLog.le("onDestory", "map was destroyed!");
                // Setting the handle to 0 is the signal the wait loop below polls for, and it also
                // makes getViewHandle return 0, so a later reset returns at once. onDestory
                // returns only after the GL thread has run this task.
                glView.getRender().viewHandle = 0;
            }
		});
		// 等待GL线程释放完成
		while (glView.getRender().viewHandle != 0);
	}

	/**
	 * 重置地图对象
	 */
	void reset() {
		// A zero handle means there is no native view, either before the renderer created one or
		// after onDestory, so there is nothing to reset.
		if (0 == this.getViewHandle()) {
			return;
		}
		this.viewMode = FMViewMode.FMVIEW_MODE_3D;
		// Re-enables the tilt gesture to match the restored 3D mode, as setFMViewMode does for 3D;
		// no projection call is queued here.
		mapView.getFMMapGestureEnableController().setEnableMapTilt(true);
		// 移除所有楼层及组
		layerProxy.removeAll();
		// 重置组数据
		groupProxy.clear();
		// The display groups and focus belong to the map before.
		multiDisplayGroupIds = null;
		focusIndex = 0;
	}

	/**
	 * 获取地图视图
	 * @return 地图视图
	 */
	public FMMapView getFMMapView() {
		return mapView;
	}

	// 正在下载主题编号
	private String downloadingThemeId;
	// 正在下载地图编号
	private String downloadingMapId = null;

	/**
	 * 打开地图（根据地图id在线获取并加载指定地图）
	 * 
	 * @param mapId
	 *            地图编号
	 */
	public void openMapById(final String mapId) {
		// Any download still recorded by id is cancelled first. With a network the package is
		// downloaded and the handler's case 0 opens it; without one, the local path is opened
		// directly and reports failure code 14 if absent. downloadingMapId is set in both cases,
		// so the offline path also records the id.
		final FMMapDataManager dataManager = FMMapDataManager.getDataManager();
		// 获取下载到本地地图路径
		final String mapPath = dataManager.getFMMapFilePath(mapId);
		// 中断下载
		if (null != downloadingMapId) {
			dataManager.cancelDownloadTask(downloadingMapId);
		}
		// 判断网络状态
		if (dataManager.isNetworkAvailable()) {
			dataManager.download(mapId, messageHandler);
		} else {// 网络不可用，判断本地是否存在此地图包
			openMapByPath(mapPath);
		}
		downloadingMapId = mapId;
	}

	/**
	 * 打开地图（通过完整地图路径）
	 * 
	 * @param mapPath
	 *            地图完全路径[目前不能通过assets目录方式访问]
	 */
	public void openMapByPath(String mapPath) {
		// A missing file is reported to the init listener with code 14 on the calling thread, or
		// only logged when no listener is set; in both cases nothing is queued for the renderer.
		File file = new File(mapPath);
		if (!file.exists()) {
			if (null == this.getOnMapInitListener()) {
                FMLog.le("openMapByPath",
                        FMErrorMsg.getErrorMsg(14));
                return;
            }
			this.getOnMapInitListener().onMapInitFailure(mapPath, 14);
			return;
		}
		glView.getRender().queueOpenMap.add(mapPath);
		updateMap();
	}

	/**
	 * 获取显示组
	 */
	public int[] getDisplayGroupIds() {
		// With no multi-display set, this builds a new one-element array from the first group in
		// the map info on every call. focusIndex is then expected to be 0, which is what reset
		// sets.
		if (null == multiDisplayGroupIds) {
			return new int[] { getFMMapInfo().getGroups().get(0).getGroupId() };
		}
		return multiDisplayGroupIds;
	}

	/**
	 * 获取地图所有组
	 * @return 组Id数组
	 */
	public int[] getMapGroupIds() {
		// Although the loop runs backwards, each slot takes the group at the same index, so the
		// result follows the map info's group order.
		ArrayList<FMGroupInfo> mapInfos = getFMMapInfo().getGroups();
		final int count = mapInfos.size();
		int[] ids = new int[count];
		for (int index = count - 1; index >= 0; index -= 1) {
			ids[index] = mapInfos.get(index).getGroupId();
		}
		return ids;
	}

	/**
	 * 获取当前聚焦组Id
	 * @return 当前聚焦组序号/聚焦组Id
	 */
	public int getFocusGroupId() {
		// focusIndex is a position in the display list, not a group id. For example, display ids
		// {3, 5, 7} with focusIndex 1 give 5.
		return getDisplayGroupIds()[focusIndex];
	}

	/**
	 * 获取当前聚焦位置序号
	 * @return 聚焦索引
	 */
	public int getFocus() {
		return focusIndex;
	}

	/**
	 * 设置地图显示组（默认组编号为dispalyGroupIds数组的中间值）
	 * 
	 * @param dispalyGroupIds
	 *            待显示的组
	 */
	public void setMultiDisplay(final int[] dispalyGroupIds) {
		// The caller's array is stored by reference, so later changes the caller makes to it show
		// up in getDisplayGroupIds.
		this.multiDisplayGroupIds = dispalyGroupIds;
		// Middle index by integer division: 5 groups give 2, 4 groups give 2, and 1 group gives 0.
		this.focusIndex = dispalyGroupIds.length / 2;
		batchExecuteInGLThread(new Runnable() {
			@Override
			public void run() {
				// No focusIndex parameter exists in this overload, so the task reads the field
				// when it runs; if another setter changes it first, the newer value is sent.
				JniView.setMultiDisplay(getViewHandle(), dispalyGroupIds,
						focusIndex);
			}
		});
	}

	/**
	 * 设置地图显示组（手动指定显示聚焦位置focusIndex）
	 * 
	 * @param displayGroupIds
	 *            待显示的组
	 * @param focusIndex
	 *            聚焦位置组序号
	 */
	public void setMultiDisplay(final int[] displayGroupIds, final int focusIndex) {
		// Here the final parameter shadows the field, so the task sends the value given at this
		// call. It is not checked against displayGroupIds.length.
		this.multiDisplayGroupIds = displayGroupIds;
		this.focusIndex = focusIndex;
		batchExecuteInGLThread(new Runnable() {
			@Override
			public void run() {
				JniView.setMultiDisplay(getViewHandle(), displayGroupIds,
						focusIndex);
			}
		});
	}

	/**
	 * 设置地图显示组，组透明度（默认组编号为dispalyGroupIds数组的中间值）.
	 * 由androidsdk自动指定聚隹显示位置
	 * 
	 * @param displayGroupIds
	 *            组序号
	 * @param alphas
	 *            组透明度 (范围：0~1.0)
	 */
	public void setMultiDisplay(final int[] displayGroupIds,
			final float[] alphas) {
		// Computes the middle focus as the single-array overload does, then delegates; the
		// four-argument overload assigns both fields again with the same values. alphas is paired
		// with displayGroupIds by index.
		this.multiDisplayGroupIds = displayGroupIds;
		this.focusIndex = displayGroupIds.length / 2;
		setMultiDisplay(displayGroupIds, alphas, this.focusIndex);
	}

	/**
	 * 设置地图显示组，组透明度，显示聚焦位置
	 * 
	 * @param displayGroupIds
	 *            组序号
	 * @param alphas
	 *            组透明度 (范围：0~1.0)
	 * @param focusIndex
	 *            聚焦位置组序号
	 */
	public void setMultiDisplay(final int[] displayGroupIds,
			final float[] alphas, final int focusIndex) {
		this.multiDisplayGroupIds = displayGroupIds;
		this.focusIndex = focusIndex;
		batchExecuteInGLThread(new Runnable() {
			@Override
			public void run() {
				JniView.setMultiDisplayWithAlpha(getViewHandle(),
						displayGroupIds, alphas, focusIndex);
			}
		});
	}

	/**
	 * 切换地图聚焦位置
	 * 
	 * @param focusIndex
	 *            组索引
	 *            
	 * <br>注意:如果focusIndex等于正在聚焦组label，聚焦切换无效
	 */
	public void setFocus(int focusIndex) {
		// Converts the display position to a group id and reuses the group-id path. The index must
		// be in [0, length) of the current display ids; with fewer than two display groups nothing
		// happens.
		if (getDisplayGroupIds().length >= 2) {
			setFocusByGroupId(getDisplayGroupIds()[focusIndex]);
		}
	}

	/**
	 * 聚焦动画切换楼层
	 * @param focusIndex
	 * 			聚焦动画索引
	 */
	public void setFocusAnimated(int focusIndex) {
		// No length check here; setFocusByGroupIdAnimated itself returns when fewer than two
		// groups are displayed.
		setFocusByGroupIdAnimated(getDisplayGroupIds()[focusIndex]);
	}

	/**
	 * 切换地图聚焦位置
	 * 
	 * @param groupId
	 *            需要聚焦的组序号
	 */
	public void setFocusByGroupId(final int groupId) {
		// The whole lookup runs on the GL thread, so getFocus keeps returning the old index until
		// this task has run. A groupId that is not displayed leaves tempIndex equal to focusIndex
		// and the task returns without changes.
		batchExecuteInGLThread(new Runnable() {
			@Override
			public void run() {
				int[] groupids = getDisplayGroupIds();
				final int groupCount = groupids.length;
				if (groupCount < 2) {
					return;
				}

				int tempIndex = focusIndex;
				for (int index = 0; index < groupCount; index += 1) {
					if (groupids[index] == groupId) {
						tempIndex = index;
						break;
					}
				}
				if (focusIndex == tempIndex) {
					return;
				}

				// Native computes each displayed group's z position and alpha for the new focus.
				// The list is read with the same index as groupids, so entry i belongs to
				// groupids[i].
				ArrayList<FMGroupStatues> groupStatus = JniScene
						.getStatuesForGroups(getViewHandle(), groupids,
								tempIndex);

				for (int index = 0; index < groupCount; index += 1) {
					FMGroup group = getFMGroupProxy().getFMGroup(
							groupids[index]);
					float z = (float) groupStatus.get(index).position.z;
					float a = groupStatus.get(index).alpha;
					// Groups are moved only along z and their alpha is set at once, with no
					// animation; focusIndex is updated only after every group has been changed.
					JniScene.groupTranslate(group.getHandle(), 0, 0, z);
					JniScene.alpha(group.getHandle(), a);
				}
				groupStatus.clear();
				focusIndex = tempIndex;
			}
		});
	}

	/**
	 * 聚焦动画切换楼层
	 * 
	 * <br>注意：聚焦动画行为受聚焦间隔影响（聚焦间隔越大，动画时长越长）
	 */
	public void setFocusByGroupIdAnimated(int groupId) {
		// Unlike setFocusByGroupId, this runs on the calling thread and reads native state
		// directly, and an unknown groupId is likewise a no-op.
		int[] groupids = getDisplayGroupIds();
		final int groupCount = groupids.length;
		if (groupCount < 2) {
			return;
		}
		int tempIndex = focusIndex;
		for (int index = 0; index < groupCount; index += 1) {
			if (groupids[index] == groupId) {
				tempIndex = index;
				break;
			}
		}
		if (focusIndex == tempIndex) {
			return;
		}
		// 动画时长随聚焦间隔增加
		final long diff = Math.abs(tempIndex - focusIndex);
		// Each step of distance adds 200 to a base of 700: moving focus from index 0 to 3 gives
		// 200 * 3 + 700 = 1300, while a neighbouring group gives 900.
		final long duration = 200 * diff + 700;

		ArrayList<FMGroupStatues> sourceGroupStatus = JniScene
				.getStatuesForGroups(getViewHandle(), groupids, focusIndex);
		ArrayList<FMGroupStatues> destGroupStatus = JniScene
				.getStatuesForGroups(getViewHandle(), groupids, tempIndex);

		for (int index = 0; index < groupCount; index += 1) {
			FMGroup group = getFMGroupProxy().getFMGroup(groupids[index]);

			// One animator per displayed group, each moving from its current z and alpha to the
			// target ones with the same duration. The end listener is attached after start() and
			// clears the animator when it finishes.
			FMGroupAnimator groupAnimator = new FMGroupAnimator(this);
			groupAnimator
					.setTarget(group)
					.animateMove(
							new FMMapCoord(0, 0, sourceGroupStatus.get(index).position.z),
							new FMMapCoord(0, 0, destGroupStatus.get(index).position.z))
					.animateAlpha(sourceGroupStatus.get(index).alpha,
							destGroupStatus.get(index).alpha)
					.setDurationTime(duration).start();

			groupAnimator.setOnFMAnimatorListener(new OnFMAnimatorListener() {
				@Override
				public void startAnimator(FMAnimator animator) {

				}

				@Override
				public void endAnimator(FMAnimator animator) {
					FMGroupAnimator groupAnimator = (FMGroupAnimator) animator;
					groupAnimator.cancelListener();
					groupAnimator.clear();
                    FMLog.e("Animator", "animator release...");
				}
			});
		}
		sourceGroupStatus.clear();
		destGroupStatus.clear();

		// Set as soon as the animators start, so getFocus and getFocusGroupId report the
		// destination while the animation is still running.
		focusIndex = tempIndex;
	}

	/**
	 * 获取地图数据对象
	 * @return 地图数据
	 */
	public FMMapInfo getFMMapInfo() {
		// Asks native for fresh map info on every call; getDisplayGroupIds and getMapGroupIds each
		// go through here.
		return JniScene.getFMMapInfo(getDBHandle());
	}

	/**
	 * 更新地图视图
	 */
	public void updateMap() {
		glView.requestRender();
	}

	/**
	 * 移动地图
	 * 
	 * @param startPx
	 *            开始点
	 * @param endPx
	 *            结束点
	 */
	public void move(FMScreenCoord startPx, FMScreenCoord endPx) {
		// Runs directly on the calling thread, unlike rotate, zoom and tilt, which are queued.
		JniView.translate(getViewHandle(), startPx, endPx);
	}

	/**
	 * 移动地图
	 * 
	 * @param startPt
	 *            开始点地图空间坐标
	 * @param endPt
	 *            结束点地图空间坐标
	 */
	public void move(FMMapCoord startPt, FMMapCoord endPt) {
		JniView.modelMove(getViewHandle(), startPt, endPt);
	}

	/**
	 * 将指定地图坐标移动到屏幕中心
	 * 
	 * @param groupId
	 *            当前组Id
	 * @param center
	 *            要移动到屏幕中心的地图坐标
	 */
	public void setMapCenter(int groupId, FMMapCoord center) {
		// 获取指定坐标在参照系（groupId,zType）下的屏幕位置
		FMScreenCoord start = toFMScreenCoord(groupId,
				FMMapCoordZType.MAPCOORDZ_EXTENT, center);

		// The view's center uses integer division: a 1080 x 1920 view gives (540, 960), and an odd
		// width drops the half pixel. The map point's current screen position is then dragged to
		// that center.
		final FMScreenCoord centerSrc = new FMScreenCoord(mapView.getWidth() / 2,
				mapView.getHeight() / 2, 0);
		move(start, centerSrc);
	}

	/**
	 * 获取模型移动到屏幕中间的开始点、终点
	 *
	 * @param model
	 *            需要移动的模型
	 * @param start
	 *            移动起点
	 * @param end
	 *            移动终点
	 */
	public void calculateModelMoveToCenterForStartAndEnd(FMModel model,
			FMMapCoord start, FMMapCoord end) {
		// 获取地图指定模型（groupId，model）的中心点位置
		FMScreenCoord center = toFMScreenCoord(model.getGroupId(),
				FMMapCoordZType.MAPCOORDZ_MODEL, model.getCenterMapCoord());

		// The screen position is divided by the device density before being sent: with density
		// 3.0, x = 900 becomes 300. setMapCenter passes its screen coordinates without this step.
		center.x /= FMDevice.deviceDensity;
		center.y /= FMDevice.deviceDensity;

		// Returns nothing; the caller's start and end objects are passed into the native call
		// along with the model handle.
		JniView.setmodelMoveParam(getViewHandle(), center, model.getHandle(),
				start, end);
	}

	/**
	 * 设置地图旋转角度
	 * 
	 * @param radianAngle
	 *            要旋转的角度(绕z轴)
	 */
	public void rotate(final float radianAngle) {
		// Queued for the GL thread; no rotation value is kept on the Java side, unlike tiltAngle.
		batchExecuteInGLThread(new Runnable() {
			@Override
			public void run() {
				JniView.rotate(getViewHandle(), radianAngle);
			}
		});
	}

	/**
	 * 设置地图旋转角度
	 * 
	 * @param radianAngle
	 *            要旋转的角度
	 */
	public void setRotate(final float radianAngle) {
		batchExecuteInGLThread(new Runnable() {
			@Override
			public void run() {
				JniView.setRotate(getViewHandle(), radianAngle);
			}
		});
	}

	/**
	 * 缩放地图
	 * 
	 * @param ratio
	 *            缩放比例
	 */
	public void zoom(final float ratio) {
		// A ratio of exactly 1 queues nothing.
		if (ratio == 1) {
			return;
		}
		batchExecuteInGLThread(new Runnable() {
			@Override
			public void run() {
				JniView.zoom(getViewHandle(), ratio);
			}
		});
	}

	/**
	 * 地图缩小
	 */
	public void zoomOut() {
		batchExecuteInGLThread(new Runnable() {
			@Override
			public void run() {
				JniView.zoom(getViewHandle(), 0.5f);
			}
		});
	}

	/**
	 * 地图放大
	 */
	public void zoomIn() {
		batchExecuteInGLThread(new Runnable() {
			@Override
			public void run() {
				JniView.zoom(getViewHandle(), 1.5f);
			}
		});
	}

	/**
	 * 倾斜角度
	 * 
	 * @param radianAngle
	 *            倾斜角度
	 */
	public void tilt(final float radianAngle) {
		// tiltAngle is later sent by setFMViewMode, so it must stay in radians.
		batchExecuteInGLThread(new Runnable() {
			@Override
			public void run() {
				JniView.incline(getViewHandle(), radianAngle);
			}
		});
		// Added to the stored angle in radians right away, before the queued call has run.
		this.tiltAngle += radianAngle;
	}

	/**
	 * 地图倾斜角度
	 * 
	 * @param tiltAngle
	 *            倾斜角度（角度制）
	 */
	public void setTiltAngle(float tiltAngle) {
		// Degrees in, radians stored and sent: 45 becomes about 0.785. currentTiltAngle reads
		// native instead, so it can differ from this field while the task is still queued.
		final float radAngle = (float) FMMath.degreeToRad(tiltAngle);
		batchExecuteInGLThread(new Runnable() {
			@Override
			public void run() {
				JniView.setIncline(getViewHandle(), radAngle);
			}
		});
		this.tiltAngle = radAngle;
	}

	/**
	 * 获取当前地图倾斜角度
	 * @return 倾斜角度
	 */
	public final float currentTiltAngle() {
		return JniView.getTilt(getViewHandle());
	}

	/**
	 * 设置地图显示模式
	 * 
	 * @param viewMode
	 *            地图显示模式FMVIEW_MODE_2D\FMVIEW_MODE_3D
	 */
	public final void setFMViewMode(final FMViewMode viewMode) {
		// The task reads the tiltAngle field when it runs, so a tilt change queued before it is
		// included. Tilt gestures are disabled in 2D mode and enabled otherwise.
		this.viewMode = viewMode;
		batchExecuteInGLThread(new Runnable() {
			@Override
			public void run() {
				JniView.setProjection(getViewHandle(), viewMode.getMode(),
						tiltAngle);
			}
		});
		if (this.viewMode == FMViewMode.FMVIEW_MODE_2D) {
			mapView.getFMMapGestureEnableController().setEnableMapTilt(false);
		} else {
			mapView.getFMMapGestureEnableController().setEnableMapTilt(true);
		}
	}

	/**
	 * 获取当前地图显示模式
	 * 
	 * @return 地图显示模式
	 */
	public final FMViewMode currentFMViewMode() {
		return this.viewMode;
	}

	/**
	 * 当前主题地址
	 * @return 主题地址
	 */
	public final String currentThemePath() {
		return themePath;
	}

	/**
	 * 当前地图地址
	 * @return 地图地址
	 */
	public final String currentMapPath() {
		return currMapPath;
	}

	/*
	 * 主题为夜晚主题
	 */
	private void prepareDefaultTheme() {
		final String themeDir = FMDataManager.getDefaultThemeDirectory();
		final String themeName = DEFAULT_THEME_CANDY;
		ensureThemeExtracted(themeDir, themeName);
	}
	/*
	 * 主题文件不存在时，从assets拷贝主题压缩包并解压
	 * @param themeDir 主题目录
	 * @param themeName 主题名称
	 */
	private void ensureThemeExtracted(String themeDir, String themeName) {
        // Path layout is <themeDir><name>/<name>.theme; when it is missing, the bundled asset
        // theme/<name>.zip is copied to <themeDir><name>.zip and unzipped into <themeDir><name>.
        String themePath = themeDir + themeName + "/" + themeName
                + ".theme";
        File themeFile = new File(themePath);
        if (!themeFile.exists()) {
            copyAssetToFile(themeDir + themeName + ".zip", "theme/"
                    + themeName + ".zip");
            themeFile = new File(themeDir + themeName + ".zip");
            if (themeFile.exists()) {
                try {
                    FMFileUtils.decompressionZipFile(themeFile, themeDir
                            + themeName);
                    // The archive is deleted only after a successful unzip; both a failed unzip
                    // and a missing archive are only logged.
                    themeFile.delete();
                } catch (Exception e) {
                    FMLog.le("initialize resouces", "theme package errors!");
                }
            } else {
                FMLog.le("initialize resouces", "theme package errors!");
            }
        }
	}
	/*
	 * 拷贝资源文件
	 * @param path 保存路径
	 * @param name 文件名称
	 */
	private void copyAssetToFile(String path, String name) {
		// path is the destination file and name is the asset to read. The copy is streamed in 10
		// KB chunks, and both streams are closed in finally even when the copy fails.
		InputStream in = null;
		FileOutputStream out = null;
		try {
			File file = new File(path);
			// An existing file is never overwritten, so a zip left from an earlier run is reused
			// as is. A failed copy deletes its file, so the next run copies again.
			if (file.exists()) {
				return;
			}
			// The file is created before the asset is opened, so a failure in opening, reading or
			// writing leaves an empty or partial file, which the catch then deletes.
			file.createNewFile();
			in = assetAdapter.open(name);
			out = new FileOutputStream(file);
			byte[] buffer = new byte[10 * 1024];
			int rc = -1;
			while ((rc = in.read(buffer)) != -1) {
				out.write(buffer, 0, rc);
			}
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			new File(path).delete();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				FMLog.le("writeRc", " Errors in copying resources!");
			}
		}
	}
	/**
	 * 加载地图主题
	 * @param themeId 地图主题Id
	 */
	public void loadThemeById(final String themeId) {
		// If the theme file already exists at the data manager's path it is loaded directly;
		// otherwise the previous theme download is cancelled, this one is recorded in
		// downloadingThemeId and started. After a download, the theme is loaded on the GL thread,
		// and results reach the theme listener through messageHandler as messages 10 and 11.
		String themeFile = FMThemeDataManager.getDataManager()
				.getFMThemeFilePath(themeId);
		File file = new File(themeFile);

		if (file.exists()) {
			// 主题包存在，直接加载
			this.loadThemeByPath(themeFile);
		} else {
			// 主题包不存在，开启下载
			if (null != downloadingThemeId) {
                FMLog.e("quit down", "取消上一次下载");
				FMThemeDataManager.getDataManager().cancelDownloadTask(
						downloadingThemeId);
			}

			// 封装请求
			FMHttpRequest downloadData = new FMHttpRequest(themeId,
					new FMHttpRequest.OnFMRequstListener() {
						// Progress is ignored.
						public void onProgress(long current, long total) {
						}

						// The File argument is not used; the load reads themeFile, the path
						// computed before the download started.
						public void onSuccess(File file) {
							batchExecuteInGLThread(new Runnable() {
								@Override
								public void run() {
									// 加载完成后回调加载结果
									boolean isSuccessLoadTheme = JniView
											.loadTheme(getViewHandle(),
													glView.getRender().themeAdapter,
													themeFile);
									// Whether a listener is set is checked when this task runs on
									// the GL thread, not when the download began.
									if (!isSuccessLoadTheme
											&& null != themeListener) {
										// 回调主题加载失败事件:地图主题文件不完整
										Message msg = messageHandler
												.obtainMessage(11);
										msg.arg1 = 50;
										msg.obj = themeFile;
										messageHandler.sendMessage(msg);
									} else if (isSuccessLoadTheme
											&& null != themeListener) {
										// 成功，刷新地图数据
										themePath = themeFile;
										// downloadingThemeId was already set when the download
										// started.
										downloadingThemeId = themeId;
										Message msg = messageHandler
												.obtainMessage(10);
										msg.obj = themeFile;
										messageHandler.sendMessage(msg);
									} else if (isSuccessLoadTheme) {
										themePath = themeFile;
										downloadingThemeId = themeId;
									}
								}
							});
						}

						// The download's error code is passed on in arg1 with the expected path in
						// obj; when no listener is set, nothing is recorded.
						public void onFailure(int error) {
							if (null != themeListener) {
								// 回调主题下载失败事件
								Message msg = messageHandler.obtainMessage(11);
								msg.arg1 = error;
								msg.obj = themeFile;
								messageHandler.sendMessage(msg);
							}
						}
					});
			// Recorded before the download starts, so a later loadThemeById call can cancel it.
			downloadingThemeId = themeId;
			FMThemeDataManager.getDataManager().downloadData(downloadData);
		}
	}
	/**
	 * 加载地图主题
	 * @param themePath 地图主题路径
	 */
	public void loadThemeByPath(final String themePath) {
		File themeFile = new File(themePath);
		// A missing file is reported synchronously on the calling thread, not through
		// messageHandler. With no listener set, the missing path is still queued and left to the
		// native load to reject.
		if (!themeFile.exists() && null != themeListener) {
			// 回调主题加载失败事件:地图主题文件不存在
			themeListener.onFailure(themePath, 53);
			return;
		}
		batchExecuteInGLThread(new Runnable() {
			@Override
			public void run() {
				// 加载完成后回调加载结果
				boolean isSuccessLoadTheme = JniView.loadTheme(getViewHandle(),
						glView.getRender().themeAdapter, themePath);
				// The load result decides which message is sent, and the callback then runs on
				// messageHandler's thread.
				if (!isSuccessLoadTheme && null != themeListener) {
					// 回调主题加载失败事件:地图主题文件不完整
					Message msg = messageHandler.obtainMessage(11);
					msg.arg1 = 50;
					msg.obj = themePath;
					messageHandler.sendMessage(msg);
				} else if (isSuccessLoadTheme && null != themeListener) {
					// 成功，刷新地图数据
					FMMap.this.themePath = themePath;
					Message msg = messageHandler.obtainMessage(10);
					msg.obj = themePath;
					messageHandler.sendMessage(msg);
				} else if (isSuccessLoadTheme) {
					// A failed load with no listener records nothing.
					FMMap.this.themePath = themePath;
				}
			}
		});
	}
	/**
	 * 加载默认地图主题
	 * @param themeName 主题文件名称
	 */
	public void loadDefaultTheme(String themeName) {
		// Uses the same layout as the constructor's default path; this class extracts only the
		// default theme from assets, so other names must already be unpacked in that directory.
		loadThemeByPath(FMDataManager.getDefaultThemeDirectory() + themeName
				+ File.separator + themeName + ".theme");
	}

	/**
	 * 根据屏幕坐标获取地图空间坐标
	 * 
	 * @param screenX
	 *            屏幕坐标X
	 * @param screenY
	 *            屏幕坐标Y
	 * @return 地图空间坐标
	 */
	public FMPickMapCoordResult pickMapCoord(final float screenX,
			final float screenY) {
		// Runs directly against native on the calling thread.
		return JniView.pickMapCoor(getViewHandle(), screenX, screenY);
	}

	/**
	 * 屏幕坐标拾取对象
	 * @param x
	 * 			屏幕x坐标
	 * @param y
	 * 			屏幕y坐标
	 * @return 拾取的对象
	 */
	public Object pick(float x, float y) {
		return JniView.pick(getViewHandle(), 
                getDBHandle(), x, y);
	}

	/**
	 * 设置地图背景色
	 * @param bgColor 背景色色值
	 */
	public void setBackgroundColor(int bgColor) {
		// Re-renders only when the colour actually changes; the AtomicInteger lets a read from
		// another thread see the latest value.
		if (backgroundColor.get() != bgColor) {
			backgroundColor.set(bgColor);
			updateMap();
		}
	}

	/**
	 * 获取地图背景色
	 * @return 地图背景色色值
	 */
	public int getBackgroundColor() {
		return backgroundColor.get();
	}

	/**
	 * 指南针
	 * @param visible
	 * 			指南针是否可见
	 */
	public void showCompass(boolean visible) {
		showCompassFromAssets(visible, "pic/plate.png", "pic/compass.png");
	}

	/**
	 * 指南针
	 * @param visible
	 *			指南针是否可见
	 * @param boardName
	 *			指南针圆盘图片路径
	 * @param thumbName
	 *			指南针指针图片路径
	 */
	public void showCompassFromAssets(boolean visible, String boardName,
			String thumbName) {
		// The compass is created once, on the first call, so image names passed on later calls are
		// ignored. A zero handle means native returned no compass, and visibility is then left
		// unset.
		if (compass == null) {
			compass = JniView.addCompass(getViewHandle(), boardName, thumbName);
		}
		if (compass.handle != 0) {
			int value = visible ? 1 : 0;
			JniView.setVisible(compass.handle, value);
		}
	}

	/**
	 * 地图Logo
	 * @param visible
	 * 			地图Logo是否可见
	 * @param waterMarkerName
	 * 			地图Logo路径
	 */
	public void showWaterMarkerFromAssets(boolean visible,
			String waterMarkerName) {
		// Only adds a watermark: false does nothing and removes nothing, and each call with true
		// makes another native add.
		if (visible) {
			JniView.addWaterMarker(getViewHandle(), waterMarkerName);
		}
	}
	/**
	 * 获取辅助资源
	 * @return 辅助资源
	 */
	public FMAssetAdapter getFMAssetAdapter() {
		return assetAdapter;
	}

	/**
	 * 在FMGLView线程中执行
	 * @param runnable
	 * 			线程执行体Runnable对象
	 */
	public void batchExecuteInGLThread(Runnable runnable) {
		// Every GL-side change in this class goes through here.
		glView.queueEvent(runnable);
	}
	/**
	 * 获取FMGLView
	 * @return FMGLView
	 */
	public FMGLView getFMGLView() {
		return glView;
	}
	/**
	 * 获取渲染器
	 * @return FMGLRenderer
	 */
	public FMGLRenderer getRender() {
		return glView.getRender();
	}
	/**
	 * 获取地图视图句柄
	 * @return 地图视图句柄
	 */
	public long getViewHandle() {
		// Returns 0 while the renderer is null, which reset and onDestory rely on; getDBHandle
		// below has no such check.
		return (glView.getRender() == null ? 0 : glView.getRender().viewHandle);
	}
	/**
	 * 地图DB数据句柄
	 * @return 地图DB数据句柄
	 */
	public long getDBHandle() {
		return glView.getRender().dbCom;
	}
	/**
	 * 地图范围
	 * @return 地图范围
	 */
	public FMMapExtent getFMMapExtent() {
		return JniView.getMapExtent(getViewHandle());
	}
	/**
	 * 全屏显示地图
	 */
	public void setFullScreen() {
		JniView.fullScreen(getViewHandle());
	}
	/**
	 * 屏幕坐标点转地图坐标点
	 * @param groupId 楼层组Id
	 * @param src 屏幕坐标对象
	 * @return 地图空间坐标对象
	 */
	public FMMapCoord toFMMapCoord(int groupId, FMScreenCoord src) {
		return JniView.toFMMapCoord(getViewHandle(), groupId, src);
	}

	/**
	 * 地图坐标点转屏幕坐标点
	 * @param groupId 楼层Id
	 * @param zType 高度Z所以类型
	 * @param src 地图空间坐标
	 * @return 屏幕坐标点
	 */
	public FMScreenCoord toFMScreenCoord(int groupId, FMMapCoordZType zType,
			FMMapCoord src) {
		return JniView.toFMScreenCoord(getViewHandle(), groupId,
				zType.getType(), src);
	}

	/**
	 * 手势事件分发到节点所在的楼层
	 * @param e1 MotionEvent
	 * @param e2 MotionEvent
	 * @param distanceX X方向滑动距离
	 * @param distanceY Y方向滑动距离
	 * @param velocityX 方向X速度
	 * @param velocityY 方向Y速度
	 * @param node 声明基本对象信息
	 * @param gesture 手势处理对象
	 * @return 手势处理结果
	 */
	public boolean dispatchGesture(FMGesture gesture, Object node, MotionEvent e1,
						   MotionEvent e2, float distanceX, float distanceY, float velocityX, float velocityY) {
		// The type code selects which subclass to cast to in order to read the group id; an
		// unlisted code leaves groupId at 0, so the layers of group 0 are searched.
		FMNode fmNode = (FMNode) node;
		int fmNodeType = fmNode.getFMNodeType();
		long layerHandle = fmNode.getLayerHandle();
		int groupId = 0;
		switch (fmNodeType) {
		case 16:
			FMModel model = (FMModel) fmNode;
			groupId = model.getGroupId();
			break;
		case 256:
			FMTextMarker textMarker = (FMTextMarker) fmNode;
			groupId = textMarker.getGroupId();
			break;
		case 32768:
			FMImageMarker marker = (FMImageMarker) fmNode;
			groupId = marker.getGroupId();
			break;
		case 131072:
			FMLocationMarker locationMarker = (FMLocationMarker) fmNode;
			groupId = locationMarker.getGroupId();
			break;
		case 524288:
			FMFacility facility = (FMFacility) fmNode;
			groupId = facility.getGroupId();
			break;
		default:
			break;
		}

        ArrayList<FMLayer> layers = layers(groupId);
        // Walks the group's layers from the end of the list back to the start, looking for the
        // gesture-handling layer whose handle matches the node's layer handle.
        for (int index = layers.size() - 1; index >= 0; --index) {
            FMLayer fmLayer = layers.get(index);
            if (!(fmLayer instanceof FMGestureHandler)) {
                continue;
            }
            if (fmLayer.getLayerHandle() != layerHandle) {
                continue;
            }
            // A matching layer that is hidden or has no node listener is skipped and the search
            // continues; the first one that qualifies decides the result, and false means no layer
            // handled the gesture.
            if (fmLayer.isVisible() && fmLayer.getOnFMNodeListener() != null) {
                return fmLayer.onGesture(gesture, fmNode, e1, e2, velocityX, velocityY, distanceX, distanceY);
            }
        }
		return false;
	}
	/**
	 * 设置地图点击监听事件
	 * @param clickListener FMMapClickListener监听对象
	 */
	public void setOnFMMapClickListener(OnFMMapClickListener clickListener) {
		// Listener fields are plain references read when an event fires, so setting one to null
		// stops later callbacks.
		this.clickListener = clickListener;
	}
	/**
	 * 获取地图点击监听事件对象
	 * @return FMMapClickListener监听对象
	 */
	public OnFMMapClickListener getOnMapClickListener() {
		return clickListener;
	}
	/**
	 * 设置地图长按监听事件
	 * @param longPressListener FMMapLongPressListener监听对象
	 */
	public void setOnFMMapLongPressListener(
			OnFMMapLongPressListener longPressListener) {
		this.longPressListener = longPressListener;
	}
	/**
	 * 获取地图长按监听事件对象
	 * @return FMMapLongPressListener监听对象
	 */
	public OnFMMapLongPressListener getOnMapLongPressListener() {
		return longPressListener;
	}
	/**
	 * 设置地图更新事件
	 * @param updateEvent FMMapUpdateEvent监听对象
	 */
	public void setOnFMMapUpdateEvent(OnFMMapUpdateEvent updateEvent) {
		this.updateEvent = updateEvent;
	}
	/**
	 * 获取地图更新事件对象
	 * @return FMMapUpdateEvent监听对象
	 */
	public OnFMMapUpdateEvent getOnMapUpdateEvent() {
		return updateEvent;
	}
	/**
	 * 设置地图初始化事件
	 * @param initListener FMMapInitListener监听对象
	 */
	public void setOnFMMapInitListener(OnFMMapInitListener initListener) {
		this.initListener = initListener;
	}
	/**
	 * 获取地图初始化事件对象
	 * @return FMMapInitListener监听对象
	 */
	public OnFMMapInitListener getOnMapInitListener() {
		return initListener;
	}
	/**
	 * 地图主题加载监听事件
	 * @param themeListener
	 * 			FMMapThemeListener监听对象
	 */
	public void setOnFMMapThemeListener(OnFMMapThemeListener themeListener) {
		// The handler's theme messages and the GL-thread theme tasks both read this field at the
		// time they run, so a change here affects loads already in progress.
		this.themeListener = themeListener;
	}
	/**
	 * 获取地图主题加载监听事件对象
	 * @return FMMapThemeListener监听对象
	 */
	public OnFMMapThemeListener getOnFMMapThemeListener() {
		return themeListener;
	}

}
