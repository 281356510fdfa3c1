package ilog.views.util.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.regex.Pattern;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text field holding a decimal number. It refuses text that cannot become a number, and when
 * the user commits the text (Enter or focus lost) a number outside the range is replaced by the
 * nearest bound. Text that does not parse is left as typed, for the caller to report.
 */
public class IlvDecimalNumberField
    extends JTextField
{
    private static final Pattern PARTIAL = Pattern
            .compile("\\s*[+-]?\\d*(\\.\\d*)?([eE][+-]?\\d*)?\\s*");
    private final double         min;
    private final double         max;

    /**
     * Creates an empty field.
     * @param min the smallest value kept.
     * @param max the largest value kept.
     */
    public IlvDecimalNumberField(double min, double max) {
        this.min = min;
        this.max = max;
        ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {

            public void insertString(FilterBypass fb, int offset, String text,
                                     AttributeSet attr) throws BadLocationException {
                replace(fb, offset, 0, text, attr);
            }

            public void replace(FilterBypass fb, int offset, int length, String text,
                                AttributeSet attrs) throws BadLocationException {
                String old = fb.getDocument().getText(0, fb.getDocument().getLength());
                String result = old.substring(0, offset) + (text == null ? "" : text)
                        + old.substring(offset + length);
                if (isNumberText(result))
                    fb.replace(offset, length, text, attrs);
            }

            public void remove(FilterBypass fb, int offset, int length)
                throws BadLocationException {
                replace(fb, offset, length, "", null);
            }
        });
        addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                clampText();
            }
        });
        addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent e) {
                clampText();
            }
        });
    }

    static boolean isNumberText(String text) {
        if (PARTIAL.matcher(text).matches())
            return true;
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Replaces a number outside the range by the nearest bound. Text that does not parse is left.
     */
    void clampText() {
        double value;
        try {
            value = Double.parseDouble(getText());
        } catch (NumberFormatException e) {
            return;
        }
        double bound = value < min ? min : value > max ? max : value;
        if (bound != value) {
            boolean integral = bound == Math.rint(bound) && Math.abs(bound) < 1e15;
            setText(integral ? Long.toString((long) bound) : Double.toString(bound));
        }
    }
}
