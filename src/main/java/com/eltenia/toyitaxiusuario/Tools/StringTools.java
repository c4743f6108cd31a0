/*
 * Returns the given string unchanged; dateFormat applies no formatting.
 */
package com.eltenia.toyitaxiusuario.Tools;

public class StringTools {

    public static String dateFormat(String string){

        return string;
    }
}
