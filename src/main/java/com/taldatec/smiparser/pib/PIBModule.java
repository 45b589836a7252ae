/*
 * Holds the module identity of a PIB module under its own node ID, plus a list of subject
 * categories that stays null until setCategories stores the given list as is.
 */
package com.taldatec.smiparser.pib;

import com.taldatec.mib.MIBEnum;
import com.taldatec.smiparser.SMIModule;

import java.util.List;

/**
 * The MODULE-IDENTITY of a PIB module, with its SUBJECT-CATEGORIES.
 */
public class PIBModule extends SMIModule {

  public static final int ID = -30;

  private List<MIBEnum> categories;

  public PIBModule(String n) {
    super(ID, n);
  }

  public List<MIBEnum> getCategories() {
    return categories;
  }

  public void setCategories(List<MIBEnum> categories) {
    this.categories = categories;
  }
}
