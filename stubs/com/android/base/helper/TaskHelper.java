// Stand-in for the maker's base library (com.android.base): the background executor whose pending and running tasks can be cancelled together.
package com.android.base.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TaskHelper {
    private static final TaskHelper INSTANCE = new TaskHelper();

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<Future<?>> tasks = new ArrayList<>();

    public static TaskHelper getInstance() {
        return INSTANCE;
    }

    synchronized void submit(Runnable task) {
        tasks.removeIf(Future::isDone);
        tasks.add(executor.submit(task));
    }

    /** Cancels every task not yet finished (running ones are interrupted). */
    public synchronized void cancelAll() {
        for (Future<?> f : tasks) {
            f.cancel(true);
        }
        tasks.clear();
    }
}
