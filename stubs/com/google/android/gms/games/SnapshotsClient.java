// Stand-in for Google Play Games' SnapshotsClient: saved games kept on the device, in the app's files
// dir under snapshots/: <unique name> holds the contents, <unique name>.txt the description and
// <unique name>.png the cover image. The device holds one copy of each save, so an open never meets
// a conflict.
package com.google.android.gms.games;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SnapshotsClient {
    public static final String EXTRA_SNAPSHOT_METADATA = "snapshot_metadata";
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public boolean isConflict() {
            return false;
        }

        public T getData() {
            return data;
        }
    }

    private final File dir;

    SnapshotsClient(Context context) {
        dir = new File(context.getFilesDir(), "snapshots");
    }

    /**
     * The conflictPolicy argument is ignored, since no conflict can arise here.
     */
    public Task<DataOrConflict<Snapshot>> open(String uniqueName, boolean createIfNotFound, int conflictPolicy) {
        File file = new File(dir, uniqueName);
        try {
            if (!file.exists() && !createIfNotFound)
                throw new FileNotFoundException(uniqueName);
            byte[] data = file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
            Snapshot snapshot = new Snapshot(new SnapshotMetadata(uniqueName), new SnapshotContents(data));
            return Tasks.forResult(new DataOrConflict<>(snapshot));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * The metadata returned is the snapshot's own and is not refreshed from the change, unlike the
     * Games service, which answers with the updated metadata.
     */
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        String name = snapshot.getMetadata().getUniqueName();
        try {
            byte[] data = snapshot.getSnapshotContents().readFully();
            dir.mkdirs();
            Files.write(new File(dir, name).toPath(), data);
            if (change.getDescription() != null)
                Files.write(new File(dir, name + ".txt").toPath(), change.getDescription().getBytes(StandardCharsets.UTF_8));
            if (change.getCoverImage() != null)
                try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                    change.getCoverImage().compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            snapshot.getSnapshotContents().close();
            return Tasks.forResult(snapshot.getMetadata());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        snapshot.getSnapshotContents().close();
        return Tasks.forResult(null);
    }
}
