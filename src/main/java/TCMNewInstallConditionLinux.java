import com.installshield.wizard.WizardBeanCondition;
import com.installshield.wizard.WizardBuilderSupport;

import java.io.IOException;

public class TCMNewInstallConditionLinux extends WizardBeanCondition {

  private String currentVersion = "";

  public void setCurrentVersion(String strVal) {
      currentVersion = strVal;
  }

  public String getCurrentVersion() {
      return currentVersion;
  }

  protected boolean evaluateTrueCondition() {

    Runtime rt = Runtime.getRuntime();
    String[] TCMexec = {"/usr/bin/runTCM", "-w"};
    
    try {
      rt.exec(TCMexec[0]+" "+TCMexec[1]).destroy();
      return false;
    }
    catch(IOException i) {
      return true;
    }
  }

  /**
   * This method returns a default name that can be used in a tree view pane.
   *
   * @return java.lang.String
   */

  public String defaultName() {
    return "TCM New Install Condition";
  }

  /**
   * This method returns an explanation of the behavior or purpose of the bean.
   *
   * @return java.lang.String
   */

  public String describe() {
    return "Checks for New install";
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
