/*
 * Part of the backend stand-in (see StandInServer): message center, system messages, private chat, notices (issue: Message center ...).
 */
package com.mileza.standin;

public class MessageRoutes {

	static void register() {
	}
}
