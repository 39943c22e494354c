/*
 * Keeps every pending or running Task in one list guarded by the class lock and feeds them to a
 * scheduled thread pool. Tasks without a serial are scheduled as soon as they are added; for each
 * serial only one task at a time is scheduled, and when it ends done removes it and startNext
 * schedules the next in list order. A task's delay counts from when it is scheduled, so a serial
 * task's delay starts only after its predecessor finishes.
 */
package vn.galnodex.istudiocafe.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks off the main thread. Tasks with the same serial run one after another; cancelAll(id)
 * drops the tasks of an id, and the UiThreadExecutor tasks queued under that id too.
 */
public final class BackgroundExecutor {
    /**
     * One daemon thread per processor, so these threads never keep the JVM alive.
     */
    private static final ScheduledExecutorService EXECUTOR = Executors.newScheduledThreadPool(
            Runtime.getRuntime().availableProcessors(), runnable -> {
                Thread thread = new Thread(runnable, "BackgroundExecutor");
                thread.setDaemon(true);
                return thread;
            });
    private static final List<Task> TASKS = new ArrayList<>();

    private BackgroundExecutor() {
    }

    public static synchronized void execute(Task task) {
        TASKS.add(task);
        startNext(task.serial);
    }

    public static synchronized void cancelAll(String id, boolean mayInterruptIfRunning) {
        List<String> serials = new ArrayList<>();
        for (Iterator<Task> it = TASKS.iterator(); it.hasNext(); ) {
            Task task = it.next();
            if (id.equals(task.id)) {
                if (task.future != null) {
                    task.future.cancel(mayInterruptIfRunning);
                }
                // A running task stays in the list until its own done removes it, so its serial
                // stays blocked until then; removed waiting tasks free their serial for the next
                // task.
                if (!task.started) {
                    it.remove();
                    serials.add(task.serial);
                }
            }
        }
        for (String serial : serials) {
            startNext(serial);
        }
        UiThreadExecutor.cancelAll(id);
    }

    /** Starts the first waiting task of the serial unless one of it is running (any task when serial is null). */
    private static void startNext(String serial) {
        for (Task task : TASKS) {
            boolean sameSerial = serial != null && serial.equals(task.serial);
            // A scheduled or running task of the serial blocks the rest; null-serial tasks passed
            // on the way are scheduled too.
            if (sameSerial && task.future != null) {
                return;
            }
            if (task.future == null && (sameSerial || task.serial == null)) {
                task.future = EXECUTOR.schedule(task, task.delay, TimeUnit.MILLISECONDS);
                if (sameSerial) {
                    return;
                }
            }
        }
    }

    private static synchronized boolean start(Task task) {
        // A task removed by cancelAll before its turn finds itself gone and does not run, even if
        // its future fired.
        task.started = TASKS.contains(task);
        return task.started;
    }

    private static synchronized void done(Task task) {
        if (TASKS.remove(task)) {
            startNext(task.serial);
        }
    }

    public abstract static class Task implements Runnable {
        private final String id;
        private final long delay;
        private final String serial;
        private Future<?> future;
        private boolean started;

        public Task(String id, long delay, String serial) {
            this.id = id;
            this.delay = delay;
            this.serial = serial;
        }

        @Override
        public void run() {
            if (!start(this)) {
                return;
            }
            try {
                execute();
            } finally {
                // In finally, so a task that throws still frees its serial.
                done(this);
            }
        }

        public abstract void execute();
    }
}
