/*
 * Drains the executor's shared task list on the calling thread, taking the head entry each pass
 * and skipping nulls, until the list is empty or a task throws.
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
        if (this.executor.tasks.isEmpty())
          break;
        Runnable task = this.executor.tasks.get(0);
        this.executor.tasks.remove(0);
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
      // Runs on every exit path, including after a task throws.
      this.executor.worker = null;
    }
  }
}
