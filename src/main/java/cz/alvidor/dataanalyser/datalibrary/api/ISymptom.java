/*
 * One symptom: body and property terms, start time, order and typ.
 */
package cz.alvidor.dataanalyser.datalibrary.api;

import java.sql.Time;

public interface ISymptom {

    ITerm getBody();

    ITerm getProperty();

    Time getStart_time();

    /** Zero-based order of the symptom within its measure. */
    int getSequenceNumber();

    String getTyp();
}
