/*
 * Orders SellOrder objects by handing each pair to the first order's compareTo.
 */
package com.braviro.android.market;

import java.util.Comparator;

public class SellComparator implements Comparator<SellOrder> {

	@Override
	public int compare(SellOrder obj1, SellOrder obj2) {
		return obj1.compareTo(obj2);
	}

}
