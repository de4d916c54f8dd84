/*
 * Implementers expose a single integer index through getBelowBannerIndex.
 */
package com.mileza.myInterface;

public interface IBelowBannerContainer {
	
	public int getBelowBannerIndex();
}
