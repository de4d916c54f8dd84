/*
 * Part of the backend stand-in (see StandInServer): shelf, shop orders, sales, customers, invitations and commissions (issue: Shelf, shop orders ...).
 */
package com.mileza.standin;

public class ShelfRoutes {

	static void register() {
	}
}
