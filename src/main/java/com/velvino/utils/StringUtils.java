/*
 * Shortens a string to a length limit, marking the cut with "...".
 */
package com.velvino.utils;

public class StringUtils {

    /**
     * "abcdefghij" with 8 gives "abcde...", 8 chars in all. Strings at or under the limit are
     * returned unchanged.
     */
    public static String getCutString(String pString,int pSymbols){
        if(pString.length() > pSymbols){
            pString = pString.substring(0,pSymbols-3);
            pString = String.format("%s...",pString);
        }
        return pString;
    }

}
