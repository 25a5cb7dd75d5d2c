/*
 * Tree node shared by both dictionaries; getHierarchy gives the path from the root from which
 * getFullName is built.
 */
package cz.alvidor.dataanalyser.datalibrary.api;

import java.util.List;

/**
 * A term of a dictionary tree. toString() gives the term name.
 */
public interface ITerm {

    /** The dictionary root first, this term last. */
    List<ITerm> getHierarchy();

    /** Names of the hierarchy below the root joined with '/'; empty for a root. */
    String getFullName();

    String getTermName();

    List<ITerm> getChildren();
}
