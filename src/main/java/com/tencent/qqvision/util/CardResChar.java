/*
 * Plain data holder for one character's box, feature array and candidate class.
 */
package com.tencent.qqvision.util;

public class CardResChar
{
  //文字所在的方框
  public char  left;
  public char  right;
  public char  top;
  public char  bottom;
  
  //文字的特征信息
  public char String[];
  
  //wClass候选识别结果
  public char wClass;
  
  public CardResChar()
  {
      // 80 chars, four for each point.
      String = new char[4 * 20];        //最多20个点
  }
}
