package ilog.views.util.swing;

import java.awt.Container;
import java.awt.GraphicsEnvironment;

import javax.swing.JPanel;
import javax.swing.JWindow;

/**
 * Creates hidden containers that host a component so that it can be laid out and
 * painted into an image without being shown on the screen.
 */
public final class IlvJHiddenPrintWindowFactory
{
  private IlvJHiddenPrintWindowFactory()
  {
  }

  /**
   * Returns a new container, without layout manager, that is never shown. With a
   * display it is the content pane of a displayable but invisible window; in a
   * headless environment, where no window can be created, it is a lightweight panel
   * that has no parent. In both cases a component added to it keeps the bounds set
   * on it, is laid out by <code>validate()</code> and paints into any graphics.
   */
  public static Container createHiddenPrintWindow()
  {
    if (GraphicsEnvironment.isHeadless()) {
      JPanel panel = new JPanel(null);
      panel.addNotify();
      return panel;
    }
    JWindow window = new JWindow();
    window.setFocusableWindowState(false);
    Container content = window.getContentPane();
    content.setLayout(null);
    window.addNotify();
    return content;
  }
}
