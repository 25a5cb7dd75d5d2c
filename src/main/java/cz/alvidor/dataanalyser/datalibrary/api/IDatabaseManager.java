/*
 * Entry to the data library: the roots of both term dictionaries, and the patients with their
 * measures and symptoms.
 */
package cz.alvidor.dataanalyser.datalibrary.api;

import java.util.List;

/**
 * The program's data, found through Lookup.getDefault().
 */
public interface IDatabaseManager {

    /** Root of the symptom (property) dictionary; its full name is empty. */
    ITerm getRootProperty();

    /** Root of the body place dictionary; its full name is empty. */
    ITerm getRootBody();

    List<IPatient> getPatients();
}
