/*
 * Carries the list of SMI errors from a failed parse and builds its message from them.
 */
package com.talvador.smi;

import java.util.List;

public final class SmiParseException extends Exception {
    private static final long serialVersionUID = -4652890862759472525L;
    private final List<SmiError> errors;

    public SmiParseException(List<SmiError> errors) {
        this.errors = errors;
    }

    @Override
    public final String getMessage() {
        // Joins every error's message with a blank line after each one, the last included; an
        // empty list gives an empty message.
        StringBuilder message = new StringBuilder();
        for (SmiError error : errors) {
            message.append(error.getMessage()).append("\n\n");
        }
        return message.toString();
    }

    public final List<SmiError> getErrorList() {
        return errors;
    }

    @Override
    public final String toString() {
        return "SmiParseException{" +
                "errorList=" + errors +
                '}';
    }
}
