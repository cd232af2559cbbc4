// Stand-in for the outside helper snapshots.SnapshotCoordinator (no registry serves it), written
// from its callers: it keeps which snapshot names are open, so that a name is opened once at a time
// and waitForClosed completes (with the count of names still open) when the name is closed.
package snapshots;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SnapshotCoordinator {
    private static final SnapshotCoordinator instance = new SnapshotCoordinator();

    /** Open names, each with the waits for its close. */
    private final Map<String, List<TaskCompletionSource<Integer>>> open = new HashMap<>();

    public static SnapshotCoordinator getInstance() {
        return instance;
    }

    public synchronized Task<Integer> waitForClosed(String name) {
        TaskCompletionSource<Integer> closed = new TaskCompletionSource<>();
        if (open.containsKey(name))
            open.get(name).add(closed);
        else
            closed.setResult(open.size());
        return closed.getTask();
    }

    public Task<SnapshotsClient.DataOrConflict<Snapshot>> open(SnapshotsClient client, final String name,
            boolean createIfNotFound, int conflictPolicy) {
        synchronized (this) {
            if (open.containsKey(name))
                return Tasks.forException(new IllegalStateException(name + " is already open"));
            open.put(name, new ArrayList<TaskCompletionSource<Integer>>());
        }
        return client.open(name, createIfNotFound, conflictPolicy).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                setClosed(name);
            }
        });
    }

    public Task<SnapshotMetadata> commitAndClose(SnapshotsClient client, Snapshot snapshot, SnapshotMetadataChange change) {
        final String name = snapshot.getMetadata().getUniqueName();
        return client.commitAndClose(snapshot, change).addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
            @Override
            public void onComplete(Task<SnapshotMetadata> task) {
                setClosed(name);
            }
        });
    }

    public Task<Void> discardAndClose(SnapshotsClient client, Snapshot snapshot) {
        final String name = snapshot.getMetadata().getUniqueName();
        return client.discardAndClose(snapshot).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                setClosed(name);
            }
        });
    }

    private synchronized void setClosed(String name) {
        List<TaskCompletionSource<Integer>> waits = open.remove(name);
        if (waits != null)
            for (TaskCompletionSource<Integer> closed : waits)
                closed.setResult(open.size());
    }
}
