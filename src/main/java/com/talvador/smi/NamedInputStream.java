/*
 * Pairs an input stream with a name used to identify it and a flag telling whether the stream
 * holds ZIP data; the flag stays none unless the three-argument constructor sets it.
 */
package com.talvador.smi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class NamedInputStream {
    private final InputStream inputStream;
    private final String name;
    private ZipFormat zipFormat = ZipFormat.none;

    public NamedInputStream(File file) throws FileNotFoundException {
        // Opens the file at once, so a missing file fails here with FileNotFoundException; the
        // name is the file's path as given.
        this.inputStream = new FileInputStream(file);
        this.name = file.getPath();
    }

    public NamedInputStream(InputStream inputStream, String name) {
        this.inputStream = inputStream;
        this.name = name;
    }

    public NamedInputStream(InputStream inputStream, String name, ZipFormat zipFormat) {
        this(inputStream, name);
        this.zipFormat = zipFormat;
    }

    public synchronized InputStream getInputStream() {
        return inputStream;
    }

    public String getName() {
        return name;
    }

    public ZipFormat getZipFormat() {
        return zipFormat;
    }

    /**
     * Leaves out the stream itself and prints only the name and format.
     */
    @Override
    public String toString() {
        return "NamedInputStream{" +
                "name='" + name + '\'' +
                ", zipFormat=" + zipFormat +
                '}';
    }

    public enum ZipFormat {
        none,
        ZIP;
    }
}
