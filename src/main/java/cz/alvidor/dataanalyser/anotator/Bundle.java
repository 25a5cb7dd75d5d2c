/*
 * Returns the localized strings for the window's action name, title and tooltip, each looked up by
 * key from this package's NetBeans resource bundle.
 */
package cz.alvidor.dataanalyser.anotator;

import org.openide.util.NbBundle;

class Bundle {
    static String CTL_AnalyzatorAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_AnalyzatorAction");
    }

    static String CTL_AnalyzatorTopComponent() {
        return NbBundle.getMessage(Bundle.class, "CTL_AnalyzatorTopComponent");
    }

    static String HINT_AnalyzatorTopComponent() {
        return NbBundle.getMessage(Bundle.class, "HINT_AnalyzatorTopComponent");
    }

    private Bundle() {
    }
}
