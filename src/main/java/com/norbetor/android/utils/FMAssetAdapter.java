/*
 * Wraps a Context so callers can open files from the app's assets by name.
 */
package com.norbetor.android.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * 读取assets资源
 */
public class FMAssetAdapter {
	private final Context context;

	public FMAssetAdapter(Context context) {
		this.context = context;
	}

	public InputStream open(String name) throws IOException {
		// The caller owns the returned stream and must close it; a missing asset throws
		// IOException.
		return context.getAssets().open(name);
	}
}
