/*
 * Rewrites the module ID stored in compiled MIB module files, each holding a serialized module
 * followed by its serialized objects. The first argument picks the mode: with -i every file of a
 * directory gets its own ID negated, and with -n one file gets a given ID and is written back in
 * place or to a new file. Each file is read with readModule, the new ID is set on the module and
 * on each of its objects, and the result is written with saveModule, always in compressed form.
 */
package com.taldatec.mib.util;

import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ChangeModuleID {
  /**
   * First int of a file: this value says a gzip stream follows, while any other value is the
   * object count of an uncompressed file.
   */
  private static final int COMPRESSION_FLAG = -1;
  private static final int COMPRESSION_MODE_GZIP = 1;

  public ChangeModuleID() {
  }

  public static void main(String[] args) {
    // -i needs only a directory, but -n needs a file and an ID, so -n requires at least three
    // arguments.
    if (args.length < 2 || ("-n".equals(args[0]) && args.length < 3)) {
      System.out.println("Usage: ChangeModuleID [-i <ModuleDir>] [-n <Compiled-MIB-File> <New-Module-ID> [<New-MIB-File>]]");
      return;
    }
    if ("-i".equals(args[0])) {
      File dir = new File(args[1]);
      File[] files = dir.listFiles();
      if (files == null) {
        System.out.println("Cannot read directory "+args[1]);
        return;
      }
      for (int j=0; j<files.length; j++) {
        try {
          MIBModule module = readModule(files[j]);
          // Negation: an ID of 5 becomes -5, and converting the same directory again turns it back
          // into 5.
          Integer newModuleID = new Integer(-module.getModuleID().intValue());
          System.out.println("Converting "+module.getModuleName()+" from "+module.getModuleID()+" to "+newModuleID);
          Iterator it = module.objects();
          while (it.hasNext()) {
            MIBObject obj = (MIBObject)it.next();
            obj.setModuleID(newModuleID);
            System.out.println(obj.getName()+"="+obj.getOid()+"|"+obj.getClass()+"#"+newModuleID);
          }
          module.setModuleID(newModuleID);
          saveModule(module, files[j], true);
        }
        catch (Exception ex) {
          // A file that cannot be read or written prints its stack trace, and the loop goes on
          // with the next file.
          ex.printStackTrace();
        }
      }
      System.out.println("Converted "+files.length+" files.");
      return;
    }
    if ("-n".equals(args[0])) {
      Integer newModuleID = new Integer(args[2]);
      try {
        File moduleFile = new File(args[1]);
        MIBModule module = readModule(moduleFile);
        Iterator it = module.objects();
        while (it.hasNext()) {
          MIBObject obj = (MIBObject)it.next();
          obj.setModuleID(newModuleID);
        }
        module.setModuleID(newModuleID);
        // A fourth argument names the output file; without it the input file is overwritten.
        String target = (args.length > 3) ? args[3] : args[1];
        saveModule(module, new File(target), true);
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
      return;
    }
  }

  // READ module from module file
  private static MIBModule readModule(File file) throws IOException, ClassNotFoundException {
    MIBModule module;
    FileInputStream fin = new FileInputStream(file);
    ObjectInputStream in = null;
    try {
      in = new ObjectInputStream(fin);
      // check compression or not
      int dataSize = in.readInt();
      if (dataSize == COMPRESSION_FLAG) {
        // read module with compression
        GZIPInputStream gzin = new GZIPInputStream(in);
        ObjectInputStream oin = new ObjectInputStream(gzin);
        dataSize = oin.readInt();
        module = readObjects(oin, dataSize);
      }
      else {
        // read module without compression
        module = readObjects(in, dataSize);
      }
    }
    finally {
      try {
        if (in != null) {
          in.close();
        }
        fin.close();
      } catch (IOException iex) {
        // ignore this exception
      }
    }
    return module;
  }

  private static MIBModule readObjects(ObjectInputStream in, int dataSize) throws ClassNotFoundException, IOException {
    // the objects stored in the file
    MIBModule module = (MIBModule)in.readObject();
    // reinit is called on the deserialized module before any object is added back to it.
    module.reinit();
    // The count includes the module already read above, so dataSize-1 objects remain: a count of
    // 11 means the module plus 10 objects.
    for (int i=0; i<dataSize-1; i++) {
      MIBObject obj = (MIBObject)in.readObject();
      module.add(obj);
    }
    return module;
  }

  // SAVE module to module file
  protected static void saveModule(
      MIBModule m, File file, boolean compressed) throws IOException {
      FileOutputStream fout = new FileOutputStream(file);
      try {
        ObjectOutputStream out = new ObjectOutputStream(fout);
        if (compressed) {
            // The flag goes through the plain object stream before the gzip wrapper is opened, so
            // readModule can read it without decompressing.
            out.writeInt(COMPRESSION_FLAG); // Compression signal
            GZIPOutputStream gzout = new GZIPOutputStream(out);
            ObjectOutputStream oout = new ObjectOutputStream(gzout);
            writeObjects(m, oout);
            oout.flush();
            // Closing the inner stream writes the gzip trailer; without it the compressed data
            // would be incomplete.
            oout.close();
        }
        else {
          writeObjects(m, out);
        }
        out.flush();
        out.close();
      }
      finally {
        fout.close();
      }
  }

  private static void writeObjects(MIBModule m, ObjectOutputStream out) throws IOException {
      // write objects
      int size = m.size();
      // When the module is not indexed under its own name, the count is raised by one to cover the
      // module object written first, so 10 counted objects become 11.
      if (m.objectsByName().get(m.getName()) == null) {
        size++; // Module object not yet in index
      }
      out.writeInt(size);
      out.writeObject(m); // Write module object first
      Iterator it = m.objects();
      while (it.hasNext()) {
          MIBObject obj = (MIBObject)it.next();
          // skip module objects
          if (!(obj instanceof MIBModule)) {
            try {
              out.writeObject(obj);
            }
            catch (Exception ex) {
              throw new RuntimeException(ex);
            }
          }
      }
  }
}
