package com.taldatec.smiparser;

import java.util.List;

/**
 * An SMI parser: parses one source into a parse tree and collects the errors it can recover from.
 */
public interface Parser {

  SMIRepository Input(String path) throws ParseException;

  /**
   * 0 is strict, 1 lenient, Integer.MAX_VALUE reads module names and imports only.
   */
  void setLenient(int lenient);

  void setMaxErrors(int maxErrors);

  List<SMIParseException> getErrors();
}
