package com.alipay.apmobilesecuritysdk.g;

import android.os.Process;

final class c
  implements Runnable
{
  final b a;

  c(b executor)
  {
    this.a = executor;
  }
  public final void run()
  {
    try
    {
      Process.setThreadPriority(0);
      do
      {
        if (this.a.c.isEmpty())
          break;
        Runnable task = (Runnable)this.a.c.get(0);
        this.a.c.remove(0);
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
      this.a.b = null;
    }
  }
}
