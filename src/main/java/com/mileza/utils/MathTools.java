/*
 * Divides two longs with BigDecimal rounded to two significant digits; for example, 2 / 3 gives
 * 0.67. A zero divisor throws ArithmeticException.
 */
package com.mileza.utils;

import java.math.BigDecimal;
import java.math.MathContext;

public class MathTools {

	public static double divideLong(long l1, long l2) {
		BigDecimal x = BigDecimal.valueOf(l1);
		BigDecimal y = BigDecimal.valueOf(l2);
		BigDecimal d = x.divide(y, new MathContext(2));
		return d.doubleValue();
	}
}
