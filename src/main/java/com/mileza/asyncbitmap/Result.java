/*
 * Empty type returned by BitmapLoadTask's worker; holds no data.
 */
package com.mileza.asyncbitmap;

public class Result {
}
