/*
 * Unpacks a zip file into a directory by streaming each entry to a file of the same relative path,
 * creating parent directories first.
 */
package com.norbetor.android.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FMFileUtils {
	/**
	 * 解压zip包到目录outDir
	 */
	public static void decompressionZipFile(File zipFile, String outDir) throws IOException {
		File dir = new File(outDir);
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry entry;
			// ZipInputStream reads only the current entry until copy hits -1, and then
			// getNextEntry moves on to the next one.
			while ((entry = in.getNextEntry()) != null) {
				File out = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				// copy closes only the FileOutputStream, so the shared zip stream stays open for
				// the following entries.
				copy(in, new FileOutputStream(out));
			}
		} finally {
			in.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
		}
	}
}
