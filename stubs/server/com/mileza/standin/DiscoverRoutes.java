/*
 * Part of the backend stand-in (see StandInServer): discover: new goods and shops, master says, tags, share posts and comments (issue: Discover).
 */
package com.mileza.standin;

public class DiscoverRoutes {

	static void register() {
	}
}
