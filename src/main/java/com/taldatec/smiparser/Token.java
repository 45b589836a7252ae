package com.taldatec.smiparser;

/**
 * A token of an SMI source, as the generated token manager makes it. endPos is the character
 * offset just after the token.
 */
public class Token implements java.io.Serializable {

  private static final long serialVersionUID = 1L;

  public int kind;
  public int beginLine;
  public int beginColumn;
  public int endLine;
  public int endColumn;
  public int endPos;
  public String image;
  public Token next;
  public Token specialToken;

  public Token() {
  }

  public Token(int kind) {
    this(kind, null);
  }

  public Token(int kind, String image) {
    this.kind = kind;
    this.image = image;
  }

  public Object getValue() {
    return null;
  }

  public String toString() {
    return image;
  }

  public static Token newToken(int ofKind, String image) {
    return new Token(ofKind, image);
  }

  public static Token newToken(int ofKind) {
    return newToken(ofKind, null);
  }
}
