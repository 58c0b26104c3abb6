/*
 * Template check failure that can also carry the names of invalid variables; only the list-taking
 * constructor records them.
 */
package com.bridalio.vault.exception;

import java.util.List;

public class TemplateCheckException extends BusinessException {
  /**
   * Stays null unless the second constructor is used; the list reference is stored and returned as
   * given, not copied.
   */
  private List<String> invalidVariables;

  public TemplateCheckException(final String message, final ErrorMessageKey key, final Object... args) {
    super(message, key, args);
  }

  public TemplateCheckException(final String message,
                                final ErrorMessageKey key,
                                final List<String> invalidVariables,
                                final Object... args) {
    super(message, key, args);
    this.invalidVariables = invalidVariables;
  }

  public TemplateCheckException(final Throwable e, final String message, final ErrorMessageKey key, final Object... args) {
    super(e, message, key, args);
  }

  public List<String> getInvalidVariables() {
    return invalidVariables;
  }
}
