/*
 * Int codes 1 to 5 for how an authentication attempt ends.
 */
package com.elvalio.numberverification.constants;

public class AuthenticationStatusCodes {
  public static final int VERIFIED = 1;
  public static final int FAILED = 2;
  public static final int CANCELLED = 3;
  public static final int TIME_OUT = 4;
  public static final int TOO_MANY_TRIES = 5;
}
