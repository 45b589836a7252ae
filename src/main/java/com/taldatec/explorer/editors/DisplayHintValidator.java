/*
 * Checks field text by asking the value converter to scan it, keeping the original text as the
 * value when scanning succeeds and raising a ParseException when it returns null.
 */
package com.taldatec.explorer.editors;

import com.klg.jclass.field.validate.JCValidator;
import com.taldatec.snmpvalue.ValueConverter;

import java.text.ParseException;

/**
 * Accepts text that the value converter can scan by its DISPLAY-HINT.
 */
public class DisplayHintValidator extends JCValidator {

  private ValueConverter valueConverter;

  public DisplayHintValidator(ValueConverter vc, Object defaultValue) {
    super(defaultValue);
    valueConverter = vc;
  }

  protected Object parseText(String text) throws ParseException {
    // The converted result is used only as a pass or fail test; the caller receives the text as
    // typed.
    if (valueConverter.fromNative(text) == null) {
      throw new ParseException(text, 0);
    }
    return text;
  }
}
