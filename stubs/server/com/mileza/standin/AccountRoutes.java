/*
 * Part of the backend stand-in (see StandInServer): log in, register, my page, my info, favourites, feedback, version (issue: Account ...).
 */
package com.mileza.standin;

public class AccountRoutes {

	static void register() {
	}
}
