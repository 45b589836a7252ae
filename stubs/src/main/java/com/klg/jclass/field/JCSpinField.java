// Stand-in (stubs/) for a class of the JClass field library, which can't be had: a spin field stepping within the validator's bounds.
package com.klg.jclass.field;

import com.klg.jclass.field.validate.JCValidator;

import javax.swing.AbstractSpinnerModel;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;

public class JCSpinField extends JSpinner implements JCFieldComponent {

  /** The value class is given by the validator here. */
  public JCSpinField(Class valueClass, JCValidator validator) {
    super(new AbstractSpinnerModel() {
      private Object value;

      public Object getValue() {
        return value;
      }

      public void setValue(Object newValue) {
        value = newValue;
        fireStateChanged();
      }

      public Object getNextValue() {
        return (value == null) ? null : validator.step(value, 1);
      }

      public Object getPreviousValue() {
        return (value == null) ? null : validator.step(value, -1);
      }
    });
    JFormattedTextField text = ((DefaultEditor)getEditor()).getTextField();
    text.setEditable(true);
    text.setFormatterFactory(JCTextField.formatterFactory(validator));
  }
}
