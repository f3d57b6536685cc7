/*
 * Runs the executor's queued tasks one after another on the current thread. Each task is taken
 * from the head of the list under the executor's lock and run outside it, so tasks can still be
 * added while one runs.
 */
package com.alipay.apmobilesecuritysdk.g;

import android.os.Process;

final class SerialWorker
  implements Runnable
{
  final SerialExecutor executor;

  SerialWorker(SerialExecutor executor)
  {
    this.executor = executor;
  }
  public final void run()
  {
    try
    {
      Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
      do
      {
        Runnable task;
        synchronized (this.executor)
        {
          if (this.executor.tasks.isEmpty())
          {
            this.executor.worker = null; // 与 execute 同锁: 之后加入的任务会启动新线程
            break;
          }
          task = this.executor.tasks.get(0);
          this.executor.tasks.remove(0);
        }
        if (task == null)
          continue;
        task.run();
      }
      while (true);
    }
    catch (Exception e)
    {
    }
    finally
    {
      synchronized (this.executor)
      {
        // An exception from a task ends the loop. The worker field is cleared only if it still
        // names this thread, so a worker set by a later call is left alone.
        if (this.executor.worker == Thread.currentThread())
          this.executor.worker = null;
      }
    }
  }
}
