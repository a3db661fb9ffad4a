/*
 * Orders BuyOrder objects by delegating to their own compareTo ranking.
 */
package com.braviro.android.market;

import java.util.Comparator;

public class BuyComparator implements Comparator<BuyOrder> {

	@Override
	public int compare(BuyOrder obj1, BuyOrder obj2) {
		return obj1.compareTo(obj2);
	}

}
