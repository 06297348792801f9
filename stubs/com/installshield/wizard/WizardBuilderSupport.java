// Stand-in for the installer framework's WizardBuilderSupport, which can't be had: only what the beans call.
package com.installshield.wizard;

import java.util.ArrayList;
import java.util.List;

public class WizardBuilderSupport {

  private final List<String> requiredServices = new ArrayList<String>();

  public void putRequiredService(String service) {
    requiredServices.add(service);
  }

  public List<String> getRequiredServices() {
    return requiredServices;
  }
}
