// Stand-in (stubs/) for a class of the JClass field library, which can't be had: accepts text of allowed characters and length.
package com.klg.jclass.field.validate;

import java.text.ParseException;
import java.util.Locale;

import javax.swing.ListModel;

public class JCStringValidator extends JCValidator {

  private final int maxLength;
  private final String validChars;
  private final String invalidChars;

  /**
   * A max length of 0 sets no limit; a null or empty validChars allows every character but those of
   * invalidChars. The mask, the pick list and the flags are not applied by this stand-in.
   */
  public JCStringValidator(Locale locale, String mask, int maxLength, ListModel pickList,
                           String[] displayList, boolean matchPickList, String validChars,
                           String invalidChars, boolean allowNull, Object defaultValue) {
    super(defaultValue);
    this.maxLength = maxLength;
    this.validChars = validChars;
    this.invalidChars = invalidChars;
  }

  protected Object parseText(String text) throws ParseException {
    if ((maxLength > 0) && (text.length() > maxLength)) {
      throw new ParseException(text, maxLength);
    }
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (((validChars != null) && !validChars.isEmpty() && (validChars.indexOf(c) < 0)) ||
          ((invalidChars != null) && (invalidChars.indexOf(c) >= 0))) {
        throw new ParseException(text, i);
      }
    }
    return text;
  }
}
