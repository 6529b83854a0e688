/*
 * Extracts a zip archive into a destination folder on the calling thread. It reports the outcome
 * as its boolean result and, when listener is set, through the matching
 * ZipArchiveDecompressorListener callback before returning. The destination is created first, and
 * each entry is resolved to a path that must stay inside it. Directory entries are then created
 * and file entries copied byte by byte. A missing archive or any IOException, including an entry
 * that escapes the destination, closes the stream and reports failure.
 */
package com.alvolor.sharedlibs;

import com.alvolor.sharedlibs.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipArchiveDecompressor {
	
	public interface ZipArchiveDecompressorListener {
		
		public void zipArchiveDecompressorDidDecompress( String zipArchivePath, 
														 String destinationPath );
		public void zipArchiveDecompressorDidFailToDecompress( String zipArchivePath, 
															   String destinationPath );
	}
	
	/**
	 * The callbacks run on whatever thread called decompress.
	 */
	public ZipArchiveDecompressorListener listener = null;
	
	private void ensureDirectory( String directoryPath ) {
		File fmd = new File(directoryPath);
		if (!fmd.isDirectory()) {
			fmd.mkdirs();
		}
		
	}
	
	/**
	 * Both paths are canonicalized, and the target must equal the destination or start with it
	 * plus a separator, so an entry such as ../../x is rejected.
	 */
	private static File resolveEntry( String destinationPath, String entryName ) throws IOException {
		String basePath = new File(destinationPath + File.separator).getCanonicalPath();
		File target = new File(destinationPath + File.separator + entryName);
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new IOException("Zip entry is outside of the destination folder: " + entryName);
		}
		return target;
	}
	
	private void ensureEntryDirectory( String destinationPath,
									   String entryName ) {
		
		this.ensureDirectory(destinationPath + File.separator + entryName);
		
	}

	public boolean decompress( String zipArchivePath, String destinationPath ) {
		FileInputStream fileInputStream;
		
		try {
			fileInputStream = new FileInputStream(zipArchivePath);
		} catch(FileNotFoundException e) {
			if ( this.listener != null ) {
				listener.zipArchiveDecompressorDidFailToDecompress(zipArchivePath, destinationPath);
			}
			return false;
			
		}
		
		// Created only after the archive has opened, so a missing archive leaves no new folder
		// behind.
		this.ensureDirectory(destinationPath);
		
		ZipInputStream zipInputStream = new ZipInputStream(fileInputStream);
		ZipEntry zipEntry;
		
		try {
			while((zipEntry = zipInputStream.getNextEntry()) != null) {
				Log.v("Decompress", "Unzipping " + zipEntry.getName());
				File entryFile = resolveEntry(destinationPath, zipEntry.getName());
				if ( zipEntry.isDirectory() ) {
					// Uses the raw entry name, which resolveEntry has already confirmed stays
					// inside the destination.
					this.ensureEntryDirectory(destinationPath, zipEntry.getName());
					
				} else {
					FileOutputStream fileOutputStream = new FileOutputStream(entryFile);
					
					try {
						int c;
						while ((c = zipInputStream.read()) != -1) {
							fileOutputStream.write(c);
						}
					} finally {
						fileOutputStream.close();
					}
					// closeEntry comes after the finally, so it is skipped when writing fails; the
					// IOException path closes the whole stream instead.
					zipInputStream.closeEntry();
					Log.v("Decompress", "Unzipped " + zipEntry.getName());
				}
				
			}
			
			zipInputStream.close();
			
		} catch(IOException e) {
			// A failure while closing is ignored so that the failure callback still runs.
			try {
				zipInputStream.close();
			} catch (IOException closeException) {
			}
			if ( this.listener != null ) {
				listener.zipArchiveDecompressorDidFailToDecompress(zipArchivePath, destinationPath);
			}
			return false;
		}
		
		// The success callback fires before true is returned, and the manager's callback may start
		// the next extraction from inside it.
		if ( this.listener != null ) {
			listener.zipArchiveDecompressorDidDecompress(zipArchivePath, destinationPath);
		}
		return true;
		
	}

}
