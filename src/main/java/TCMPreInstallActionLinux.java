/*
 * For an Upgrade install type, removes an old task GUI properties file and the plugins directory
 * under TCM/, and renames tcmUserConfig.properties over tcmConfig.properties. The rows run in
 * order, each as a separate argument array. A nonzero exit only prints that row's message.
 */
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;

import java.io.IOException;
import java.util.Arrays;

public class TCMPreInstallActionLinux extends WizardAction {

  /**
   * Only rows whose type equals this value run; every row is Upgrade, so any other value, or null,
   * runs nothing.
   */
  private String installType;

  public void setInstallType(String strVal) {
    installType = strVal;
  }

  public String getInstallType() {
    return installType;
  }

  public void execute(WizardBeanEvent event) {

    String installLoc = resolveString("$P(absoluteInstallLocation)");
    Runtime rtime = Runtime.getRuntime();

        // Each row: the command's arguments, then its error message and install type.
        String[][] cmd = {
           {"/bin/rm", "-f", installLoc+"TCM/tcmTaskGUIConfig.properties",
           "TCM - Could not remove tcmTaskGUIConfig.properties.",
           "Upgrade"},
           {"/bin/mv", "-f", installLoc+"TCM/tcmUserConfig.properties", installLoc+"TCM/tcmConfig.properties",
           " ",
           "Upgrade"},
           {"/bin/rm", "-rf", installLoc+"TCM/plugins",
           "TCM - Could not remove plugins directory.",
           "Upgrade"}};
        
    for (int k=0; k<cmd.length; k++) {
          Process proc = null;
          String[] cmnd = Arrays.copyOf(cmd[k], cmd[k].length-2);
          String mess = cmd[k][cmd[k].length-2];
          String inst = cmd[k][cmd[k].length-1];

          // The mv row's message is a single space, so its failure prints only blank output.
          if (inst.equals(installType)) {
            try {
               // exec(String[]) keeps each installLoc path as one argument even if it contains
               // spaces.
               proc = rtime.exec(cmnd);
            }
            catch(IOException i) {
               System.out.println(i.getMessage());
            }
            if (proc != null) {
               try {
                 proc.waitFor();
               }
               catch(InterruptedException i) { 
                 System.out.println(i.getMessage());
               }
               if(proc.exitValue() != 0) {
                 System.out.println(mess+"\n");
               }
            }
          }
    }
  }
}
