/*
 * Base editor for integer properties whose choices are listed in public static arrays on the
 * concrete subclass. Each create method looks up its array by name through reflection on the
 * runtime class. It returns that array only when the field is static and is declared by that same
 * class. A subclass of a concrete editor that does not redeclare the arrays therefore gets empty
 * arrays. Labels are built from the tags and an optional ENUM_RESOURCE_PREFIX field.
 */
package ilog.views.chart.beans.editor;

import ilog.views.util.beans.editor.IlvTaggedIntValueEditor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.ResourceBundle;

public abstract class IlvIntEnumEditor extends IlvTaggedIntValueEditor {

    private static final int[] emptyIntValues = new int[0];
    private static final String[] emptyStringValues = new String[0];
    
    public IlvIntEnumEditor() {
	this(true);
    }    
    public IlvIntEnumEditor(boolean hasCustomEditor){
	super(hasCustomEditor);
    }    
    protected int[] createIntValues() {
	try {
	    Class<?> cls = getClass();
	    Field field = cls.getField("ENUM_INT_VALUES");
	    if ( Modifier.isStatic(field.getModifiers())
		 && (field.getDeclaringClass() == cls) ) {
		return (int[]) field.get(null);
	    }
	} catch (Exception e) {
	    // ignore if field does not exist or is not static
	}
	return emptyIntValues;
    }
    
    protected String[] createStringValues() {
	try {
	    Class<?> cls = getClass();
	    Field field = cls.getField("ENUM_STRING_VALUES");
	    if ( Modifier.isStatic(field.getModifiers())
		 && (field.getDeclaringClass() == cls) ) {
		return (String[]) field.get(null);
	    }
	} catch (Exception e) {
	    // ignore if field does not exist or is not static
	}
	return emptyStringValues;
    }

    protected String[] createTags(){
	try {
	    Class<?> cls = getClass();
	    Field field = cls.getField("ENUM_TAGS");
	    if ( Modifier.isStatic(field.getModifiers())
		 && (field.getDeclaringClass() == cls) ) {
		return (String[]) field.get(null);
	    }
	} catch (Exception e) {
	    // ignore if field does not exist or is not static
	}
	return emptyStringValues;
    }

    /**
     * Builds each label by looking up the prefix followed by the tag in the bundle named after the
     * package plus ".enum". For IlvLabelLayoutEditor, tag "Outside" gives the key
     * "LabelLayout.Outside". The method returns null when there are no tags, when there is no
     * usable prefix field, or when any lookup fails.
     */
    protected String[] createLocalizedTextValues(){
	String[] tags = createTags();
	if (tags.length > 0) {
	    try {
	        Class<?> cls = getClass();
		Field field = cls.getField("ENUM_RESOURCE_PREFIX");
		if ( !Modifier.isStatic(field.getModifiers())
		     || (field.getDeclaringClass() != cls) ) {
		    return null;
		}
		String prefix = (String)field.get(null);
	        ResourceBundle bundle = ResourceBundle.getBundle(
		    cls.getName().substring(0,
		        cls.getName().lastIndexOf('.')) +
		    ".enum",
		    Locale.getDefault(),
		    cls.getClassLoader());
		String[] localized = new String[tags.length];
		for (int i = 0; i < tags.length; i++)
		    localized[i] =
			bundle.getString(prefix + tags[i]);
		return localized;
	    } catch (Exception e) {
		// ignore failure
	    }
	}
	return null;
    }

}
