// Stand-in (stubs/) for a class of the JClass field library, which can't be had: a field that holds a value.
package com.klg.jclass.field;

public interface JCFieldComponent {

  void setValue(Object value);

  Object getValue();
}
