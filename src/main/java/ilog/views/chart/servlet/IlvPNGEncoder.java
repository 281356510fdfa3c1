package ilog.views.chart.servlet;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * Encodes images in the PNG format.
 */
public class IlvPNGEncoder implements IlvImageEncoder
{
  /**
   * Writes the image as <code>image/png</code>; a <code>null</code> image raises a
   * <code>ServletException</code>.
   */
  public void encode(BufferedImage image,
                     HttpServletResponse response,
                     IlvServletRequestParameters params)
    throws IOException, ServletException
  {
    if (image == null)
      throw new ServletException("No image was generated");
    response.setContentType("image/png");
    if (!ImageIO.write(image, "png", response.getOutputStream()))
      throw new ServletException("No PNG writer");
  }
}
