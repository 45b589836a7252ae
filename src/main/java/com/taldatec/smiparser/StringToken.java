package com.taldatec.smiparser;

/**
 * A string with the token it was read from (the token may be null). Equality, hash code and
 * order are those of the string; a StringToken also equals a String of the same text, so it can
 * look up maps keyed by String.
 */
public class StringToken implements Comparable<StringToken> {

  public String string;
  public Token token;

  public StringToken(String string, Token token) {
    this.string = string;
    this.token = token;
  }

  public boolean equals(Object o) {
    if (o instanceof StringToken) {
      o = ((StringToken) o).string;
    }
    return (string == null) ? (o == null) : string.equals(o);
  }

  public int hashCode() {
    return (string == null) ? 0 : string.hashCode();
  }

  public int compareTo(StringToken o) {
    return string.compareTo(o.string);
  }

  public String toString() {
    return string;
  }
}
