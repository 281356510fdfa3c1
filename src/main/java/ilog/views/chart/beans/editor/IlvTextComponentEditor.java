/*
 * Edits a property that holds a JLabel through its text, creating centered labels from text and
 * writing them back as Java source.
 */
package ilog.views.chart.beans.editor;

import java.beans.PropertyEditorSupport;

import javax.swing.JLabel;

public class IlvTextComponentEditor extends PropertyEditorSupport {

    /**
     * Constructor.
     */
    public IlvTextComponentEditor() {
    }


    // --------------------------------------------------------------
    // Property editor methods
    // --------------------------------------------------------------

    public void setAsText(String text){
	// Null or empty text clears the value instead of making an empty label, and getAsText then
	// returns "".
	if ( text == null || text.length() == 0) {
	    setValue(null);
	} else {
	    setValue(new JLabel(text, JLabel.CENTER));
	}			    
    }

    public  String getAsText(){
	Object value = getValue();
	if (value instanceof JLabel)
	  return ((JLabel)value).getText();
	else
	  return "";
    }

    public String getJavaInitializationString(){
	Object value = getValue();
	if (value instanceof JLabel) {
	  // Backslashes are escaped first so that the backslashes added for quotes and line breaks are
	  // not doubled. For example, the text He said "hi" becomes "He said \"hi\"" in the generated
	  // call.
	  return "new javax.swing.JLabel(\""
		 + ((JLabel)value).getText().replace("\\", "\\\\").replace("\"", "\\\"")
		     .replace("\n", "\\n").replace("\r", "\\r")
		 + "\", javax.swing.JLabel.CENTER)";
	} else {
	    return null;
	}
    }
}
