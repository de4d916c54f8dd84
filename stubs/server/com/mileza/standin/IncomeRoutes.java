/*
 * Part of the backend stand-in (see StandInServer): income, withdrawal, bank and security cards, real-name check, details (issue: Income ...).
 */
package com.mileza.standin;

public class IncomeRoutes {

	static void register() {
	}
}
