package com.taldatec.mib;

import com.taldatec.smi.ext.SMIImport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a collection of object identifier names that are
 * imported from one MIB module into another.
 */
public class MIBImport implements SMIImport, Serializable {

    public static final long serialVersionUID = 1000L;

    /**
     * List of object names that are imported from a specified MIB module
     * into another one.
     * @serial
     */
    protected List<String> imports = null;

    /**
     * The name of the MIB module that is the source of the imported
     * object identifiers.
     */
    protected String source = null;

    /**
     * Contains the comment entered in the import section of
     * the MIB module.
     * @serial
     */
    protected String comment = null;


    protected transient Object userObject;

    /**
     * Default constructor.
     */
    public MIBImport() {
    }

    /**
     * Creates a MIBImport instance with the specified name in
     * the <code>FROM</code> clause.
     */
    public MIBImport(String name) {
        super();
        this.source = name;
    }

    /**
     * Creates a MIBImport instance with the specified name in
     * the <code>FROM</code> clause, and the specified import list.
     * @throws NullPointerException if imports == null.
     */
    public MIBImport(String name, List oids) {
        super();
        this.source = name;
        // An ArrayList argument is kept by reference and shared with the caller; any other List is
        // copied. A null list throws NullPointerException from the copy.
        this.imports = (oids instanceof ArrayList) ?
                (ArrayList) oids : new ArrayList<String>(oids);
    }

    /**
     * Creates a MIBImport instance with the specified name in
     * the <code>FROM</code> clause, and the specified import list.
     * And a specified comment.
     * @throws NullPointerException if imports == null.
     */
    public MIBImport(String name, List imports, String comm) {
        this(name, imports);
        comment = comm;
    }


    /**
     * Copy constructor.
     * Creates a deep copy from the specified <code>MIBImport</code> instance.
     */
    public MIBImport(MIBImport mi) {
        super();

        source = mi.source;
        comment = mi.comment;

        // Copying through addImport builds a fresh list, so the copy never shares imports with the
        // source; a null source list stays null here.
        if (mi.imports != null) {
            for (String next : mi.imports) {
                addImport(next);
            }
        }
    }

    /**
     * Sets the source name of this MIBImport object.
     */
    public void setSource(String s) {
        source = s;
    }

    /**
     * hasComment checks whether this MIBImport object has a comment assigned
     * from the input.
     * @return true if it has a comment.
     */
    public boolean hasComment() {
        return (comment != null);
    }

    /**
     * Sets the comment field in this MIBImport object.
     */
    public void setComment(String c) {
        comment = c;
    }

    /**
     * Gets the source of this MIBImport object.
     * @return the source name as a String object.
     */
    public String getSource() {
        return source;
    }

    /**
     * Gets the comment field of this MIBImport object.
     * @return the comment String.
     */
    public String getComment() {
        return comment;
    }


    /**
     * Get the user object associated with this import.
     * @return the user object reference.
     */
    public Object getUserObject() {
        return userObject;
    }

    /**
     * Sets a user object that can be attached to this import.
     * @param userObject Object
     */
    public void setUserObject(Object userObject) {
        this.userObject = userObject;
    }



    public void setImports(String[] names) {
        // Replaces the whole list; the previous list object is no longer referenced by this
        // import.
        this.imports = MIBRepository.buildVector(names);
    }

    public String[] getImports() {
        if (imports == null) {
            return null;
        }
        String[] n = new String[imports.size()];
        imports.toArray(n);
        return n;
    }

    /**
     * Adds an object name to the import list.
     * @param name the name to add to the list.
     */
    public void addImport(String name) {
        // imports starts as null for the default and name-only constructors, so the list is
        // created on first add.
        if (imports == null) {
            imports = new ArrayList<String>(5);
        }
        imports.add(name);
    }

    /**
     * Sets the complete import list overwriting any already
     * existing entries of the list.
     * @param oids the list of object names to import from the specified source name.
     */
    public void setImportsVector(List<String> oids) {
        // An ArrayList is adopted as is, so later changes to the caller's list change this import;
        // other lists are copied.
        if (oids instanceof ArrayList) {
            imports = (ArrayList) oids;
        } else {
            imports = new ArrayList<String>(oids);
        }
    }

    /**
     * Gets this import list as a <code>List</code>.
     * @return this import list as a <code>List</code>.
     */
    public List<String> getImportsList() {
        return imports;
    }

    /**
     * Checks if the specified name is imported by this MIBImport object.
     */
    public boolean imports(String name) {
        // Throws NullPointerException when no import list was ever set.
        return imports.contains(name);
    }

    /**
     * Handles the reading of the object schema.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

        ObjectInputStream.GetField fields = in.readFields();
        comment = (String) fields.get("comment", null);
        Object v = fields.get("imports", null);
        // A missing list stays null, matching the default-constructed state, while a non-ArrayList
        // list is copied into an ArrayList.
        imports = (v instanceof ArrayList) ?
                (List<String>) v : (v != null) ? new ArrayList<String>((List) v) : null;
        source = (String) fields.get("source", null);
    }

    public String toSMI(MIBRepository store, int style, String crlf) {
        StringBuffer buffer = new StringBuffer();
        // imports must be non-null; an import without names throws here.
        for (int i = 0; i < imports.size(); i++) {
            buffer.append("\t");
            String moduleName = imports.get(i);
            MIBObject[] objects = null;
            // When the repository knows several objects by this name, the reference is qualified
            // with the source module so it resolves to the right one.
            if (((objects =
                    store.getObjectsByName(moduleName)) != null) && (objects.length > 1)) {
                // more than one object has this name
                MIBObject.addObjectRef(source, style, buffer, moduleName);
            } else {
                MIBObject.addObjectRef(null, style, buffer, moduleName);
            }
            // Names are comma separated with a line break after each, except the last.
            if (i < imports.size() - 1) {
                buffer.append(",");
                buffer.append(crlf);
            }
        }
        buffer.append(crlf);
        buffer.append("\t\t");
        MIBObject.addKeyWord(style, buffer, "FROM ");
        buffer.append(source);

        if (hasComment()) {
            buffer.append("\t\t");
            MIBObject.addComment(style, buffer, getComment(), crlf);
        }
        return buffer.toString();
    }

    /**
     * Returns a string representation of this MIBImport object.
     */
    public String toString() {
        return source;
    }

    public boolean equals(Object obj) {
        if (obj instanceof MIBImport) {
            MIBImport mi = (MIBImport) obj;
            // Sources, import lists and comments must all match, with null matching only null;
            // list order matters because List.equals is positional.
            if (((this.source == null) ? mi.getSource() == null : this.source.equals(mi.getSource())) &&
                    ((this.getImportsList() == null) ? (mi.getImportsList() == null) : (this.getImportsList().equals(mi.getImportsList()))) &&
                    ((hasComment() == false) ? (mi.hasComment() == false) : this.getComment().equals(mi.getComment()))
                    ) {
                return true;
            }
        }
        return false;
    }

    public int hashCode() {
        // Only the source feeds the hash, which stays consistent with equals because equal imports
        // have equal sources. With a null source zero is used, so equal imports with null sources
        // hash alike.
        if (source != null) {
            return source.hashCode();
        } else {
            return 0;
        }
    }
}
