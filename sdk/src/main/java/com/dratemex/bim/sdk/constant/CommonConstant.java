package com.dratemex.bim.sdk.constant;

/**
 * 一般静态常量类
 */
public class CommonConstant {
  /**
   * 空字符串
   */
  public static final String EMPTY_STRING = "";
}
