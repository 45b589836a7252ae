/*
 * Rewrites the module ID stored in compiled MIB module files. readModule opens a file, checks
 * whether its serialized data is GZIP compressed and passes the stream to readObjects, which
 * rebuilds the module and adds its objects back. main then sets the new ID on every object and on
 * the module, and saveModule writes the result back through writeObjects, always compressed. A
 * file holds an object count, then the module, then its other objects; a leading -1 means the
 * count and objects follow inside a GZIP stream.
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

public class ChangeModuleID
{

    private static final int COMPRESSION_FLAG = -1;
    private static final int COMPRESSION_MODE_GZIP = 1;

    private static MIBModule readModule(File f) throws IOException, ClassNotFoundException
    {
        FileInputStream file = new FileInputStream(f);
        try
        {
            ObjectInputStream input = new ObjectInputStream(file);
            // The first int is either the compression flag or, in an uncompressed file, the object
            // count including the module itself.
            int sz = input.readInt();
            MIBModule m = null;
            if (sz == COMPRESSION_FLAG)
            {
                // A compressed file wraps a second object stream inside the GZIP data, and that
                // stream carries its own count.
                GZIPInputStream zis = new GZIPInputStream(input);
                ObjectInputStream zois = new ObjectInputStream(zis);
                sz = zois.readInt();
                m = readObjects(zois, sz);
            }
            else
            {
                m = readObjects(input, sz);
            }
            return m;
        }
        finally
        {
            try
            {
                file.close();
            }
            catch (IOException e)
            {
                // ignore
            }
        }
    }

    private static MIBModule readObjects(ObjectInputStream input, int sz) throws ClassNotFoundException, IOException
    {
        // The module comes first, and the loop then reads sz-1 objects because the count includes
        // the module: a count of 4 gives the module plus 3 objects.
        MIBModule m = (MIBModule) input.readObject();
        m.reinit();
        for (int i=0; i<(sz-1); i++)
        {
            MIBObject obj = (MIBObject) input.readObject();
            m.add(obj);
        }
        return m;
    }

    protected static void saveModule(MIBModule m, File f, boolean useCompression) throws IOException
    {
        FileOutputStream file = new FileOutputStream(f);
        try
        {
            ObjectOutputStream output = new ObjectOutputStream(file);
            if (useCompression)
            {
                // The flag goes to the outer stream while the real count goes inside the
                // compressed stream, which is the layout readModule expects.
                output.writeInt(COMPRESSION_FLAG);
                GZIPOutputStream zos = new GZIPOutputStream(output);
                ObjectOutputStream zoos = new ObjectOutputStream(zos);
                writeObjects(m, zoos);
                zoos.flush();
                // Closing the inner stream finishes the GZIP data before the outer stream is
                // closed.
                zoos.close();
            }
            else
            {
                writeObjects(m, output);
            }
            output.flush();
            output.close();
        }
        finally
        {
            file.close();
        }
    }

    private static void writeObjects(MIBModule m, ObjectOutputStream output) throws IOException
    {
        int size = m.size();
        // The count must include the module. If the module is not among its own named objects, one
        // is added, so a module with 3 objects writes 4.
        if (m.objectsByName().get(m.getName()) == null)
        {
            size++;
        }
        output.writeInt(size);
        output.writeObject(m);
        Iterator<MIBObject> objects = m.objects();
        MIBObject o;
        while (objects.hasNext())
        {
            o = objects.next();
            // The module was already written above, so it is skipped here and not written twice.
            if (!(o instanceof MIBModule))
            {
                try
                {
                    output.writeObject(o);
                }
                catch (Exception ex)
                {
                    throw new RuntimeException(ex);
                }
            }
        }
    }

    public static void main(String[] args)
    {
        if (args.length < 2) {
            System.out.println("Usage: ChangeModuleID [-i <ModuleDir>] [-n <Compiled-MIB-File> <New-Module-ID> [<New-MIB-File>]]");
            return;
        }
        if ("-i".equals(args[0]))
        {
            // listFiles returns null when the path is not a directory.
            File[] files = new File(args[1]).listFiles();
            if (files == null)
            {
                System.out.println("Not a directory: " + args[1]);
                return;
            }
            for (File file : files )
            {
                try
                {
                    MIBModule m = readModule(file);
                    // The -i option negates each ID: 42 becomes -42, running the tool twice
                    // restores the original ID, and an ID of 0 stays 0.
                    Integer newModuleID = -m.getModuleID();
                    System.out.println("Converting " + m.getModuleName() + " from " + m.getModuleID() +
                            " to " + newModuleID);
                    Iterator<MIBObject> it = m.objects();
                    while (it.hasNext())
                    {
                        MIBObject o = it.next();
                        o.setModuleID(newModuleID);
                        System.out.println(o.getName() + "=" + o.getOid()+"|"+o.getClass()+"#"+newModuleID);
                    }
                    m.setModuleID(newModuleID);
                    // The file is overwritten in place and always saved compressed.
                    saveModule(m, file, true);
                }
                catch (Exception ex)
                {
                    // A failing file is reported and skipped, and the loop goes on. The final
                    // count still includes the files that failed.
                    ex.printStackTrace();
                }
            }
            System.out.println("Converted " + files.length + " files.");
        }
        else if ("-n".equals(args[0]))
        {
            if (args.length < 3)
            {
                System.out.println("Usage: ChangeModuleID [-i <ModuleDir>] [-n <Compiled-MIB-File> <New-Module-ID> [<New-MIB-File>]]");
                return;
            }
            Integer newModuleID = Integer.valueOf(args[2]);
            try
            {
                MIBModule m = readModule(new File(args[1]));
                Iterator<MIBObject> it = m.objects();
                while (it.hasNext())
                {
                    MIBObject o = it.next();
                    o.setModuleID(newModuleID);
                }
                m.setModuleID(newModuleID);
                // Without a fourth argument, the source file is overwritten.
                String newFile = (args.length > 3) ? args[3] : args[1];
                saveModule(m, new File(newFile), true);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

    }
}
