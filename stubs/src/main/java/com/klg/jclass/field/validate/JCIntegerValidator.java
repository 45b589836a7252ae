// Stand-in (stubs/) for a class of the JClass field library, which can't be had: accepts whole numbers within bounds, or of a pick list.
package com.klg.jclass.field.validate;

import java.math.BigDecimal;
import java.util.Locale;

import javax.swing.ListModel;

public class JCIntegerValidator extends JCBigDecimalValidator {

  private final boolean integer;
  private final boolean matchPickList;

  /** Values are Integers when min is one, else Longs; with matchPickList only the pick list's values are accepted. */
  public JCIntegerValidator(Locale locale, Number min, Number max, ListModel pickList,
                            boolean matchPickList, String[] displayList, Number increment,
                            String format, boolean flag1, boolean flag2, boolean flag3,
                            Locale displayLocale, Object defaultValue) {
    super(locale, min, max, increment, format, flag1, flag2, flag3, displayLocale, defaultValue);
    this.integer = (min instanceof Integer);
    this.pickList = pickList;
    this.matchPickList = matchPickList;
    this.displayList = displayList;
  }

  protected Object toValue(BigDecimal number) {
    if (super.toValue(number) == null) {
      return null;
    }
    Object value = integer ? (Object) number.intValueExact() : (Object) number.longValueExact();
    if (matchPickList && (pickList != null)) {
      for (int i = 0; i < pickList.getSize(); i++) {
        if (value.equals(pickList.getElementAt(i))) {
          return value;
        }
      }
      return null;
    }
    return value;
  }
}
