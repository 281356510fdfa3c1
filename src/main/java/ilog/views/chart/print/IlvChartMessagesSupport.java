package ilog.views.chart.print;

import java.util.ResourceBundle;

/**
 * Localized texts of the printing package, read from the
 * <code>ilog/views/chart/print/messages</code> bundle.
 */
public class IlvChartMessagesSupport
{
    private static final String BUNDLE = "ilog.views.chart.print.messages";

    private IlvChartMessagesSupport() {
    }

    /**
     * Returns the text stored under a key for the default locale.
     */
    public static String getMessage(String key) {
        return ResourceBundle.getBundle(BUNDLE).getString(key);
    }

    /**
     * Returns the mnemonic of a control: the first character stored under the key followed by
     * <code>.Mnemonic</code>.
     */
    public static char getMnemonic(String key) {
        return getMessage(key + ".Mnemonic").charAt(0);
    }
}
