package ilog.views.util.css.model;

import ilog.views.util.css.IlvCSSModel;

/**
 * A CSS model of a tree of beans that can customize its beans from the
 * style sheets of an interpretation.
 */
public abstract class IlvAbstractCSSModel implements IlvCSSModel {

    /**
     * Applies the matching declarations to the beans of the model.
     */
    public abstract void customize();
}
