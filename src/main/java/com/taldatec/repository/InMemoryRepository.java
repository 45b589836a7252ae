/*
 * Acts as a repository listener that keeps each module's bytes in a map keyed by module name.
 * writeModule hands out a byte stream that stores its content on close. readModule serves those
 * bytes back as an input stream.
 */
package com.taldatec.repository;

import com.taldatec.smi.event.RepositoryEvent;
import com.taldatec.smi.event.RepositoryListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The <code>InMemoryRepository</code> keeps all modules in memory.
 */
public class InMemoryRepository implements RepositoryListener {

  /**
   * Content becomes visible to readModule only when the stream is closed. Writing the same name
   * again replaces the earlier entry.
   */
  final class ModuleOutputStream extends ByteArrayOutputStream {

    private String moduleName;

    ModuleOutputStream(String moduleName) {
      this.moduleName = moduleName;
    }

    public final void close() throws IOException {
      super.close();
      modules.put(moduleName, new ModuleEntry(super.toByteArray()));
    }

  }

  private final class ModuleEntry {

    byte[] data;

    ModuleEntry(byte[] data) {
      this.data = data;
    }

  }

  private Map modules = new HashMap();

  /**
   * Constructs an <code>InMemoryRepository</code> instance.
   */
  public InMemoryRepository() {
  }

  /**
   * Deletes the specified module.
   * @param e RepositoryEvent
   */
  public void deleteModule(RepositoryEvent e) {
    // setModuleDeleted is true only if an entry existed for that name.
    boolean removed = modules.remove(e.getModuleName()) != null;
    e.setModuleDeleted(removed);
  }

  /**
   * Reads the specified module.
   * @param e RepositoryEvent
   */
  public void readModule(RepositoryEvent e) {
    ModuleEntry me = (ModuleEntry)modules.get(e.getModuleName());
    if (me == null) {
      // For an unknown name no stream is set, and defaults are switched off.
      e.setUseDefaults(false);
    }
    else {
      e.setInputStream(new ByteArrayInputStream(me.data));
    }
  }

  /**
   * Writes the specified module.
   * @param e RepositoryEvent
   */
  public void writeModule(RepositoryEvent e) {
    e.setOutputStream(new ModuleOutputStream(e.getModuleName()));
  }

  public Set getModuleNames() {
    // Returns the map's live key view, so later writes and deletes show up in it.
    return modules.keySet();
  }

  public String[] listModuleNames() {
    // A snapshot of the names, in no particular order.
    return (String[])modules.keySet().toArray(new String[modules.size()]);
  }

}
