/*
 * Holds one error found while parsing an SMI module. It records the module name, an error number,
 * a long and a short message, where the error starts and ends, the text at fault and the
 * alternatives that were expected. Every field is set once in the constructor and read back
 * through the SmiErrorInfo getters, and toString prints them all.
 */
package com.talvador.smi;

import java.util.Arrays;

public final class SmiError implements SmiErrorInfo {
    private final String moduleName;
    private final int errorNumber;
    private final String message;
    private final String shortMessage;
    /**
     * Where the faulty text starts, as a column paired with row; endColumn and endRow mark where
     * it ends.
     */
    private final int column;
    private final int row;
    private final int endColumn;
    private final int endRow;
    /**
     * A position kept apart from the row and column pair; the JSON converter writes it as a field
     * of its own.
     */
    private final int position;
    private final String defectiveText;
    /**
     * May be null, in which case both toString and the JSON converter print null.
     */
    private final String[] expectedText;

    /**
     * Note the argument order: row comes before column here, while the fields are declared column
     * first, so callers must pass the row first.
     */
    public SmiError(String moduleName, int row, int column, int endRow, int endColumn, int position, int errorNumber,
                    String message, String shortMessage, String defectiveText, String[] expectedText) {
        this.moduleName = moduleName;
        this.row = row;
        this.column = column;
        this.endRow = endRow;
        this.endColumn = endColumn;
        this.position = position;
        this.errorNumber = errorNumber;
        this.message = message;
        this.shortMessage = shortMessage;
        this.defectiveText = defectiveText;
        this.expectedText = expectedText;
    }

    @Override
    public final int getColumn() {
        return column;
    }

    @Override
    public final int getEndColumn() {
        return endColumn;
    }

    @Override
    public final int getErrorNumber() {
        return errorNumber;
    }

    @Override
    public final String getMessage() {
        return message;
    }

    @Override
    public final String getShortMessage() {
        return shortMessage;
    }

    @Override
    public final String getDefectiveText() {
        return defectiveText;
    }

    @Override
    public final int getRow() {
        return row;
    }

    @Override
    public final int getEndRow() {
        return endRow;
    }

    @Override
    public final int getPosition() {
        return position;
    }

    @Override
    public final String getModuleName() {
        return moduleName;
    }

    @Override
    public final String[] getExpectedText() {
        return expectedText;
    }

    @Override
    public final String toString() {
        return "SmiError{" +
                "moduleName='" + moduleName + '\'' +
                ", errorNumber=" + errorNumber +
                ", message='" + message + '\'' +
                ", shortMessage='" + shortMessage + '\'' +
                ", column=" + column +
                ", row=" + row +
                ", endColumn=" + endColumn +
                ", endRow=" + endRow +
                ", position=" + position +
                ", defectiveText='" + defectiveText + '\'' +
                ", expectedText=" + Arrays.toString(expectedText) +
                '}';
    }
}
