// Stand-in for Google Play Games' SnapshotContents: an open save's bytes, held until its snapshot is
// committed or discarded; after that they can be neither read nor written.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
    private byte[] bytes;
    private boolean closed;

    public SnapshotContents(byte[] bytes) {
        this.bytes = bytes;
    }

    public boolean writeBytes(byte[] content) {
        if (closed)
            return false;
        bytes = content.clone();
        return true;
    }

    public byte[] readFully() throws IOException {
        if (closed)
            throw new IOException("snapshot is closed");
        return bytes.clone();
    }

    public void close() {
        closed = true;
    }
}
