/*
 * Singleton download manager for map packages. Files are stored as downloaded, with no unpack
 * step, and failures carry code 12. download turns the listener callbacks into Handler messages,
 * so results arrive on the handler's thread.
 */
package com.norbetor.android.data;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;

/**
 * 地图包下载管理：map/&lt;mapId&gt;.fmap
 */
public class FMMapDataManager extends FMDataManager {
	private static FMMapDataManager manager;

	private FMMapDataManager() {
		// FMErrorMsg describes code 12 as a map package download failure.
		super("map", ".fmap", 12);
	}

	public static synchronized FMMapDataManager getDataManager() {
		if (manager == null) {
			manager = new FMMapDataManager();
		}
		return manager;
	}

	public String getFMMapFilePath(String mapId) {
		return getFilePath(mapId);
	}

	/**
	 * 下载地图包，结果发给handler：0 成功，-1 失败（arg1为错误码）；data中的mapPath为地图路径
	 */
	public void download(String mapId, final Handler handler) {
		final String mapPath = getFMMapFilePath(mapId);
		downloadData(new FMHttpRequest(mapId, new FMHttpRequest.OnFMRequstListener() {
			// Progress is dropped; only the final result is posted.
			public void onProgress(long current, long total) {
			}

			public void onSuccess(File file) {
				send(0, 0);
			}

			public void onFailure(int error) {
				send(-1, error);
			}

			// mapPath is computed up front, so both the success and failure messages carry it.
			// arg1 is 0 on success.
			private void send(int what, int code) {
				Message msg = handler.obtainMessage(what);
				msg.arg1 = code;
				Bundle data = new Bundle();
				data.putString("mapPath", mapPath);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}));
	}
}
