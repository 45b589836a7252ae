package com.taldatec.smiparser;

/**
 * Receives the errors found while a parse tree is converted.
 */
public interface SMIParseExceptionHandler {

  void error(SMIParseException e) throws SMIParseException;
}
