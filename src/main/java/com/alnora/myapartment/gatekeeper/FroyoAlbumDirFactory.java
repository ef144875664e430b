/*
 * Returns a File for a subfolder named albumName inside the shared public Pictures directory; it
 * only builds the path.
 */
package com.alnora.myapartment.gatekeeper;

import android.os.Environment;

import java.io.File;

public final class FroyoAlbumDirFactory extends
        AlbumStorageDirFactory {

    @Override
    public File getAlbumStorageDir(String albumName) {
        return new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), albumName);
    }

}
