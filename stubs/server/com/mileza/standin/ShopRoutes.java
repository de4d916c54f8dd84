/*
 * Part of the backend stand-in (see StandInServer): open a shop, shop home, settings, fitment, authorization (issue: Open a shop and run it).
 */
package com.mileza.standin;

public class ShopRoutes {

	static void register() {
	}
}
