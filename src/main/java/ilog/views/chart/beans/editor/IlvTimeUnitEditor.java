/*
 * Maps between IlvTimeUnit constants and the upper-case tags SECOND through CENTURY, using two
 * parallel arrays matched by index.
 */
package ilog.views.chart.beans.editor;

import ilog.views.chart.IlvTimeUnit;

import java.beans.PropertyEditorSupport;

public class IlvTimeUnitEditor extends PropertyEditorSupport {

    private static final IlvTimeUnit[] timeUnits = {
	IlvTimeUnit.SECOND, IlvTimeUnit.MINUTE, IlvTimeUnit.HOUR,
	IlvTimeUnit.DAY, IlvTimeUnit.WEEK, IlvTimeUnit.MONTH,
	IlvTimeUnit.QUARTER, IlvTimeUnit.YEAR, IlvTimeUnit.DECADE,
	IlvTimeUnit.CENTURY
    };

    private static final String[] unitTags = {"SECOND", "MINUTE", "HOUR",
        "DAY", "WEEK", "MONTH", "QUARTER", "YEAR", "DECADE", "CENTURY"};

    public String[] getTags(){
	return unitTags;
    }
    
    /**
     * Upper-cases the text first, so matching ignores case, and then scans from the last tag back.
     * For example, "week" finds index 4 and sets WEEK, while any unknown text sets YEAR.
     */
    public void setAsText(String text){
	text = text.toUpperCase();
	int i = unitTags.length;
	while(--i >= 0 && !text.equals(unitTags[i])){
	}
	if(i >= 0){
	    setValue(timeUnits[i]);
	} else {
	    setValue(IlvTimeUnit.YEAR);
	}
    }

    public String getAsText(){
	Object value = getValue();
	int i = timeUnits.length;
	while(--i >= 0){
	    if(value == timeUnits[i]){
		return unitTags[i];
	    }
	}
	return "UNKNOWN";
    }

    /**
     * Falls back to YEAR when the value matches no unit by identity, so the result always names a
     * constant, whereas getAsText returns "UNKNOWN" in that case.
     */
    public String getJavaInitializationString(){
	String text = "YEAR";
	Object value = getValue();
	int i = timeUnits.length;
	while(--i >= 0){
	    if(value == timeUnits[i]){
		text = unitTags[i];
		break;
	    }
	}
	return "ilog.views.chart.IlvTimeUnit." + text;
    }
}
