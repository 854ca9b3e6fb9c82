/*
 * Converts dp to pixels from the screen density; adding 0.5 before the int cast rounds half up, so
 * 3dp at density 1.5 gives 4.5 + 0.5 = 5.
 */
package com.quadavex.mytools.utils;

import android.content.Context;

/**尺寸换算
 */
public class DisplayUtils {
	/**dp转px(四舍五入)
	 */
	public static int dp2px(float dp, Context context) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
