/*
 * Runs tasks on a shared executor, optionally after a delay in milliseconds, and runs tasks that
 * share a group key one at a time. execute submits a task unless another task of its group is
 * already scheduled. Named or grouped tasks are kept in the shared queue, and waiting ones keep
 * scheduled false. When a tracked task's run ends, finish removes it and passes the first waiting
 * task of its group back to execute with only its remaining delay. Both steps hold the
 * TaskScheduler class lock.
 */
package app.async.tasks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * As tarefas devem ser agendadas através dessa classe.
 *
 */
public final class TaskScheduler {
  /**
   * Holds the running task's group key on the current thread while doWork runs; finish resets it
   * to null.
   */
  public static final ThreadLocal<String> threadKey = new ThreadLocal<>();

  // preparado para executar 2 x número de núcleos do procesador
  public static final Executor defaultExecutor = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() * 2);

  /**
   * Can be replaced; a task with a positive delay needs a ScheduledExecutorService here, or
   * execute throws.
   */
  public static Executor executor = defaultExecutor;

  public static final List<ScheduledTask> queue = new ArrayList<>();

  public static synchronized void execute(ScheduledTask scheduledTask) {

    final String groupId = scheduledTask.groupKey;
    Future<?> future = null;
    boolean executing = false;

    // tarefas do mesmo grupo executam uma de cada vez
    if (groupId != null) {
      // Only a scheduled task blocks its group; waiters have scheduled false, so a group that
      // holds only waiters lets this task run.
      for (ScheduledTask st : queue) {
        if (st.scheduled && groupId.equals(st.groupKey)) {
          executing = true;
          break;
        }
      }
    }

    if (!executing) {
      scheduledTask.scheduled = true;

      if (scheduledTask.delay > 0) {

        if (!(executor instanceof ScheduledExecutorService)) {
          throw new IllegalArgumentException("The executor set does not support scheduling");
        }

        future = ((ScheduledExecutorService) executor).schedule(scheduledTask, scheduledTask.delay, TimeUnit.MILLISECONDS);

      } else {

        if (executor instanceof ExecutorService) {
          future = ((ExecutorService) executor).submit(scheduledTask);
        } else {
          executor.execute(scheduledTask);
        }

      }
    }

    // A task that has already started is not queued, so an executor that runs tasks on the calling
    // thread leaves no finished task behind. future stays null for a waiting task or for a plain
    // Executor.
    if ((scheduledTask.name != null || scheduledTask.groupKey != null) && !scheduledTask.started.get()) {
      scheduledTask.future = future;
      queue.add(scheduledTask);
    }

  }

  public static abstract class ScheduledTask implements Runnable {

    public AtomicBoolean started = new AtomicBoolean();
    public String name;
    public long delay;
    public long deadline;
    public String groupKey;
    public Future<?> future;
    public boolean scheduled;

    /**
     * Empty strings become null, so such a task is untracked; a delay of 0 or less leaves delay
     * and deadline at 0.
     */
    public ScheduledTask(String name, long delay, String groupKey) {
      if (!"".equals(name)) {
        this.name = name;
      }
      if (delay > 0) {
        this.delay = delay;
        this.deadline = System.currentTimeMillis() + delay;
      }
      if (!"".equals(groupKey)) {
        this.groupKey = groupKey;
      }
    }

    @Override
    public void run() {

      // getAndSet lets doWork run at most once per instance, even if the task is submitted twice.
      if (started.getAndSet(true)) {
        return;
      }

      try {
        threadKey.set(groupKey);
        doWork();
      } finally {
        finish();
      }
    }

    public abstract void doWork();

    public final void finish() {

      if (name == null && groupKey == null) {
        return;
      }

      threadKey.set(null);

      synchronized (TaskScheduler.class) {

        queue.remove(this);

        if (groupKey != null) {
          ScheduledTask scheduledTask = null;
          int max = queue.size();
          for (int i = 0; i < max; i++) {
            ScheduledTask st = queue.get(i);
            if (groupKey.equals(st.groupKey)) {
              scheduledTask = queue.remove(i);
              break;
            }
          }

          if (scheduledTask != null) {

            long restDelay = scheduledTask.delay;
            if (restDelay != 0) {
              // Keeps only the delay not yet elapsed, measured from the waiting task's own
              // deadline; e.g. deadline 1500 at time 1200 leaves 300, and any past deadline gives 0.
              restDelay = Math.max(0, (scheduledTask.deadline - System.currentTimeMillis()));
            }

            scheduledTask.delay = restDelay;

            // The class lock is reentrant, so this call into synchronized execute is allowed;
            // execute then puts the task back in the queue.
            execute(scheduledTask);

          }

        }

      }

    }

  }

}
