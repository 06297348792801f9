/*
 * Sets up the installed tree on Linux in three stages. It first creates a tcm_admin group, trying
 * group ids upward from 777 until groupadd or a follow-up chgrp succeeds. It then writes
 * TCM/setJVMenv.sh with environment exports under the install location. Finally it runs a fixed
 * table of commands in order: ownership and permission changes, replacing links in /usr/bin and
 * the rc.d runlevel directories, removing a test file, and starting the service. Reported failures
 * are printed to standard output, and later steps still run.
 */
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;

public class TCMPostInstallActionLinux extends WizardAction {

  /**
   * Compared with each command row's last column; rows marked All run whatever its value.
   */
  private String installType;

  public void setInstallType(String strVal) {
    installType = strVal;
  }

  public String getInstallType() {
    return installType;
  }

  public void execute(WizardBeanEvent event) {

    Process process = null;
    String command;
    boolean keepTrying = true;

    // Install directory from the wizard; every path below appends to it directly, so it is
    // expected to end with a separator.
    String installLoc = resolveString("$P(absoluteInstallLocation)");
    Runtime rtime = Runtime.getRuntime();

    // Starting group id for the search; it only rises, by one per retry.
    int gid = 777;
    String errorMess = "TCM - Could not create group tcm_admin.";
    while (keepTrying) {
      // The groupadd exit code drives the loop: 0 or 9 stops it, 4 means the id is taken so the
      // next id is tried, and 1 is resolved by trying chgrp on TCM/ before deciding.
      command = "/usr/sbin/groupadd -g "+gid+" tcm_admin";
      try {
        process = rtime.exec(command);
      }
      catch(IOException i) {
        System.out.println(i.getMessage());
      }
      if (process != null) {
        try {
          process.waitFor();
        }
        catch(InterruptedException i) {
          System.out.println(i.getMessage());
        }
        if(process.exitValue() != 0) {
          if(process.exitValue() == 1) {
            try {
              // A successful chgrp to tcm_admin ends the search; otherwise the loop moves on to
              // the next group id.
              process = rtime.exec(new String[] {"chgrp", "-Rf", "tcm_admin", installLoc+"TCM/"});
            }
            catch(IOException i) {
              System.out.println(i.getMessage());
            }
            if (process != null) {
              try {
                process.waitFor();
              }
              catch(InterruptedException i) {
                System.out.println(i.getMessage());
              }
              if(process.exitValue() == 0) {
                keepTrying = false;
              }
              else {
                gid++;
              }
            }
          }
          else if(process.exitValue() == 4) { // group gid already exists
            gid++;
          }
          else if(process.exitValue() == 9) { // group "tcm_admin" already exists
            keepTrying = false;
          }
          else { // groupadd command failed for some other reason
            // Any other groupadd exit code ends the search without creating the group; the later
            // chgrp rows then report their own failures.
            System.out.println(errorMess+"\n");
            keepTrying = false;
          }
        }
        else {
          keepTrying = false;
        }
      }
      else {
        keepTrying = false;
      }
      // Caps the search: ids 777 through 10000 allow at most 9224 groupadd attempts before giving
      // up.
      if (gid > 10000) keepTrying = false;
    }

        PrintWriter pw;
        try {
          // FileWriter replaces any existing setJVMenv.sh. The file is written whether or not the
          // group was created, and the later recursive chmod on TCM/ sets its mode along with the
          // rest.
          pw = new PrintWriter(new FileWriter(installLoc+"TCM/setJVMenv.sh"));
          pw.print("export TCMINSTLOC=\""+installLoc+"\"\n");
          pw.print("export TCMJVMBASE=\""+installLoc+"TCM/IBMJava2-13/jre/bin\"\n");
          pw.print("export TOMCAT_HOME=\""+installLoc+"TCM/Tomcat/jakarta-tomcat-3.2.3\"\n");
          pw.print("export JAVA_HOME=\""+installLoc+"TCM/IBMJava2-13/jre\"\n");
          pw.flush();
          pw.close();
        }
        catch(Exception e) {
          System.out.println("TCM - Could not create setJVMenv.sh.\n");
        }

    // Each row: a command line, or the arguments of a command on a path under installLoc,
    // then its error message and install type.
    String[][] cmd = {
       {"chown", "-R", "root", installLoc+"TCM/",
        "TCM - Could not set owner to root.",
        "All"},
       {"chgrp", "-Rf", "tcm_admin", installLoc+"TCM/",
        "TCM - Could not set group to tcm_admin.\n",
        "All"},
       {"chmod", "-Rf", "0770", installLoc+"TCM/",
        "TCM - Could not set permissions to 0770.\n",
        "All"},
       {"chgrp", "-Rf", "tcm_admin", installLoc+"unInstallTCM.sh",
        "TCM - Could not set unInstallTCM.sh group to tcm_admin.\n",
        "All"},
       {"chmod", "-Rf", "0770", installLoc+"unInstallTCM.sh",
        "TCM - Could not set unInstallTCM.sh permissions to 0770.\n",
        "All"},
       {"chmod", "-Rf", "4755", installLoc+"TCM/lib/ping",
        "TCM - Could not set ping permissions to 4755.\n",
        "All"},
       {"chmod", "-Rf", "4770", installLoc+"TCM/runTCMGUI.sh",
        "TCM - Could not set runTCMGUI.sh permissions to 4770.\n",
        "All"},
       {"chmod", "-Rf", "4770", installLoc+"TCM/runTCMCLI.sh",
        "TCM - Could not set runTCMCLI.sh permissions to 4770.\n",
        "All"},
       {"chmod", "-Rf", "4770", installLoc+"TCM/runTCM.sh",
        "TCM - Could not set runTCM.sh permissions to 4770.\n",
        "All"},
       {"chmod", "-Rf", "4770", installLoc+"TCM/stopTCM.sh",
        "TCM - Could not set stopTCM.sh permissions to 4770.\n",
        "All"},
       {"chmod -Rf 4755 /etc/rc.d/init.d/startTCM",
        "TCM - Could not set startTCM permissions to 4755.\n",
        "All"},
       {"/bin/rm -f /usr/bin/runTCMGUI.sh",
        "TCM - Could not remove symbolic link to runTCMGUI.sh\n",
        "All"},
       {"/bin/rm -f /usr/bin/runTCMGUI",
        "TCM - Could not remove symbolic link to runTCMGUI\n",
        "All"},
       {"ln", "-s", installLoc+"TCM/runTCMGUI.sh", "/usr/bin/runTCMGUI",
        "TCM - Could not set symbolic link to runTCMGUI\n",
        "All"},
       {"/bin/rm -f /usr/bin/runTCMCLI.sh",
        "TCM - Could not remove symbolic link to runTCMCLI.sh\n",
        "All"},
       {"/bin/rm -f /usr/bin/runTCMCLI",
        "TCM - Could not remove symbolic link to runTCMCLI\n",
        "All"},
       {"ln", "-s", installLoc+"TCM/runTCMCLI.sh", "/usr/bin/runTCMCLI",
        "TCM - Could not set symbolic link to runTCMCLI\n",
        "All"},
       {"/bin/rm -f /usr/bin/runTCM.sh",
        "TCM - Could not remove symbolic link to runTCM.sh\n",
        "All"},
       {"/bin/rm -f /usr/bin/runTCM",
        "TCM - Could not remove symbolic link to runTCM\n",
        "All"},
       {"ln", "-s", installLoc+"TCM/runTCM.sh", "/usr/bin/runTCM",
        "TCM - Could not set symbolic link to runTCM\n",
        "All"},
       {"/bin/rm -f /usr/bin/setJVMenv.sh",
        "TCM - Could not remove symbolic link to setJVMenv.sh\n",
        "All"},
       {"ln", "-s", installLoc+"TCM/setJVMenv.sh", "/usr/bin/setJVMenv.sh",
        "TCM - Could not set symbolic link to setJVMenv.sh\n",
        "All"},
	{"/bin/rm -f /etc/rc.d/rc0.d/K88startTCM",
        "TCM - Could not remove symbolic link to rc0.d/K88startTCM\n",
        "All"},
       {"ln -s /etc/rc.d/init.d/startTCM /etc/rc.d/rc0.d/K88startTCM",
        "TCM - Could not set symbolic link to rc0.d/K88startTCM\n",
        "All"},
	{"/bin/rm -f /etc/rc.d/rc1.d/K88startTCM",
        "TCM - Could not remove symbolic link to rc1.d/K88startTCM\n",
        "All"},
       {"ln -s /etc/rc.d/init.d/startTCM /etc/rc.d/rc1.d/K88startTCM",
        "TCM - Could not set symbolic link to rc1.d/K88startTCM\n",
        "All"},
	{"/bin/rm -f /etc/rc.d/rc2.d/K88startTCM",
        "TCM - Could not remove symbolic link to rc2.d/K88startTCM\n",
        "All"},
       {"ln -s /etc/rc.d/init.d/startTCM /etc/rc.d/rc2.d/K88startTCM",
        "TCM - Could not set symbolic link to rc2.d/K88startTCM\n",
        "All"},
	{"/bin/rm -f /etc/rc.d/rc3.d/S88startTCM",
        "TCM - Could not remove symbolic link to rc3.d/S88startTCM\n",
        "All"},
       {"ln -s /etc/rc.d/init.d/startTCM /etc/rc.d/rc3.d/S88startTCM",
        "TCM - Could not set symbolic link to rc3.d/S88startTCM\n",
        "All"},
	{"/bin/rm -f /etc/rc.d/rc5.d/S88startTCM",
        "TCM - Could not remove symbolic link to rc5.d/S88startTCM\n",
        "All"},
       {"ln -s /etc/rc.d/init.d/startTCM /etc/rc.d/rc5.d/S88startTCM",
        "TCM - Could not set symbolic link to rc5.d/S88startTCM\n",
        "All"},
	{"/bin/rm -f /etc/rc.d/rc6.d/K88startTCM",
        "TCM - Could not remove symbolic link to rc6.d/K88startTCM\n",
        "All"},
       {"ln -s /etc/rc.d/init.d/startTCM /etc/rc.d/rc6.d/K88startTCM",
        "TCM - Could not set symbolic link to rc6.d/K88startTCM\n",
        "All"},
	{"/bin/rm -f /usr/bin/startTCM",
        "TCM - Could not remove symbolic link to startTCM\n",
        "All"},
       {"ln -s /etc/rc.d/init.d/startTCM /usr/bin/startTCM",
        "TCM - Could not set symbolic link to startTCM\n",
        "All"},
       {"/bin/rm", "-f", installLoc+"TCM/IBM_Install_Test.txt",
        "TCM - Could not remove IBM_Install_Test.txt install file.\n",
        "All"},
       {"/etc/rc.d/init.d/startTCM start",
        "TCM - Could not run /etc/rc.d/init.d/startTCM\n",
        "All"}};

    // Order matters here. The recursive chmod 0770 on TCM/ comes before the rows that set 4755 and
    // 4770 on single files, which it would otherwise reset. Each rm -f comes before the ln -s for
    // the same link, since ln -s fails when the link already exists. The service is started last,
    // after links and modes are in place.
    for (int k=0; k<cmd.length; k++) {
      Process proc = null;
      // Drops the last two columns. For example, the ln row for runTCMGUI leaves four arguments,
      // while a row like /bin/rm -f /usr/bin/runTCM leaves a single command string.
      String[] cmnd = Arrays.copyOf(cmd[k], cmd[k].length-2);
      String mess = cmd[k][cmd[k].length-2];
      String inst = cmd[k][cmd[k].length-1];

      // Every row is marked All, so with the current table all rows run for any installType,
      // including null.
      if ((inst.equals("All")) || (inst.equals(installType))) {
        try {
          // A one-element row is split on whitespace by Runtime.exec(String), so it must hold no
          // paths with spaces. Multi-element rows go through exec(String[]), which keeps an
          // installLoc path containing spaces as one argument.
          proc = (cmnd.length == 1) ? rtime.exec(cmnd[0]) : rtime.exec(cmnd);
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
          // A nonzero exit only prints the row's message and the loop continues, so a failed link
          // or chmod does not block starting the service.
          if(proc.exitValue() != 0) {
            System.out.println(mess+"\n");
          }
        }
      }
    }

  }
}
