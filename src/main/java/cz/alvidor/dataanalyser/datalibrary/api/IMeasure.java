/*
 * A measure linking back to its patient and holding its symptoms.
 */
package cz.alvidor.dataanalyser.datalibrary.api;

import java.util.List;

public interface IMeasure {

    /** Ordered by sequence number. */
    List<ISymptom> getSymptoms();

    IPatient getPatient();
}
