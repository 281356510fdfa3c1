package ilog.views.chart.servlet;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * Encodes images in the JPEG format.
 */
public class IlvJPEGEncoder implements IlvImageEncoder
{
  /**
   * Writes the image as <code>image/jpeg</code>. An image with an alpha channel is
   * first copied to an RGB image, as JPEG holds no transparency. A <code>null</code>
   * image raises a <code>ServletException</code>.
   */
  public void encode(BufferedImage image,
                     HttpServletResponse response,
                     IlvServletRequestParameters params)
    throws IOException, ServletException
  {
    if (image == null)
      throw new ServletException("No image was generated");
    if (image.getColorModel().hasAlpha()) {
      BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(),
                                            BufferedImage.TYPE_INT_RGB);
      Graphics g = rgb.getGraphics();
      g.drawImage(image, 0, 0, null);
      g.dispose();
      image = rgb;
    }
    response.setContentType("image/jpeg");
    if (!ImageIO.write(image, "jpeg", response.getOutputStream()))
      throw new ServletException("No JPEG writer");
  }
}
