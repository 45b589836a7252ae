// Stand-in (stubs/) for a class of the JClass field library, which can't be had: a text field whose validator accepts or refuses the typed text.
package com.klg.jclass.field;

import com.klg.jclass.field.validate.JCValidator;

import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;

public class JCTextField extends JFormattedTextField implements JCFieldComponent {

  /**
   * The value class is given by the validator here; a null validator takes any text as the value.
   * Typed text becomes the value on Enter or focus loss, or is reverted when the validator refuses it.
   */
  public JCTextField(Class valueClass, JCValidator validator) {
    setValidator(validator);
  }

  public void setValidator(JCValidator validator) {
    setFormatterFactory(formatterFactory(validator));
  }

  static DefaultFormatterFactory formatterFactory(JCValidator validator) {
    return new DefaultFormatterFactory(new AbstractFormatter() {
      public Object stringToValue(String text) throws ParseException {
        return (validator == null) ? text : validator.parse(text);
      }

      public String valueToString(Object value) {
        return (value == null) ? "" : value.toString();
      }
    });
  }
}
