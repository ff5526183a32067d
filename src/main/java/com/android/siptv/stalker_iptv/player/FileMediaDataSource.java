/*
 * Serves reads of a local file to the ijk player through IMediaDataSource, using one read-only
 * RandomAccessFile opened in the constructor. The size is read once at open; close releases the
 * file, and readAt throws afterwards.
 */
package com.android.siptv.stalker_iptv.player;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class FileMediaDataSource implements IMediaDataSource {
    private RandomAccessFile mFile;
    private long mFileSize;

    public FileMediaDataSource(File file) throws IOException {
        mFile = new RandomAccessFile(file, "r");
        mFileSize = mFile.length();
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        // Seeks only when the position differs from the pointer, so sequential reads avoid the
        // call.
        if (mFile.getFilePointer() != position)
            mFile.seek(position);

        // A zero-length request returns 0 without reading; RandomAccessFile.read returns -1 at end
        // of file.
        if (size == 0)
            return 0;

        return mFile.read(buffer, offset, size);
    }

    @Override
    public long getSize() throws IOException {
        return mFileSize;
    }

    @Override
    public void close() throws IOException {
        mFileSize = 0;
        mFile.close();
        mFile = null;
    }
}
