// Stand-in (stubs/) for a class of the JClass field library, which can't be had: turns typed text into a field's value or refuses it.
package com.klg.jclass.field.validate;

import java.text.ParseException;

import javax.swing.ListModel;

public abstract class JCValidator {

  protected Object defaultValue;
  protected ListModel pickList;
  protected String[] displayList;

  protected JCValidator(Object defaultValue) {
    this.defaultValue = defaultValue;
  }

  /** Gives the value of the text; empty text gives the default value if there is one. */
  public Object parse(String text) throws ParseException {
    if (text.isEmpty() && (defaultValue != null)) {
      return defaultValue;
    }
    return parseText(text);
  }

  /** Gives the value of the text, or throws when the text is refused. */
  protected abstract Object parseText(String text) throws ParseException;

  /** Gives the value one step up (direction 1) or down (-1), or null past a bound or where values do not step. */
  public Object step(Object value, int direction) {
    return null;
  }

  public ListModel getPickList() {
    return pickList;
  }

  public String[] getDisplayList() {
    return displayList;
  }
}
