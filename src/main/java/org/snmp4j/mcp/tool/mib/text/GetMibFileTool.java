/*
 * Returns the raw text of a MIB file, read either as a plain file under a configured directory or
 * as one entry of a ZIP archive in that directory. execute checks that the directory exists and
 * that a trimmed fileName is present. It then calls readFromZip when a non-blank zipFileName is
 * given, and readPlainFile otherwise. Both readers resolve the name against the fixed base path
 * and refuse anything that lands outside it before opening the file. Missing files, missing
 * entries and paths that escape the directory return failure results, while I/O errors are
 * rethrown as McpToolException.
 */
package org.snmp4j.mcp.tool.mib.text;

import io.modelcontextprotocol.spec.McpSchema;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;
import org.snmp4j.mcp.tool.McpTool;
import org.snmp4j.mcp.tool.McpToolException;
import org.snmp4j.mcp.tool.ToolParameter;
import org.snmp4j.mcp.tool.ToolResult;

public class GetMibFileTool implements McpTool {

    private static final LogAdapter LOGGER = LogFactory.getLogger(GetMibFileTool.class.getName());
    public static final String TOOL_ID = "get_mib_file_text";
    /**
     * Absolute and normalized, so the startsWith checks in both readers compare paths of the same
     * form.
     */
    private final Path mibSourceDir;

    public GetMibFileTool(String mibSourcePath) {
        // A null or blank setting becomes an empty path, which toAbsolutePath turns into the
        // process working directory.
        String configured = (mibSourcePath != null && !mibSourcePath.isBlank()) ? mibSourcePath : "";
        this.mibSourceDir = Paths.get(configured).toAbsolutePath().normalize();

    }

    @Override
    public String getId() {
        return TOOL_ID;
    }

    @Override
    public String getName() {
        return TOOL_ID;
    }

    @Override
    public String getTitle() {
        return "Get MIB File from mibSourcePath";
    }

    @Override
    public String getDescription() {
        return "Return the raw text content of a MIB source file located under the "
                + "server's configured MIB source directory (MIB.mibSourcePath, default 'mibs'). "
                + "Provide 'fileName' alone to read a plain file relative to that directory, or "
                + "provide 'fileName' together with 'zipFileName' to read a single entry ('fileName') "
                + "from a ZIP archive ('zipFileName') in that directory. Paths that escape the "
                + "configured directory are rejected.";
    }

    @Override
    public String getVersion() {
        return "0.1.0";
    }

    @Override
    public List<ToolParameter> getParameters() {
        List<ToolParameter> params = new ArrayList<>();
        // The required flag here only describes the parameter, and execute still checks for a
        // missing or empty fileName itself.
        params.add(new ToolParameter("fileName",
                "Name of the MIB file to read. Without 'zipFileName' this is a path relative to the "
                        + "configured MIB source directory (MIB.mibSourcePath). With 'zipFileName' this is "
                        + "the name of the entry to read from within that ZIP archive.",
                true, String.class));
        params.add(new ToolParameter("zipFileName",
                "Optional relative path (within the configured MIB source directory) of a ZIP archive. "
                        + "When provided, 'fileName' is read as an entry of this archive instead of as a "
                        + "stand-alone file.",
                false, String.class));
        return params;
    }

    @Override
    public ToolResult execute(Map<String, Object> params) throws McpToolException {

        // Checked on every call rather than in the constructor, so a directory created after
        // construction is picked up.
        if (!Files.isDirectory(mibSourceDir)) {
            LOGGER.error("Configured MIB source directory '" + mibSourceDir
                    + "' does not exist or is not a directory; cannot read any MIB file.");
            return ToolResult.failure("The configured MIB source directory does not exist or is not a directory: "
                    + mibSourceDir);
        }

        Object fileNameParam = params.get("fileName");
        // toString accepts non-string JSON values, and trimming makes an all-whitespace value
        // count as missing.
        String fileName = (fileNameParam == null) ? null : fileNameParam.toString().trim();
        if (fileName == null || fileName.isEmpty()) {
            return ToolResult.failure("Required parameter 'fileName' is missing or empty.");
        }

        Object zipFileNameParam = params.get("zipFileName");
        String zipFileName = (zipFileNameParam == null) ? null : zipFileNameParam.toString().trim();
        // A blank zipFileName is treated as absent, so the call falls back to a plain-file read.
        boolean fromZip = (zipFileName != null && !zipFileName.isEmpty());

        try {
            if (fromZip) {
                return readFromZip(zipFileName, fileName);
            }
            return readPlainFile(fileName);
        } catch (IOException e) {
            throw new McpToolException("I/O error while reading MIB file '" + fileName + "'"
                    + (fromZip ? " from ZIP '" + zipFileName + "'" : "") + ": " + e.getMessage(), e);
        }
    }

    private ToolResult readPlainFile(String fileName) throws IOException {
        // normalize collapses ".." before the check, so with base /srv/mibs the name "../etc/x"
        // becomes /srv/etc/x and is rejected. An absolute fileName replaces the base in resolve
        // and is rejected unless it lies inside it. Path.startsWith compares whole name elements,
        // so /srv/mibs2 does not match /srv/mibs.
        Path resolved = mibSourceDir.resolve(fileName).normalize();
        if (!resolved.startsWith(mibSourceDir)) {
            return ToolResult.failure("The 'fileName' value '" + fileName
                    + "' resolves outside the configured MIB source directory and is rejected.");
        }
        // Also rejects directories, so a name such as "." that resolves to the base itself gives
        // "not found".
        if (!Files.isRegularFile(resolved)) {
            return ToolResult.failure("MIB file '" + fileName
                    + "' was not found in the configured MIB source directory.");
        }
        // Malformed UTF-8 makes readString throw an IOException, which execute wraps.
        String content = Files.readString(resolved, StandardCharsets.UTF_8);
        return ToolResult.success(content, "Read MIB file '" + fileName + "'.");
    }

    private ToolResult readFromZip(String zipFileName, String entryName) throws IOException {
        Path resolvedZip = mibSourceDir.resolve(zipFileName).normalize();
        if (!resolvedZip.startsWith(mibSourceDir)) {
            return ToolResult.failure("The 'zipFileName' value '" + zipFileName
                    + "' resolves outside the configured MIB source directory and is rejected.");
        }
        if (!Files.isRegularFile(resolvedZip)) {
            return ToolResult.failure("ZIP file '" + zipFileName
                    + "' was not found in the configured MIB source directory.");
        }
        // try-with-resources closes the archive on every return, including the entry-not-found
        // failure.
        try (ZipFile zipFile = new ZipFile(resolvedZip.toFile())) {
            // The entry name is looked up exactly as stored in the archive rather than resolved as
            // a filesystem path, so it needs no containment check.
            ZipEntry entry = zipFile.getEntry(entryName);
            if (entry == null || entry.isDirectory()) {
                return ToolResult.failure("Entry '" + entryName + "' was not found in ZIP file '"
                        + zipFileName + "'.");
            }
            try (InputStream in = zipFile.getInputStream(entry)) {
                // Unlike the plain-file path, this decoding replaces malformed bytes instead of
                // failing.
                String content = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                return ToolResult.success(content, "Read entry '" + entryName + "' from ZIP file '"
                        + zipFileName + "'.");
            }
        }
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public List<String> getRequiredContexts() {
        return Collections.emptyList();
    }

    @Override
    public McpSchema.ToolAnnotations getAnnotation() {
        // The title passed here is the tool id rather than getTitle.
        return new McpSchema.ToolAnnotations(
                this.getId(),       // title
                true,   // readOnlyHint
                false,  // destructiveHint
                true,  // idempotentHint
                false,  // openWorldHint
                false   // returnDirect
        );
    }
}
