package ilog.views.chart.servlet;

/**
 * Thrown when a servlet parameter is missing or has a value that is not allowed.
 */
public class IlvParameterException extends Exception
{
  /**
   * Creates a parameter exception.
   * @param message the detail message.
   */
  public IlvParameterException(String message)
  {
    super(message);
  }
}
