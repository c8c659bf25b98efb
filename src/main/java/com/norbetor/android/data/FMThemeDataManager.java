/*
 * Singleton manager for theme packages. It downloads a zip, extracts it into a folder named by the
 * theme id inside the theme directory, deletes the zip, and returns the .theme file inside as the
 * result.
 */
package com.norbetor.android.data;

import com.norbetor.android.utils.FMFileUtils;

import java.io.File;
import java.io.IOException;

/**
 * 主题包下载管理：theme/&lt;themeId&gt;.zip 解压为 主题目录/&lt;themeId&gt;/&lt;themeId&gt;.theme
 */
public class FMThemeDataManager extends FMDataManager {
	private static FMThemeDataManager manager;

	private FMThemeDataManager() {
		super("theme", ".zip", 51);
	}

	public static synchronized FMThemeDataManager getDataManager() {
		if (manager == null) {
			manager = new FMThemeDataManager();
		}
		return manager;
	}

	public String getFMThemeFilePath(String themeId) {
		// For id "t1" this is the theme directory + "t1/t1.theme".
		return getDefaultThemeDirectory() + themeId + File.separator + themeId + ".theme";
	}

	@Override
	File unpack(String themeId, File zip) throws IOException {
		try {
			FMFileUtils.decompressionZipFile(zip, getDefaultThemeDirectory() + themeId);
		} finally {
			// The zip is deleted whether extraction succeeds or throws.
			zip.delete();
		}
		File theme = new File(getFMThemeFilePath(themeId));
		if (!theme.exists()) {
			// Throwing IOException makes downloadData report failure code 51.
			throw new IOException("no theme file in package " + themeId);
		}
		return theme;
	}
}
