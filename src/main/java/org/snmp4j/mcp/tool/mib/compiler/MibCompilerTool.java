/*
 * Exposes an SMI MIB compiler as an MCP tool whose behaviour is fixed at construction by one of
 * three supported target modes, which also set its id, title and description. execute validates
 * the parameters, confines any 'mibFile' to the configured source directory, and wraps either that
 * file or the inline text in a NamedInputStream. It then passes the stream to SmiManager.compile
 * with a logging CompilationMonitor and converts every CompilationResult to JSON. The JSON list is
 * returned as a success or failure ToolResult, and the input stream is closed in a finally block
 * whatever happens.
 */
package org.snmp4j.mcp.tool.mib.compiler;

import com.talvador.smi.CompilationMonitor;
import com.talvador.smi.CompilationResult;
import com.talvador.smi.NamedInputStream;
import com.talvador.smi.SmiCompiler;
import com.talvador.smi.SmiManager;
import com.talvador.smi.SmiModuleImport;
import com.talvador.smi.util.json.CompilationResultJsonConverter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;
import org.snmp4j.mcp.tool.McpTool;
import org.snmp4j.mcp.tool.McpToolException;
import org.snmp4j.mcp.tool.ToolParameter;
import org.snmp4j.mcp.tool.ToolResult;

public class MibCompilerTool implements McpTool {

    private static final LogAdapter LOGGER = LogFactory.getLogger(MibCompilerTool.class.getName());

    private final SmiManager smiManager;
    private final SmiCompiler.TargetMode targetMode;
    private final String toolId;
    private final String title;
    private final String description;
    /**
     * Absolute, normalized base directory that every 'mibFile' must stay inside; a null or blank
     * path resolves to the process working directory.
     */
    private final Path mibSourceDir;

    public MibCompilerTool(SmiManager smiManager, SmiCompiler.TargetMode targetMode,
                               String mibSourcePath) {
        this.smiManager = smiManager;
        this.targetMode = targetMode;
        // Normalizing here matters for the startsWith check in execute, e.g. "mibs/./x/.." becomes
        // "<cwd>/mibs", so both sides are compared in the same canonical form.
        this.mibSourceDir = Paths.get(mibSourcePath != null && !mibSourcePath.isBlank() ? mibSourcePath : "")
                .toAbsolutePath().normalize();
        // Each accepted mode fixes the id, title and description; the id "compile_mib" later
        // decides whether the overwriteMode parameter is advertised.
        switch (targetMode) {
            case dryRun:
                toolId = "check_mib";
                title = "Check MIB Syntax";
                description = "Check a MIB specification for SMIv1/v2 syntax and semantic errors " +
                        "without modifying the repository. " +
                        "Returns compilation results as JSON.";
                break;
            case dryRunWithoutErrorLimit:
                toolId = "check_mib_completely";
                title = "Check MIB Syntax (Complete)";
                description = "Check a MIB specification for SMIv1/v2 syntax and semantic errors " +
                        "without an error count limit and without modifying the repository. " +
                        "Returns all compilation results as JSON.";
                break;
            case storeIntoRepositoryNoLoad:
                toolId = "compile_mib";
                title = "Compile and Store MIB";
                description = "Compile a MIB specification, validate it, and persist the result " +
                        "into the repository without loading it into the in-memory MIB cache. " +
                        "Returns compilation results as JSON.";
                break;
            // Any other TargetMode aborts construction, so an instance only ever runs in dryRun,
            // dryRunWithoutErrorLimit or storeIntoRepositoryNoLoad.
            default:
                throw new IllegalArgumentException("Unsupported target mode for MibCompilerTool: " +
                        targetMode + ". Supported modes: dryRun, dryRunWithoutErrorLimit, " +
                        "storeIntoRepositoryNoLoad.");
        }
    }

    @Override
    public String getId() {
        return toolId;
    }

    @Override
    public String getName() {
        // The name is the same string as the id.
        return toolId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getVersion() {
        return "0.1.0";
    }

    @Override
    public List<ToolParameter> getParameters() {
        // A new list is built on each call, so callers may modify it freely; only the compile_mib
        // variant gets the extra overwriteMode entry.
        List<ToolParameter> params = new ArrayList<>();
        params.add(new ToolParameter("mibContent",
                "The MIB specification text (SMIv1 or SMIv2 format). " +
                "Either 'mibContent' or 'mibFile' must be provided; if 'mibFile' is given it takes " +
                "precedence and 'mibContent' is ignored. " +
                "The JSON schema of the returned result can be found at: " +
                "resource://snmp4j/schema/CompilationResultJsonSchema.json",
                false, String.class));
        params.add(new ToolParameter("mibFile",
                "Filename of a MIB text or ZIP file to compile, relative to the server's configured " +
                "MIB source directory ('MIB.mibSourcePath', default 'mibs'). A ZIP archive (filename " +
                "ending in '.zip') is expanded into its individual module entries. The path must resolve " +
                "to a location inside the configured source directory; filenames that escape it (e.g. " +
                "absolute paths or '..' segments) are rejected. When provided, this is used instead of the " +
                "'mibContent' parameter.",
                false, String.class));
        params.add(new ToolParameter("fileName",
                "Logical name for the MIB input (e.g., 'IF-MIB.txt'). Used to identify the source file " +
                "in the returned compilation results when compiling inline 'mibContent'. Ignored when " +
                "'mibFile' is used (the file's own path is used instead).",
                false, String.class, "unnamed.mib"));
        if (toolId.equals("compile_mib")) {
            params.add(new ToolParameter("overwriteMode",
                    "Specifies how existing MIB modules in the repository are handled. " +
                    "Allowed values: 'addNewOnly' (default, only add new modules), " +
                    "'overwriteIfNewer' (replace if LAST-UPDATED is newer), " +
                    "'overwriteAlways' (always replace). " +
                    "See resource://snmp4j/schema/MibCompilerToolSchema.json for the full schema.",
                    false, String.class, SmiCompiler.OverwriteMode.addNewOnly.name()));
        }
        params.add(new ToolParameter("strictness",
                "Specifies the SMI standard conformance level. " +
                "Allowed values: 'standard' (default, full SMIv1/v2 checks), " +
                "'lenient' (suppress most standard violations). " +
                "See resource://snmp4j/schema/MibCompilerToolSchema.json for the full schema.",
                false, String.class, SmiCompiler.Strictness.standard.name()));
        return params;
    }

    @Override
    public ToolResult execute(Map<String, Object> params) throws McpToolException {
        // Reports a failure result instead of throwing, matching isAvailable, which also checks
        // only smiManager.
        if (smiManager == null) {
            return ToolResult.failure("SmiManager is not initialized.");
        }

        String mibContent = (String) params.get("mibContent");
        Object mibFileParam = params.get("mibFile");
        // The value is trimmed, so a whitespace-only 'mibFile' counts as absent and a non-blank
        // 'mibContent' is then required.
        String mibFile = mibFileParam == null ? null : mibFileParam.toString().trim();
        boolean useFile = mibFile != null && !mibFile.isEmpty();
        if (!useFile && (mibContent == null || mibContent.isBlank())) {
            return ToolResult.failure("Either 'mibFile' or 'mibContent' must be provided.");
        }

        // Resolve and confine the file path; relativeName is the logical name used for compilation.
        File sourceFile = null;
        String relativeName = null;
        if (useFile) {
            // Resolving and then normalizing folds away '..' segments before the prefix test, e.g.
            // base /srv/mibs with "../etc/x" gives /srv/etc/x and is rejected. An absolute value
            // such as "/etc/x" replaces the base entirely and fails the same test.
            Path resolved = mibSourceDir.resolve(mibFile).normalize();
            if (!resolved.startsWith(mibSourceDir)) {
                return ToolResult.failure("The 'mibFile' value '" + mibFile +
                        "' resolves outside the configured MIB source directory and is rejected.");
            }
            sourceFile = resolved.toFile();
            // isFile rejects both missing paths and directories, so a subdirectory name inside the
            // source directory is refused here.
            if (!sourceFile.isFile()) {
                return ToolResult.failure("MIB source file '" + mibFile +
                        "' was not found in the configured MIB source directory.");
            }
            // The name passed to the compiler is relative to the base with forward slashes, e.g.
            // "vendor\IF-MIB.txt" on Windows becomes "vendor/IF-MIB.txt", so results name files
            // the same way on every platform.
            relativeName = mibSourceDir.relativize(resolved).toString().replace(File.separatorChar, '/');
        }

        String fileName = params.getOrDefault("fileName", "unnamed.mib").toString();
        // sourceName is used only in the I/O error message and the close warning below.
        String sourceName = useFile ? relativeName : fileName;

        // Declared before parameter parsing so the finally block can see it; it stays null on
        // every early return, and nothing is opened until both enums parse.
        NamedInputStream namedInputStream = null;
        SmiCompiler.OverwriteMode overwriteMode;
        try {
            // The overwrite mode is parsed in every mode, although only compile_mib advertises it.
            // valueOf is case-sensitive, so "AddNewOnly" yields the failure that lists the valid
            // names.
            String overwriteModeStr = params.getOrDefault("overwriteMode",
                    SmiCompiler.OverwriteMode.addNewOnly.name()).toString();
            overwriteMode = SmiCompiler.OverwriteMode.valueOf(overwriteModeStr);
        } catch (IllegalArgumentException e) {
            return ToolResult.failure("Invalid 'overwriteMode' value. Allowed values: " +
                    Arrays.stream(SmiCompiler.OverwriteMode.values())
                            .map(Enum::name).toList());
        }
        SmiCompiler.Strictness strictness;
        try {
            String strictnessStr = params.getOrDefault("strictness",
                    SmiCompiler.Strictness.standard.name()).toString();
            // Same parsing rule as overwriteMode: an exact enum name or the default "standard",
            // otherwise a failure result listing the allowed names.
            strictness = SmiCompiler.Strictness.valueOf(strictnessStr);
        } catch (IllegalArgumentException e) {
            return ToolResult.failure("Invalid 'strictness' value. Allowed values: " +
                    Arrays.stream(SmiCompiler.Strictness.values())
                            .map(Enum::name).toList());
        }

        try {
            // For a file, the helper picks ZIP expansion by extension; inline text is encoded as
            // UTF-8 and labelled with the caller's fileName.
            namedInputStream = useFile
                    ? createRelativeNamedInputStream(sourceFile, relativeName)
                    : new NamedInputStream(
                            new ByteArrayInputStream(mibContent.getBytes(StandardCharsets.UTF_8)),
                            fileName);

            // A single input stream is passed, yet the compiler returns a list of results, and
            // every entry is converted below.
            List<CompilationResult> results = smiManager.compile(
                    new NamedInputStream[]{namedInputStream},
                    createCompilationMonitor(),
                    targetMode,
                    overwriteMode,
                    strictness
            );

            // Convert each CompilationResult to JSON
            List<String> compilationResultDetails = new ArrayList<>();
            for (CompilationResult result : results) {
                compilationResultDetails.add(CompilationResultJsonConverter.toJson(result));
            }

            // Any error in any result makes the whole call a failure, but the JSON details are
            // still attached so the caller can inspect the diagnostics.
            boolean hasErrors = CompilationResult.hasErrors(results);
            if (hasErrors) {
                List<String> failedFiles = CompilationResult.getFailedFiles(results);
                return ToolResult.failure(
                        "Compilation completed with errors in " + failedFiles.size() +
                                " file(s): " + failedFiles,
                        compilationResultDetails
                );
            } else {
                List<String> moduleNames = CompilationResult.getModuleNames(results);

                return ToolResult.success(
                        compilationResultDetails,
                        "Compilation successful. Compiled modules: " + moduleNames
                );
            }
        } catch (IOException e) {
            // Only I/O problems escape as an exception, carrying the source name; compilation
            // errors are reported through ToolResult instead.
            throw new McpToolException(
                    "I/O error during MIB compilation of '" + sourceName + "': " + e.getMessage(), e);
        } finally {
            // Closing happens on success, failure and exception alike; a failed close is only
            // logged so it cannot replace the result already returned.
            if (namedInputStream != null) {
                try {
                    namedInputStream.getInputStream().close();
                } catch (IOException e) {
                    LOGGER.warn(String.format("[%s] Failed to close MIB input stream for '%s': %s",
                            toolId, sourceName, e.getMessage()));
                }
            }
        }
    }

    private static NamedInputStream createRelativeNamedInputStream(File file, String relativeName)
            throws IOException {
        // The extension check ignores case, e.g. "MIBS.ZIP" is opened as ZIP while "IF-MIB.txt" is
        // read as a plain module.
        NamedInputStream.ZipFormat zipFormat = file.getName().toLowerCase().endsWith(".zip")
                ? NamedInputStream.ZipFormat.ZIP
                : NamedInputStream.ZipFormat.none;
        return new NamedInputStream(new FileInputStream(file), relativeName, zipFormat);
    }

    private CompilationMonitor createCompilationMonitor() {
        // Each progress callback logs with the tool id as prefix and returns true. Counters are
        // printed 1-based, e.g. current 0 of maxCount 5 appears as "[1/5]".
        return new CompilationMonitor() {

            @Override
            public boolean loadingProgress(String fileName, int current, int maxCount) {
                LOGGER.info(String.format("[%s] Loading [%d/%d]: %s",
                        toolId, (current + 1), maxCount, fileName));
                return true;
            }

            @Override
            public boolean sortingProgress(String fileName, int current, int maxCount) {
                LOGGER.info(String.format("[%s] Sorting [%d/%d]: %s",
                        toolId, (current + 1), maxCount, fileName));
                return true;
            }

            @Override
            public boolean sorted(List<SmiModuleImport> sortedModuleNamesWithDependencies,
                                  int failedOffset, Set<String> missingModules) {
                LOGGER.info(String.format("[%s] Sorted [failed at >= %d]: %s%s",
                        toolId,
                        failedOffset,
                        sortedModuleNamesWithDependencies,
                        missingModules.isEmpty() ? "" : " (missing: " + missingModules + ")"
                ));
                // After logging the sort order, failed offset and any missing modules, the return
                // value is taken from the interface's default implementation.
                return CompilationMonitor.super.sorted(sortedModuleNamesWithDependencies, failedOffset,
                        missingModules);
            }

            @Override
            public boolean compilationProgress(String moduleName, int current, int maxCount,
                                               SmiCompiler.Strictness strictness) {
                LOGGER.info(String.format("[%s] Compiling [%d/%d]: %s",
                        toolId, (current + 1), maxCount, moduleName));
                return true;
            }
        };
    }

    @Override
    public boolean isAvailable() {
        // Availability depends solely on whether an SmiManager was supplied.
        return smiManager != null;
    }

    @Override
    public List<String> getRequiredContexts() {
        return Collections.singletonList("model-repository");
    }

    @Override
    public io.modelcontextprotocol.spec.McpSchema.ToolAnnotations getAnnotation() {
        // Overrides the interface default to mark the tool as not read-only, destructive,
        // idempotent and open-world; the same flags apply in all three modes, including both
        // dry-run ones.
        return new io.modelcontextprotocol.spec.McpSchema.ToolAnnotations(
                getId(), false, true, true, true, false);
    }
}
