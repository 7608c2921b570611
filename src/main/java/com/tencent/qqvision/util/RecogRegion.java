/*
 * Keeps one region and its font in static fields shared by every caller, and formats that region
 * as text.
 */
package com.tencent.qqvision.util;

class RecogRegion
{
  public static int  recogFont;        //实际识别的字体编号
  public static char   left;
  public static char   right;
  public static char   top;
  public static char   bottom;
  
  //文字区域,输出字符串格式(坐标以数字输出)
  static public String getString()
  {
      StringBuilder builder = new StringBuilder();
      // For example, left 3, top 5, right 10 and bottom 9 give [3,5] -> [10,9].
      builder.append("["+(int)left+","+(int)top+"] -> ["+(int)right+","+(int)bottom+"]");
      return builder.toString();    
  };
  
}
