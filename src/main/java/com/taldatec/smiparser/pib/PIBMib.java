package com.taldatec.smiparser.pib;

import com.taldatec.smiparser.SMIMib;
import com.taldatec.smiparser.Token;

/**
 * A PIB module (SPPI): a module that imports from the PIB base module.
 */
public class PIBMib extends SMIMib {

  public static final int ID = -29;

  public PIBMib(String n, Token t) {
    super(n, t);
    id = ID;
    version = -1;
  }
}
