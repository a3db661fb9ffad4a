/*
 * Pins down the market order comparators, ABPLevel's grid bounds and header, and the exact console
 * output of two programs. Each order test fills a TreeSet through a comparator and reads back the
 * iteration order and which orders merge. The level test writes in and around a small grid and
 * then checks the bytes of its header. The two program tests share the output helper, which
 * captures System.out for the length of one run.
 */
package com.braviro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.braviro.android.market.BuyComparator;
import com.braviro.android.market.BuyOrder;
import com.braviro.android.market.SellComparator;
import com.braviro.android.market.SellOrder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

/**
 * Market ordering, ABPLevel's grid and the two command-line programs.
 */
public class LibrariesTest {
	@Test
	public void ordersSortHighestPriceFirstAndIgnoreTheGameForEquality() {
		// The price is the second constructor argument. Five orders go in but only four prices
		// come out, because the TreeSet drops the order that its comparator ranks equal to one
		// already present.
		TreeSet<BuyOrder> buys = new TreeSet<BuyOrder>(new BuyComparator());
		buys.addAll(Arrays.asList(new BuyOrder(1, 5, 1, "a"), new BuyOrder(1, 9, 2, "a"),
			new BuyOrder(2, 5, 3, "a"), new BuyOrder(1, 5, 1, "b"), new BuyOrder(1, 2, 4, "a")));
		ArrayList<Integer> prices = new ArrayList<Integer>();
		for (BuyOrder order : buys) {
			prices.add(order.getPrice());
		}
		// Prices come out highest first. The order (1, 5, 1, "b") is the one dropped: it differs
		// from (1, 5, 1, "a") only in its string, and the next line shows the two are equal. (2,
		// 5, 3, "a") stays, so a different first or third argument keeps an order apart.
		assertEquals(Arrays.asList(9, 5, 5, 2), prices);
		assertTrue(new BuyOrder(1, 5, 1, "a").equals((Object) new BuyOrder(1, 5, 1, "b")));
		// A change in the third argument alone is enough to make two orders unequal.
		assertFalse(new BuyOrder(1, 5, 1, "a").equals((Object) new BuyOrder(1, 5, 2, "a")));

		// Sell orders also iterate highest price first. Four go in and three come out, because the
		// "z" order matches the "a" one. (4, 3, 1, "a") differs only in its first argument and is
		// kept.
		TreeSet<SellOrder> sells = new TreeSet<SellOrder>(new SellComparator());
		sells.addAll(Arrays.asList(new SellOrder(1, 3, 1, "a"), new SellOrder(1, 8, 2, "a"),
			new SellOrder(4, 3, 1, "a"), new SellOrder(1, 3, 1, "z")));
		ArrayList<Integer> sellPrices = new ArrayList<Integer>();
		for (SellOrder order : sells) {
			sellPrices.add(order.getPrice());
		}
		assertEquals(Arrays.asList(8, 3, 3), sellPrices);
		assertTrue(new SellOrder(1, 3, 1, "a").equals((Object) new SellOrder(1, 3, 1, "z")));

		// distinct orders at one price are each found again
		TreeSet<BuyOrder> sameBuys = new TreeSet<BuyOrder>(new BuyComparator());
		sameBuys.addAll(Arrays.asList(new BuyOrder(1, 5, 3, "a"), new BuyOrder(1, 5, 1, "a"), new BuyOrder(1, 5, 2, "a")));
		// TreeSet.remove finds elements only through the comparator and never calls equals. It
		// succeeds only if comparing the fresh order leads to the stored one among others at the
		// same price.
		assertTrue(sameBuys.remove(new BuyOrder(1, 5, 3, "a")));
		TreeSet<SellOrder> sameSells = new TreeSet<SellOrder>(new SellComparator());
		sameSells.addAll(Arrays.asList(new SellOrder(1, 5, 3, "a"), new SellOrder(1, 5, 1, "a"), new SellOrder(1, 5, 2, "a")));
		assertTrue(sameSells.remove(new SellOrder(1, 5, 3, "a")));
	}

	@Test
	public void levelIgnoresBricksOutsideItsGridAndWritesItsHeader() throws Exception {
		// The asserts below treat this level as 4 wide and 3 high, with cells numbered row-major:
		// (3, 2) becomes 2 * 4 + 3 = 11.
		ABPLevel level = new ABPLevel(4, 3, 12);
		// Of these four writes, only (3, 2) is inside the grid. Without a bounds check, (4, 0)
		// would land on index 4, which is cell (0, 1).
		level.setBrickAtGridPos(3, 2, 6, false);
		level.setBrickAtGridPos(4, 0, 7, true);
		level.setBrickAtGridPos(0, 3, 7, true);
		level.setBrickAtGridPos(-1, 0, 7, true);
		assertEquals(11, level.getGridIndexForPos(3, 2));
		assertEquals(6, level.getBrickType(11));
		assertFalse(level.isBrickVisible(11));
		// Cells 0 to 10 still hold the default type -1 and remain visible. This shows that the
		// three out-of-range writes changed nothing.
		for (int i = 0; i < 11; i++) {
			assertEquals(-1, level.getBrickType(i));
			assertTrue(level.isBrickVisible(i));
		}
		// Indexes outside the grid, 12 and -1, return the same defaults instead of throwing.
		assertEquals(-1, level.getBrickType(12));
		assertTrue(level.isBrickVisible(-1));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		assertEquals(0, level.putIntoStream(new DataOutputStream(bytes)));
		ByteBuffer header = ByteBuffer.wrap(bytes.toByteArray());
		// The header is 10 bytes: an 8-byte long that is 0 here, then the width and the height as
		// one byte each.
		assertEquals(10, header.capacity());
		assertEquals(0, header.getLong());
		assertEquals(4, header.get());
		assertEquals(3, header.get());
	}

	/**
	 * Restoring System.out in finally keeps later tests from printing into this buffer even when
	 * the program throws. split drops trailing empty strings, so the final newline adds no
	 * element, while a blank line in the middle stays as "".
	 */
	private static String[] output(Runnable program) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes));
		try {
			program.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString().split("\n");
	}

	@Test
	public void flowerProgramPrintsCountsBeforeAndAfterPassingTime() {
		// AndroidFlower.main declares checked exceptions, which a Runnable cannot throw, so they
		// are rethrown unchecked.
		String[] lines = output(() -> {
			try {
				AndroidFlower.main(new String[0]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// Passing time lowers only the sun figure, from 43200000 to 32400000. The autoWater and
		// fertilizer counts print the same before and after.
		assertEquals(Arrays.asList("BEFORE:", "autoWater(3)", "fertilizerCount(2)", "sunRemaining(43200000) = (12.0)",
			"real time passed(0.0) hours", "", "pass time", "autoWater(3)", "fertilizerCount(2)",
			"sunRemaining(32400000) = (9.0)", "real time passed(0.1) hours"), Arrays.asList(lines));
	}

	@Test
	public void levelIndexProgramWrapsAfterLevel211() {
		// The four checked points fit (n - 1) % 211 + 1 for n of 1 or more. For example, 9999
		// gives 9998 % 211 + 1 = 82, and 212 wraps to 1, not 0.
		String[] lines = output(() -> ABPScore.main(new String[0]));
		assertEquals(10000, lines.length);
		assertEquals("load(0) = level index[0]", lines[0]);
		assertEquals("load(211) = level index[211]", lines[211]);
		assertEquals("load(212) = level index[1]", lines[212]);
		assertEquals("load(9999) = level index[82]", lines[9999]);
	}
}
