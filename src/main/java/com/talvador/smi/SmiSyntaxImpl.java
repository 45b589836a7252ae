/*
 * Holds one syntax as six values fixed at construction. Every getter returns its field unchanged,
 * and toString gives the SYNTAX clause text.
 */
package com.talvador.smi;

import java.util.List;

/**
 * An immutable {@link SmiSyntax}.
 */
public class SmiSyntaxImpl implements SmiSyntax {

    private final String syntaxClause;
    private final SmiSyntaxType type;
    private final int smiSyntax;
    /**
     * Kept as passed to the constructor and may be null, as getElements documents.
     */
    private final List<SmiSyntaxElement> elements;
    private final SmiSyntax resolvedSyntax;
    private final String resolvedDisplayHint;

    public SmiSyntaxImpl(String syntaxClause, SmiSyntaxType type, int smiSyntax,
                         List<SmiSyntaxElement> elements) {
        // Delegates with a null resolved syntax and display hint. This matches what SmiSyntax
        // documents for a syntax that is not a textual convention.
        this(syntaxClause, type, smiSyntax, elements, null, null);
    }

    public SmiSyntaxImpl(String syntaxClause, SmiSyntaxType type, int smiSyntax,
                         List<SmiSyntaxElement> elements, SmiSyntax resolvedSyntax,
                         String resolvedDisplayHint) {
        this.syntaxClause = syntaxClause;
        this.type = type;
        this.smiSyntax = smiSyntax;
        this.elements = elements;
        this.resolvedSyntax = resolvedSyntax;
        this.resolvedDisplayHint = resolvedDisplayHint;
    }

    @Override
    public String getSyntaxClause() {
        return syntaxClause;
    }

    @Override
    public SmiSyntaxType getType() {
        return type;
    }

    @Override
    public int getSyntax() {
        return smiSyntax;
    }

    @Override
    public List<SmiSyntaxElement> getElements() {
        return elements;
    }

    @Override
    public SmiSyntax getResolvedSyntax() {
        return resolvedSyntax;
    }

    @Override
    public String getResolvedDisplayHint() {
        return resolvedDisplayHint;
    }

    @Override
    public String toString() {
        // Printing or concatenating a syntax therefore shows its SYNTAX clause text.
        return syntaxClause;
    }
}
