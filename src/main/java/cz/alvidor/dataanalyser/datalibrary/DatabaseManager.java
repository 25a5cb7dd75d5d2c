/*
 * Builds a fresh object graph from the database on every call. connect opens a connection and
 * applies the bundled schema script, loadTerms reads the whole term table into linked Term trees,
 * and getRoot and getPatients attach those Term objects to the rows they read. getPatients reads
 * patients, then measures, then symptoms, wiring each row to its parent through id maps filled by
 * the earlier query, so the queries must run in that order. Nothing is cached, so terms from two
 * different calls are never the same instances.
 */
package cz.alvidor.dataanalyser.datalibrary;

import cz.alvidor.dataanalyser.datalibrary.api.IDatabaseManager;
import cz.alvidor.dataanalyser.datalibrary.api.IMeasure;
import cz.alvidor.dataanalyser.datalibrary.api.IPatient;
import cz.alvidor.dataanalyser.datalibrary.api.ISymptom;
import cz.alvidor.dataanalyser.datalibrary.api.ITerm;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.openide.util.lookup.ServiceProvider;

/**
 * Reads the patients, their measures and symptoms and the term dictionaries from an H2 database.
 * Every call reads the database anew, so the data is always current.
 */
@ServiceProvider(service = IDatabaseManager.class)
public class DatabaseManager implements IDatabaseManager {

    /** System property with the JDBC URL; by default a database file under the working directory. */
    public static final String URL_PROPERTY = "analyzator.db.url";

    /**
     * The ServiceProvider annotation registers this class so Lookup.getDefault() can return it for
     * IDatabaseManager.
     */
    @Override
    public ITerm getRootProperty() {
        return getRoot("property");
    }

    @Override
    public ITerm getRootBody() {
        return getRoot("body");
    }

    /**
     * Looks up the root id by dictionary name, then loads every term, so the returned root already
     * carries its full linked subtree.
     */
    private ITerm getRoot(String dictionary) {
        try (Connection connection = connect();
                PreparedStatement statement = connection.prepareStatement("SELECT root_id FROM dictionary WHERE name = ?")) {
            statement.setString(1, dictionary);
            ResultSet rs = statement.executeQuery();
            rs.next();
            return loadTerms(connection).get(rs.getInt(1));
        } catch (SQLException ex) {
            // Wrapped unchecked because the interface methods declare no checked exceptions.
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public List<IPatient> getPatients() {
        // One Statement serves all three queries; running a new query closes the previous
        // ResultSet, so each result is read to the end before rs is reassigned.
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            Map<Integer, Term> terms = loadTerms(connection);
            // Insertion order follows ORDER BY id, so the returned list is in patient id order.
            Map<Integer, Patient> patients = new LinkedHashMap<Integer, Patient>();
            ResultSet rs = statement.executeQuery("SELECT id, diagnoza_id, typ_id, lokalizace_id, strana_id FROM patient ORDER BY id");
            while (rs.next()) {
                // getInt reads a SQL NULL as 0, which maps to a term only if some term has id 0.
                patients.put(rs.getInt(1), new Patient(terms.get(rs.getInt(2)), terms.get(rs.getInt(3)),
                        terms.get(rs.getInt(4)), terms.get(rs.getInt(5))));
            }
            Map<Integer, Measure> measures = new HashMap<Integer, Measure>();
            rs = statement.executeQuery("SELECT id, patient_id FROM measure ORDER BY id");
            while (rs.next()) {
                Measure measure = new Measure(patients.get(rs.getInt(2)));
                // Links both ways: measures join their patient's list in measure id order.
                measure.patient.measures.add(measure);
                measures.put(rs.getInt(1), measure);
            }
            // Sorting by measure and sequence number yields each measure's symptom list in the
            // order IMeasure documents.
            rs = statement.executeQuery("SELECT measure_id, body_id, property_id, start_time, sequence_number, typ FROM symptom ORDER BY measure_id, sequence_number");
            while (rs.next()) {
                measures.get(rs.getInt(1)).symptoms.add(new Symptom(terms.get(rs.getInt(2)), terms.get(rs.getInt(3)),
                        rs.getTime(4), rs.getInt(5), rs.getString(6)));
            }
            // Copies into a list typed by the interface.
            return new ArrayList<IPatient>(patients.values());
        } catch (SQLException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Opens the database named by URL_PROPERTY and creates the schema where it is absent.
     */
    private static Connection connect() throws SQLException {
        // The default URL is relative, so it resolves against the working directory; callers close
        // each new connection through try-with-resources.
        Connection connection = DriverManager.getConnection(System.getProperty(URL_PROPERTY, "jdbc:h2:./Analyzator/data"), "sa", "");
        // The schema script is read from this class's package and run on every connection.
        try (InputStream schema = DatabaseManager.class.getResourceAsStream("schema.sql");
                Statement statement = connection.createStatement()) {
            // Splits the script at ';' and skips blank pieces, such as the text after the last
            // semicolon.
            for (String sql : new String(schema.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                if (!sql.isBlank()) {
                    statement.execute(sql);
                }
            }
        } catch (IOException ex) {
            // Rewrapped so connect declares only SQLException.
            throw new SQLException(ex);
        }
        return connection;
    }

    /** All terms by id, linked to their parents and children. */
    private static Map<Integer, Term> loadTerms(Connection connection) throws SQLException {
        // Kept in id order; the linking pass walks this order, so each children list also comes
        // out in id order.
        Map<Integer, Term> terms = new LinkedHashMap<Integer, Term>();
        // Parent ids wait for a second pass because a parent may have a larger id and not exist
        // yet when its child row is read. Keys are Term objects compared by identity.
        Map<Term, Integer> parentIds = new HashMap<Term, Integer>();
        try (Statement statement = connection.createStatement()) {
            ResultSet rs = statement.executeQuery("SELECT id, name, parent_id FROM term ORDER BY id");
            while (rs.next()) {
                Term term = new Term(rs.getString(2));
                terms.put(rs.getInt(1), term);
                // getObject keeps a NULL parent as null instead of 0.
                parentIds.put(term, (Integer) rs.getObject(3));
            }
        }
        for (Term term : terms.values()) {
            // terms.get(null) returns null, so terms without a parent, or with an unknown parent
            // id, stay roots.
            term.parent = terms.get(parentIds.get(term));
            if (term.parent != null) {
                term.parent.children.add(term);
            }
        }
        return terms;
    }

    /**
     * A node of the linked tree built by loadTerms; the children list fills during its linking
     * pass.
     */
    private static class Term implements ITerm {

        private final String name;
        private Term parent;
        private final List<ITerm> children = new ArrayList<ITerm>();

        Term(String name) {
            this.name = name;
        }

        @Override
        public List<ITerm> getHierarchy() {
            // Recurses up to the root, which starts a new list; each level then appends itself,
            // giving e.g. [root, Hlava, Oko].
            List<ITerm> hierarchy = parent == null ? new ArrayList<ITerm>() : parent.getHierarchy();
            hierarchy.add(this);
            return hierarchy;
        }

        @Override
        public String getFullName() {
            List<ITerm> hierarchy = getHierarchy();
            StringBuilder fullName = new StringBuilder();
            // Starting at 1 skips the root, so [root, Hlava, Oko] gives "Hlava/Oko" and a root
            // gives "".
            for (int i = 1; i < hierarchy.size(); i++) {
                fullName.append(i > 1 ? "/" : "").append(hierarchy.get(i).getTermName());
            }
            return fullName.toString();
        }

        @Override
        public String getTermName() {
            return name;
        }

        @Override
        public List<ITerm> getChildren() {
            return children;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Its terms are fixed at construction; getPatients fills its measures afterwards.
     */
    private static class Patient implements IPatient {

        private final List<IMeasure> measures = new ArrayList<IMeasure>();
        private final ITerm diagnoza, typ, lokalizace, strana;

        Patient(ITerm diagnoza, ITerm typ, ITerm lokalizace, ITerm strana) {
            this.diagnoza = diagnoza;
            this.typ = typ;
            this.lokalizace = lokalizace;
            this.strana = strana;
        }

        @Override
        public List<IMeasure> getMeasures() {
            return measures;
        }

        @Override
        public ITerm getDiagnoza() {
            return diagnoza;
        }

        @Override
        public ITerm getTyp() {
            return typ;
        }

        @Override
        public ITerm getLokalizace() {
            return lokalizace;
        }

        @Override
        public ITerm getStrana() {
            return strana;
        }
    }

    /**
     * Keeps its patient so getPatients can append it to that patient's measures.
     */
    private static class Measure implements IMeasure {

        private final Patient patient;
        private final List<ISymptom> symptoms = new ArrayList<ISymptom>();

        Measure(Patient patient) {
            this.patient = patient;
        }

        @Override
        public List<ISymptom> getSymptoms() {
            return symptoms;
        }

        @Override
        public IPatient getPatient() {
            return patient;
        }
    }

    /**
     * Holds the values of one symptom row as read.
     */
    private static class Symptom implements ISymptom {

        private final ITerm body, property;
        private final Time startTime;
        private final int sequenceNumber;
        private final String typ;

        Symptom(ITerm body, ITerm property, Time startTime, int sequenceNumber, String typ) {
            this.body = body;
            this.property = property;
            this.startTime = startTime;
            this.sequenceNumber = sequenceNumber;
            this.typ = typ;
        }

        @Override
        public ITerm getBody() {
            return body;
        }

        @Override
        public ITerm getProperty() {
            return property;
        }

        @Override
        public Time getStart_time() {
            return startTime;
        }

        @Override
        public int getSequenceNumber() {
            return sequenceNumber;
        }

        @Override
        public String getTyp() {
            return typ;
        }
    }
}
