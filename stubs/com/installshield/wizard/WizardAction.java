// Stand-in for the installer framework's WizardAction, which can't be had: only what the beans call.
package com.installshield.wizard;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class WizardAction {

  private static final Pattern PROPERTY = Pattern.compile("\\$P\\(([^)]*)\\)");

  public abstract void execute(WizardBeanEvent event);

  /**
   * Replaces each $P(name) in the text with the product property name,
   * taken from the JVM's system properties.
   *
   * @param text java.lang.String
   * @return java.lang.String
   */

  public String resolveString(String text) {
    Matcher m = PROPERTY.matcher(text);
    return m.replaceAll(r -> Matcher.quoteReplacement(System.getProperty(r.group(1), "")));
  }
}
