// Stand-in for the streaming client library com.quanoria (an RTMP/FLV client, not served by any registry): base of the file-backed streams.
package com.quanoria.uv.stream.support;

import com.quanoria.uv.stream.IMediaStream;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * A media stream read from a file; the file must exist.
 */
public abstract class FileMediaStream implements IMediaStream {

    protected final File file;

    protected FileMediaStream(File file) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    @Override
    public void release() {
    }
}
