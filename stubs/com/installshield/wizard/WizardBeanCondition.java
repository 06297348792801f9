// Stand-in for the installer framework's WizardBeanCondition, which can't be had: only what the beans call.
package com.installshield.wizard;

public abstract class WizardBeanCondition {

  protected abstract boolean evaluateTrueCondition();

  /**
   * The condition itself needs no service; subclasses register theirs.
   *
   * @param builder WizardBuilderSupport
   */

  public void build(WizardBuilderSupport builder) {
  }
}
