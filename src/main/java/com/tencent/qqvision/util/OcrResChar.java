/*
 * Holds one recognized character's code, its box as char coordinates and the space before it.
 */
package com.tencent.qqvision.util;

class OcrResChar
{
  public OcrResChar()
  {
  }
  
  //文字的编号
  public char     code;
  
  //文字所在的位置
  public char     left;
  public char     right;
  public char     top;
  public char     bottom;
  
  public char     spaceBefore;        //文字之前的space
}
