package com.pelnodor.cache.disk;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The cache's disk store: com.jakewharton:disklrucache under the name this package uses.
 */
public final class DiskLruCache {

	private final com.jakewharton.disklrucache.DiskLruCache cache;

	private DiskLruCache(com.jakewharton.disklrucache.DiskLruCache cache) {
		this.cache = cache;
	}

	/**
	 * Opens (or creates) the cache in directory; each entry holds valueCount values and the
	 * least recently used entries are dropped past maxSize bytes.
	 */
	public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize)
			throws IOException {
		return new DiskLruCache(com.jakewharton.disklrucache.DiskLruCache.open(directory, appVersion,
				valueCount, maxSize));
	}

	/**
	 * The entry for key, or null if there is none.
	 */
	public Snapshot get(String key) throws IOException {
		com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = cache.get(key);
		return snapshot == null ? null : new Snapshot(snapshot);
	}

	/**
	 * An editor for key, or null if another edit of it is in progress.
	 */
	public Editor edit(String key) throws IOException {
		com.jakewharton.disklrucache.DiskLruCache.Editor editor = cache.edit(key);
		return editor == null ? null : new Editor(editor);
	}

	public void flush() throws IOException {
		cache.flush();
	}

	public void close() throws IOException {
		cache.close();
	}

	public static final class Editor {
		private final com.jakewharton.disklrucache.DiskLruCache.Editor editor;

		private Editor(com.jakewharton.disklrucache.DiskLruCache.Editor editor) {
			this.editor = editor;
		}

		public OutputStream newOutputStream(int index) throws IOException {
			return editor.newOutputStream(index);
		}

		public void commit() throws IOException {
			editor.commit();
		}

		public void abort() throws IOException {
			editor.abort();
		}
	}

	public static final class Snapshot {
		private final com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot;

		private Snapshot(com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot) {
			this.snapshot = snapshot;
		}

		public String getString(int index) throws IOException {
			return snapshot.getString(index);
		}

		public void close() {
			snapshot.close();
		}
	}
}
