/*
 * Exposes one static string, TAG, set to "VIBER" for use as a tag.
 */
package com.elvalio.numberverification.viberverificiation;

public class ViberConstants {

  //Viber
  public static String TAG= "VIBER";
}
