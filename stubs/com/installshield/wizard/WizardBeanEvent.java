// Stand-in for the installer framework's WizardBeanEvent, which can't be had: the beans read nothing from it.
package com.installshield.wizard;

public class WizardBeanEvent {
}
