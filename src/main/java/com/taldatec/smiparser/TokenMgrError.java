/*
 * Reports a lexical failure of the token manager as an Error that also answers the FileError
 * queries. The full constructor formats the message from the position, the offending character or
 * end of input, and the text read before it. It then keeps the line, column and raw character for
 * the accessors. getFound escapes the kept character on each call, while getFoundTokenImage
 * returns it raw.
 */
package com.taldatec.smiparser;

/**
 * Lexical error of the generated token manager: a character that starts no token. Its error type
 * is SMIParseException.LEXICAL_ERROR.
 */
public class TokenMgrError extends Error implements FileError {

  private static final long serialVersionUID = 1L;

  public static final int LEXICAL_ERROR = 0;
  public static final int STATIC_LEXER_ERROR = 1;
  public static final int INVALID_LEXICAL_STATE = 2;
  public static final int LOOP_DETECTED = 3;

  int errorCode;
  private int line;
  private int column;
  private String found = "";

  public TokenMgrError() {
  }

  public TokenMgrError(String message, int reason) {
    super(message);
    errorCode = reason;
  }

  public TokenMgrError(boolean eofSeen, int lexState, int errorLine, int errorColumn,
                       String errorAfter, int curChar, int reason) {
    this("Lexical error at line " + errorLine + ", column " + errorColumn + ". Encountered: " +
         (eofSeen ? "<EOF>" : "\"" + escape(String.valueOf((char) curChar)) + "\" (" + curChar + ")") +
         " after \"" + escape(errorAfter) + "\"", reason);
    line = errorLine;
    column = errorColumn;
    found = eofSeen ? "" : String.valueOf((char) curChar);
  }

  static String escape(String s) {
    StringBuilder b = new StringBuilder();
    for (char c : s.toCharArray()) {
      switch (c) {
        case '\n': b.append("\\n"); break;
        case '\r': b.append("\\r"); break;
        case '\t': b.append("\\t"); break;
        case '"': b.append("\\\""); break;
        case '\\': b.append("\\\\"); break;
        default:
          if (c < 0x20 || c > 0x7e) {
            b.append(String.format("\\u%04x", (int) c));
          }
          else {
            b.append(c);
          }
      }
    }
    return b.toString();
  }

  public int getErrorType() {
    return SMIParseException.LEXICAL_ERROR;
  }

  public int getLine() {
    return line;
  }

  public int getColumn() {
    return column;
  }

  /**
   * The error marks a single point, so the end line and column repeat the start.
   */
  public int getEndLine() {
    return line;
  }

  public int getEndColumn() {
    return column;
  }

  public int getEndPosition() {
    return 0;
  }

  public int getLastEndPosition() {
    return 0;
  }

  public Token getToken() {
    return null;
  }

  public String getFound() {
    return escape(found);
  }

  public String getFoundTokenImage() {
    return found;
  }

  public String[] getExpected() {
    return new String[0];
  }

  public String[] getExpectedImages() {
    return new String[0];
  }

  public String[] getLastExpectedImages() {
    return new String[0];
  }

  public void freeUnusedTokens() {
  }
}
