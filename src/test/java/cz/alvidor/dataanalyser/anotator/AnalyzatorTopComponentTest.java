/*
 * Drives AnalyzatorTopComponent against an example H2 database, covering the dictionary pickers,
 * the validated process button, the property round trip, the tab-separated export and rule mining
 * through JRI. loadExample must set the URL before any window is built, because DatabaseManager
 * reads it on every connection. The rule runs every test body on the Swing event thread. Private
 * widgets are reached by reflection, and the export and rule tests rely on componentOpened writing
 * the data file under user.dir, which some tests move and restore.
 */
package cz.alvidor.dataanalyser.anotator;

import cz.alvidor.dataanalyser.anotator.terms.TermsDictComboBoxes;
import cz.alvidor.dataanalyser.datalibrary.DatabaseManager;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.rosuda.JRI.RFactor;
import org.rosuda.JRI.Rengine;

import static org.junit.Assert.*;

public class AnalyzatorTopComponentTest {

    /** The validation group, like the window in the program, runs on the event thread. */
    @Rule
    public final TestRule onEventThread = (base, description) -> new Statement() {
        @Override
        public void evaluate() throws Throwable {
            // An array cell lets the lambda hand the failure out, since it cannot assign a local
            // variable.
            Throwable[] failure = new Throwable[1];
            // invokeAndWait blocks until the body has run on the event thread.
            SwingUtilities.invokeAndWait(() -> {
                try {
                    base.evaluate();
                } catch (Throwable ex) {
                    // Caught inside because a Runnable cannot throw it.
                    failure[0] = ex;
                }
            });
            if (failure[0] != null) {
                // Rethrown on the test thread so JUnit reports the original failure.
                throw failure[0];
            }
        }
    };

    /** Points the data library at an in-memory database holding the README's example data. */
    @BeforeClass
    public static void loadExample() throws SQLException {
        // Loads only once: after the first call the property is set, so later calls, including the
        // one from TermsDictComboBoxesTest, skip the script.
        if (System.getProperty(DatabaseManager.URL_PROPERTY) == null) {
            // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this connection closes,
            // so DatabaseManager's separate connections still see the data.
            String url = "jdbc:h2:mem:example;DB_CLOSE_DELAY=-1";
            System.setProperty(DatabaseManager.URL_PROPERTY, url);
            try (Connection connection = DriverManager.getConnection(url, "sa", "")) {
                // The script path resolves against the working directory.
                connection.createStatement().execute("RUNSCRIPT FROM 'Analyzator/example.sql'");
            }
        }
    }

    /**
     * Reads a private field of the window by reflection.
     */
    private static Object field(AnalyzatorTopComponent window, String name) throws Exception {
        java.lang.reflect.Field field = AnalyzatorTopComponent.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(window);
    }

    /** Picks the given terms level by level in the first boxes of a picker. */
    static void pick(TermsDictComboBoxes picker, String... names) {
        for (int level = 0; level < names.length; level++) {
            // The offset of one skips the label at component 0.
            JComboBox<?> box = (JComboBox<?>) picker.getComponent(level + 1);
            for (int i = 0; i < box.getItemCount(); i++) {
                // Matches by toString, so "" selects the empty choice; the last match wins and no
                // match leaves the box as it was. Each selection refills the next box before the
                // loop reaches it.
                if (box.getItemAt(i).toString().equals(names[level])) {
                    box.setSelectedIndex(i);
                }
            }
        }
    }

    @Test
    public void windowFindsDataLibraryAndFillsPickers() throws Exception {
        // Building the window finds the data library and fills both pickers.
        AnalyzatorTopComponent window = new AnalyzatorTopComponent();
        assertEquals("Analyzator", window.getName());
        JComboBox<?> symptom = (JComboBox<?>) ((TermsDictComboBoxes) field(window, "property")).getComponent(1);
        JComboBox<?> place = (JComboBox<?>) ((TermsDictComboBoxes) field(window, "body")).getComponent(1);
        // Item 0 is the empty choice, followed by the property root's children in id order.
        assertEquals("[, Motorický, Automatismy]", java.util.Arrays.toString(new Object[]{
            symptom.getItemAt(0), symptom.getItemAt(1), symptom.getItemAt(2)}));
        // The empty choice plus the two top-level body terms.
        assertEquals(3, place.getItemCount());
        assertEquals("Končetina", place.getItemAt(2).toString());
    }

    @Test
    public void processButtonFollowsValidators() throws Exception {
        AnalyzatorTopComponent window = new AnalyzatorTopComponent();
        JTextField senzitivity = (JTextField) field(window, "senzitivityTF");
        JTextField specificity = (JTextField) field(window, "specificityTF");
        JButton process = (JButton) field(window, "processBT");
        // Only one field is invalid at a time. Restoring "1" and "100" shows both ends of the
        // range are accepted while "0" and "101" are not.
        for (String invalid : new String[]{"", "0", "101", "5 0", "abc"}) {
            senzitivity.setText(invalid);
            assertFalse(invalid, process.isEnabled());
            senzitivity.setText("1");
            assertTrue(process.isEnabled());
            specificity.setText(invalid);
            assertFalse(invalid, process.isEnabled());
            specificity.setText("100");
            assertTrue(process.isEnabled());
        }
    }

    @Test
    public void propertiesWrittenAreReadBack() {
        AnalyzatorTopComponent window = new AnalyzatorTopComponent();
        Properties properties = new Properties();
        // Only the version key is checked; readProperties must merely accept what was written.
        window.writeProperties(properties);
        assertEquals("1.0", properties.getProperty("version"));
        window.readProperties(properties);
    }

    @Test
    public void exportHasOneRowPerSymptom() throws Exception {
        // One row per symptom. Body columns hold each level's full name, so the root's body_1 is
        // blank; property columns hold term names starting with the root "Symptom". Shallower
        // terms leave trailing columns blank, as in the last row.
        String expected = "measure_id\tsequence\tdiagnosis\tlocalisation\tdiagnosis_type\tside\tsymptom_type\tbody_1\tbody_2\tbody_3\tbody_4\tproperty_1\tproperty_2\tproperty_3\tproperty_4\n"
                + "1\t1\tTemporální epilepsie\tTemporální lalok\tFokální\tLevá\tiktální\t\tHlava\tHlava/Oko\t\tSymptom\tMotorický\tKlonus\t\n"
                + "1\t2\tTemporální epilepsie\tTemporální lalok\tFokální\tLevá\tiktální\t\tHlava\tHlava/Ústa\t\tSymptom\tAutomatismy\tOromandibulární\t\n"
                + "2\t1\tTemporální epilepsie\tTemporální lalok\tFokální\tLevá\tiktální\t\tHlava\tHlava/Oko\t\tSymptom\tMotorický\tKlonus\t\n"
                + "4\t1\tFrontální epilepsie\tFrontální lalok\tFokální\tPravá\tiktální\t\tKončetina\tKončetina/Horní\tKončetina/Horní/Prsty\tSymptom\tMotorický\tTonus\t\n"
                + "5\t1\tFrontální epilepsie\tFrontální lalok\tFokální\tPravá\tpostiktální\t\tHlava\t\t\tSymptom\tMotorický\t\t\n";
        AnalyzatorTopComponent window = new AnalyzatorTopComponent();
        // componentOpened writes the export that is compared below.
        window.componentOpened();
        File data = new File("Analyzator/RFiles/sequencesData");
        assertEquals(expected, new String(Files.readAllBytes(data.toPath()), "UTF-8"));

        // Without the RFiles folder the export is only logged.
        String userDir = System.getProperty("user.dir");
        // With user.dir pointing at an empty folder, the export path has no RFiles folder, and the
        // call must still return normally.
        System.setProperty("user.dir", Files.createTempDirectory("analyzator").toString());
        try {
            window.componentOpened();
        } finally {
            System.setProperty("user.dir", userDir);
        }
    }

    @Test
    public void processListsRulesOrNoRulesMessage() throws Exception {
        AnalyzatorTopComponent window = new AnalyzatorTopComponent();
        // The export must exist before runRScript reads it.
        window.componentOpened();
        pick((TermsDictComboBoxes) field(window, "body"), "Hlava");
        pick((TermsDictComboBoxes) field(window, "property"), "Motorický");
        // Chosen terms form the left side, and both measures are printed with three decimals.
        assertEquals("Hlava, Motorický => Temporální epilepsie\nSensitivity: 100.000 % \t  Specificity:  50.000 %  \n\n",
                AnalyzatorTopComponent.printResults(window.runRScript()).toString());

        // Nothing chosen: every single item is a left side.
        pick((TermsDictComboBoxes) field(window, "body"), "");
        pick((TermsDictComboBoxes) field(window, "property"), "");
        String all = AnalyzatorTopComponent.printResults(window.runRScript()).toString();
        assertTrue(all, all.startsWith("Hlava => Temporální epilepsie\nSensitivity: 100.000 % \t  Specificity:  50.000 %"));
        // n occurrences split the text into n+1 pieces, so this counts ten rules.
        assertEquals(10, all.split("Sensitivity").length - 1);

        ((JTextField) field(window, "senzitivityTF")).setText("100");
        ((JTextField) field(window, "specificityTF")).setText("100");
        // With both thresholds at 100 and only Automatismy chosen, no rule qualifies, and
        // printResults prints its fixed message.
        pick((TermsDictComboBoxes) field(window, "property"), "Automatismy");
        assertEquals("Nebyly nalezeny žádné pravidla\n", AnalyzatorTopComponent.printResults(window.runRScript()).toString());

        // A backslash in the path, as in a Windows one, reaches R as a plain character.
        File folder = new File(Files.createTempDirectory("analyzator\\").toFile(), "Analyzator/RFiles");
        folder.mkdirs();
        String userDir = System.getProperty("user.dir");
        // The script and data are copied so runRScript finds them under the new folder.
        for (String name : new String[]{"epilepticRules.R", "sequencesData"}) {
            Files.copy(new File(userDir, "Analyzator/RFiles/" + name).toPath(), new File(folder, name).toPath());
        }
        // The folder's grandparent, so that user.dir plus Analyzator/RFiles resolves back to
        // folder.
        System.setProperty("user.dir", folder.getParentFile().getParent());
        try {
            assertEquals("Nebyly nalezeny žádné pravidla\n", AnalyzatorTopComponent.printResults(window.runRScript()).toString());
            // getwd shows that runRScript set R's working directory to the RFiles folder with the
            // backslash intact.
            assertEquals(folder.getPath(), Rengine.getMainEngine().eval("getwd()").asString());
        } finally {
            System.setProperty("user.dir", userDir);
        }
    }

    @Test
    public void rulesArrayJoinsValuesAndSides() {
        // Rules arrive as an RFactor of label strings.
        RFactor rules = new RFactor();
        rules.add("{body_2=Hlava,body_3=Hlava/Oko,property_2=Motorický} => {diagnosis=Temporální epilepsie}");
        rules.add("{property_3=Tonus} => {diagnosis=Frontální epilepsie}");
        // Column names before '=' and the braces are dropped; left items are joined with ", " and
        // the right side follows " => ".
        assertArrayEquals(new String[]{"Hlava, Hlava/Oko, Motorický => Temporální epilepsie", "Tonus => Frontální epilepsie"},
                AnalyzatorTopComponent.getRulesArray(rules));
    }
}
