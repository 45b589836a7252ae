package com.talvador.smi;

/**
 * An error found while compiling a MIB module, with its position in the source text.
 */
public interface SmiErrorInfo {

    String getModuleName();

    int getErrorNumber();

    String getMessage();

    String getShortMessage();

    int getRow();

    int getColumn();

    int getEndRow();

    int getEndColumn();

    int getPosition();

    String getDefectiveText();

    String[] getExpectedText();
}
