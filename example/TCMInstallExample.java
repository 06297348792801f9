// The start: does the installer's part for the TCM beans, as root:
//   java -cp target/classes TCMInstallExample <installLocation/> <currentVersion>
// The installer would copy the product's files between the pre- and the
// post-install action; the install location must already hold them.
import com.installshield.wizard.WizardBeanCondition;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;

public class TCMInstallExample {

  public static void main(String[] args) {
    // Exactly two arguments are needed. The location should end in "/", as the usage shows,
    // because the actions append "TCM/..." straight onto it.
    if (args.length != 2) {
      System.out.println("usage: TCMInstallExample <installLocation/> <currentVersion>");
      return;
    }
    String currentVersion = args[1];

    TCMNewInstallConditionLinux newInstall = new TCMNewInstallConditionLinux();
    newInstall.setCurrentVersion(currentVersion);
    // Each condition gets the version before it is evaluated. Only the upgrade, inplace and
    // invalid results decide anything; the new-install result is just printed, since "New" is the
    // fallback anyway.
    show(newInstall, newInstall.defaultName(), newInstall.describe());
    show(newInstall.evaluateTrueCondition());

    TCMUpgradeInstallConditionLinux upgrade = new TCMUpgradeInstallConditionLinux();
    upgrade.setCurrentVersion(currentVersion);
    show(upgrade, upgrade.defaultName(), upgrade.describe());
    boolean isUpgrade = show(upgrade.evaluateTrueCondition());

    TCMInplaceInstallConditionLinux inplace = new TCMInplaceInstallConditionLinux();
    inplace.setCurrentVersion(currentVersion);
    show(inplace, inplace.defaultName(), inplace.describe());
    boolean isInplace = show(inplace.evaluateTrueCondition());

    TCMInvalidInstallConditionLinux invalid = new TCMInvalidInstallConditionLinux();
    invalid.setCurrentVersion(currentVersion);
    show(invalid, invalid.defaultName(), invalid.describe());
    // A true invalid condition means the installed version is newer, for example 210 installed and
    // 209 given. The method then returns before either action runs, so nothing is touched.
    if (show(invalid.evaluateTrueCondition())) {
      System.out.println("The installed TCM is newer than " + currentVersion + ": nothing is installed.");
      return;
    }

    // Upgrade wins over Inplace, and New is taken when neither holds. With 210 installed, "211"
    // gives Upgrade, "210" gives Inplace, and with no TCM both are false, giving New.
    String installType = isUpgrade ? "Upgrade" : isInplace ? "Inplace" : "New";
    System.out.println("Install type: " + installType);
    // Both actions resolve $P(absoluteInstallLocation) from the JVM's system properties, so the
    // property must be set before the first execute.
    System.setProperty("absoluteInstallLocation", args[0]);

    TCMPreInstallActionLinux preInstall = new TCMPreInstallActionLinux();
    preInstall.setInstallType(installType);
    // The pre-install action must run first: on Upgrade it clears plugins and old configuration,
    // which the post-install action must not find.
    preInstall.execute(new WizardBeanEvent());

    TCMPostInstallActionLinux postInstall = new TCMPostInstallActionLinux();
    postInstall.setInstallType(installType);
    postInstall.execute(new WizardBeanEvent());
    System.out.println("TCM installed in " + args[0]);
  }

  private static void show(WizardBeanCondition condition, String name, String description) {
    // A fresh builder per call keeps the printed list to this one condition's services.
    WizardBuilderSupport builder = new WizardBuilderSupport();
    condition.build(builder);
    System.out.println(name + " (" + description + "), services: " + builder.getRequiredServices());
  }

  /**
   * Prints and returns its argument, so one call both logs a result and feeds the decision above.
   */
  private static boolean show(boolean result) {
    System.out.println("  true: " + result);
    return result;
  }
}
