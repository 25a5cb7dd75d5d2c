/*
 * Checks the picker's cascade against the example body dictionary: selecting in one box fills the
 * next and resets the deeper ones, while getSelectedItem tracks the deepest term.
 */
package cz.alvidor.dataanalyser.anotator.terms;

import cz.alvidor.dataanalyser.anotator.AnalyzatorTopComponentTest;
import cz.alvidor.dataanalyser.datalibrary.api.IDatabaseManager;
import cz.alvidor.dataanalyser.datalibrary.api.ITerm;

import javax.swing.JComboBox;

import org.junit.Test;
import org.openide.util.Lookup;

import static org.junit.Assert.*;

public class TermsDictComboBoxesTest {

    @Test
    public void picksTermLevelByLevel() throws Exception {
        // Called directly because the other class's @BeforeClass does not run here, and its guard
        // makes a repeat harmless.
        AnalyzatorTopComponentTest.loadExample();
        // Lookup finds DatabaseManager through its ServiceProvider registration.
        ITerm root = Lookup.getDefault().lookup(IDatabaseManager.class).getRootBody();
        TermsDictComboBoxes picker = new TermsDictComboBoxes("Místo", 3, root, false);
        // With nothing chosen the root itself comes back.
        assertSame(root, picker.getSelectedItem());

        ITerm hlava = root.getChildren().get(0);
        ((JComboBox<?>) picker.getComponent(1)).setSelectedItem(hlava);
        JComboBox<?> second = (JComboBox<?>) picker.getComponent(2);
        // The empty choice plus Hlava's two children.
        assertEquals(3, second.getItemCount());
        second.setSelectedItem(hlava.getChildren().get(1));
        assertEquals("Hlava/Ústa", picker.getSelectedItem().getFullName());

        ((JComboBox<?>) picker.getComponent(1)).setSelectedItem(root.getChildren().get(1));
        // Changing the top box resets the lower boxes to "", so Končetina is now the deepest term.
        assertEquals("Končetina", picker.getSelectedItem().getFullName());
        assertEquals("Horní", second.getItemAt(1).toString());
        // The third box keeps only its empty choice.
        assertEquals(1, ((JComboBox<?>) picker.getComponent(3)).getItemCount());
    }
}
