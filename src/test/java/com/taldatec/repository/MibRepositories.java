package com.taldatec.repository;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Builds repositories from the MIB files in src/test/resources/mibs, and runs a program's main in a
 * child JVM on the test class path.
 */
public final class MibRepositories {

  public static final File MIBS = new File("src/test/resources/mibs");
  public static final String[] SMIV2 = { "SNMPv2-SMI", "SNMPv2-TC", "SNMPv2-CONF", "SNMPv2-MIB", "IANAifType-MIB", "IF-MIB" };
  public static final String[] SMIV1 = { "RFC1155-SMI", "RFC1158-MIB", "RFC-1212", "RFC-1215", "RFC1213-MIB" };

  private MibRepositories() {
  }

  /**
   * Compiles the modules, in the given order, into a repository in the existing directory dir.
   * RFC1158-MIB (rows without INDEX) compiles only leniently.
   */
  public static DefaultRepositoryManager build(File dir, String... modules) throws Exception {
    DefaultRepositoryManager drm = new DefaultRepositoryManager();
    drm.open(dir);
    for (String m : modules) {
      if (m.equals("RFC1158-MIB")) {
        drm.addModulesLeniently(new File(MIBS, m));
      } else {
        drm.addModules(new File(MIBS, m));
      }
    }
    return drm;
  }

  /** Exit code and output (standard output and error merged) of a child JVM. */
  public record Run(int exit, String out) {
  }

  public static Run run(Class<?> mainClass, String... args) throws IOException, InterruptedException {
    List<String> cmd = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"), mainClass.getName()));
    cmd.addAll(List.of(args));
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    if (!p.waitFor(60, TimeUnit.SECONDS)) {
      p.destroyForcibly();
    }
    return new Run(p.exitValue(), out);
  }
}
