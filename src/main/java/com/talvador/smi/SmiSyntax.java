package com.talvador.smi;

import java.util.List;

/**
 * The SYNTAX of an object or textual convention.
 */
public interface SmiSyntax {

    /**
     * @return the text of the SYNTAX clause.
     */
    String getSyntaxClause();

    SmiSyntaxType getType();

    /**
     * @return the BER syntax of the values.
     */
    int getSyntax();

    /**
     * @return the enumerations or ranges, or {@code null}.
     */
    List<SmiSyntaxElement> getElements();

    /**
     * @return for a textual convention the syntax it is based on, else {@code null}.
     */
    SmiSyntax getResolvedSyntax();

    /**
     * @return for a textual convention its effective DISPLAY-HINT, else {@code null}.
     */
    String getResolvedDisplayHint();
}
