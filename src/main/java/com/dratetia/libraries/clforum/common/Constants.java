/*
 * Holds string constants: YyCodes has five codes that ForumCourierServer uses as keys for
 * promotion-settings requests, and Placeholder has no members.
 */
package com.dratetia.libraries.clforum.common;

public class Constants {

  public static class YyCodes {
    public static String yyCode1 = "YY_CODE_1";
    public static String yyCode2 = "YY_CODE_2";
    public static String yyCode3 = "YY_CODE_3";
    public static String yyCode4 = "YY_CODE_4";
    public static String yyCode5 = "YY_CODE_5";
  }

  public static class Placeholder {

  }
}
