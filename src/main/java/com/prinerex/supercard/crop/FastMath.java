/*
 * Rounds a float to the nearest int by scaling to 24-bit fixed point, adding one half and shifting
 * back.
 */
package com.prinerex.supercard.crop;

public class FastMath{  
    public static int round(float f)  
    {  
        return (int)((long)(f * 16777216) + 8388608L >> 24);  
    }  
}
