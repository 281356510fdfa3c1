package ilog.views.chart.servlet;

import java.awt.EventQueue;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.servlet.ServletException;

/**
 * Utilities for the servlet support.
 */
public final class IlvServletUtil
{
  private IlvServletUtil()
  {
  }

  /**
   * Runs a task on the AWT event dispatch thread and waits for its end. An exception
   * thrown by the task is thrown again in the calling thread.
   * @param runnable the task.
   */
  public static void invokeAndWait(final IlvServletRunnable runnable)
    throws ServletException, IOException
  {
    if (EventQueue.isDispatchThread()) {
      runnable.run();
      return;
    }
    try {
      EventQueue.invokeAndWait(new Runnable() {
          public void run()
          {
            try {
              runnable.run();
            }
            catch (ServletException e) {
              throw new Wrapper(e);
            }
            catch (IOException e) {
              throw new Wrapper(e);
            }
          }
        });
    }
    catch (InterruptedException e) {
      throw new ServletException(e);
    }
    catch (InvocationTargetException e) {
      Throwable t = e.getCause();
      if (t instanceof Wrapper)
        t = t.getCause();
      if (t instanceof ServletException)
        throw (ServletException)t;
      if (t instanceof IOException)
        throw (IOException)t;
      if (t instanceof RuntimeException)
        throw (RuntimeException)t;
      if (t instanceof Error)
        throw (Error)t;
      throw new ServletException(t);
    }
  }

  // carries a checked exception out of the event thread
  private static final class Wrapper extends RuntimeException
  {
    Wrapper(Exception cause)
    {
      super(cause);
    }
  }
}
