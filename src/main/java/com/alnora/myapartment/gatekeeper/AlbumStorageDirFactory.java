/*
 * Abstract source of album directories: subclasses map an album name to a File.
 */
package com.alnora.myapartment.gatekeeper;

import java.io.File;

public abstract class AlbumStorageDirFactory {
	public abstract File getAlbumStorageDir(String albumName);
}
