package com.alipay.apmobilesecuritysdk.g;

import java.util.LinkedList;

// Runs queued tasks one after another on a single background thread.
public final class SerialExecutor 
{
  private static SerialExecutor instance = new SerialExecutor();
  Thread worker = null;
  LinkedList<Runnable> tasks = new LinkedList();

  public static SerialExecutor getInstance()
  {
    return instance;
  }

  public final synchronized void execute(Runnable runnable)
  {
    this.tasks.add(runnable);
    if (this.worker == null)
    {
      this.worker = new Thread(new SerialWorker(this));
      this.worker.start();
    }
  }
}
