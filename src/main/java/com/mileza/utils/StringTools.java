/*
 * Returns the last slash-separated segment of a URL, such as a file name.
 */
package com.mileza.utils;

public class StringTools {

    /**
     * 截取url里面的文件名
     */
    public static String getFileFromUrl(String url) {
        String[] strs = url.split("\\/");
        return strs[strs.length - 1];
    }
}
