/*
 * Lazily creates one process-wide holder of two executors: a fixed thread pool for background work
 * and an Executor that posts Runnables to the main Looper. Callers get it through getInstance and
 * all share the same pool.
 */
package com.g.hubbub.tasksExecutor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared executors: a pool for background work and the main thread.
 */
public class DefaultExecutorSupplier {

    private static final String TAG = "DefaultExecutorSupplier";
    private static final int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();

    private static DefaultExecutorSupplier instance;

    private final ExecutorService backgroundTasks;
    private final Executor mainThreadExecutor;

    /**
     * synchronized so two threads making the first call at once cannot create two pools.
     */
    public static synchronized DefaultExecutorSupplier getInstance() {
        if (instance == null) {
            instance = new DefaultExecutorSupplier();
        }
        return instance;
    }

    private DefaultExecutorSupplier() {
        // At least two threads even on a single-core device; e.g. 8 cores give 8 threads, 1 core
        // gives 2.
        backgroundTasks = Executors.newFixedThreadPool(Math.max(2, NUMBER_OF_CORES));
        final Handler handler = new Handler(Looper.getMainLooper());
        // Each execute posts the Runnable to the main thread's queue, so it runs later and never
        // inline, even when called from the main thread.
        mainThreadExecutor = handler::post;
    }

    public ExecutorService forBackgroundTasks() {
        return backgroundTasks;
    }

    public Executor forMainThreadTasks() {
        return mainThreadExecutor;
    }
}
