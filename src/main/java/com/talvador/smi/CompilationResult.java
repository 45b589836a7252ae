package com.talvador.smi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Compilation result of some MIB file.
 */
public class CompilationResult implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * File name of the MIB
     */
    private final String fileName;

    /**
     * File name of the zip file, if the MIB was compressed (null if no zip file)
     */
    private String zipFileName;

    /**
     * Module names
     */
    private final List<String> moduleNames;

    /**
     * Smi error list
     */
    private final List<SmiError> smiErrorList;

    /**
     * Ranking of the MIB
     */
    private int ranking;

    /**
     * Constructor for a CompilationResult instance
     *
     * @param fileName     File name of the MIB
     * @param moduleNames  Module names
     * @param smiErrorList Smi error list
     */
    public CompilationResult(String fileName, List<String> moduleNames, List<SmiError> smiErrorList) {
        // The lists are stored as passed, not copied, so later changes by the caller show through
        // the getters.
        this.fileName = fileName;
        this.moduleNames = moduleNames;
        this.smiErrorList = smiErrorList;
    }

    /**
     * Constructor for a CompilationResult instance
     *
     * @param fileName     File name of the MIB
     * @param moduleNames  Module names
     * @param smiErrorList Smi error list
     * @param zipFileName  File name of the zip file, if the MIB was compressed
     */
    public CompilationResult(String fileName, List<String> moduleNames, List<SmiError> smiErrorList, String zipFileName) {
        // Delegates to the three-argument constructor, so zipFileName stays null only when this
        // constructor is not used.
        this(fileName, moduleNames, smiErrorList);
        this.zipFileName = zipFileName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getZipFileName() {
        return zipFileName;
    }

    public List<String> getModuleNames() {
        return moduleNames;
    }

    public List<SmiError> getSmiErrorList() {
        return smiErrorList;
    }

    public int getRanking() {
        return ranking;
    }

    /**
     * Ranking defaults to 0 until set; this class never reads it except in toString.
     */
    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    /**
     * A null error list counts the same as an empty one: no errors.
     */
    public boolean hasErrors() {
        return smiErrorList != null && !smiErrorList.isEmpty();
    }

    /**
     * Stops at the first result with errors; an empty list yields false. A null element throws
     * NullPointerException.
     */
    public static boolean hasErrors(List<CompilationResult> compilationResults) {
        for (CompilationResult compilationResult : compilationResults) {
            if (compilationResult.hasErrors()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns file names in input order. A result without errors is skipped, and a name can appear
     * twice if two results share it.
     */
    public static List<String> getFailedFiles(List<CompilationResult> compilationResults) {
        List<String> list = new ArrayList<String>();
        for (CompilationResult compilationResult : compilationResults) {
            if (compilationResult.hasErrors()) {
                list.add(compilationResult.getFileName());
            }
        }
        return list;
    }

    /**
     * Concatenates module names of all results in order without removing duplicates; a result
     * whose module name list is null makes addAll throw NullPointerException.
     */
    public static List<String> getModuleNames(List<CompilationResult> compilationResults) {
        List<String> list = new ArrayList<String>();
        for (CompilationResult compilationResult : compilationResults) {
            list.addAll(compilationResult.getModuleNames());
        }
        return list;
    }

    @Override
    public String toString() {
        return "CompilationResult{" +
                "fileName='" + fileName + '\'' +
                ", moduleNames=" + moduleNames +
                ", smiErrorList=" + smiErrorList +
                ", zipFileName='" + zipFileName + '\'' +
                ", ranking=" + ranking +
                '}';
    }
}
