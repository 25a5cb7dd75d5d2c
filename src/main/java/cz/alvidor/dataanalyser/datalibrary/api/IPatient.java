/*
 * A patient with its measures and four dictionary terms.
 */
package cz.alvidor.dataanalyser.datalibrary.api;

import java.util.List;

public interface IPatient {

    List<IMeasure> getMeasures();

    ITerm getDiagnoza();

    ITerm getTyp();

    ITerm getLokalizace();

    ITerm getStrana();
}
