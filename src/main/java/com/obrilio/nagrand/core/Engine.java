/*
 * Wraps the single native engine from the "nagrand" library and controls its lifecycle.
 * getInstance lazily creates the one instance. startWithLicense sets a data folder on external
 * storage, then starts the engine with a license string. shutdown stops it, and the two must be
 * paired. Engine calls use this class's own Ptr on the raw address, while Ref holds the upcast
 * one.
 */
package com.obrilio.nagrand.core;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Engine extends Ref {
	static {
		// Loaded when the class is initialized, so the library is present before any native method
		// below runs.
		System.loadLibrary("nagrand");
	}

	private static final String ROOT_FOLDER_NAME = "Nagrand";

	private static volatile Engine INSTANCE = null;
	private Ptr ptr;

	private Engine(long ptrAddress, boolean menOwn) {
		super(upcast(ptrAddress), menOwn);
		ptr = PtrProvider.getInstance().createPtr(ptrAddress, menOwn, this);

	}

	public static long getPtrAddress(Engine object) {
		return object.ptr.getPtrAddress();
	}

	/**
	 * 获取Engine实例
	 * <p/>
	 * <pre>
	 * 此方法为单例方法
	 * 在startWithLicense和shutdown之前必须调用p
	 * </pre>
	 */
	public static synchronized Engine getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new Engine();
		}
		return INSTANCE;
	}

	private Engine() {
		this(new_Engine(), true);
	}

	/**
	 * 取得有效授权则启动Nagrand引擎
	 * <p/>
	 * <pre>
	 * 一定要和shutdown方法配对使用
	 *
	 * </pre>
	 *
	 * @param license
	 *            License字符串
	 */
	public void startWithLicense(String license,Context context) {
		// The root folder is set before the native start, and the path ends in a separator:
		// external storage + "/Nagrand/".
		setRootFolder(Environment.getExternalStorageDirectory() + File.separator + ROOT_FOLDER_NAME + File.separator);
		startWithLicense(ptr.getPtrAddress(), license);
	}

	private static native long new_Engine();

	private static native long upcast(long ref);

	private native static void startWithLicense(long ptr, String license);

	// ---------------------------初始化数据环境 start
	// ---------------------------------//
	/**
	 * 设置数据根文件夹
	 * <p/>
	 * <pre>
	 * 此方法执行后，所有数据处理都在指定目录中进行
	 * 包括数据查找、下载、写入等
	 * </pre>
	 */
	private void setRootFolder(String rootFolder) {
		nSetRootFolder(rootFolder);
	}

	// ---------------------------初始化数据环境 end
	// ---------------------------------//

	// ---------------------------资源释放 start---------------------------------//
	/**
	 * 停止Nagrand引擎并释放所有资源
	 * <p/>
	 * <pre>
	 * 和startWithLicense方法配对使用
	 * 在startWithLicense方法后、应用推出前必须调用
	 *
	 * </pre>
	 */
	public void shutdown() {
		Engine.shutdown(this.ptr.getPtrAddress());
	}

	private static native void nSetRootFolder(String rootFolder);

	private static native void shutdown(long ptr);

	// ---------------------------资源释放 end---------------------------------//

	@Override
	public int destructor() {
		super.destructor();
		// After the reset, later engine calls pass address 0 instead of a released object.
		ptr.reset(Ptr.NULLPTR);
		return 0;
	}

}
