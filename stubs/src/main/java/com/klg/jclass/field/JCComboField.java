// Stand-in (stubs/) for a class of the JClass field library, which can't be had: a combo box offering the validator's pick list.
package com.klg.jclass.field;

import com.klg.jclass.field.validate.JCValidator;

import java.awt.Component;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListModel;

public class JCComboField extends JComboBox<Object> implements JCFieldComponent {

  /** Offers the pick list's values, each shown by its label of the display list. */
  public JCComboField(Class valueClass, JCValidator validator) {
    ListModel pickList = validator.getPickList();
    for (int i = 0; i < pickList.getSize(); i++) {
      addItem(pickList.getElementAt(i));
    }
    String[] labels = validator.getDisplayList();
    setRenderer(new DefaultListCellRenderer() {
      public Component getListCellRendererComponent(JList list, Object value, int index,
                                                    boolean selected, boolean focus) {
        int i = ((DefaultComboBoxModel)JCComboField.this.getModel()).getIndexOf(value);
        Object shown = ((labels != null) && (i >= 0)) ? labels[i] : value;
        return super.getListCellRendererComponent(list, shown, index, selected, focus);
      }
    });
  }

  /** Selects the value; a value not in the pick list is refused and the selection stays. */
  public void setValue(Object value) {
    setSelectedItem(value);
  }

  public Object getValue() {
    return getSelectedItem();
  }
}
