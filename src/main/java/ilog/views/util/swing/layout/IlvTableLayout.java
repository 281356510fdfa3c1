package ilog.views.util.swing.layout;

import info.clearthought.layout.TableLayout;

/**
 * A table layout: columns and rows of absolute, relative, preferred or filling sizes, with
 * components placed by constraint strings such as <code>"1,3"</code> or <code>"1,1,1,2"</code>.
 */
public class IlvTableLayout
    extends TableLayout
{
    /**
     * Creates a table layout.
     * @param sizes the column sizes at index 0 and the row sizes at index 1.
     */
    public IlvTableLayout(double[][] sizes) {
        super(sizes);
    }
}
