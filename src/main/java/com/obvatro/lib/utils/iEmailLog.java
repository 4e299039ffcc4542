package com.obvatro.lib.utils;

/**
 * Callback interface for recording the outcome of outbound emails in the
 * caller's log. The application implements this against its own logging
 * framework.
 */
public interface iEmailLog {

  /**
   * Record an email that was delivered successfully.
   *
   * @param address recipient email address
   * @param topic subject
   * @param message body
   */
  void  logSuccessEmail(String address, String topic, String message);

  /**
   * Record an email that failed to deliver.
   *
   * @param address recipient email address
   * @param topic subject
   * @param message body
   * @param e send error
   */
  void  logFailedEmail(String address, String topic, String message, Throwable e);

}
