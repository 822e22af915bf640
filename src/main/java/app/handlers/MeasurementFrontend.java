/*
 * Keeps a queue of trigger URIs and registers them one at a time through the registrar it was
 * given. Each registration gets a TaskHandler of kind 0 as its callback. The public fields are the
 * state that this callback and a TriggerRetryTask read and set. Storage keeps the last timestamp
 * per source and copies on every read and write, and MeasurementLog records what happened.
 */
package app.handlers;

import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.function.BiConsumer;

import futures.FutureCallback;

// Registers queued trigger URIs one at a time; each reports back to a kind-0 TaskHandler. Java, so that
// TaskHandler can test retryTask for null and then call it.
public class MeasurementFrontend {
    public final MeasurementService service;
    /**
     * This class only ever sets the flag, when a trigger is handed to the registrar; clearing it
     * is up to other code.
     */
    public boolean registrationInProgress;
    public boolean backgroundRestricted;
    /**
     * The retry delay starts at one second.
     */
    public int retryDelaySeconds = 1;
    public TriggerRetryTask retryTask;
    private final BiConsumer<TriggerUri, FutureCallback> registrar;
    private final MeasurementLog log = new MeasurementLog();
    private final Storage storage = new Storage();
    /**
     * ArrayDeque throws NullPointerException on a null element, so a null trigger can never be
     * queued.
     */
    private final Queue<TriggerUri> pendingTriggers = new ArrayDeque<>();

    public MeasurementFrontend(MeasurementService service, BiConsumer<TriggerUri, FutureCallback> registrar) {
        this.service = service;
        this.registrar = registrar;
    }

    // The main looper's thread is the worker thread here.
    public void prepare() {
        // Throws unless the caller runs on the main looper's thread.
        if (!Looper.getMainLooper().isCurrentThread()) {
            throw new IllegalStateException("Called off the worker thread");
        }
    }

    public MeasurementLog getLog() {
        return log;
    }

    public Storage getStorage() {
        return storage;
    }

    /**
     * Returns the live queue, not a copy; triggers added to it are picked up by
     * registerNextTrigger.
     */
    public Queue<TriggerUri> getPendingTriggers() {
        return pendingTriggers;
    }

    public void registerNextTrigger() {
        // poll returns null on an empty queue. Calling this with nothing queued therefore changes
        // nothing, and registrationInProgress keeps its old value.
        TriggerUri next = pendingTriggers.poll();
        if (next != null) {
            registrationInProgress = true;
            // The flag is set before the registrar runs, so a registrar that completes
            // synchronously already sees it set.
            registrar.accept(next, new TaskHandler(0, this, next));
        }
    }

    // Timestamps of the last registered trigger per source.
    public static class Storage {
        private SparseArray<Long> triggerSources = new SparseArray<>();

        public SparseArray<Long> readTriggerSources() {
            // Reads and writes both clone the array. A caller that edits what it read changes
            // nothing stored until it writes the array back.
            return triggerSources.clone();
        }

        public void writeTriggerSources(SparseArray<Long> sources) {
            triggerSources = sources.clone();
        }
    }
}
