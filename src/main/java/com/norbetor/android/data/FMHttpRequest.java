/*
 * Pairs a data id with the listener for a download's progress and result. cancelled is volatile
 * because one thread sets it while the download thread reads it.
 */
package com.norbetor.android.data;

import java.io.File;

/**
 * 下载请求：数据编号及结果监听
 */
public class FMHttpRequest {
	private final String id;
	private final OnFMRequstListener listener;
	volatile boolean cancelled = false;

	public FMHttpRequest(String id, OnFMRequstListener listener) {
		this.id = id;
		this.listener = listener;
	}

	public String getId() {
		return id;
	}

	OnFMRequstListener getListener() {
		return listener;
	}

	public interface OnFMRequstListener {
		void onProgress(long current, long total);

		void onSuccess(File file);

		void onFailure(int error);
	}
}
