package ilog.views.util.css;

/**
 * Describes a tree of objects to the CSS engine: the type, classes, identifier,
 * children and attributes that selectors test.
 */
public interface IlvCSSModel {

    /**
     * Returns the type of the node, matched by type selectors.
     * @param node the node
     * @return the type name
     */
    String getType(Object node);

    /**
     * Returns the CSS classes of the node, matched by <code>.class</code> selectors.
     * @param node the node
     * @return the classes separated by spaces or commas, or <code>null</code>
     */
    String getCSSclasses(Object node);

    /**
     * Returns the identifier of the node, matched by <code>#id</code> selectors.
     * @param node the node
     * @return the identifier, or <code>null</code>
     */
    String getID(Object node);

    /**
     * Returns the children of the node.
     * @param node the node
     * @return the children, or <code>null</code>
     */
    Object[] getChildrenAsArray(Object node);

    /**
     * Returns an attribute of the node as a string.
     * @param node the node
     * @param attribute the attribute name
     * @return the value, or <code>null</code> when the node has no such attribute
     */
    String getValue(Object node, String attribute);

    /**
     * Returns an attribute of the node as an object (numbers as <code>Number</code>).
     * @param node the node
     * @param attribute the attribute name
     * @return the value, or <code>null</code> when the node has no such attribute
     */
    Object getValueAsObject(Object node, String attribute);
}
