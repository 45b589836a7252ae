package org.snmp4j.mcp;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.talvador.smi.SmiCompiler;
import com.talvador.smi.SmiManager;
import com.talvador.smi.util.MemRepositoryDriver;

import io.modelcontextprotocol.json.McpJsonMapper;
import io.modelcontextprotocol.json.jackson3.JacksonMcpJsonMapperSupplier;
import io.modelcontextprotocol.server.McpServer;
import io.modelcontextprotocol.server.McpServerFeatures;
import io.modelcontextprotocol.server.McpSyncServer;
import io.modelcontextprotocol.server.transport.StdioServerTransportProvider;
import io.modelcontextprotocol.spec.McpSchema;
import io.modelcontextprotocol.spec.McpServerTransportProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.snmp4j.SNMP4JSettings;
import org.snmp4j.log.ConsoleLogFactory;
import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;
import org.snmp4j.log.LogLevel;
import org.snmp4j.mcp.context.McpContext;
import org.snmp4j.mcp.resource.mib.module.MibModuleSupplier;
import org.snmp4j.mcp.resource.mib.object.MibObjectResourceTemplate;
import org.snmp4j.mcp.resource.snmp.SnmpTargetResourceTemplate;
import org.snmp4j.mcp.tool.McpTool;
import org.snmp4j.mcp.tool.ToolResult;
import org.snmp4j.mcp.tool.ToolSchemaConverterUtils;
import org.snmp4j.mcp.tool.mib.compiler.MibCompilerTool;
import org.snmp4j.mcp.tool.mib.search.MibSearchTool;
import org.snmp4j.mcp.tool.mib.semantic.EmbeddingClient;
import org.snmp4j.mcp.tool.mib.semantic.McpMibSemanticSearch;
import org.snmp4j.mcp.tool.mib.semantic.OnnxEmbeddingClient;
import org.snmp4j.mcp.tool.mib.semantic.OpenAiEmbeddingClient;
import org.snmp4j.mcp.tool.mib.text.GetMibFileTool;
import org.snmp4j.mcp.tool.snmp.McpSnmpCommandGenerator;
import org.snmp4j.mcp.tool.snmp.agent.McpSnmpModuleSupport;
import org.snmp4j.mcp.tool.snmp.ber.McpSnmpEncodeBER;
import org.snmp4j.mcp.tool.snmp.ber.McpSnmpMessageBER;
import org.snmp4j.mcp.tool.snmp.raw.McpSnmpSendRaw;
import org.snmp4j.mcp.tool.snmp.set.SnmpSet;
import org.snmp4j.mcp.tool.snmp.table.McpSnmpTable;
import org.snmp4j.mcp.tool.snmp.tree.McpSnmpTree;

import tools.jackson.core.JacksonException;
import tools.jackson.databind.DeserializationFeature;
import tools.jackson.databind.ObjectMapper;
import tools.jackson.databind.json.JsonMapper;

/**
 * MCP (Model Context Protocol) Server implementation using the official MCP SDK.
 */
public class SnmpMcpServer {

    private static final Path DEFAULT_CONFIG_FILE =
            Path.of(".snmp4j-mcp-config.json");

    private static final String USAGE =
            """
            SNMP4J MCP Server - Model Context Protocol server for SNMP and MIB operations

            Usage: java -jar snmp4j-mcp.jar [options]

            Options:
              --config <file>     Path to the JSON configuration file. When omitted, the server
                                  looks for '.snmp4j-mcp-config.json' in the current working
                                  directory. See doc/json/SNMPConfiguration.json for an annotated
                                  example of the expected structure.
              --license <key>     SNMP4J-SMI-PRO license key. Overrides the 'License' entry of the
                                  configuration file.
              --repoPath <path>   Path to the MIB repository directory. Overrides the
                                  'MIB.repositoryPath' entry of the configuration file.
              --port <port>       TCP port (reserved for future network transports; the default
                                  stdio transport does not use it). Default: 8090.
              --help, -h          Show this help message and exit.

            The server communicates with the MCP client over standard input/output (stdio).
            Diagnostic output is appended to '.snmp4j-mcp-log' in the working directory.""";

    private final Map<String, McpTool> tools;
    private final Map<String, McpContext> contexts;
    private final Map<String, String> resources; // URI -> Name mapping for tracked resources

    private int port = 8090;
    private boolean running = false;
    private ServerConfiguration config;
    private SmiManager smiManager;
    private MibObjectResourceTemplate mibObjectResourceTemplate;
    private SnmpTargetResourceTemplate snmpTargetResourceTemplate;

    static {
        // The stdio transport carries MCP messages over standard output, so all log output goes to
        // an appended file instead; writing logs to stdout would corrupt the protocol stream.
        PrintStream logStream;
        try {
            logStream = new PrintStream(new FileOutputStream(".snmp4j-mcp-log", true), true);
        } catch (FileNotFoundException e) {
            // If the log file cannot be opened, logging falls back to standard error, which stays
            // separate from the stdout protocol channel.
            logStream = System.err;
        }
        LogFactory.setLogFactory(new ConsoleLogFactory(logStream, logStream));
        // This sets the root logger level, so every logger obtained afterwards logs at DEBUG level
        // unless it is reconfigured.
        LogFactory.getLogFactory().getRootLogger().setLogLevel(LogLevel.DEBUG);
    }
    /**
     * LOGGER is declared after the static block so the file-backed log factory is already
     * installed when this logger is created.
     */
    private static final LogAdapter LOGGER = LogFactory.getLogger(SnmpMcpServer.class.getName());

    private McpSyncServer syncServer;
    private McpMibSemanticSearch semanticSearch;

    public SnmpMcpServer() {
        this(new ServerConfiguration());
    }

    public SnmpMcpServer(ServerConfiguration config) {
        this.tools = new ConcurrentHashMap<>();
        this.contexts = new ConcurrentHashMap<>();
        this.resources = new ConcurrentHashMap<>();
        this.config = config;
    }

    /**
     * Initializes the MCP server with SMI management components.
     *
     * This method sets up the necessary SMI components for MIB operations,
     * including module management and compilation capabilities.
     */
    public void initialize() {
        LOGGER.info("Initializing MCP Server...");

        // An explicit --config path takes precedence over the default file in the working
        // directory. If neither exists, no JSON configuration is loaded and mcpConfig stays null.
        if (config.getConfigFile() != null ||
                Files.isReadable(DEFAULT_CONFIG_FILE)) {
            loadJsonConfiguration(
                    Path.of(
                            config.getConfigFile() != null
                                    ? config.getConfigFile()
                                    : DEFAULT_CONFIG_FILE.toString()));
        }

        // Initialize SmiManager if MCP configuration is available
        ServerConfiguration.McpConfig mcpConfig = config.getMcpConfig();
        // A null mcpConfig here means no configuration file was read, or the file failed to load;
        // loadJsonConfiguration only logs its errors. In that case smiManager stays null, and the
        // tools registered below receive null.
        if (mcpConfig != null) {
            // createSmiManager can return null when the repository path does not exist or is not a
            // directory, so smiManager may still be null past this point.
            smiManager = createSmiManager(mcpConfig.license(), mcpConfig.mib());
            LOGGER.info("SmiManager initialized successfully");
            try {
                // The configured module names are treated as regular expressions by loadModules. A
                // load failure here aborts initialization with an unchecked exception.
                loadModules(config.mcpConfig.mib.moduleNames.toArray(new String[0]));
            } catch (IOException e) {
                LOGGER.error("Failed to load MIB modules: " + e.getMessage(), e);
                throw new RuntimeException(e);
            }
        } else {
            LOGGER.warn("No MCP configuration loaded, SmiManager will not be initialized");
        }

        // Register default resources and resource templates
        registerDefaultResources();

        // These template registrations need syncServer and the template objects that start()
        // builds.
        registerMibModuleResourceTemplate();
        syncServer.addResourceTemplate(mibObjectResourceTemplate.moduleObjectTemplateSpec());
        syncServer.addResourceTemplate(mibObjectResourceTemplate.oidTemplateSpec());

        // Register SNMP target template
        syncServer.addResourceTemplate(snmpTargetResourceTemplate.templateSpec());
        
        // Register default tools
        registerDefaultTools();
        
        // Register default contexts
        registerDefaultContexts();
        
        LOGGER.info("MCP Server initialized successfully");
    }

    /**
     * Creates and configures a SmiManager instance based on the provided configuration.
     *
     * This method creates a SmiManager with the specified license and repository settings,
     * and configures SNMP4J settings for OID and variable text formatting.
     *
     * @param licenseConfig the license configuration containing the SMI-PRO license
     * @param mibConfig the MIB configuration containing repository path
     * @return a configured SmiManager instance
     * @throws IllegalArgumentException if configuration parameters are invalid
     * @throws RuntimeException if SmiManager creation fails
     */
    private SmiManager createSmiManager(
            ServerConfiguration.LicenseConfig licenseConfig,
            ServerConfiguration.MibConfig mibConfig) {

        // The null and blank checks sit outside the try block below, so they reach the caller as
        // IllegalArgumentException instead of being wrapped in IllegalStateException.
        if (licenseConfig == null) {
            throw new IllegalArgumentException("License configuration cannot be null");
        }

        if (mibConfig == null) {
            throw new IllegalArgumentException("MIB configuration cannot be null");
        }

        String license = licenseConfig.license();
        if (license == null || license.trim().isEmpty()) {
            throw new IllegalArgumentException("License cannot be null or empty");
        }


        SmiManager smiManager = null;
        try {
            LOGGER.info("Creating SmiManager with provided license");

            // Create SmiManager based on repository configuration
            if (mibConfig.repositoryPath() != null && !mibConfig.repositoryPath().trim().isEmpty()) {
                // Create SmiManager with file repository
                File repositoryDir = new File(mibConfig.repositoryPath());

                // A missing or non-directory repository path is only logged. The method then
                // returns null instead of throwing, and callers have to handle a null manager.
                if (!repositoryDir.exists()) {
                    LOGGER.warn("MIB repository directory does not exist: " + mibConfig.repositoryPath());
                } else if (!repositoryDir.isDirectory()) {
                    LOGGER.error("MIB repository path is not a directory: " + mibConfig.repositoryPath());
                } else {
                    LOGGER.info("Opening MIB repository at: " + mibConfig.repositoryPath());
                    // Create SmiManager with repository access
                    smiManager = new SmiManager(license, repositoryDir);

                    // Verify repository access by listing available modules
                    if (LOGGER.isDebugEnabled()) {
                        // Listing modules is done only when debug logging is enabled, so the
                        // repository is not scanned at other log levels.
                        String[] moduleNames = smiManager.listModules();
                        if (moduleNames != null && moduleNames.length > 0) {
                            LOGGER.debug("Available MIB modules: " +
                                    String.join(", ", moduleNames));
                        } else {
                            LOGGER.debug("No MIB modules found in repository");
                        }
                    }
                }
            } else {
                // Create basic SmiManager if no repository configuration
                smiManager = new SmiManager(license, new MemRepositoryDriver());
                LOGGER.warn("No MIB repository path specified in configuration");
            }

            // Configure SNMP4J settings if SmiManager was successfully created
            if (smiManager != null) {
                // These calls replace process-wide SNMP4J text formatting, so every OID and
                // variable printed afterwards in the JVM is formatted through this SmiManager.
                SNMP4JSettings.setOIDTextFormat(smiManager);
                SNMP4JSettings.setVariableTextFormat(smiManager);
            }

            LOGGER.info("SmiManager created successfully");
            return smiManager;

        } catch (Exception e) {
            LOGGER.error("Failed to create SmiManager: " + e.getMessage(), e);
            // Any failure inside the try block, including a failure of the SmiManager constructor,
            // is rethrown as IllegalStateException with the original cause attached.
            throw new IllegalStateException("Failed to initialize SmiManager with provided license", e);
        }
    }

    /**
     * Starts the MCP server using the MCP SDK.
     * 
     * @throws IOException if the server cannot be started
     */
    public void start() throws IOException {
        // Calling start() a second time is a no-op and does not rebuild the server or its
        // templates.
        if (running) {
            LOGGER.warn("Server is already running");
            return;
        }
        
        LOGGER.info("Starting MCP Server on port " + port);

        // Create transport provider (stdio uses stdin/stdout for MCP communication)
        McpServerTransportProvider transportProvider = createMcpServerTransportProvider();

        // The supplier reads the smiManager field lazily. The template is built here before
        // initialize() assigns smiManager, and later lookups still see the assigned value.
        this.mibObjectResourceTemplate =
                new MibObjectResourceTemplate(
                        () -> smiManager,
                        this::getAutoCompletionMaxElements);
        snmpTargetResourceTemplate = new SnmpTargetResourceTemplate(this::getSnmpTargets);

        // Create MCP server with capabilities.
        // Notable: the @-completion service provider needs to be set at server creation time.
        this.syncServer = McpServer.sync(transportProvider)
                .serverInfo("snmp-server", "1.0.0")
                .capabilities(McpSchema.ServerCapabilities.builder()
                        .resources(false, true)
                        .tools(true)
                        .prompts(true)
                        .logging()
                        .completions()
                        .build())
                .completions(
                        new McpServerFeatures.SyncCompletionSpecification(
                                new McpSchema.ResourceReference("mib/module/{moduleName}"),
                                (exchange, request) -> completeMibModuleNames(
                                        request)),
                        mibObjectResourceTemplate.moduleObjectCompletionSpec(),
                        mibObjectResourceTemplate.oidCompletionSpec(),
                        snmpTargetResourceTemplate.completionSpec())
                .build();

        // Mark server as running (MCP server started successfully)
        running = true;
        LOGGER.info("MCP Server started successfully");
    }

    /**
     * Creates the transport provider for the MCP server.
     * Override this method to customize the transport layer (e.g., stdio, HTTP, WebSocket).
     * Default implementation uses stdio transport.
     *
     * @return a StdioServerTransportProvider using the MCP-recommended stdio transport
     */
    protected McpServerTransportProvider createMcpServerTransportProvider() {
        return new StdioServerTransportProvider(createMcpJsonMapper());
    }

    /**
     * Creates a JSON mapper for MCP server operations.
     * This mapper is used for serializing and deserializing MCP protocol messages.
     *
     * @return a McpJsonMapper configured for MCP JSON operations
     */
    protected McpJsonMapper createMcpJsonMapper() {
        return new JacksonMcpJsonMapperSupplier().get();
    }
    
    /**
     * Stops the MCP server.
     */
    public void stop() {
        // stop() only clears the running flag. The sync server and the stdio transport are not
        // closed here.
        if (!running) {
            LOGGER.warn("Server is not running");
            return;
        }
        
        LOGGER.info("Stopping MCP Server...");

        running = false;
        LOGGER.info("MCP Server stopped successfully");
    }
    
    /**
     * Registers a tool with the MCP server.
     * Tools provide executable functions that can be called by clients.
     *
     * @param tool the tool to register
     * @return true if the tool was successfully registered
     */
    public boolean registerTool(McpTool tool) {
        if (tool == null) {
            LOGGER.warn("Cannot register null tool");
            return false;
        }

        String toolId = tool.getId();
        // Duplicate IDs are rejected before anything is stored, so the first registration of an ID
        // wins.
        if (tools.containsKey(toolId)) {
            LOGGER.warn("Tool with ID '" + toolId + "' is already registered");
            return false;
        }

        McpSchema.JsonSchema inputSchema = ToolSchemaConverterUtils.createInputSchema(tool.getParameters());

        // Store the tool in our internal registry
        tools.put(toolId, tool);

        // Add tool to MCP server
        syncServer.addTool(
                McpServerFeatures.SyncToolSpecification.builder()
                        .tool(McpSchema.Tool.builder()
                                .name(tool.getName())
                                .description(tool.getDescription())
                                .inputSchema(inputSchema)
                                .annotations(tool.getAnnotation())
                                .title(tool.getTitle())
                                .build())
                        .callHandler((toolName, arguments) -> {
                            try {
                                LOGGER.debug("Executing tool '" + arguments.name() + "' with arguments: " + arguments);

                                // Execute the tool with the provided arguments
                                ToolResult result = tool.execute(arguments.arguments());

                                // Convert result to MCP format
                                List<String> contentList = new ArrayList<>();
                                // A failed result whose payload is not a Collection is reported
                                // through its message. A Collection payload is always expanded,
                                // one text entry per element, whether the call succeeded or
                                // failed.
                                if (!result.isSuccess() && !(result.getResult() instanceof Collection)) {
                                    // Add error message as text content
                                    contentList.add(result.getMessage());
                                } else if (result.getResult() instanceof Collection<?>) {
                                    for (Object o : ((Collection<?>) result.getResult())) {
                                        contentList.add(o.toString());
                                    }
                                } else {
                                    contentList.add(result.getResult().toString());
                                }

                                // isError mirrors the tool's own success flag. Exceptions thrown
                                // by the tool are handled separately in the catch block below.
                                return McpSchema.CallToolResult.builder().textContent(contentList)
                                        .isError(!result.isSuccess())
                                        .build();

                            } catch (Exception e) {
                                LOGGER.error("Error executing tool '" + arguments.name() + "': " + e.getMessage(), e);

                                // Create error content
                                List<McpSchema.Content> errorContent = new ArrayList<>();
                                // A thrown exception is turned into an error result for the client
                                // instead of escaping the handler.
                                errorContent.add(new McpSchema.TextContent("Error: " + e.getMessage()));

                                return McpSchema.CallToolResult.builder()
                                        .content(errorContent)
                                        .isError(true)
                                        .build();
                            }
                        })
                        .build()
        );

        LOGGER.info("Tool '" + toolId + "' registered successfully");
        return true;
    }

    /**
     * Unregisters a tool from the MCP server.
     * 
     * @param toolId the ID of the tool to unregister
     * @return true if the tool was successfully unregistered
     */
    public boolean unregisterTool(String toolId) {
        // Only the local registry is updated. The tool stays registered with the MCP server.
        if (tools.containsKey(toolId)) {
            tools.remove(toolId);
            LOGGER.info("Tool '" + toolId + "' unregistered successfully");
            return true;
        }
        
        LOGGER.warn("Tool '" + toolId + "' not found");
        return false;
    }
    
    /**
     * Gets a tool by its ID.
     * 
     * @param toolId the ID of the tool to retrieve
     * @return the tool, or null if not found
     */
    public McpTool getTool(String toolId) {
        return tools.get(toolId);
    }
    
    /**
     * Gets all registered tools.
     * 
     * @return a list of all registered tools
     */
    public List<McpTool> getAllTools() {
        // The returned list is a snapshot copy; later registrations do not change it.
        return new ArrayList<>(tools.values());
    }
    
    /**
     * Registers a context with the server.
     * Contexts provide environmental information and are referenced via resource URIs.
     * 
     * @param context the context to register
     * @return true if the context was successfully registered
     */
    public boolean registerContext(McpContext context) {
        if (context == null) {
            LOGGER.warn("Cannot register null context");
            return false;
        }
        
        String contextId = context.getId();
        // Duplicate context IDs are rejected, so the first registration wins.
        if (contexts.containsKey(contextId)) {
            LOGGER.warn("Context with ID '" + contextId + "' is already registered");
            return false;
        }
        
        // Store the context
        contexts.put(contextId, context);
        
        LOGGER.info("Context '" + contextId + "' registered successfully");
        return true;
    }
    
    /**
     * Unregisters a context from the server.
     * 
     * @param contextId the ID of the context to unregister
     * @return true if the context was successfully unregistered
     */
    public boolean unregisterContext(String contextId) {
        if (contexts.containsKey(contextId)) {
            contexts.remove(contextId);
            LOGGER.info("Context '" + contextId + "' unregistered successfully");
            return true;
        }
        
        LOGGER.warn("Context '" + contextId + "' not found");
        return false;
    }
    
    /**
     * Gets a context by its ID.
     * 
     * @param contextId the ID of the context to retrieve
     * @return the context, or null if not found
     */
    public McpContext getContext(String contextId) {
        return contexts.get(contextId);
    }
    
    /**
     * Gets all registered contexts.
     * 
     * @return a list of all registered contexts
     */
    public List<McpContext> getAllContexts() {
        // The returned list is a snapshot copy of the registered contexts.
        return new ArrayList<>(contexts.values());
    }
    
    /**
     * Sets the server port.
     * 
     * @param port the port number
     */
    public void setPort(int port) {
        // The port is only logged by start(); the stdio transport does not use it.
        this.port = port;
    }
    
    /**
     * Gets the server port.
     * 
     * @return the port number
     */
    public int getPort() {
        return port;
    }
    
    /**
     * Gets the server configuration.
     * 
     * @return the configuration
     */
    public ServerConfiguration getConfig() {
        return config;
    }
    
    /**
     * Sets the server configuration.
     * 
     * @param config the configuration to set
     */
    public void setConfig(ServerConfiguration config) {
        this.config = config;
    }
    
    /**
     * Checks if the server is currently running.
     * 
     * @return true if the server is running
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * Registers default tools with the server.
     * This method can be called during initialization to add standard tools.
     */
    private void registerDefaultTools() {

        // Register MIB search tool
        registerTool(new MibSearchTool(smiManager));
        // Register MIB compiler tools
        String mibSourcePath = config.getMcpConfig() != null
                && config.getMcpConfig().mib() != null
                ? config.getMcpConfig().mib().mibSourcePathOrDefault()
                : ServerConfiguration.MibConfig.DEFAULT_MIB_SOURCE_PATH;
        registerTool(new MibCompilerTool(smiManager,
                SmiCompiler.TargetMode.dryRun, mibSourcePath));
        registerTool(new MibCompilerTool(smiManager,
                SmiCompiler.TargetMode.dryRunWithoutErrorLimit,
                mibSourcePath));
        registerTool(new MibCompilerTool(smiManager,
                SmiCompiler.TargetMode.storeIntoRepositoryNoLoad,
                mibSourcePath));
        registerTool(new GetMibFileTool(mibSourcePath));

        // Register SNMP command generator tool
        registerTool(new McpSnmpCommandGenerator(this::getSnmpTargets, smiManager));

        // Register SNMP SET tool
        registerTool(new SnmpSet(this::getSnmpTargets, smiManager));

        // Register SNMP table tool
        McpSnmpTable mcpSnmpTable = new McpSnmpTable(this::getSnmpTargets,
                smiManager);
        // The table and tree tools bypass registerTool. They are stored under fixed IDs without
        // the duplicate check and supply their own tool specification.
        tools.put("snmp_get_table", mcpSnmpTable);
        syncServer.addTool(mcpSnmpTable.toSyncToolSpec());

        // Register JSON Schema describing the snmp_get_table result
        String tableResultSchemaUri = "snmp4j/schema/SnmpTableResult.json";
        // addResource returns false when syncServer is null, so these schema resources only appear
        // when this method runs after start().
        addResource(
                tableResultSchemaUri,
                "SNMP Table Result Schema",
                "SNMP Table Result Schema",
                "JSON Schema (Draft 2020-12) for the response object returned by the snmp_get_table tool",
                "application/schema+json",
                McpSnmpTable::getTableResultSchemaJson);

        // Register SNMP walk subtree tool
        McpSnmpTree mcpSnmpTree = new McpSnmpTree(this::getSnmpTargets,
                smiManager);
        tools.put("snmp_walk_subtree", mcpSnmpTree);
        syncServer.addTool(mcpSnmpTree.toSyncToolSpec());

        // Register JSON Schema describing the snmp_walk_subtree result tree
        String treeResultSchemaUri = "snmp4j/schema/SnmpTreeResult.json";
        addResource(
                treeResultSchemaUri,
                "SNMP Tree Result Schema",
                "SNMP Tree Result Schema",
                "JSON Schema (Draft 2020-12) for the response object returned by the snmp_walk_subtree tool",
                "application/schema+json",
                McpSnmpTree::getTreeResultSchemaJson);

        // Sample SET PDU for creating a new row in snmpTargetAddrTable (SNMP-TARGET-MIB)
        String snmpTargetAddrEntryCreateRowSampleUri = "snmp4j/samples/SnmpPduRequest-snmpTargetAddrEntry-createRow.json";
        addResource(
                snmpTargetAddrEntryCreateRowSampleUri,
                "Sample: Create snmpTargetAddrEntry row (SET)",
                "Sample PDU: Create snmpTargetAddrEntry row",
                "Sample SET PDU (conforms to snmp4j/schema/SnmpPduRequest.json) that creates a new row in " +
                "SNMP-TARGET-MIB snmpTargetAddrTable (1.3.6.1.6.3.12.1.2.1) using createAndGo(4). " +
                "Row name: 'test', target: UDP 192.168.1.100:161, params entry: v2cParams.",
                "application/json",
                McpSnmpCommandGenerator::getSnmpTargetAddrEntryCreateRowSampleJson);

        // Register JSON Schema for the `pdu` parameter of snmp_command_generator
        String snmpPduRequestSchemaUri = "snmp4j/schema/SnmpPduRequest.json";
        addResource(
                snmpPduRequestSchemaUri,
                "SNMP PDU Request Schema",
                "SNMP PDU Request Schema",
                "JSON Schema (Draft 2020-12) for the 'pdu' parameter of the snmp_command_generator tool",
                "application/schema+json",
                McpSnmpCommandGenerator::getPduRequestSchemaJson);

        // Register JSON Schema for the response emitted by snmp_command_generator
        String snmpResponseEventSchemaUri = "snmp4j/schema/SnmpResponseEvent.json";
        // This resource is published as application/json, while the other schema resources use
        // application/schema+json.
        addResource(
                snmpResponseEventSchemaUri,
                "SNMP Response Event Schema",
                "SNMP Response Event Schema",
                "JSON Schema (Draft 2020-12) for the response object returned by the snmp_command_generator tool",
                "application/json",
                McpSnmpCommandGenerator::getResponseEventSchemaJson);

        // Register BER decoder tool and its JSON Schema resource
        registerTool(new McpSnmpMessageBER(this::getSnmpTargets));
        registerTool(new McpSnmpModuleSupport(this::getSnmpTargets, smiManager));
        String berResultSchemaUri = "snmp4j/schema/SnmpBERResult.json";
        addResource(
                berResultSchemaUri,
                "SNMP BER Result Schema",
                "SNMP BER Result Schema",
                "JSON Schema (Draft 2020-12) for the response object returned by the snmp_message_ber tool when outputAsJSON is true",
                "application/schema+json",
                McpSnmpMessageBER::getBerResultSchemaJson);

        // Register SNMP raw-message sender and its result schema resource
        registerTool(new McpSnmpSendRaw(this::getSnmpTargets));
        String sendRawResultSchemaUri = "snmp4j/schema/SnmpSendRawResult.json";
        addResource(
                sendRawResultSchemaUri,
                "SNMP Send Raw Result Schema",
                "SNMP Send Raw Result Schema",
                "JSON Schema (Draft 2020-12) for the response object returned by the snmp_send_raw tool",
                "application/schema+json",
                McpSnmpSendRaw::getSendRawResultSchemaJson);

        // Register BER encoder tool and its result schema resource
        registerTool(new McpSnmpEncodeBER());
        String encodeBerResultSchemaUri = "snmp4j/schema/SnmpEncodeBerResult.json";
        addResource(
                encodeBerResultSchemaUri,
                "SNMP BER Encode Result Schema",
                "SNMP BER Encode Result Schema",
                "JSON Schema (Draft 2020-12) for the response object returned by the snmp_encode_ber tool",
                "application/schema+json",
                McpSnmpEncodeBER::getEncodeBerResultSchemaJson);

        // Semantic MIB search tool. Selects the best available embedding client
        // (OpenAI if configured from the environment, otherwise local ONNX when
        // available). If neither is available the tool still registers.
        EmbeddingClient embeddingClient = OpenAiEmbeddingClient.fromEnvironment();
        if (embeddingClient != null) {
            LOGGER.info("Semantic search: using OpenAI embedding model " + embeddingClient.getModelId());
        } else {
            embeddingClient = OnnxEmbeddingClient.createIfAvailable();
            if (embeddingClient != null) {
                LOGGER.info("Semantic search: using local ONNX model " + embeddingClient.getModelId());
            } else {
                LOGGER.warn("Semantic search: no embedding client available. " +
                        "Set OPENAI_API_KEY or ensure DJL ONNX dependencies are on the classpath.");
            }
        }
        // The semantic search tool is registered even when embeddingClient is null.
        semanticSearch = new McpMibSemanticSearch(smiManager, embeddingClient, getRepositoryDir());
        registerTool(semanticSearch);
    }

    /**
     * Falls back to the working directory when no repository path is configured or reading the
     * configuration throws.
     */
    private Path getRepositoryDir() {
        try {
            org.snmp4j.mcp.SnmpMcpServer.ServerConfiguration.McpConfig mc = config.getMcpConfig();
            if (mc != null && mc.mib() != null && mc.mib().repositoryPath() != null) {
                return java.nio.file.Path.of(mc.mib().repositoryPath());
            }
        } catch (Exception e) {
            // ignore
        }
        return java.nio.file.Path.of(".");
    }

    /**
     * Registers default contexts with the server.
     * This method can be called during initialization to add standard contexts.
     */
    private void registerDefaultContexts() {
        // Register SNMP agent context
        registerContext(new SnmpAgentContext());

        // Register model repository context
        registerContext(new ModelRepositoryContext());
    }
    
    /**
     * Main method for running the MCP server as a standalone application.
     * 
     * @param args command line arguments
     */
    public static void main(String[] args) {
        // In main, any startup exception prints the message and the usage text, and main then
        // returns.
        LOGGER.info("Starting MCP Server application...");
        
        // Parse command line arguments
        try {
            // start() has to run before initialize(), because initialize() registers templates,
            // tools and resources on the sync server and on the template objects that start()
            // creates; in the other order those calls would hit null fields.
            SnmpMcpServer.ServerConfiguration config = parseArguments(args);
            SnmpMcpServer server = new SnmpMcpServer(config);
            server.start();
            server.initialize();

            // Add shutdown hook
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                LOGGER.info("Shutting down MCP Server...");
                server.stop();
            }));
            
            LOGGER.info("MCP Server is ready. Use Ctrl+C to stop.");
            
        } catch (Exception e) {
            LOGGER.fatal("Failed to start MCP Server: " + e.getMessage(), e);
            // Usage goes to stdout. The MCP client would read it as protocol data, but this only
            // happens on a startup failure.
            System.out.println(e.getMessage());
            System.out.println();
            printUsage();
        }
    }

    private static void printUsage() {
        System.out.println(USAGE);
    }

    /**
     * Parses command line arguments to configure the server.
     * 
     * @param args the command line arguments
     * @return the server configuration
     */
    private static ServerConfiguration parseArguments(String[] args) {
        ServerConfiguration config = new ServerConfiguration();
        
        // An option that needs a value but is the last argument skips its own branch and falls
        // through to the unknown-option error. Arguments that do not start with '-' are ignored.
        for (int i = 0; i < args.length; i++) {
            if ("--help".equals(args[i]) || "-h".equals(args[i])) {
                printUsage();
                // --help exits the JVM immediately, even when other options follow it.
                System.exit(0);
            } else if ("--port".equals(args[i]) && i + 1 < args.length) {
                try {
                    config.setPort(Integer.parseInt(args[i + 1]));
                    // i is advanced only after the value parsed, so a non-numeric port reports
                    // that value as the invalid one.
                    i++; // Skip next argument as it's the port value
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Invalid port number: " + args[i + 1]);
                }
            } else if ("--config".equals(args[i]) && i + 1 < args.length) {
                config.setConfigFile(args[i + 1]);
                i++; // Skip next argument as it's the config file path
            } else if ("--license".equals(args[i]) && i + 1 < args.length) {
                config.setLicenseKey(args[i + 1]);
                i++; // Skip next argument as it's the license key value
            } else if ("--repoPath".equals(args[i]) && i + 1 < args.length) {
                config.setRepositoryPath(args[i + 1]);
                i++; // Skip next argument as it's the repository path value
            } else if (args[i].startsWith("-")) {
                throw new IllegalArgumentException("Unknown or incomplete option: " + args[i]);
            }
        }
        
        return config;
    }

    /**
     * Loads JSON configuration from file and populates the ServerConfiguration object.
     *
     * This method reads the JSON configuration file and converts it to the
     * appropriate configuration objects using Jackson ObjectMapper.
     *
     * @param configPath the path to the JSON configuration file
     */
    private void loadJsonConfiguration(Path configPath) {
        // The caller has already checked readability, but this guard covers direct calls.
        if (configPath == null || !Files.isReadable(configPath)) {
            LOGGER.warn("Configuration file path is null or not readable, skipping JSON configuration load");
            return;
        }

        try {
            // Create ObjectMapper with appropriate configuration
            ObjectMapper objectMapper = createConfigurationObjectMapper();

            // Read the JSON file and parse it
            byte[] jsonData = Files.readAllBytes(configPath);
            // The file is mapped straight onto McpConfig, so the top-level JSON keys are
            // "License", "MIB" and "SNMP".
            ServerConfiguration.McpConfig mcpConfig = objectMapper.readValue(jsonData, ServerConfiguration.McpConfig.class);

            // Update the configuration with parsed data
            config.setMcpConfig(mcpConfig);

            LOGGER.info("Successfully loaded JSON configuration from " + configPath);

            if (LOGGER.isDebugEnabled()) {
                // Log configuration details at debug level
                logConfigurationSummary(mcpConfig);
            }

        } catch (InvalidPathException e) {
            LOGGER.error("Invalid configuration file path: " + configPath, e);
        } catch (JacksonException e) {
            LOGGER.error("Failed to parse JSON configuration file: " + e.getMessage(), e);
        } catch (IOException e) {
            LOGGER.error("Failed to read configuration file: " + e.getMessage(), e);
        } catch (Exception e) {
            LOGGER.error("Unexpected error loading configuration: " + e.getMessage(), e);
        }

    }

    /**
     * Creates an ObjectMapper configured for MCP configuration parsing.
     *
     * This mapper is configured to handle the specific requirements of the
     * SNMP4J MCP configuration schema.
     *
     * @return configured ObjectMapper for configuration parsing
     */
    private ObjectMapper createConfigurationObjectMapper() {
        // With these settings, absent JSON fields become null for object types. Primitive fields
        // such as retries, timeout and maxSizeResponsePdu become 0, and
        // allowAdhocParameterOverwrite becomes false.
        return JsonMapper.builder()
                // Allow unknown properties to be ignored for forward compatibility
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)

                // Allow null values to be treated as no value for primitive types
                .disable(DeserializationFeature.FAIL_ON_NULL_FOR_PRIMITIVES)

                // Allow missing properties to be treated as null
                .disable(DeserializationFeature.FAIL_ON_MISSING_CREATOR_PROPERTIES)

                // build the mapper
                .build();
    }

    /**
     * Logs a summary of the loaded configuration at debug level.
     *
     * This method provides useful debugging information without exposing
     * sensitive data like passwords or keys.
     *
     * @param mcpConfig the loaded MCP configuration
     */
    private void logConfigurationSummary(ServerConfiguration.McpConfig mcpConfig) {
        // Only non-secret fields are written to this summary. Community strings, passphrases and
        // keystore passwords are never appended.
        if (mcpConfig == null) {
            LOGGER.debug("Configuration is null");
            return;
        }

        StringBuilder summary = new StringBuilder("Configuration Summary:\n");

        // Log MIB configuration
        if (mcpConfig.mib() != null) {
            ServerConfiguration.MibConfig mib = mcpConfig.mib();
            summary.append("  MIB:\n");
            summary.append("    Repository Path: ").append(mib.repositoryPath()).append("\n");
            summary.append("    MIB Source Path: ").append(mib.mibSourcePathOrDefault()).append("\n");
            if (mib.moduleNames() != null && !mib.moduleNames().isEmpty()) {
                summary.append("    Modules: ").append(String.join(", ", mib.moduleNames())).append("\n");
            }
        }

        // Log SNMP target configurations
        if (mcpConfig.snmpTargets() != null && !mcpConfig.snmpTargets().isEmpty()) {
            for (ServerConfiguration.SnmpTargetConfig snmp : mcpConfig.snmpTargets()) {
                summary.append("  SNMP Target [").append(snmp.targetName()).append("]:\n");
                summary.append("    Address: ").append(snmp.address()).append("\n");
                summary.append("    Version: ").append(snmp.version()).append("\n");
                summary.append("    Retries: ").append(snmp.retries()).append("\n");
                summary.append("    Timeout: ").append(snmp.timeout()).append(" ms\n");

                if (snmp.snmpV3() != null) {
                    ServerConfiguration.SnmpV3Config v3 = snmp.snmpV3();
                    summary.append("    SNMPv3:\n");
                    summary.append("      Security Name: ").append(v3.securityName()).append("\n");
                    summary.append("      Auth Protocol: ").append(v3.authProtocol()).append("\n");
                    summary.append("      Priv Protocol: ").append(v3.privProtocol()).append("\n");
                    summary.append("      Security Level: ").append(v3.securityLevel()).append("\n");
                }

                if (snmp.tls() != null) {
                    ServerConfiguration.TlsConfig tls = snmp.tls();
                    summary.append("    TLS:\n");
                    summary.append("      Version: ").append(tls.tlsVersion()).append("\n");
                    summary.append("      DTLS Version: ").append(tls.dtlsVersion()).append("\n");
                    summary.append("      Local ID: ").append(tls.localId()).append("\n");
                    summary.append("      Peer ID: ").append(tls.peerId()).append("\n");
                    summary.append("      Peer Host ID: ").append(tls.peerHostId()).append("\n");
                    summary.append("      Security Name: ").append(tls.securityName()).append("\n");
                    summary.append("      Server Fingerprint: ").append(tls.serverFingerprint()).append("\n");
                    summary.append("      Client Fingerprint: ").append(tls.clientFingerprint()).append("\n");
                }
            }
        }

        LOGGER.debug(summary.toString());
    }

    /**
     * Adds a new resource to the server (tracks URI for internal reference).
     * This method registers a resource with the MCP server using the supplier to generate content on demand and tracks
     * its URI for internal reference.
     *
     * @param uri the URI of the resource (must be non-null and unique)
     * @param name the human-readable name of the resource
     * @param title the human-readable title of the resource
     * @param description the description of the resource
     * @param mimeType the MIME type of the resource
     * @param contentSupplier supplier that provides the resource content as a string
     * @return true if the resource was successfully added, false otherwise
     */
    public boolean addResource(String uri, String name, String title, String description,
                               String mimeType, Supplier<String> contentSupplier) {
        // Blank URIs are rejected as well as null ones; for example, "  " trims to empty.
        if (uri == null || uri.trim().isEmpty()) {
            LOGGER.warn("Cannot register resource with null or empty URI");
            return false;
        }

        // Check if resource is already registered
        if (resources.containsKey(uri)) {
            LOGGER.warn("Resource with URI '" + uri + "' is already registered");
            return false;
        }

        // If server is running, register with MCP server
        if (syncServer != null) {
            try {
                // Track the resource
                resources.put(uri, name);

                // Register resource with MCP server using supplier
                syncServer.addResource(
                        new McpServerFeatures.SyncResourceSpecification(
                                new McpSchema.Resource(uri, name, title, description,
                                        mimeType, null, null, null),
                                (serverExchange, request) -> {
                                    try {
                                        // Content is produced on every read. A supplier that
                                        // throws turns into a failed read request, not a failed
                                        // registration.
                                        String content = contentSupplier.get();
                                        return new McpSchema.ReadResourceResult(
                                                Collections.singletonList(
                                                        new McpSchema.TextResourceContents(uri,
                                                                mimeType, content)),
                                                null
                                        );
                                    } catch (Exception readError) {
                                        LOGGER.error("Error reading resource '" + uri + "': " + readError.getMessage(), readError);
                                        throw new RuntimeException("Failed to read resource: " + readError.getMessage(), readError);
                                    }
                                }));

                LOGGER.info("Resource '" + uri + "' registered successfully");
                return true;

            } catch (Exception e) {
                LOGGER.error("Failed to register resource '" + uri + "': " + e.getMessage(), e);

                // Remove from tracking if MCP registration failed
                resources.remove(uri);
                return false;
            }
        } else {
            LOGGER.error("Cannot add resource: syncServer is not initialized. Call start() first.");
            return false;
        }
    }

    /**
     * Removes a resource from the server (tracking only).
     *
     * @param uri the URI of the resource to remove
     * @return true if the resource was successfully removed from tracking, false otherwise
     */
    public boolean removeResource(String uri) {
        // Only local tracking is removed. The resource stays readable through the MCP server.
        if (!resources.containsKey(uri)) {
            LOGGER.warn("Resource '" + uri + "' not found");
            return false;
        }

        // Remove from tracking only
        resources.remove(uri);
        LOGGER.info("Resource '" + uri + "' removed from tracking");
        return true;
    }

    /**
     * Gets all tracked resource URIs.
     *
     * @return a list of all resource URIs
     */
    public List<String> getAllResourceUris() {
        return new ArrayList<>(resources.keySet());
    }

    /**
     * Gets the name of a resource by its URI.
     *
     * @param uri the URI of the resource
     * @return the resource name, or null if not found
     */
    public String getResourceName(String uri) {
        return resources.get(uri);
    }

    /**
     * Checks if a resource is currently tracked by the server.
     *
     * @param uri the URI of the resource to check
     * @return true if the resource is tracked, false otherwise
     */
    public boolean hasResource(String uri) {
        return resources.containsKey(uri);
    }

    private void registerMibModuleResourceTemplate() {
        syncServer.addResourceTemplate(new McpServerFeatures.SyncResourceTemplateSpecification(
                new McpSchema.ResourceTemplate("mib/module/{moduleName}", "MIB Module",
                        "MIB Module Definition", "SMI/SNMP MIB module definition text for any loaded module", "text/plain", null),
                (exchange, request) -> {
                    String uri = request.uri();
                    // Everything after the prefix is taken as the module name; for example,
                    // "mib/module/IF-MIB" gives "IF-MIB". The URI must start with "mib/module/".
                    String moduleName = uri.substring("mib/module/".length());
                    String content = new MibModuleSupplier(smiManager, moduleName).get();
                    return new McpSchema.ReadResourceResult(
                            Collections.singletonList(
                                    new McpSchema.TextResourceContents(uri, "text/plain", content)),
                            null);
                }));
    }

    private McpSchema.CompleteResult completeMibModuleNames(McpSchema.CompleteRequest request) {
        // With no SmiManager, completion returns an empty list with total 0 instead of failing.
        if (smiManager == null) {
            return new McpSchema.CompleteResult(new McpSchema.CompleteResult.CompleteCompletion(
                    Collections.emptyList(), 0, false));
        }

        // A null argument value is treated as an empty prefix, which matches every loaded module.
        // Matching is case-sensitive.
        String prefix = request.argument().value() != null ? request.argument().value() : "";
        List<String> values = Arrays.stream(smiManager.getLoadedModuleNames())
                .filter(name -> name.startsWith(prefix)).sorted().collect(Collectors.toList());
        int total = values.size();
        int limit = getAutoCompletionMaxElements();
        // A limit of zero or less disables the cap. Example: 250 matches with a limit of 100
        // return the first 100 names in sorted order, total 250 and hasMore true.
        if (limit > 0 && total > limit) {
            return new McpSchema.CompleteResult(new McpSchema.CompleteResult.CompleteCompletion(
                    values.subList(0, limit), total, true));
        }
        return new McpSchema.CompleteResult(new McpSchema.CompleteResult.CompleteCompletion(
                values, total, false));
    }

    /**
     * Registers default resources with the server.
     * This method can be called during initialization to add standard resources.
     */
    private void registerDefaultResources() {
        // Register SmiObject JSON Schema
        addResource(
                "resource://snmp4j/schema/SmiObjectJsonSchema.json",
                "SmiObject JSON Schema",
                "JSON Schema for SmiObject and all its sub-interfaces",
                "JSON Schema definition for SmiObject and all its sub-interfaces as generated by SmiObjectJsonConverter",
                "application/schema+json",
                () -> loadResourceFromClasspath("/org.snmp4j.smi.util/json/SmiObjectJsonSchema.json")
        );

        // Register CompilationResult JSON Schema
        addResource(
                "resource://snmp4j/schema/CompilationResultJsonSchema.json",
                "CompilationResult JSON Schema",
                "JSON Schema for CompilationResult",
                "JSON Schema definition for CompilationResult as returned by the MIB compiler tools",
                "application/schema+json",
                () -> loadResourceFromClasspath("/org.snmp4j.smi.util/json/CompilationResultJsonSchema.json")
        );

        // Register MibCompilerTool input schema
        addResource(
                "resource://snmp4j/schema/MibCompilerToolSchema.json",
                "MibCompilerTool Input Schema",
                "JSON Schema for MibCompilerTool input parameters",
                "JSON Schema definition for the input parameters of the check_mib, check_mib_completely, and compile_mib tools",
                "application/schema+json",
                () -> loadResourceFromClasspath("/org.snmp4j.mcp.schema/MibCompilerToolSchema.json")
        );
    }

    /**
     * Loads a resource from the classpath.
     *
     * @param resourcePath the path to the resource on the classpath
     * @return the resource content as a string
     * @throws RuntimeException if the resource cannot be read
     */
    private String loadResourceFromClasspath(String resourcePath) {
        // The lookup path is absolute on the classpath because it begins with '/'. It is resolved
        // against this class's class loader.
        try (InputStream inputStream = getClass().getResourceAsStream(resourcePath)) {
            if (inputStream == null) {
                // A missing resource is reported through the same IOException path as a read
                // error, so both become a RuntimeException at read time.
                throw new IOException("Resource not found: " + resourcePath);
            }

            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                result.write(buffer, 0, length);
            }

            // The bytes are decoded as UTF-8 only after the whole stream is read, so multibyte
            // characters split across 1024-byte chunks are decoded correctly.
            return result.toString(StandardCharsets.UTF_8);

        } catch (IOException e) {
            LOGGER.error("Failed to load resource from classpath: " + resourcePath, e);
            throw new RuntimeException("Failed to load resource: " + resourcePath, e);
        }
    }

    /**
     * This holds the command-line options and the JSON-loaded McpConfig. The command-line license
     * key and repository path override the file values inside setMcpConfig.
     */
    public static class ServerConfiguration {
        private int port = 8090;
        private String configFile;
        private String licenseKey;
        private String repositoryPath;

        private final Map<String, String> properties = new HashMap<>();

        private McpConfig mcpConfig;

        public ServerConfiguration() {}

        public void setLicenseKey(String licenseKey) {
            this.licenseKey = licenseKey;
        }

        public void setRepositoryPath(String repositoryPath) {
            this.repositoryPath = repositoryPath;
        }

        public record LicenseConfig(
                @JsonProperty("license") String license) {
            @JsonProperty("license")
            public String license() {
                return license;
            }
        }

        public record MibConfig(
                @JsonProperty("repositoryPath") String repositoryPath,
                @JsonProperty("moduleNames") List<String> moduleNames,
                @JsonProperty("maxModuleLoadThreads") String maxModuleLoadThreads,
                @JsonProperty("autoCompletionMaxElements") Integer autoCompletionMaxElements,
                @JsonProperty("mibSourcePath") String mibSourcePath) {

            /** Default relative base path for MIB source files. */
            public static final String DEFAULT_MIB_SOURCE_PATH = "mibs";

            /**
             * Returns the configured MIB source path or the default ({@code "mibs"}) when
             * not specified.
             *
             * @return the MIB source base path, never {@code null} or blank
             */
            public String mibSourcePathOrDefault() {
                // Blank values count as unset here, so " " also yields "mibs".
                return (mibSourcePath == null || mibSourcePath.isBlank())
                        ? DEFAULT_MIB_SOURCE_PATH
                        : mibSourcePath;
            }

            @JsonProperty("repositoryPath")
            public String repositoryPath() {
                return repositoryPath;
            }

            @JsonProperty("moduleNames")
            public List<String> moduleNames() {
                return moduleNames;
            }

            @JsonProperty("maxModuleLoadThreads")
            public String maxModuleLoadThreads() {
                return maxModuleLoadThreads;
            }

            @JsonProperty("autoCompletionMaxElements")
            public Integer autoCompletionMaxElements() {
                return autoCompletionMaxElements;
            }

            @JsonProperty("mibSourcePath")
            public String mibSourcePath() {
                return mibSourcePath;
            }
        }

        public record SnmpV3Config(
                @JsonProperty("securityName") String securityName,
                @JsonProperty("authProtocol") String authProtocol,
                @JsonProperty("authPassphrase") String authPassphrase,
                @JsonProperty("privProtocol") String privProtocol,
                @JsonProperty("privPassphrase") String privPassphrase,
                @JsonProperty("securityLevel") String securityLevel,
                @JsonProperty("contextName") String contextName,
                @JsonProperty("contextEngineID") String contextEngineID,
                @JsonProperty("authoritativeEngineID") String authoritativeEngineID) {

            @JsonProperty("securityName")
            public String securityName() { return securityName; }

            @JsonProperty("authProtocol")
            public String authProtocol() { return authProtocol; }

            @JsonProperty("authPassphrase")
            public String authPassphrase() { return authPassphrase; }

            @JsonProperty("privProtocol")
            public String privProtocol() { return privProtocol; }

            @JsonProperty("privPassphrase")
            public String privPassphrase() { return privPassphrase; }

            @JsonProperty("securityLevel")
            public String securityLevel() { return securityLevel; }

            @JsonProperty("contextName")
            public String contextName() { return contextName; }

            @JsonProperty("contextEngineID")
            public String contextEngineID() { return contextEngineID; }

            @JsonProperty("authoritativeEngineID")
            public String authoritativeEngineID() { return authoritativeEngineID; }
        }

        public record TlsConfig(
                @JsonProperty("trustCa") String trustCa,
                @JsonProperty("peerId") String peerId,
                @JsonProperty("localId") String localId,
                @JsonProperty("tlsVersion") String tlsVersion,
                @JsonProperty("keyStore") String keyStore,
                @JsonProperty("keyStorePassword") String keyStorePassword,
                @JsonProperty("trustStore") String trustStore,
                @JsonProperty("trustStorePassword") String trustStorePassword,
                @JsonProperty("peerHostId") String peerHostId,
                @JsonProperty("securityName") String securityName,
                @JsonProperty("securityLevel") String securityLevel,
                @JsonProperty("serverFingerprint") String serverFingerprint,
                @JsonProperty("clientFingerprint") String clientFingerprint,
                @JsonProperty("dtlsVersion") String dtlsVersion,
                @JsonProperty("localCertificateAlias") String localCertificateAlias,
                @JsonProperty("endpointIdentificationAlgorithm") String endpointIdentificationAlgorithm,
                @JsonProperty("crlURI") String crlURI,
                @JsonProperty("revocationCheckOptions") List<String> revocationCheckOptions,
                @JsonProperty("maxFragmentSize") Integer maxFragmentSize,
                @JsonProperty("maxInboundMessageSize") Integer maxInboundMessageSize,
                @JsonProperty("dtlsHandshakeTimeout") Integer dtlsHandshakeTimeout,
                @JsonProperty("dtlsConnectionTimeout") Long dtlsConnectionTimeout,
                @JsonProperty("localEngineID") String localEngineID,
                @JsonProperty("tsmUsePrefix") Boolean tsmUsePrefix) {

            @JsonProperty("trustCa")
            public String trustCa() { return trustCa; }

            @JsonProperty("peerId")
            public String peerId() { return peerId; }

            @JsonProperty("localId")
            public String localId() { return localId; }

            @JsonProperty("tlsVersion")
            public String tlsVersion() { return tlsVersion; }

            @JsonProperty("keyStore")
            public String keyStore() { return keyStore; }

            @JsonProperty("keyStorePassword")
            public String keyStorePassword() { return keyStorePassword; }

            @JsonProperty("trustStore")
            public String trustStore() { return trustStore; }

            @JsonProperty("trustStorePassword")
            public String trustStorePassword() { return trustStorePassword; }

            @JsonProperty("peerHostId")
            public String peerHostId() { return peerHostId; }

            @JsonProperty("securityName")
            public String securityName() { return securityName; }

            @JsonProperty("securityLevel")
            public String securityLevel() { return securityLevel; }

            @JsonProperty("serverFingerprint")
            public String serverFingerprint() { return serverFingerprint; }

            @JsonProperty("clientFingerprint")
            public String clientFingerprint() { return clientFingerprint; }

            @JsonProperty("dtlsVersion")
            public String dtlsVersion() { return dtlsVersion; }

            @JsonProperty("localCertificateAlias")
            public String localCertificateAlias() { return localCertificateAlias; }

            @JsonProperty("endpointIdentificationAlgorithm")
            public String endpointIdentificationAlgorithm() { return endpointIdentificationAlgorithm; }

            @JsonProperty("crlURI")
            public String crlURI() { return crlURI; }

            @JsonProperty("revocationCheckOptions")
            public List<String> revocationCheckOptions() { return revocationCheckOptions; }

            @JsonProperty("maxFragmentSize")
            public Integer maxFragmentSize() { return maxFragmentSize; }

            @JsonProperty("maxInboundMessageSize")
            public Integer maxInboundMessageSize() {
                return maxInboundMessageSize;
            }

            @JsonProperty("dtlsHandshakeTimeout")
            public Integer dtlsHandshakeTimeout() {
                return dtlsHandshakeTimeout;
            }

            @JsonProperty("dtlsConnectionTimeout")
            public Long dtlsConnectionTimeout() {
                return dtlsConnectionTimeout;
            }

            @JsonProperty("localEngineID")
            public String localEngineID() { return localEngineID; }

            @JsonProperty("tsmUsePrefix")
            public Boolean tsmUsePrefix() { return tsmUsePrefix; }

        }

        /**
         * The primitive fields default to 0 or false when missing from the JSON, because the
         * mapper does not fail on missing or null primitives.
         */
        public record SnmpTargetConfig(
                @JsonProperty("targetName") String targetName,
                @JsonProperty("address") String address,
                @JsonProperty("community") String community,
                @JsonProperty("retries") int retries,
                @JsonProperty("timeout") int timeout,
                @JsonProperty("version") String version,
                @JsonProperty("maxSizeResponsePdu") int maxSizeResponsePdu,
                @JsonProperty("SNMPv3") SnmpV3Config snmpV3,
                @JsonProperty("TLS") TlsConfig tls,
                @JsonProperty("allowAdhocParameterOverwrite") boolean allowAdhocParameterOverwrite) {

            @JsonProperty("targetName")
            public String targetName() {
                return targetName;
            }

            @JsonProperty("address")
            public String address() {
                return address;
            }

            @JsonProperty("community")
            public String community() {
                return community;
            }

            @JsonProperty("retries")
            public int retries(){
                return retries;
            }

            @JsonProperty("timeout")
            public int timeout() {
                return timeout;
            }

            @JsonProperty("version")
            public String version() {
                return version;
            }

            @JsonProperty("maxSizeResponsePdu")
            public int maxSizeResponsePdu() {
                return maxSizeResponsePdu;
            }

            @JsonProperty("SNMPv3")
            public SnmpV3Config snmpV3() {
                return snmpV3;
            }

            @JsonProperty("TLS")
            public TlsConfig tls() {
                return tls;
            }

            @JsonProperty("allowAdhocParameterOverwrite")
            public boolean allowAdhocParameterOverwrite() {
                return allowAdhocParameterOverwrite;
            }
        }

        public record McpConfig(
                @JsonProperty("License") LicenseConfig license,
                @JsonProperty("MIB") MibConfig mib,
                @JsonProperty("SNMP") List<SnmpTargetConfig> snmpTargets) {

            @JsonProperty("License")
            public LicenseConfig license() {
                return license;
            }

            @JsonProperty("MIB")
            public MibConfig mib() {
                return mib;
            }

            @JsonProperty("SNMP")
            public List<SnmpTargetConfig> snmpTargets() {
                return snmpTargets;
            }

        }

        public int getPort() {
            return port;
        }

        public String getConfigFile() {
            return configFile;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public void setConfigFile(String configFile) {
            this.configFile = configFile;
        }

        public String getProperty(String key) {
            return properties.get(key);
        }

        public McpConfig getMcpConfig() {
            return mcpConfig;
        }

        public void setMcpConfig(McpConfig mcpConfig) {
            this.mcpConfig = mcpConfig;
            // The overrides are applied only when a file config is set. Calling setLicenseKey or
            // setRepositoryPath afterwards has no effect on an McpConfig that is already stored.
            if (licenseKey != null) {
                // Overriding the repository path copies the other MIB fields from the file, so the
                // file must contain a "MIB" section.
                if (repositoryPath != null) {
                    this.mcpConfig = new McpConfig(new LicenseConfig(licenseKey),
                            new MibConfig(repositoryPath,
                                    mcpConfig.mib().moduleNames(),
                                    mcpConfig.mib.maxModuleLoadThreads(),
                                    mcpConfig.mib.autoCompletionMaxElements(),
                                    mcpConfig.mib.mibSourcePath()),
                            mcpConfig.snmpTargets());
                } else {
                    // The file's MIB section and targets are kept unchanged; only the license is
                    // replaced.
                    this.mcpConfig = new McpConfig(new LicenseConfig(licenseKey),
                            mcpConfig.mib(), mcpConfig.snmpTargets());
                }
            } else if (repositoryPath != null) {
                this.mcpConfig = new McpConfig(mcpConfig.license(),
                        new MibConfig(repositoryPath,
                                mcpConfig.mib().moduleNames(),
                                mcpConfig.mib.maxModuleLoadThreads(),
                                mcpConfig.mib.autoCompletionMaxElements(),
                                mcpConfig.mib.mibSourcePath()),
                        mcpConfig.snmpTargets());
            }
        }
    }

    private int getMaxModuleLoadThreadCount() {
        // The value must be "auto" (case-insensitive), which uses the available processor count,
        // or a decimal integer such as "4". Any other value, null included, makes Integer.parseInt
        // throw.
        String maxModuleLoadThreads = config.mcpConfig.mib.maxModuleLoadThreads();
        return "auto".equalsIgnoreCase(maxModuleLoadThreads) ? Runtime.getRuntime().availableProcessors() :
                Integer.parseInt(config.mcpConfig.mib.maxModuleLoadThreads());
    }

    private List<ServerConfiguration.SnmpTargetConfig> getSnmpTargets() {
        ServerConfiguration.McpConfig mcpConfig = config.getMcpConfig();
        // Never returns null, so target suppliers can be iterated without a null check.
        return mcpConfig != null && mcpConfig.snmpTargets() != null
                ? mcpConfig.snmpTargets()
                : Collections.emptyList();
    }

    /**
     * Returns the maximum number of completion values returned for
     * resource template variables.
     * Falls back to {@code 100} when the configuration entry is missing.
     */
    private int getAutoCompletionMaxElements() {
        if (config.mcpConfig != null && config.mcpConfig.mib() != null) {
            Integer limit = config.mcpConfig.mib().autoCompletionMaxElements();
            // An explicit 0 or negative value is returned as is and disables the completion cap.
            return limit != null ? limit : 100;
        }
        return 100;
    }

    /**
     * Loads the available MIB modules whose names match the given patterns.
     * The configured maximum number of loader threads is passed to the SmiManager.
     *
     * @param modulePatterns the patterns defining the MIB modules to load
     * @throws IOException if module loading fails
     */
    public void loadModules(String[] modulePatterns) throws IOException {
        // Without an SmiManager, this only logs and returns, so loading is silently skipped.
        if (smiManager == null) {
            LOGGER.warn("MIB Manager not initialized");
            return;
        }

        // Get all available modules
        final String[] availableModules = smiManager.listModules();

        // Filter modules based on patterns
        List<String> matchedModules = new ArrayList<>();
        for (String modulePattern : modulePatterns) {
            // Each pattern is a regular expression that must match the whole module name; for
            // example, "IF-.*" matches "IF-MIB", but "IF" does not. A name matched by several
            // patterns is added once per match.
            Pattern p = Pattern.compile(modulePattern);
            for (String availableModule : availableModules) {
                final Matcher m = p.matcher(availableModule);
                if (m.matches()) {
                    matchedModules.add(availableModule);
                }
            }
        }

        // The thread count is read from the MIB configuration, so that section and its
        // maxModuleLoadThreads entry must be present.
        smiManager.loadModules(matchedModules.toArray(new String[0]),
                getMaxModuleLoadThreadCount(), true);

        LOGGER.info("Loaded modules: " + Arrays.toString(smiManager.getLoadedModuleNames()));

        // Notify clients that the resources list has changed
        if (syncServer != null) {
            // The clients are notified and the semantic index is rebuilt even when no pattern
            // matched.
            syncServer.notifyResourcesListChanged();
        }

        if (semanticSearch != null) {
            semanticSearch.rebuildAsync();
        }
    }

    /**
     * Unloads a specific MIB module.
     *
     * @param moduleName the name of the module to unload
     * @return true if unloaded successfully, false otherwise
     */
    public boolean unloadModule(String moduleName) {
        if (smiManager == null) {
            return false;
        }

        // Notifications and the index rebuild happen only when the unload actually succeeded.
        boolean result = smiManager.unloadModule(moduleName);
        if (result && syncServer != null) {
            syncServer.notifyResourcesListChanged();
        }
        if (result && semanticSearch != null) {
            semanticSearch.rebuildAsync();
        }

        return result;
    }

    /**
     * Unloads a module and all its dependencies.
     *
     * @param moduleName the name of the module to unload
     * @return the number of modules successfully unloaded
     */
    public int unloadModuleWithDependencies(String moduleName) {
        if (smiManager == null) {
            return 0;
        }

        int result = smiManager.unloadModuleWithDependencies(moduleName);
        // The clients are notified only when at least one module was unloaded.
        if (result > 0 && syncServer != null) {
            // Notify clients that the resources list has changed
            syncServer.notifyResourcesListChanged();
        }
        if (result > 0 && semanticSearch != null) {
            semanticSearch.rebuildAsync();
        }

        return result;
    }

    /**
     * Resets the module registry of the SmiManager.
     */
    public void resetModules() {
        if (smiManager != null) {
            // The clients are notified and the semantic index is rebuilt unconditionally once the
            // registry is reset.
            smiManager.resetModules();

            // Notify clients that the resources list has changed
            if (syncServer != null) {
                syncServer.notifyResourcesListChanged();
            }
            if (semanticSearch != null) {
                semanticSearch.rebuildAsync();
            }
        }
    }

}
