/*
 * Holds a syntax node's integer type and its text as a StringToken; every constructor passes ID
 * -21 to SimpleNode.
 */
package com.taldatec.smiparser;

public class SMISyntax
    extends SimpleNode
{
  private StringToken value;
  private int type;

  public final static int ID=-21;

  public SMISyntax()
  {
    super(ID);
  }

  public SMISyntax(int type, StringToken value)
  {
    super(ID);
    this.type = type;
    this.value = value;
  }

  /**
   * Builds a new StringToken from the raw text and its source token.
   */
  public SMISyntax(int type, String value, Token tok)
  {
    super(ID);
    this.type = type;
    this.value = new StringToken(value, tok);
  }

  public SMISyntax(int type)
  {
    super(ID);
    this.type = type;
  }

  public int getType()
  {
    return type;
  }

  public void setType(int type)
  {
    this.type = type;
  }

  public StringToken getSyntax() {
    return value;
  }

  public void setSyntax(StringToken value)
  {
    this.value = value;
  }

  public void setSyntax(String value, Token tok)
  {
    this.value = new StringToken(value, tok);
  }

  /**
   * Returns only the token's text; the type is not included.
   */
  public String toString()
  {
    return this.value.string;
  }
}
