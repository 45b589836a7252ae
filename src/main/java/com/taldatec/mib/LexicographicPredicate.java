/*
 * Orders strings through one shared instance, answering true only when x sorts strictly before y.
 */
package com.taldatec.mib;

public class LexicographicPredicate
    implements BinaryPredicate<String>
{

  // use singleton pattern here!
  public static final LexicographicPredicate instance =
      new LexicographicPredicate();

  @Override
  public boolean execute(String x, String y)
  {
    // Equal strings give false, and uppercase sorts before lowercase, so "B" precedes "a".
    return x.compareTo(y) < 0;
  }

}
