package ilog.views.chart.servlet;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * A task run by {@link IlvServletUtil#invokeAndWait} that may throw the exceptions
 * of a servlet.
 */
public interface IlvServletRunnable
{
  /**
   * Runs the task.
   */
  void run() throws ServletException, IOException;
}
