/*
 * Downloads data files over HTTP on background threads and stores them under an app-private
 * directory. Each subclass supplies its own folder name, file extension and failure code.
 * downloadData registers the request by id, replacing and cancelling any earlier request with the
 * same id. A new thread then runs fetch, which writes to a temp file and renames it into place,
 * followed by unpack, which subclasses may override. Listeners receive progress on the download
 * thread and then one final success or failure, unless the request was cancelled. The static init
 * must run before any path, network or download call, because it sets the shared context and root.
 */
package com.norbetor.android.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norbetor.android.utils.FMLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 数据下载管理：从 服务地址/&lt;dir&gt;/&lt;id&gt;&lt;ext&gt; 下载到 本地目录/&lt;dir&gt;/&lt;id&gt;&lt;ext&gt;。
 * 服务地址取系统属性 norbetor.server.url
 */
public abstract class FMDataManager {
	private static final String DEFAULT_SERVER_URL = "http://norbetor.example/";
	/**
	 * Static and shared by all subclasses; set by init and needed by isNetworkAvailable.
	 */
	private static Context context;
	private static String root;

	private final String dir;
	private final String ext;
	private final int errorCode;
	/**
	 * In-flight requests keyed by id, holding at most one per id. Every access synchronizes on
	 * this map.
	 */
	private final HashMap<String, FMHttpRequest> tasks = new HashMap<String, FMHttpRequest>();

	FMDataManager(String dir, String ext, int errorCode) {
		this.dir = dir;
		this.ext = ext;
		this.errorCode = errorCode;
	}

	/**
	 * 设置数据目录（应用私有目录下的norbetor）
	 */
	public static void init(Context c) {
		context = c.getApplicationContext();
		// The trailing separator lets getFilePath and getDefaultThemeDirectory append names
		// directly.
		root = c.getFilesDir().getAbsolutePath() + File.separator + "norbetor" + File.separator;
		new File(getDefaultThemeDirectory()).mkdirs();
	}

	public static String getDefaultThemeDirectory() {
		return root + "theme" + File.separator;
	}

	String getFilePath(String id) {
		// For dir "map", id "a1" and ext ".fmap", this yields root + "map/a1.fmap".
		return root + dir + File.separator + id + ext;
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void cancelDownloadTask(String id) {
		FMHttpRequest request;
		synchronized (tasks) {
			// The entry is removed under the lock and the flag is set afterwards; the running
			// thread checks the flag and skips its callbacks.
			request = tasks.remove(id);
		}
		if (request != null) {
			request.cancelled = true;
		}
	}

	/**
	 * 在后台线程下载；被取消的请求不再回调
	 */
	public void downloadData(final FMHttpRequest request) {
		// Cancelling first means that a second download of the same id silences the first
		// request's callbacks.
		cancelDownloadTask(request.getId());
		synchronized (tasks) {
			tasks.put(request.getId(), request);
		}
		new Thread("FMDownload-" + request.getId()) {
			@Override
			public void run() {
				File file = null;
				try {
					file = unpack(request.getId(), fetch(request));
				} catch (IOException e) {
					FMLog.le("download", request.getId() + ": " + e);
				}
				synchronized (tasks) {
					// Removes the entry only if it still points to this request. A newer request
					// for the same id registered meanwhile stays tracked.
					if (tasks.get(request.getId()) == request) {
						tasks.remove(request.getId());
					}
				}
				// Checked after removal, so a cancelled request never reaches its final callback,
				// even if the file was already written.
				if (request.cancelled) {
					return;
				}
				if (file != null) {
					request.getListener().onSuccess(file);
				} else {
					request.getListener().onFailure(errorCode);
				}
			}
		}.start();
	}

	private File fetch(FMHttpRequest request) throws IOException {
		String base = System.getProperty("norbetor.server.url", DEFAULT_SERVER_URL);
		if (!base.endsWith("/")) {
			base += "/";
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(base + dir + "/" + request.getId() + ext).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			File file = new File(getFilePath(request.getId()));
			file.getParentFile().mkdirs();
			File tmp = File.createTempFile(request.getId(), ".tmp", file.getParentFile());
			// getContentLength returns -1 when the server sends no length, so onProgress can
			// receive a total of -1.
			long total = conn.getContentLength(), current = 0;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				int n;
				// Cancellation stops the copy between buffers; the partial temp file is then
				// deleted below.
				while ((n = in.read(buffer)) != -1 && !request.cancelled) {
					out.write(buffer, 0, n);
					current += n;
					request.getListener().onProgress(current, total);
				}
			} finally {
				out.close();
				in.close();
			}
			// Writing to a temp file in the same folder and renaming it keeps a half-written
			// download from ever sitting at the final path.
			if (request.cancelled || !tmp.renameTo(file)) {
				tmp.delete();
				throw new IOException("download stopped");
			}
			return file;
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 下载完成后的处理，返回数据文件
	 */
	File unpack(String id, File file) throws IOException {
		return file;
	}
}
