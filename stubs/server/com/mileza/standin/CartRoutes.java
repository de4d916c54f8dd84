/*
 * Part of the backend stand-in (see StandInServer): cart, checkout, payment and the buyer's orders (issue: Cart, checkout, payment and the buyer's orders).
 */
package com.mileza.standin;

public class CartRoutes {

	static void register() {
	}
}
