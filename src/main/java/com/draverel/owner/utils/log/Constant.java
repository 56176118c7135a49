/*
 * Shared constants for logging: JSON indent width, level codes 1 to 6 plus JSON and XML codes,
 * default messages and the line separator.
 */
package com.draverel.owner.utils.log;

public interface Constant {
  int JSON_INDENT = 4;

  int V = 1;
  int D = 2;
  int I = 3;
  int W = 4;
  int E = 5;
  int A = 6;
  int JSON = 0x7;
  int XML = 0x8;

  String DEFAULT_MESSAGE = "execute";
  String NULL_TIPS = "Log with null object";

  String LINE_SEPARATOR = System.getProperty("line.separator");
}
