/*
 * Extracts every entry of a zip file under a destination folder, returning true on success and
 * false after logging any exception. Each entry name is resolved against the destination, and an
 * IOException is thrown when its canonical path leaves that folder, which ends extraction with
 * false. The File overload creates the destination folder first and delegates to the String
 * overload.
 */
package com.alvolor.sharedlibs;

import com.alvolor.sharedlibs.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipArchive {
	
	private static File resolveEntry( String destinationPath, String entryName ) throws IOException {
		// Both paths are canonicalized, so ".." and "." are resolved before comparing; destination
		// /data/out with entry ../x resolves to /data/x, which lacks the /data/out/ prefix and is
		// rejected.
		String basePath = new File(destinationPath + File.separator).getCanonicalPath();
		File target = new File(destinationPath + File.separator + entryName);
		String targetPath = target.getCanonicalPath();
		// The trailing separator keeps /data/outer from passing as inside /data/out.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new IOException("Zip entry is outside of the destination folder: " + entryName);
		}
		return target;
	}
	
	private void createDirectory( String name, String destinationPath ) {
		File fmd = new File(destinationPath + File.separator + name);
		if (!fmd.isDirectory()) {
			fmd.mkdirs();
		}
	}
	
	public boolean unzip( String filename, String destinationPath ) {
		try {
			FileInputStream fileReader = new FileInputStream(filename);
			ZipInputStream zipInputStream = new ZipInputStream(fileReader);
			try {
			
			ZipEntry ze = null;
			
			while((ze = zipInputStream.getNextEntry()) != null) {
				Log.v("Decompress", "Unzipping "+ze.getName());
				File entryFile = resolveEntry(destinationPath, ze.getName());
				// Directory entries are created with mkdirs, but file entries are written without
				// creating parent folders, so those must already exist or FileOutputStream throws.
				if(ze.isDirectory()) {
					createDirectory(ze.getName(),destinationPath);
				} else {
					FileOutputStream fileOutputStream = new FileOutputStream(entryFile);
					try {
					
					int c;
					// Copies one byte per read call until the current entry ends with -1.
					while ((c = zipInputStream.read()) != -1) {
						fileOutputStream.write(c);
					}
					
					zipInputStream.closeEntry();
					} finally {
						fileOutputStream.close();
					}
				}
			}
			
			} finally {
				zipInputStream.close();
			}
			
			return true;
			
		} catch(Exception e) {
			Log.e("ZipHelper", "unzip", e);
			return false;
			
		}	
		
	}
	
	public boolean unzip( File srcFile, File destFolder ) {
		if ( !destFolder.exists() ) {
			destFolder.mkdirs();
		}

		return unzip(srcFile.getAbsolutePath(), 
					 destFolder.getAbsolutePath());
		
	}

}
