/*
 * Carries one semantic error's type, start and end location, offending token, found text and
 * expected images, exposed through the FileError interface.
 */
package com.taldatec.smiparser;

/**
 * This class is a container for parse error information.
 */
public class SemanticError implements FileError {
  private int line = -1;
  private int column = -1;
  private int endPosition = 0;
  private int endLine = -1;
  private int endColumn = -1;
  private String found;
  private String foundTokenImage;
  private String[] expected = {};
  private Token token;
  private int errorType;

  public SemanticError(int errorType,
                       int lineNumber,
                       int columnNumber,
                       int endPosition,
                       Token token,
                       String found,
                       String foundTokenImage,
                       String[] expected) {
    this.line = lineNumber;
    this.column = columnNumber;
    this.endPosition = endPosition;
    // End line and column come from the token when there is one; with a null token they fall back
    // to the start, giving a zero-length span.
    this.endColumn = (token != null) ? token.endColumn : columnNumber;
    this.endLine = (token != null) ? token.endLine : lineNumber;
    this.token = token;
    this.errorType = errorType;
    this.found = found;
    this.foundTokenImage = foundTokenImage;
    this.expected = expected;
  }

  public int getLine() {
    return line;
  }

  public int getColumn() {
    return column;
  }

  /**
   * Returns the same value as getEndPosition, since only one end position is stored.
   */
  public int getLastEndPosition() {
    return endPosition;
  }

  public int getEndPosition() {
    return endPosition;
  }

  public String getFound() {
    return found;
  }

  public String getFoundTokenImage() {
    return foundTokenImage;
  }

  public String[] getExpected() {
    return expected;
  }

  /**
   * Both expected-image getters return the same array reference as getExpected.
   */
  public String[] getExpectedImages() {
    return this.expected;
  }

  public String[] getLastExpectedImages() {
    return this.expected;
  }

  public Token getToken() {
    return token;
  }

  public int getErrorType() {
    return errorType;
  }

  /**
   * Errors match on type, end position and token identity; line, column and texts are ignored.
   */
  public boolean equals(Object object) {
    if (object instanceof FileError) {
      FileError error = (FileError) object;
      return error.getErrorType() == this.getErrorType() &&
          error.getEndPosition() == this.getEndPosition() &&
          error.getToken() == this.getToken();
    }
    else {
      return false;
    }
  }

  /**
   * Drops the token's next and specialToken links so the following token chain is no longer
   * reachable through this error; the token itself stays.
   */
  public void freeUnusedTokens() {
    if (this.token == null) {
      return;
    }
    this.token.next = null;
    this.token.specialToken = null;
  }

  public int getEndLine() {
    return endLine;
  }

  public int getEndColumn() {
    return endColumn;
  }
}
