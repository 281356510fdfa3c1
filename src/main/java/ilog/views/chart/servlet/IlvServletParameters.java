package ilog.views.chart.servlet;

import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;

/**
 * Typed access to the parameters of a servlet. This class reads the initialization
 * parameters of a servlet configuration; {@link IlvServletRequestParameters} reads
 * the parameters of a request.
 */
public class IlvServletParameters
{
  private ServletConfig config;

  /**
   * Creates the parameters of a servlet configuration.
   * @param config the configuration whose initialization parameters are read.
   */
  public IlvServletParameters(ServletConfig config)
  {
    this.config = config;
  }

  /**
   * Creates parameters that a subclass reads through {@link #getParameter}.
   */
  protected IlvServletParameters()
  {
  }

  /**
   * Returns the raw value of a parameter, or <code>null</code> when it is not set.
   * @param name the parameter name.
   */
  protected String getParameter(String name)
  {
    return config == null ? null : config.getInitParameter(name);
  }

  /**
   * Returns the value of a parameter.
   * @param name the parameter name.
   * @exception IlvParameterException the parameter is missing.
   */
  public String getString(String name) throws IlvParameterException
  {
    String value = getParameter(name);
    if (value == null)
      throw new IlvParameterException("Missing parameter \"" + name + "\"");
    return value;
  }

  /**
   * Returns the value of a parameter, or a default value when it is missing.
   * @param name the parameter name.
   * @param def the default value.
   */
  public String getString(String name, String def)
  {
    String value = getParameter(name);
    return value == null ? def : value;
  }

  /**
   * Returns the value of a parameter that must be one of the given values.
   * @param name the parameter name.
   * @param valid the allowed values.
   * @param def the value returned when the parameter is missing.
   * @exception IlvParameterException the value is not one of the allowed values.
   */
  public String getString(String name, String[] valid, String def)
    throws IlvParameterException
  {
    String value = getParameter(name);
    if (value == null)
      return def;
    for (int i = 0; i < valid.length; i++)
      if (valid[i].equals(value))
        return value;
    throw new IlvParameterException("Invalid value \"" + value + "\" for parameter \"" + name + "\"");
  }

  /**
   * Returns the value of an integer parameter.
   * @param name the parameter name.
   * @exception IlvParameterException the parameter is missing.
   * @exception NumberFormatException the value is not an integer.
   */
  public int getInteger(String name) throws IlvParameterException
  {
    return Integer.parseInt(getString(name).trim());
  }

  /**
   * Returns the value of a floating point parameter.
   * @param name the parameter name.
   * @exception IlvParameterException the parameter is missing.
   * @exception NumberFormatException the value is not a number.
   */
  public double getDouble(String name) throws IlvParameterException
  {
    return Double.parseDouble(getString(name));
  }

  /**
   * Returns the value of a boolean parameter (<code>true</code> or <code>false</code>,
   * ignoring case).
   * @param name the parameter name.
   * @exception IlvParameterException the parameter is missing or not a boolean.
   */
  public boolean getBoolean(String name) throws IlvParameterException
  {
    String value = getString(name).trim();
    if ("true".equalsIgnoreCase(value))
      return true;
    if ("false".equalsIgnoreCase(value))
      return false;
    throw new IlvParameterException("Invalid boolean \"" + value + "\" for parameter \"" + name + "\"");
  }

  /**
   * Returns the value of a boolean parameter, or a default value when it is missing
   * or not a boolean.
   * @param name the parameter name.
   * @param def the default value.
   */
  public boolean getBoolean(String name, boolean def)
  {
    try {
      return getBoolean(name);
    }
    catch (IlvParameterException e) {
      return def;
    }
  }

  /**
   * Returns the tokens of a parameter split at any of the delimiter characters.
   * For example, <code>zoom(2,3)</code> split at <code>",()"</code> gives
   * <code>{"zoom", "2", "3"}</code>.
   * @param name the parameter name.
   * @param delimiters the delimiter characters.
   * @exception IlvParameterException the parameter is missing or holds no token.
   */
  public String[] getStringArray(String name, String delimiters)
    throws IlvParameterException
  {
    StringTokenizer tokens = new StringTokenizer(getString(name), delimiters);
    ArrayList list = new ArrayList();
    while (tokens.hasMoreTokens())
      list.add(tokens.nextToken());
    if (list.isEmpty())
      throw new IlvParameterException("Empty parameter \"" + name + "\"");
    return (String[])list.toArray(new String[list.size()]);
  }
}
