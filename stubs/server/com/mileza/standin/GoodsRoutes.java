/*
 * Part of the backend stand-in (see StandInServer): goods detail, shop page, search and scan history (issue: Goods detail, shop page, web screens ...).
 */
package com.mileza.standin;

public class GoodsRoutes {

	static void register() {
	}
}
