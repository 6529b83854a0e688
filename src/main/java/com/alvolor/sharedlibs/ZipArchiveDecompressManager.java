/*
 * Keeps a queue of zip archives to extract and drives a single ZipArchiveDecompressor that reports
 * back to it as listener. The queue is keyed by archive path and saved through an
 * ObjectSerializer, so entries persist across restarts. Each entry is a string map holding the
 * archive path, the destination and whether to delete the archive afterwards. Both the success and
 * the failure callback remove the entry, optionally delete the archive, clear isDecompressing and
 * start the next queued archive. Nothing is loaded or saved until both setContext and
 * setSerializer have been called, and whichever comes second loads the queue and resumes
 * extraction.
 */
package com.alvolor.sharedlibs;

import android.content.Context;

import java.io.File;
import java.util.HashMap;

public class ZipArchiveDecompressManager implements ZipArchiveDecompressor.ZipArchiveDecompressorListener {
	
	private static ZipArchiveDecompressManager sharedInstance;
	
	private Context context = null;
	private ObjectSerializer serializer = null;
	private ZipArchiveDecompressor decompressor = null;
	private boolean isDecompressing = false;
	/**
	 * Keyed by archive path, so each archive is queued at most once; HashMap iteration order
	 * decides which entry decompressNext picks.
	 */
	private HashMap<String, HashMap<String, String>> queue = new HashMap<String, HashMap<String, String>>();
	
	public ZipArchiveDecompressManager() {
		this.decompressor = new ZipArchiveDecompressor();
		this.decompressor.listener = this;
	}
	
	private boolean decompressNext() {
		if ( this.isDecompressing ) return false;
		if ( this.queue.size() < 1 ) return false;
		
		this.isDecompressing = true;
		// Takes whichever entry the HashMap iterator yields first, not the oldest one.
		HashMap<String, String > queued = this.queue.values().iterator().next();
		String zipArchivePath = queued.get("zipArchivePath");
		String destinationPath = queued.get("destinationPath");
		// The decompressor runs on this thread and calls back into removeFromQueue before
		// returning, which starts the next entry, so one call can work through the whole queue
		// recursively.
		return this.decompressor.decompress(zipArchivePath, destinationPath);
		
	}
	
	private void deleteFile( String filePath ) {
		File file = new File(filePath);
		file.delete();
	}
	
	private void enqueue( String zipArchivePath,
						  String destinationPath,
						  Boolean deleteAfterDecompress ) {
		
		if ( !this.queue.containsKey(zipArchivePath) ) {
			HashMap<String, String> queued = new HashMap<String, String>();
			queued.put("zipArchivePath", zipArchivePath);
			queued.put("destinationPath", destinationPath);
			queued.put("deleteAfterDecompress", deleteAfterDecompress.toString());
			this.queue.put(zipArchivePath, queued);
			this.saveQueue();
			
		}
		
	}
	
	private void removeFromQueue( String zipArchivePath ) {
		// enqueue stored the flag as text, and Boolean.valueOf treats only "true", in any case, as
		// true.
		boolean deleteAfterDecompress = Boolean.valueOf(this.queue.get(zipArchivePath).get("deleteAfterDecompress"));
		if ( deleteAfterDecompress ) {
			this.deleteFile(zipArchivePath);
		}
		this.queue.remove(zipArchivePath);
		this.saveQueue();
		// Cleared before decompressNext, which would otherwise return false at once.
		this.isDecompressing = false;
		this.decompressNext();
		
	}
	
	private void loadQueue() {
		if ( this.context == null || this.serializer == null ) return;
		
		Object deserialized = this.serializer.deserialize(this.context, "ZipArchiveDecompressManagerQueued.sav");
		// Only a non-empty map whose first value is a map replaces the queue; only that one value
		// is checked, and the rest are cast unchecked.
		if ( deserialized != null && deserialized instanceof HashMap ) {
			HashMap<Object, Object> unsafeHashMap = (HashMap<Object, Object>) deserialized;
			if ( unsafeHashMap.size() > 0 && unsafeHashMap.values().iterator().next() instanceof HashMap ) {
				this.queue = (HashMap) unsafeHashMap;
				this.decompressNext();
			}
		}
		
	}
	
	private void saveQueue() {
		if ( this.context == null || this.serializer == null ) return;
		
		this.serializer.serialize(this.context, "ZipArchiveDecompressManagerQueued.sav", this.queue);
	}
	
	public static ZipArchiveDecompressManager getSharedInstance() {
		if ( sharedInstance == null ) {
			sharedInstance = new ZipArchiveDecompressManager();
		}
		return sharedInstance;
		
	}
	
	public boolean decompress( String zipArchivePath,
							   String destinationPath,
							   Boolean deleteAfterDecompress ) {
		
		this.enqueue(zipArchivePath, destinationPath, deleteAfterDecompress);
		// Extracts at once without checking isDecompressing; the completion callback removes this
		// entry and may start other queued archives.
		return this.decompressor.decompress(zipArchivePath, destinationPath);
		
	}
	
	public void setContext( Context context ) {
		this.context = context;
		this.loadQueue();
	}
	
	public void setSerializer( ObjectSerializer serializer ) {
		this.serializer = serializer;
		this.loadQueue();
	}
	
	// ZipArchiveDecompressorListener
	@Override
	public void zipArchiveDecompressorDidDecompress( String zipArchivePath,
											 	     String destinationPath ) {
		this.removeFromQueue(zipArchivePath);
	}

	// ZipArchiveDecompressorListener
	@Override
	public void zipArchiveDecompressorDidFailToDecompress( String zipArchivePath,
												    	   String destinationPath ) {
		this.removeFromQueue(zipArchivePath);
		
	}

}
