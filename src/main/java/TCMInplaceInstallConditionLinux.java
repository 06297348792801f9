/*
 * Decides whether the version being installed matches the one already present. It runs
 * /usr/bin/runTCMGUI -w, takes the first line of its output as an install directory, and reads the
 * integer on the first line of TCM/TCMVersion.txt there. The condition is true only when that
 * integer equals currentVersion. A failed launch, a missing file or non-numeric text leaves it
 * false. currentVersion must be set before evaluateTrueCondition runs, since it is parsed there.
 */
import com.installshield.wizard.WizardBeanCondition;
import com.installshield.wizard.WizardBuilderSupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class TCMInplaceInstallConditionLinux extends WizardBeanCondition {

  /**
   * Version being installed, held as decimal text and parsed with Integer.parseInt on each
   * evaluation, so any other text makes the condition false.
   */
  private String currentVersion = "";

  public void setCurrentVersion(String strVal) {
      currentVersion = strVal;
  }

  public String getCurrentVersion() {
      return currentVersion;
  }

  protected boolean evaluateTrueCondition() {

    Process process = null;
    String installLoc = null;
    boolean retVal = false;
    boolean exec1 = true;
    boolean exec2 = true;

    Runtime rt = Runtime.getRuntime();
    String[] TCMexec = {"/usr/bin/runTCMGUI", "-w"};
    
    try {
       process = rt.exec(TCMexec[0]+" "+TCMexec[1]);
    }
    catch(IOException i) {
       // When the GUI launcher cannot be started, /usr/bin/runTCM is tried, but the process it
       // starts is destroyed below without its output being read, so this path always ends false.
       exec1 = false;
       try {
          TCMexec[0] = "/usr/bin/runTCM";
          process = rt.exec(TCMexec[0]+" "+TCMexec[1]);
       }
       catch(IOException ii) {
          exec2 = false;
       }
    }

    if (exec2 == false) {
      process = null;
      installLoc = null;
      retVal = false;
    }  
    
    if ((exec2 == true) && (exec1 == false)) {
      process.destroy();
      process = null;
      installLoc = null;
      retVal = false;
    }

    if (process != null) {
      try {
        process.waitFor();
      }
      catch(InterruptedException e) {
        System.out.println(e.getMessage());
      }

      try {
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // Only the first output line is used, and it is joined directly to TCM/TCMVersion.txt, so
        // it must end with a separator; for example /opt/ gives /opt/TCM/TCMVersion.txt.
        installLoc = reader.readLine();
        reader.close();
        process.destroy();
      }
      catch(Exception e) {
        process.destroy();
        System.out.println(e.getMessage());
      }
    }

    if (installLoc != null) {
      BufferedReader reader = null;
      try {
        reader = new BufferedReader(new FileReader(new File(installLoc + "TCM/TCMVersion.txt")));
        int prevVersion = Integer.parseInt(reader.readLine());
        int curVersion = Integer.parseInt(currentVersion);
        if (curVersion == prevVersion) retVal = true;
      }
      catch(Exception e) {
        System.out.println(e.getMessage());
      }
      finally {
        try { if (reader != null) reader.close(); } catch(IOException e) { }
      }
    }

    return retVal;
  }

  /**
   * This method returns a default name that can be used in a tree view pane.
   *
   * @return java.lang.String
   */

  public String defaultName() {
    return "TCM Inplace Install Condition";
  }

  /**
   * This method returns an explanation of the behavior or purpose of the bean.
   *
   * @return java.lang.String
   */

  public String describe() {
    return "Checks for inplace install";
  }

  /**
   * Registers the services this bean requires.
   *
   * @param builder WizardBuilderSupport
   */

  public void build(WizardBuilderSupport builder) {
    super.build(builder);
    builder.putRequiredService("systemUtilService");
  }
}
