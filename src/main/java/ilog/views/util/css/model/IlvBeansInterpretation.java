package ilog.views.util.css.model;

import ilog.views.util.css.IlvCSS;
import ilog.views.util.css.IlvCSSModel;
import ilog.views.util.styling.IlvStylingException;

import java.awt.Color;
import java.awt.Paint;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A CSS engine that interprets declarations as bean properties: each
 * declaration <code>name: value</code> sets the property <code>name</code> of a
 * bean, the text being converted through the property's editor.
 */
public class IlvBeansInterpretation extends IlvCSS {

    private String[] styleSheets;

    private final Map descriptors = new HashMap();

    /** The cache logging old property values, set by IlvBeanStateCache.register. */
    IlvBeanStateCache stateCache;

    /**
     * Creates an interpretation with no style sheet.
     */
    public IlvBeansInterpretation() {
    }

    /**
     * Sets the style sheets, given as URLs or file names. They replace the
     * current ones only when all of them can be read and parsed.
     * @param sheets the style sheets, or <code>null</code> for none
     * @throws IlvStylingException when a sheet cannot be read or parsed
     */
    public void setStyleSheets(String[] sheets) throws IlvStylingException {
        String[] texts = null;
        int i = 0;
        try {
            if (sheets != null) {
                texts = new String[sheets.length];
                for (i = 0; i < sheets.length; i++) {
                    texts[i] = read(sheets[i]);
                }
            }
            setRules(texts);
        } catch (IOException e) {
            throw new IlvStylingException("Cannot read style sheet " + sheets[i], e);
        } catch (IllegalArgumentException e) {
            throw new IlvStylingException("Bad style sheet: " + e.getMessage(), e);
        }
        styleSheets = sheets == null ? null : sheets.clone();
    }

    private static String read(String sheet) throws IOException {
        InputStream in;
        try {
            in = new URL(sheet).openStream();
        } catch (MalformedURLException e) {
            in = new java.io.FileInputStream(new File(sheet));
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Returns the style sheets.
     * @return a copy of the style sheets, or <code>null</code> when none is set
     */
    public String[] getStyleSheets() {
        return styleSheets == null ? null : styleSheets.clone();
    }

    /**
     * Returns the CSS engine that holds the rules of the style sheets.
     * @return this engine, or <code>null</code> when no style sheet is set
     */
    public IlvCSS getCSSengine() {
        return styleSheets == null ? null : this;
    }

    /**
     * Applies the declarations matching a node to a bean. When the bean is
     * <code>null</code>, it is created from a <code>class</code> declaration
     * naming its class, if any.
     * @param model the CSS model
     * @param root the root of the tree holding the node
     * @param node the node
     * @param bean the bean to customize, or <code>null</code>
     * @param pseudoClasses the pseudo classes of the node, or <code>null</code>
     * @return the bean, or <code>null</code> when none could be created
     */
    public Object createBeanAndApplyDeclarations(IlvCSSModel model, Object root,
                                                 Object node, Object bean,
                                                 String[] pseudoClasses) {
        Map decls = getDeclarations(model, root, node, pseudoClasses);
        if (bean == null && decls.get("class") != null) {
            try {
                bean = Class.forName((String) decls.get("class")).newInstance();
            } catch (Exception e) {
                return null;
            }
        }
        if (bean != null) {
            applyDeclarations(model, root, bean, decls, pseudoClasses);
        }
        return bean;
    }

    /**
     * Sets the bean properties named by the declarations. A value that is a
     * string is converted through the property's editor (the one its BeanInfo
     * names, else colours, numbers and booleans are read directly, else the
     * editor registered for the property type). Declarations naming no writable
     * property, or whose value cannot be converted, are skipped. When the bean is
     * logged by a {@link IlvBeanStateCache}, the old values are logged first.
     * @param model the CSS model
     * @param root the root of the tree
     * @param bean the bean
     * @param declarations property name -&gt; value
     * @param pseudoClasses the pseudo classes, or <code>null</code>
     */
    public void applyDeclarations(IlvCSSModel model, Object root, Object bean,
                                  Map declarations, String[] pseudoClasses) {
        Map pds = getPropertyDescriptors(bean.getClass());
        for (Iterator i = declarations.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            PropertyDescriptor pd = (PropertyDescriptor) pds.get(e.getKey());
            if (pd == null || pd.getWriteMethod() == null) {
                continue;
            }
            try {
                Object v = e.getValue() instanceof String
                    ? convert(pd, (String) e.getValue()) : e.getValue();
                if (stateCache != null) {
                    stateCache.log(bean, pd);
                }
                pd.getWriteMethod().invoke(bean, new Object[] {v});
            } catch (Exception ex) {
                // a value that does not fit the property is skipped, as CSS does
            }
        }
    }

    private static Object convert(PropertyDescriptor pd, String s) throws Exception {
        if (pd.getPropertyEditorClass() != null) {
            try {
                PropertyEditor ed = (PropertyEditor) pd.getPropertyEditorClass().newInstance();
                ed.setAsText(s);
                return ed.getValue();
            } catch (IllegalArgumentException e) {
                // the editor does not take it: try the plain conversions
            }
        }
        Class t = pd.getPropertyType();
        if (t == String.class || t == Object.class) {
            return s;
        }
        if (t == Color.class || t == Paint.class) {
            return toColor(s);
        }
        if (t == Boolean.TYPE || t == Boolean.class) {
            return Boolean.valueOf(s);
        }
        if (t.isPrimitive() || Number.class.isAssignableFrom(t)) {
            Double d = Double.valueOf(s);
            if (t == Integer.TYPE || t == Integer.class) {
                return new Integer(d.intValue());
            } else if (t == Float.TYPE || t == Float.class) {
                return new Float(d.floatValue());
            } else if (t == Long.TYPE || t == Long.class) {
                return new Long(d.longValue());
            } else if (t == Short.TYPE || t == Short.class) {
                return new Short(d.shortValue());
            }
            return d;
        }
        PropertyEditor ed = PropertyEditorManager.findEditor(t);
        if (ed == null) {
            throw new IllegalArgumentException("No editor for " + t);
        }
        ed.setAsText(s);
        return ed.getValue();
    }

    /**
     * Reads a colour: a name of a <code>java.awt.Color</code> constant,
     * <code>#rgb</code>, <code>#rrggbb</code>, <code>rgb(r,g,b)</code> or
     * <code>r,g,b</code>.
     */
    private static Color toColor(String s) throws Exception {
        s = s.trim();
        if (s.startsWith("#")) {
            if (s.length() == 4) {
                s = new String(new char[] {'#', s.charAt(1), s.charAt(1), s.charAt(2),
                                           s.charAt(2), s.charAt(3), s.charAt(3)});
            }
            return Color.decode(s);
        }
        if (s.startsWith("rgb(") && s.endsWith(")")) {
            s = s.substring(4, s.length() - 1);
        }
        if (s.indexOf(',') > 0) {
            String[] c = s.split(",");
            return new Color(Integer.parseInt(c[0].trim()), Integer.parseInt(c[1].trim()),
                             Integer.parseInt(c[2].trim()));
        }
        try {
            return (Color) Color.class.getField(s).get(null);
        } catch (NoSuchFieldException e) {
            return (Color) Color.class.getField(s.toLowerCase()).get(null);
        }
    }

    /**
     * Returns the bean properties of a class, as its BeanInfo describes them.
     * @param c the bean class
     * @return a map of property name -&gt; PropertyDescriptor
     */
    public Map getPropertyDescriptors(Class c) {
        Map res = (Map) descriptors.get(c);
        if (res == null) {
            res = new HashMap();
            try {
                PropertyDescriptor[] pds = Introspector.getBeanInfo(c).getPropertyDescriptors();
                for (int i = 0; pds != null && i < pds.length; i++) {
                    res.put(pds[i].getName(), pds[i]);
                }
            } catch (IntrospectionException e) {
                // no properties
            }
            descriptors.put(c, res);
        }
        return res;
    }
}
