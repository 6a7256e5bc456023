package com.alterex.eagle.tools;

import android.content.Context;
import android.os.Environment;

import com.pelnodor.utils.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

	/**
	 * The value of key in a properties file, or def when the file or the key is missing.
	 */
	public static String readProperties(String filePath, String key, String def) {
		File file = new File(filePath);
		if (!file.exists()) {
			return def;
		}
		Properties props = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			props.load(in);
			return props.getProperty(key, def);
		} catch (IOException e) {
			e.printStackTrace();
			return def;
		} finally {
			close(in);
		}
	}

	/**
	 * Sets key to value in a properties file, keeping its other keys; comment heads the file.
	 */
	public static void writeProperties(String filePath, String key, String value, String comment) {
		File file = new File(filePath);
		Properties props = new Properties();
		InputStream in = null;
		OutputStream out = null;
		try {
			if (file.exists()) {
				in = new FileInputStream(file);
				props.load(in);
			} else if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			props.setProperty(key, value);
			out = new FileOutputStream(file);
			props.store(out, comment);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(in);
			close(out);
		}
	}

	public static boolean isSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The image files (.png, .jpg) of a folder; null when the folder does not exist.
	 */
	public static File[] getAllImgFile(String dirPath) {
		return new File(dirPath).listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				String lower = name.toLowerCase();
				return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg");
			}
		});
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	/**
	 * The download folder on external storage, ending with a separator; made when missing.
	 */
	public static String getDownloadDir() {
		File dir = new File(Constants.BASE_SDCARD_DIR, "download");
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	public static String getFileDir(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	/**
	 * Writes the stream to filePath and closes it. With replace set an existing file is deleted
	 * first, otherwise the stream is appended. A null stream writes nothing.
	 */
	public static void writeFile(InputStream in, String filePath, boolean replace) {
		if (in == null) {
			return;
		}
		File file = new File(filePath);
		if (replace && file.exists()) {
			file.delete();
		}
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file, !replace);
			copy(in, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * Unpacks a zip into a folder (entries keep their paths) and deletes the zip when asked.
	 * Returns false if reading or writing fails.
	 */
	public static boolean unzip(String zipPath, String destDir, boolean deleteZip) {
		File dest = new File(destDir);
		dest.mkdirs();
		ZipInputStream zis = null;
		try {
			zis = new ZipInputStream(new FileInputStream(zipPath));
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File out = new File(dest, entry.getName());
				String destPath = dest.getCanonicalPath();
				String outPath = out.getCanonicalPath();
				if (!outPath.equals(destPath) && !outPath.startsWith(destPath + File.separator)) {
					throw new IOException("Zip entry outside target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					out.getParentFile().mkdirs();
					OutputStream os = new FileOutputStream(out);
					try {
						copy(zis, os);
					} finally {
						os.close();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(zis);
		}
		if (deleteZip) {
			new File(zipPath).delete();
		}
		return true;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}

	/**
	 * Closes c if it is not null; a failure to close is logged.
	 */
	public static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
