package ilog.views.chart.servlet;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes an image to a servlet response in a given image format.
 */
public interface IlvImageEncoder
{
  /**
   * Sets the content type of the response and writes the encoded image to it.
   * @param image the image to encode.
   * @param response the response receiving the image.
   * @param params the parameters of the request.
   */
  void encode(BufferedImage image,
              HttpServletResponse response,
              IlvServletRequestParameters params)
    throws IOException, ServletException;
}
