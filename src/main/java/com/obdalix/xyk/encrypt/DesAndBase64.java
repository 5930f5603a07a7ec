/*
 * Static wrapper around one shared DESUtil: encrypt and decrypt delegate to it, and each prints
 * the trace of any UnsupportedEncodingException.
 */
package com.obdalix.xyk.encrypt;

import java.io.UnsupportedEncodingException;

public class DesAndBase64 {
    public static DESUtil des = null;
    
    /**
     * Creates the DESUtil on the first call and reuses it afterwards; a value already stored in
     * the public des field is used instead.
     */
    public static DESUtil getDes() {
        if(des == null) {
            des = new DESUtil();
        }
        return des;
    }
    
    public static String encrypt(String str) {
        String s = null;
        try {
            s = getDes().encrypt(str);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            s = "";
        }
        
        return s;
    }
    
    public static String decrypt(String str) {
        String s = null;
        try {
            s = getDes().decrypt(str);
        } catch (UnsupportedEncodingException e) {
            // Unlike encrypt, which falls back to an empty string, a failure here returns null.
            e.printStackTrace();
        }
        return s;
    }
}
