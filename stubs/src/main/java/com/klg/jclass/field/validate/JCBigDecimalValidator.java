// Stand-in (stubs/) for a class of the JClass field library, which can't be had: accepts numbers within bounds and steps them.
package com.klg.jclass.field.validate;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Locale;

public class JCBigDecimalValidator extends JCValidator {

  private final BigDecimal min;
  private final BigDecimal max;
  private final BigDecimal increment;

  /** Spaces in the text are skipped; the format pattern, the flags and the locales are not applied by this stand-in. */
  public JCBigDecimalValidator(Locale locale, Number min, Number max, Number increment, String format,
                               boolean flag1, boolean flag2, boolean flag3, Locale displayLocale,
                               Object defaultValue) {
    super(defaultValue);
    this.min = new BigDecimal(min.toString());
    this.max = new BigDecimal(max.toString());
    this.increment = new BigDecimal(increment.toString());
  }

  protected Object parseText(String text) throws ParseException {
    try {
      Object value = toValue(new BigDecimal(text.replace(" ", "")));
      if (value != null) {
        return value;
      }
    }
    catch (NumberFormatException | ArithmeticException ex) {
      // refused below
    }
    throw new ParseException(text, 0);
  }

  public Object step(Object value, int direction) {
    return toValue(new BigDecimal(value.toString()).add(increment.multiply(BigDecimal.valueOf(direction))));
  }

  /** Gives the field's value for a number, or null when it is out of bounds. */
  protected Object toValue(BigDecimal number) {
    return ((number.compareTo(min) < 0) || (number.compareTo(max) > 0)) ? null : number;
  }
}
