/*
 * Shows the market and level calls at work by printing their results. Two TreeSets, one per
 * comparator, hold buy and sell orders and are printed whole. A default ABPLevel gets bricks at
 * two in-range cells and one cell past the right edge, reads them back by grid index, and writes
 * its header into memory.
 */
package com.braviro.android;

import com.braviro.android.market.BuyComparator;
import com.braviro.android.market.BuyOrder;
import com.braviro.android.market.SellComparator;
import com.braviro.android.market.SellOrder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.TreeSet;

/**
 * Example of the library calls no program reaches: market orders kept sorted by price, highest
 * first, and an ABPLevel grid with its header.
 */
public class LibraryExample {
	public static void main(String[] args) throws Exception {
		TreeSet<BuyOrder> buys = new TreeSet<BuyOrder>(new BuyComparator());
		buys.add(new BuyOrder(10, 5, 1, "abp"));
		buys.add(new BuyOrder(3, 9, 2, "abp"));
		buys.add(new BuyOrder(7, 5, 3, "flower"));
		// Like the orders LibrariesTest expects to be equal, this one differs from the first only
		// in its string, so the set keeps just the earlier order.
		buys.add(new BuyOrder(10, 5, 1, "flower"));
		System.out.println("buy orders: " + buys);

		TreeSet<SellOrder> sells = new TreeSet<SellOrder>(new SellComparator());
		sells.add(new SellOrder(4, 2, 4, "abp"));
		sells.add(new SellOrder(1, 8, 5, "abp"));
		System.out.println("sell orders: " + sells);

		ABPLevel level = new ABPLevel();
		level.setBrickAtGridPos(0, 0, 3, true);
		level.setBrickAtGridPos(12, 29, 8, false);
		level.setBrickAtGridPos(13, 0, 5, true);
		// getBrickType takes a cell index, not coordinates, so the position is converted first.
		// (0, 0) can use index 0 directly.
		int corner = level.getGridIndexForPos(12, 29);
		System.out.println("brick (0,0): type " + level.getBrickType(0) + ", visible " + level.isBrickVisible(0));
		System.out.println("brick (12,29): type " + level.getBrickType(corner) + ", visible " + level.isBrickVisible(corner));
		// In a row-major grid 13 wide, an unchecked (13, 0) would fall on 0 * 13 + 13 = 13, which
		// is cell (0, 1). That is why this line reads that cell.
		System.out.println("brick (13,0) is outside the 13-wide grid and was ignored: (0,1) still has type " + level.getBrickType(level.getGridIndexForPos(0, 1)));
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		level.putIntoStream(new DataOutputStream(header));
		System.out.println("header: " + header.size() + " bytes");
	}
}
