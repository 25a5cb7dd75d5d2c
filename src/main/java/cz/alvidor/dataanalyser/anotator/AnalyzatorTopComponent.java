/*
 * A NetBeans window that exports patient symptom data to a tab-separated file and runs an R
 * rule-mining script over that file via JRI, then shows the rules the script returns. Each time
 * the window opens, componentOpened calls getDBData and writeDataFile to rewrite the data file
 * under the working directory. Pressing the button calls runRScript, which reads the selected body
 * and property terms and the two threshold fields, and then printResults and getRulesArray format
 * what the script leaves in export. The static manager is shared by all instances and by the
 * static getDBData. The button is enabled only while the validation panel reports no problem with
 * the two fields.
 */
package cz.alvidor.dataanalyser.anotator;

import cz.alvidor.dataanalyser.anotator.terms.TermsDictComboBoxes;
import cz.alvidor.dataanalyser.datalibrary.api.IDatabaseManager;
import cz.alvidor.dataanalyser.datalibrary.api.IMeasure;
import cz.alvidor.dataanalyser.datalibrary.api.IPatient;
import cz.alvidor.dataanalyser.datalibrary.api.ISymptom;
import cz.alvidor.dataanalyser.datalibrary.api.ITerm;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.netbeans.api.settings.ConvertAsProperties;
import org.netbeans.validation.api.Validator;
import org.netbeans.validation.api.ValidatorUtils;
import org.netbeans.validation.api.builtin.stringvalidation.StringValidators;
import org.netbeans.validation.api.ui.swing.SwingValidationGroup;
import org.netbeans.validation.api.ui.swing.ValidationPanel;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.windows.TopComponent;
import org.rosuda.JRI.RFactor;
import org.rosuda.JRI.RList;
import org.rosuda.JRI.Rengine;

/**
 * Registers the window in editor mode, not opened at startup, with an open action under
 * Menu/Window; its state is persisted through writeProperties and readProperties.
 */
@ConvertAsProperties(
        dtd = "-//cz.alvidor.dataanalyser.anotator//Analyzator//EN",
        autostore = false)
@TopComponent.Description(
        preferredID = "AnalyzatorTopComponent",
        persistenceType = TopComponent.PERSISTENCE_ALWAYS)
@TopComponent.Registration(mode = "editor", openAtStartup = false)
@ActionID(category = "Window", id = "cz.alvidor.dataanalyser.anotator.AnalyzatorTopComponent")
@ActionReference(path = "Menu/Window", position = 333)
@TopComponent.OpenActionRegistration(
        displayName = "#CTL_AnalyzatorAction",
        preferredID = "AnalyzatorTopComponent")
public final class AnalyzatorTopComponent extends TopComponent {
    /**
     * Looked up only once, by the first constructor, and then shared; getDBData is static but
     * still dereferences this field, so an instance must be constructed before it is called.
     */
    private static IDatabaseManager manager;
    /**
     * Created in initPanel; runRScript reads its selected term to build the property part of the R
     * vector.
     */
    private TermsDictComboBoxes property;
    /**
     * Created in initPanel; runRScript reads its selected term to build the body part of the R
     * vector.
     */
    private TermsDictComboBoxes body;
    /**
     * Holds the validator for both threshold fields; the panel built from it reports the first
     * failing field as its problem.
     */
    private final SwingValidationGroup group = SwingValidationGroup.create();
    private final ValidationPanel validPanel;

    public AnalyzatorTopComponent() {
        // The null check means later instances reuse the manager found by the first one.
        if (manager == null) {
            manager = Lookup.getDefault().lookup(IDatabaseManager.class);
        }
        // Must run first, because initPanel adds to panel and the validators attach to the text
        // fields, and all of these are created here.
        initComponents();
        // Merged so that every check must pass: non-empty, no whitespace, a valid number, an
        // integer, non-negative and within 1 to 100. For example "80" passes, while "", "0", "5.5"
        // and "1 0" fail.
        Validator<String> posIntValidator = ValidatorUtils.merge(
                StringValidators.REQUIRE_NON_EMPTY_STRING,
                ValidatorUtils.merge(
                StringValidators.NO_WHITESPACE,
                ValidatorUtils.merge(
                StringValidators.REQUIRE_VALID_NUMBER,
                ValidatorUtils.merge(
                StringValidators.REQUIRE_VALID_INTEGER,
                ValidatorUtils.merge(
                StringValidators.REQUIRE_NON_NEGATIVE_NUMBER,
                StringValidators.numberRange(1, 100)))))); // Nezaporne cislo <1-100>

        // Needs both manager and panel, so it can only run after the lookup and initComponents.
        initPanel();

        group.add(senzitivityTF, posIntValidator);
        group.add(specificityTF, posIntValidator);

        validPanel = new ValidationPanel(group);

        // Fires whenever validation state changes, and ties the button to it so runRScript only
        // parses field text that has passed every check.
        validPanel.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                if (validPanel.getProblem() == null) {
                    processBT.setEnabled(true);
                }
                else {
                    processBT.setEnabled(false);
                }
            }
        });


        setName(Bundle.CTL_AnalyzatorTopComponent());
        setToolTipText(Bundle.HINT_AnalyzatorTopComponent());

    }

    /**
     * Builds two term pickers from the manager's root property and root body terms and adds them
     * to panel, whose vertical BoxLayout stacks property above body.
     */
    public void initPanel() {

        property = new TermsDictComboBoxes("Symptom", 3, manager.getRootProperty(), false);
        body = new TermsDictComboBoxes("Místo", 3, manager.getRootBody(), false);
        panel.add(property);
        panel.add(body);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        senzitivityTF = new javax.swing.JTextField();
        specificityTF = new javax.swing.JTextField();
        processBT = new javax.swing.JButton();
        panel = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        outputTA = new javax.swing.JTextArea();

        setPreferredSize(new java.awt.Dimension(525, 300));

        org.openide.awt.Mnemonics.setLocalizedText(jLabel1, org.openide.util.NbBundle.getMessage(AnalyzatorTopComponent.class, "AnalyzatorTopComponent.jLabel1.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(jLabel2, org.openide.util.NbBundle.getMessage(AnalyzatorTopComponent.class, "AnalyzatorTopComponent.jLabel2.text")); // NOI18N

        senzitivityTF.setColumns(5);
        senzitivityTF.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        senzitivityTF.setText(org.openide.util.NbBundle.getMessage(AnalyzatorTopComponent.class, "AnalyzatorTopComponent.senzitivityTF.text")); // NOI18N
        senzitivityTF.setCursor(new java.awt.Cursor(java.awt.Cursor.TEXT_CURSOR));
        senzitivityTF.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                senzitivityTFActionPerformed(evt);
            }
        });

        specificityTF.setColumns(5);
        specificityTF.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        specificityTF.setText(org.openide.util.NbBundle.getMessage(AnalyzatorTopComponent.class, "AnalyzatorTopComponent.specificityTF.text")); // NOI18N
        specificityTF.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                specificityTFActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(processBT, org.openide.util.NbBundle.getMessage(AnalyzatorTopComponent.class, "AnalyzatorTopComponent.processBT.text")); // NOI18N
        processBT.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                processBTActionPerformed(evt);
            }
        });

        panel.setMaximumSize(new java.awt.Dimension(900, 70));
        panel.setMinimumSize(new java.awt.Dimension(900, 70));
        panel.setPreferredSize(new java.awt.Dimension(500, 70));
        // Y_AXIS stacking places the term pickers added by initPanel one above the other within
        // the fixed 70-pixel height.
        panel.setLayout(new javax.swing.BoxLayout(panel, javax.swing.BoxLayout.Y_AXIS));

        org.openide.awt.Mnemonics.setLocalizedText(jLabel3, org.openide.util.NbBundle.getMessage(AnalyzatorTopComponent.class, "AnalyzatorTopComponent.jLabel3.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(jLabel4, org.openide.util.NbBundle.getMessage(AnalyzatorTopComponent.class, "AnalyzatorTopComponent.jLabel4.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(jLabel5, org.openide.util.NbBundle.getMessage(AnalyzatorTopComponent.class, "AnalyzatorTopComponent.jLabel5.text")); // NOI18N

        jPanel1.setMaximumSize(new java.awt.Dimension(0, 0));
        jPanel1.setPreferredSize(new java.awt.Dimension(0, 0));
        jPanel1.setLayout(new java.awt.BorderLayout());

        jScrollPane1.setMaximumSize(new java.awt.Dimension(0, 0));
        jScrollPane1.setMinimumSize(new java.awt.Dimension(0, 0));
        jScrollPane1.setPreferredSize(new java.awt.Dimension(0, 0));

        outputTA.setTabSize(0);
        outputTA.setAutoscrolls(false);
        outputTA.setMaximumSize(new java.awt.Dimension(0, 0));
        outputTA.setMinimumSize(new java.awt.Dimension(0, 0));
        outputTA.setName(""); // NOI18N
        jScrollPane1.setViewportView(outputTA);

        jPanel1.add(jScrollPane1, java.awt.BorderLayout.CENTER);
        jScrollPane1.getAccessibleContext().setAccessibleParent(jPanel1);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // Rows from top to bottom are the term pickers, the two labelled fields with their side
        // labels and the button, one more label, and the scrolling output area.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addContainerGap())
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(panel, javax.swing.GroupLayout.DEFAULT_SIZE, 900, Short.MAX_VALUE)
                        .addGap(13, 13, 13))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabel2)
                                    .addComponent(jLabel1))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(senzitivityTF, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(specificityTF, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addGap(14, 14, 14)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                    .addComponent(jLabel4, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jLabel5, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGap(18, 18, 18)
                                .addComponent(processBT))
                            .addComponent(jLabel3))
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(panel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(senzitivityTF, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel4))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(specificityTF, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(processBT)
                    .addComponent(jLabel5, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(42, 42, 42)
                .addComponent(jLabel3)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, 99, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Builds a table with one header row followed by one row per symptom, across every measure of
     * every patient. Each column lives in its own list whose first element is the header, so all
     * lists must grow by exactly one entry per symptom; the final loop then joins the lists index
     * by index into tab-separated lines.
     */
    public static StringBuilder getDBData() {


        StringBuilder dataExport = new StringBuilder();

        List<IPatient> patientsList = manager.getPatients();
        List<ISymptom> symptomsList = new ArrayList<ISymptom>();
        ArrayList measure_id_List = new ArrayList();
        measure_id_List.add("measure_id");
        ArrayList start_time_List = new ArrayList();
        start_time_List.add("start_time");
        ArrayList sequence_number_List = new ArrayList();
        sequence_number_List.add("sequence");
        ArrayList diagnosis_List = new ArrayList();
        diagnosis_List.add("diagnosis");
        ArrayList localisation_List = new ArrayList();
        localisation_List.add("localisation");
        ArrayList side_List = new ArrayList();
        side_List.add("side");
        ArrayList diagnosis_type_List = new ArrayList();
        diagnosis_type_List.add("diagnosis_type");
        ArrayList symptom_type_List = new ArrayList();
        symptom_type_List.add("symptom_type");
        ArrayList body_List = new ArrayList();
        // The header is four tab-joined names, because each body cell below is itself four
        // tab-separated fields; the property header follows the same rule.
        body_List.add("body_1\tbody_2\tbody_3\tbody_4");
        ArrayList property_List = new ArrayList();
        property_List.add("property_1\tproperty_2\tproperty_3\tproperty_4");

        // Measures are numbered consecutively from 1 across all patients, and every measure takes
        // a number even if it has no symptoms. For example, two measures for the first patient and
        // one for the second get 1, 2 and 3.
        int measureId = 1;


        for (int i = 0; i < patientsList.size(); i++) {

            for (int j = 0; j < patientsList.get(i).getMeasures().size(); j++) {

                IMeasure measure = patientsList.get(i).getMeasures().get(j);
                
                for (int k = 0; k < measure.getSymptoms().size(); k++) {

                    ISymptom symptom = measure.getSymptoms().get(k);
                    symptomsList.add(symptom);
                    StringBuilder body = new StringBuilder();
                    // Pads or cuts the body hierarchy to exactly four tab-separated cells using
                    // full names. A two-level hierarchy [a, b] gives "a\tb\t\t", and any levels
                    // past the fourth are dropped.
                    for (int l = 0; l < 4; l++) {
                        if (l < symptom.getBody().getHierarchy().size()) {
                            body.append(symptom.getBody().getHierarchy().get(l).getFullName());
                        }
                        else {
                            body.append("");
                        }
                        if (l < 3) {
                            body.append("\t");
                        }
                    }
                    StringBuilder property = new StringBuilder();
                    // Works like the body loop, but uses term names instead of full names.
                    for (int l = 0; l < 4; l++) {
                        if (l < symptom.getProperty().getHierarchy().size()) {
                            property.append(symptom.getProperty().getHierarchy().get(l).getTermName());
                        }
                        else {
                            property.append("");
                        }
                        if (l < 3) {
                            property.append("\t");
                        }
                    }
                    measure_id_List.add(measureId);
                    start_time_List.add(symptom.getStart_time());
                    // Adds one to the stored sequence number, so 0 is written as 1.
                    sequence_number_List.add(symptom.getSequenceNumber() + 1);
                    // The patient's diagnosis, type, localisation and side are repeated on every
                    // symptom row of each of that patient's measures.
                    diagnosis_List.add(measure.getPatient().getDiagnoza().getTermName());
                    diagnosis_type_List.add(measure.getPatient().getTyp().getTermName());
                    localisation_List.add(measure.getPatient().getLokalizace().getTermName());
                    side_List.add(measure.getPatient().getStrana().getTermName());
                    symptom_type_List.add(symptom.getTyp());
                    body_List.add(body);
                    property_List.add(property);

                }
                measureId++;
            }


        }

        // Index 0 gives the header row. The written column order is measure_id, sequence,
        // diagnosis, localisation, diagnosis_type, side, symptom_type, then the four body and four
        // property cells, and each line ends with a newline.
        for (int i = 0; i < measure_id_List.size(); i++) {
            dataExport.append(measure_id_List.get(i).toString() + "\t"
                    + sequence_number_List.get(i).toString() + "\t"
                    + diagnosis_List.get(i).toString() + "\t"
                    + localisation_List.get(i).toString() + "\t"
                    + diagnosis_type_List.get(i).toString() + "\t"
                    + side_List.get(i).toString() + "\t"
                    + symptom_type_List.get(i).toString() + "\t"
                    + body_List.get(i).toString() + "\t"
                    + property_List.get(i).toString() + "\n");
        }

        return dataExport;
    }

    /**
     * Overwrites the file named sequencesData in Analyzator/RFiles under the working directory,
     * using FileWriter's platform default charset. If that directory does not exist, FileWriter
     * throws IOException.
     */
    public static void writeDataFile(StringBuilder data) throws IOException {

        String filePath = System.getProperty("user.dir") + File.separator + "Analyzator" + File.separator + "RFiles" + File.separator + "sequencesData";
        FileWriter writer = new FileWriter(filePath);

        writer.write(data.toString());
        writer.close();

    }

    /**
     * Clears the output, runs the script and prints its formatted rules. All of this happens on
     * the Swing event thread, so the window does not respond until R finishes.
     */
    private void processBTActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_processBTActionPerformed
        outputTA.setText("");
        RList results = runRScript();
        outputTA.append(printResults(results).toString());
    }//GEN-LAST:event_processBTActionPerformed

    private void senzitivityTFActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_senzitivityTFActionPerformed
    }//GEN-LAST:event_senzitivityTFActionPerformed

    private void specificityTFActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_specificityTFActionPerformed
    }//GEN-LAST:event_specificityTFActionPerformed

    /**
     * Reuses JRI's main engine if one exists, or starts one with --no-save. It then turns the
     * selected body and property terms into an R character vector, sets lhsVect, sens_value,
     * spec_value and switch_val, changes R's working directory to RFiles, sources
     * epilepticRules.R, reads the export list and ends the engine.
     */
    public RList runRScript() {

        Rengine engine = Rengine.getMainEngine();
        if (engine == null) {
            engine = new Rengine(new String[]{"--no-save"}, false, null);

        }
        ITerm termBody = body.getSelectedItem();
        ITerm termProperty = property.getSelectedItem();

        StringBuilder body_id = new StringBuilder();
        // Starts at index 1, so hierarchy level 0 is never written, and labels index i as level
        // i+1. Items before the last whose toString is empty are skipped. The last item is always
        // added, with no trailing comma. For example, [root, Head, Left] gives
        // "body_2=Head","body_3=Left".
        for (int i = 1; i <= termBody.getHierarchy().size() - 1; i++) {
            if (i != termBody.getHierarchy().size() - 1) {
                if (!termBody.getHierarchy().get(i).toString().isEmpty()) {
                    body_id.append("\"body_" + (i + 1) + "=" + termBody.getHierarchy().get(i).getFullName() + "\"" + ",");
                }
            }
            else {
                body_id.append("\"body_" + (i + 1) + "=" + termBody.getHierarchy().get(i).getFullName() + "\"");
            }
        }
        StringBuilder property_id = new StringBuilder();

        // Works like the body loop, but with property_ labels and term names.
        for (int i = 1; i <= termProperty.getHierarchy().size() - 1; i++) {
            if (i != termProperty.getHierarchy().size() - 1) {
                if (!termProperty.getHierarchy().get(i).toString().isEmpty()) {
                    property_id.append("\"property_" + (i + 1) + "=" + termProperty.getHierarchy().get(i).getTermName() + "\"" + ",");

                }
            }
            else {
                property_id.append("\"property_" + (i + 1) + "=" + termProperty.getHierarchy().get(i).getTermName() + "\"");

            }
        }

        StringBuilder symptom = new StringBuilder();

        // Picks one of four shapes, depending on whether each selected term's full name is empty,
        // and puts a comma between the parts only when both are present. For example, an empty
        // body with property hierarchy [root, Pain] gives c("property_2=Pain").
        if (termBody.getFullName().isEmpty() && termProperty.getFullName().isEmpty()) {
            symptom.append("c()");
        }
        else if (termBody.getFullName().isEmpty()) {
            symptom.append("c(" + property_id + ")");
        }
        else if (termProperty.getFullName().isEmpty()) {
            symptom.append("c(" + body_id + ")");
        }
        else {
            symptom.append("c(" + body_id + "," + property_id + ")");
        }

        // Turns a percentage into a fraction, so "80" becomes 0.8. The validator keeps the text to
        // an integer from 1 to 100, so parseInt gets a value it can parse.
        double spec_value = (double) Integer.parseInt(specificityTF.getText()) / 100;
        double sens_value = (double) Integer.parseInt(senzitivityTF.getText()) / 100;
        // Each value is inserted directly into the text of an R assignment and evaluated, so these
        // variables exist in R before the script is sourced.
        engine.eval("lhsVect <-" + symptom);
        engine.eval("sens_value <-" + sens_value);
        engine.eval("spec_value <-" + spec_value);

        String rPath = "\"" + System.getProperty("user.dir") + File.separator + "Analyzator" + File.separator + "RFiles" + "\"";
        // Doubles each backslash so a Windows path survives as an R string literal; for example,
        // C:\x becomes C:\\x.
        engine.eval("setwd(" + rPath.replace("\\", "\\\\") + ")");

        // switch_val is 1 when neither ID string has content, which happens when both hierarchies
        // have at most one level, and 2 otherwise. The same script is sourced in both cases.
        if (body_id.toString().isEmpty() && property_id.toString().isEmpty()) {
            int switch_val = 1;
            engine.eval("switch_val <-" + switch_val);
            engine.eval("source('epilepticRules.R')");
        }
        else {
            int switch_val = 2;
            engine.eval("switch_val <-" + switch_val);
            engine.eval("source('epilepticRules.R')");
        }

        // Expects the script to leave a list in the R variable export. That list is read before
        // end() shuts the engine down.
        RList results = engine.eval("export").asList();
        engine.eval("error_value").asString();
        engine.end();
        return results;


    }

    /**
     * Reads the rule factor at position 0 and the sensitivity and specificity vectors at positions
     * 4 and 5, all matched by index. Each rule is printed followed by its two measures as
     * percentages with three decimals, so 0.8125 appears as 81.250. If position 0 is null, a
     * single fixed message is printed instead.
     */
    public static StringBuilder printResults(RList results) {

        StringBuilder stringToPrint = new StringBuilder();

        if (results.at(0) != null) {
            RFactor rulesString = results.at(0).asFactor();
            String[] rules = getRulesArray(rulesString);
            double[] sensitivity = results.at(4).asDoubleArray();
            double[] specificity = results.at(5).asDoubleArray();

            for (int i = 0; i < rules.length; i++) {
                stringToPrint.append(rules[i] + "\n");

                // "%%" prints a literal percent sign after each value.
                String g = String.format("Sensitivity: %.3f %%" + " \t " + " Specificity:  %.3f %%" + "  \n\n", sensitivity[i] * 100, specificity[i] * 100);
                stringToPrint.append(g);

            }
        }
        else {
            stringToPrint.append("Nebyly nalezeny žádné pravidla" + "\n");
        }



        return stringToPrint;

    }

    /**
     * Splits each rule on "=>", then reduces each side to the text that follows every "=" up to
     * the next comma, pipe or closing brace, with sides joined by " => ". For example,
     * "{body_2=Head,property_2=Pain} => {diagnosis=X}" becomes "Head, Pain => X".
     */
    public static String[] getRulesArray(RFactor rules) {

        // The inner arrays of length 2 are replaced by the result of split, so a rule with no "=>"
        // keeps a single side.
        String[][] sides = new String[rules.size()][2];


        for (int i = 0; i < rules.size(); i++) {

            sides[i] = rules.at(i).toString().split("=>");

        }


        // The lazy group stops at the first delimiter, so each match captures a single value.
        // Inside the brackets the pipe is matched literally, not as alternation.
        Pattern pattern = Pattern.compile("=(.*?)[,|}]");



        String[] stringOfRules = new String[sides.length];
        for (int i = 0; i < rules.size(); i++) {
            stringOfRules[i] = "";


            for (int j = 0; j < sides[i].length; j++) {

                Matcher matcher = pattern.matcher(sides[i][j]);
                String pom = "";
                // Adds the arrow only before the second and later sides, so the left side starts
                // the string with no prefix.
                if (j > 0) {
                    pom += " => ";
                }
                int counter = 0;

                while (matcher.find()) {
                    // Uses counter to put ", " between values on the same side but not before the
                    // first one.
                    if (counter == 0) {
                        pom += matcher.group(1);
                    }
                    else {
                        pom += ", " + matcher.group(1);
                    }
                    counter++;

                }

                stringOfRules[i] = stringOfRules[i].concat(pom);


            }

        }

        return stringOfRules;
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea outputTA;
    private javax.swing.JPanel panel;
    private javax.swing.JButton processBT;
    private javax.swing.JTextField senzitivityTF;
    private javax.swing.JTextField specificityTF;
    // End of variables declaration//GEN-END:variables

    @Override
    public void componentOpened() {

        // Rewrites the data file every time the window opens, so the script reads the current
        // database contents. An I/O failure is only logged, and the output is cleared either way.
        try {
            writeDataFile(AnalyzatorTopComponent.getDBData());
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }

        outputTA.setText("");

    }

    @Override
    public void componentClosed() {
    }

    void writeProperties(java.util.Properties properties) {
        // Stores only a version marker for the properties-based persistence declared on the class.
        properties.setProperty("version", "1.0");
    }

    void readProperties(java.util.Properties properties) {
        String version = properties.getProperty("version");
    }
}
