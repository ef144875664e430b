/*
 * Maps an album name to <external storage>/dcim/<name> as a File path only; new File creates
 * nothing on disk.
 */
package com.alnora.myapartment.gatekeeper;

import android.os.Environment;

import java.io.File;

public final class BaseAlbumDirFactory extends AlbumStorageDirFactory {

	// Standard storage location for digital camera files
	private static final String CAMERA_DIR = "/dcim/";

	
	public File getAlbumStorageDir(String albumName) {
		return new File(Environment.getExternalStorageDirectory()
				+ CAMERA_DIR + albumName);
	}
}
