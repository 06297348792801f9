/*
 * Checks the four install conditions and the pre- and post-install actions, running as root
 * against a real /usr/bin and group database. Before each test, setUp first calls putBack to clear
 * leftover links and groups. It then builds "install location/TCM" in a temporary folder with two
 * scripts from stubs/TCM and version 210, and points absoluteInstallLocation at it. Most tests run
 * the post-install action through install to create the links, the tcm_admin group and
 * setJVMenv.sh, then query the conditions. putBack runs again after each test, so every test
 * starts with no TCM linked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFileAttributes;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs as root, as the installer does: installs the stand-in TCM of stubs/TCM
 * into a temporary folder and puts back the links in /usr/bin and the groups.
 */
public class TCMInstallBeansTest {

  /**
   * Every link the post-install action may create. Deleting them all makes the conditions see no
   * installed TCM.
   */
  private static final String[] LINKS = {"runTCMGUI", "runTCMCLI", "runTCM", "setJVMenv.sh", "startTCM"};

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private String installLoc;
  private Path tcm;

  @Before
  public void setUp() throws Exception {
    // Clears what an aborted earlier run left behind; otherwise the new-install condition would
    // start false.
    putBack();
    // A location with a space, as a user may choose: each command must take it as one path.
    tcm = folder.newFolder("install location", "TCM").toPath();
    for (String script : new String[] {"runTCM.sh", "runTCMGUI.sh"}) {
      // These are link targets: runTCMGUI and runTCM point at these .sh files.
      Files.copy(Paths.get("stubs/TCM", script), tcm.resolve(script));
    }
    // The installed version is 210. Tests compare "211" (upgrade), "210" (inplace) and "209"
    // (downgrade) against it.
    Files.write(tcm.resolve("TCMVersion.txt"), "210\n".getBytes());
    // The trailing "/" is needed because the actions append "TCM/..." directly, as the expected
    // setJVMenv.sh shows.
    installLoc = tcm.getParent() + "/";
    System.setProperty("absoluteInstallLocation", installLoc);
  }

  @After
  public void putBack() throws Exception {
    for (String link : LINKS) {
      Files.deleteIfExists(Paths.get("/usr/bin", link));
    }
    // A missing group makes groupdel fail, which run reports as null rather than throwing, so
    // cleanup still finishes.
    run("/usr/sbin/groupdel", "tcm_admin");
    run("/usr/sbin/groupdel", "tcm_gid_test");
  }

  @Test
  public void newInstallIsTrueUntilTCMIsInstalled() {
    TCMNewInstallConditionLinux condition = new TCMNewInstallConditionLinux();
    assertTrue(condition.evaluateTrueCondition());
    install("New");
    assertFalse(condition.evaluateTrueCondition());
  }

  @Test
  public void noOtherConditionHoldsWithoutTCM() {
    TCMUpgradeInstallConditionLinux upgrade = new TCMUpgradeInstallConditionLinux();
    TCMInplaceInstallConditionLinux inplace = new TCMInplaceInstallConditionLinux();
    TCMInvalidInstallConditionLinux invalid = new TCMInvalidInstallConditionLinux();
    // Each version would match its condition if TCM were present. With nothing installed, all
    // three must be false.
    upgrade.setCurrentVersion("211");
    inplace.setCurrentVersion("210");
    invalid.setCurrentVersion("209");
    assertFalse(upgrade.evaluateTrueCondition());
    assertFalse(inplace.evaluateTrueCondition());
    assertFalse(invalid.evaluateTrueCondition());
  }

  @Test
  public void upgradeIsTrueForAHigherVersionOrATCMWithoutGUI() throws Exception {
    install("New");
    TCMUpgradeInstallConditionLinux condition = new TCMUpgradeInstallConditionLinux();
    condition.setCurrentVersion("211");
    assertTrue(condition.evaluateTrueCondition());
    condition.setCurrentVersion("210");
    assertFalse(condition.evaluateTrueCondition());
    // With only the GUI link gone, upgrade holds even at the same version, 210.
    Files.delete(Paths.get("/usr/bin/runTCMGUI"));
    assertTrue(condition.evaluateTrueCondition());
  }

  @Test
  public void inplaceIsTrueForTheSameVersionOnly() {
    install("New");
    TCMInplaceInstallConditionLinux condition = new TCMInplaceInstallConditionLinux();
    condition.setCurrentVersion("210");
    assertTrue(condition.evaluateTrueCondition());
    // An empty version does not equal the installed 210, so inplace is false.
    condition.setCurrentVersion("");
    assertFalse(condition.evaluateTrueCondition());
  }

  @Test
  public void downgradeIsTrueForALowerVersion() {
    install("New");
    TCMInvalidInstallConditionLinux condition = new TCMInvalidInstallConditionLinux();
    condition.setCurrentVersion("209");
    assertTrue(condition.evaluateTrueCondition());
    condition.setCurrentVersion("210");
    assertFalse(condition.evaluateTrueCondition());
  }

  @Test
  public void preInstallCleansTheConfigurationOnUpgradeOnly() throws Exception {
    Files.createDirectories(tcm.resolve("plugins/old"));
    Files.write(tcm.resolve("tcmTaskGUIConfig.properties"), "task\n".getBytes());
    Files.write(tcm.resolve("tcmUserConfig.properties"), "user\n".getBytes());
    TCMPreInstallActionLinux action = new TCMPreInstallActionLinux();
    action.setInstallType("New");
    action.execute(new WizardBeanEvent());
    assertTrue(Files.exists(tcm.resolve("plugins/old")));
    assertTrue(Files.exists(tcm.resolve("tcmTaskGUIConfig.properties")));
    // A New install leaves the old plugins and configuration in place and writes no
    // tcmConfig.properties.
    assertFalse(Files.exists(tcm.resolve("tcmConfig.properties")));

    action.setInstallType("Upgrade");
    action.execute(new WizardBeanEvent());
    assertFalse(Files.exists(tcm.resolve("plugins")));
    assertFalse(Files.exists(tcm.resolve("tcmTaskGUIConfig.properties")));
    assertFalse(Files.exists(tcm.resolve("tcmUserConfig.properties")));
    // On Upgrade, the user configuration's content survives as tcmConfig.properties, while plugins
    // and the task GUI configuration are removed.
    assertEquals("user\n", new String(Files.readAllBytes(tcm.resolve("tcmConfig.properties"))));
  }

  @Test
  public void postInstallWritesTheEnvironmentGroupAndLinks() throws Exception {
    install("New");
    // Each value is quoted because the location contains a space.
    assertEquals("export TCMINSTLOC=\"" + installLoc + "\"\n"
        + "export TCMJVMBASE=\"" + installLoc + "TCM/IBMJava2-13/jre/bin\"\n"
        + "export TOMCAT_HOME=\"" + installLoc + "TCM/Tomcat/jakarta-tomcat-3.2.3\"\n"
        + "export JAVA_HOME=\"" + installLoc + "TCM/IBMJava2-13/jre\"\n",
        new String(Files.readAllBytes(tcm.resolve("setJVMenv.sh"))));
    assertEquals("tcm_admin", Files.readAttributes(tcm, PosixFileAttributes.class).group().getName());
    for (String link : new String[] {"runTCMGUI", "runTCMCLI", "runTCM", "setJVMenv.sh"}) {
      // Maps a link to its script: runTCMGUI to runTCMGUI.sh, while setJVMenv.sh keeps its own
      // name. readSymbolicLink reads the target without following it, so runTCMCLI.sh need not
      // exist.
      String target = link.endsWith(".sh") ? link : link + ".sh";
      assertEquals(tcm.resolve(target), Files.readSymbolicLink(Paths.get("/usr/bin", link)));
    }
  }

  @Test
  public void tcmAdminTakesTheNextFreeGidWhen777IsTaken() throws Exception {
    // Taking gid 777 pushes tcm_admin elsewhere. The loop finds the first gid from 778 up that no
    // group holds; for example, if 778 is free, 778 is expected.
    run("/usr/sbin/groupadd", "-g", "777", "tcm_gid_test");
    int gid = 778;
    while (run("getent", "group", Integer.toString(gid)) != null) gid++;
    install("New");
    // getent prints name:password:gid:members, so field 2 is the gid.
    assertEquals(gid, Integer.parseInt(run("getent", "group", "tcm_admin").split(":")[2]));
  }

  @Test
  public void eachConditionRegistersSystemUtilService() {
    WizardBuilderSupport builder = new WizardBuilderSupport();
    new TCMNewInstallConditionLinux().build(builder);
    new TCMUpgradeInstallConditionLinux().build(builder);
    new TCMInplaceInstallConditionLinux().build(builder);
    new TCMInvalidInstallConditionLinux().build(builder);
    // The builder is shared, and each of the four builds adds one entry, giving four copies.
    assertEquals(Collections.nCopies(4, "systemUtilService"), builder.getRequiredServices());
  }

  private void install(String installType) {
    // Only the post-install action runs; that alone creates the links, the group and setJVMenv.sh
    // that the conditions look for.
    TCMPostInstallActionLinux action = new TCMPostInstallActionLinux();
    action.setInstallType(installType);
    action.execute(new WizardBeanEvent());
  }

  /** Runs a command; returns what it printed, or null when it failed. */
  private static String run(String... command) throws Exception {
    // Stderr is merged into stdout so a single read drains all output. Reading it before waitFor
    // keeps a full pipe from blocking the process.
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    String out = new String(process.getInputStream().readAllBytes());
    // A nonzero exit gives null; getent exits that way when no group matches, which ends the gid
    // loop.
    return process.waitFor() == 0 ? out.trim() : null;
  }
}
