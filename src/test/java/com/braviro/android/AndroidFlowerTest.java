/*
 * Checks AndroidFlower in several areas. Its binary record is written at each version 1 to 8 and
 * read back, with fields added in later versions reverting to defaults when older versions are
 * read. Mangled and unknown records are refused. Elapsed time, set through passTime, drives
 * growth, night shrinking, warp speed and item use. It also checks shield and regeneration bounds,
 * one-time purchases, tallest-first ordering and the conditions for combat. The sample flower sets
 * every field to a non-default value so that each version's coverage shows in the comparisons.
 */
package com.braviro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;

import org.junit.Test;

public class AndroidFlowerTest {
	private static final long HOUR = 60L * 60 * 1000;
	private static final long MINUTE = 60L * 1000;

	private static byte[] write(AndroidFlower flower, int version) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Finds the public putFlowerIntoV<n>Stream method by name, so every version's writer can
		// be tested. A failure inside it arrives wrapped in InvocationTargetException.
		AndroidFlower.class.getMethod("putFlowerIntoV" + version + "Stream", DataOutputStream.class)
			.invoke(flower, new DataOutputStream(bytes));
		return bytes.toByteArray();
	}

	private static AndroidFlower read(byte[] bytes) throws Exception {
		// Reads through the class's own entry point, which detects the version from the record.
		return AndroidFlower.GetFlowerFromStream(new DataInputStream(new ByteArrayInputStream(bytes)), null);
	}

	private static AndroidFlower sample() {
		// The angle brackets in the name come back as braces, as the round-trip check expects.
		AndroidFlower flower = new AndroidFlower("Ann<b>", "pw", 7, 8, "uid-1", AndroidFlower.FLOWER_TYPE_ORCHID, new AndroidUser());
		flower.forceHeight(123456);
		flower.addToSunTimeRemaining(5 * HOUR);
		flower.addToWaterTimeRemaining(2 * HOUR);
		flower.addToItemCount(AndroidFlower.ITEM_FERTILIZER, 3);
		// 5000000000 is beyond int range, which separates the int item counts of versions before 7
		// from the long counts.
		flower.addToItemCount(AndroidFlower.ITEM_WARP_SPEED, 5000000000L);
		flower.changeMaxShield(5);
		// The maximum shield is 25 plus the 5 added, so 30. The full strength of 300000000 minus
		// 100000000 leaves 200000000, not the 150000000 the version 2 and later checks expect, and
		// the default full shield is 25*10000000.
		flower.affectShield(-100000000L);
		flower.setCombatEnabled(true);
		flower.setLastStarIncomeStamp(99);
		flower.incrementStarStreak(4);
		flower.setIncomeUpgrades(2);
		flower.addPurchase(500);
		flower.setLastSaveStamp(4242);
		flower.setLastAccessStamp(777);
		return flower;
	}

	@Test
	public void recordsRoundTripAtEachVersion() throws Exception {
		AndroidFlower flower = sample();
		for (int version = 1; version <= 8; version++) {
			AndroidFlower copy = read(write(flower, version));
			String at = "version " + version;
			assertEquals(at, "Ann{b}", copy.getName());
			assertEquals(at, "uid-1", copy.getPlayerUID());
			assertEquals(at, AndroidFlower.FLOWER_TYPE_ORCHID, copy.getType());
			assertEquals(at, 123456, copy.getHeightCm10m());
			assertEquals(at, 5 * HOUR, copy.getSunTimeRemaining());
			assertEquals(at, 2 * HOUR, copy.getWaterTimeRemaining());
			assertEquals(at, 3, copy.getItemCount(AndroidFlower.ITEM_FERTILIZER));
			// versions before 7 store item counts as ints
			assertEquals(at, version >= 7 ? 5000000000L : (long) (int) 5000000000L, copy.getItemCount(AndroidFlower.ITEM_WARP_SPEED));
			assertEquals(at, version >= 2 ? 30 : 25, copy.getMaxShield());
			// Version 1 keeps neither value, so the flower reads back with the default maximum of
			// 25 and a full 250000000 shield.
			assertEquals(at, version >= 2 ? 150000000L : 250000000L, copy.getShieldStrength10m());
			assertEquals(at, version >= 3, copy.isCombatEnabled());
			assertEquals(at, version >= 4 ? 4 : 0, copy.getStarStreak());
			// version 3 starts star income at the last access
			assertEquals(at, version >= 4 ? 99 : version == 3 ? 777 : 0, copy.getLastStarIncomeStamp());
			// The last-access stamp is present at every version.
			assertEquals(at, 777, copy.getStampMs());
			assertEquals(at, version >= 5 ? 2 : 0, copy.getIncomeUpgrades());
			assertEquals(at, version >= 6, copy.hasPurchased(500));
			assertEquals(at, version >= 8 ? 4242 : 0, copy.getLastSaveStamp());
			// The password must never appear in the text form.
			assertFalse(at, copy.toString().contains("pw"));
		}
	}

	@Test
	public void mangledAndUnknownVersionsAreRefused() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// With true as the second argument, the record written is one that reading rejects by
		// returning null.
		sample().putFlowerIntoStream(new DataOutputStream(bytes), true);
		assertNull(read(bytes.toByteArray()));

		bytes = new ByteArrayOutputStream();
		sample().putFlowerIntoStream(new DataOutputStream(bytes), false);
		// The current writer starts the record with the version as a big-endian int, and it is 8.
		assertEquals(8, ByteBuffer.wrap(bytes.toByteArray()).getInt());

		byte[] v9 = write(sample(), 8);
		// Byte 3 is the low byte of that version int, so the record now claims version 9.
		v9[3] = 9;
		try {
			read(v9);
			fail("version 9 was read");
		} catch (Exception e) {
			assertEquals("Unknown flower version(9)", e.getMessage());
		}
	}

	private static AndroidFlower wateredAt(long stamp) {
		AndroidFlower flower = new AndroidFlower("p", "pw", 1, 1, "u", AndroidFlower.FLOWER_TYPE_ROSE, null);
		flower.setLastAccessStamp(stamp);
		// Attending after the stamp is set fills 12 hours of sun and 4 hours of water, as the next
		// test shows.
		flower.attendFlower();
		return flower;
	}

	@Test
	public void growthDoublesInTheWaterBonusAndFertilizersMultiply() throws Exception {
		AndroidFlower flower = wateredAt(0);
		assertEquals(12 * HOUR, flower.getSunTimeRemaining());
		assertEquals(4 * HOUR, flower.getWaterTimeRemaining());
		flower.addToItemCount(AndroidFlower.ITEM_FERTILIZER, 1);
		// The first argument is a time after the last access. Here 30 minutes pass inside the
		// water bonus, and one fertilizer gives a multiplier of 6. Height grows by 5 per ms times
		// the multiplier: 5*1800000*6.
		assertEquals(30 * MINUTE, flower.passTime(30 * MINUTE, -1));
		assertEquals(6, flower.getLastGrowthMultiplier());
		assertEquals(5L * 30 * MINUTE * 6, flower.getHeightCm10m());

		flower.addToItemCount(AndroidFlower.ITEM_SUPER_FERTILIZER, 1);
		// The clock moves from 30 to 40 minutes, so only 10 minutes grow, at 8 with both
		// fertilizers.
		flower.passTime(40 * MINUTE, -1);
		assertEquals(8, flower.getLastGrowthMultiplier());
		assertEquals(5L * 30 * MINUTE * 6 + 5L * 10 * MINUTE * 8, flower.getHeightCm10m());
	}

	@Test
	public void dryFlowerShrinksOnlyAfterThirtySixHoursOfNight() throws Exception {
		AndroidFlower flower = new AndroidFlower("p", "pw", 1, 1, "u", AndroidFlower.FLOWER_TYPE_ROSE, null);
		flower.setLastAccessStamp(0);
		flower.forceHeight(1000000000L);
		flower.incrementStarStreak(3);
		// Up to 36 hours the height and the star streak are untouched.
		flower.passTime(36 * HOUR, -1);
		assertEquals(1000000000L, flower.getHeightCm10m());
		assertEquals(3, flower.getStarStreak());
		// The step from 36 to 37 hours shrinks the flower by one hour at the night rate and resets
		// the streak.
		flower.passTime(37 * HOUR, -1);
		assertEquals(1000000000L - HOUR * AndroidFlower.NIGHT_SHRINK_CM10M_PER_MS, flower.getHeightCm10m());
		assertEquals(0, flower.getStarStreak());

		AndroidFlower kept = new AndroidFlower("p", "pw", 1, 1, "u", AndroidFlower.FLOWER_TYPE_ROSE, null);
		kept.setLastAccessStamp(0);
		kept.forceHeight(1000000000L);
		kept.addToItemCount(AndroidFlower.ITEM_NEVER_SHRINK, 3);
		// Adding 3 never-shrink items leaves only 1, so the count is capped at one.
		assertEquals(1, kept.getItemCount(AndroidFlower.ITEM_NEVER_SHRINK));
		kept.passTime(40 * HOUR, -1);
		assertEquals(1000000000L, kept.getHeightCm10m());
	}

	@Test
	public void warpSpeedPassesThirtyTimesTheRealTime() throws Exception {
		AndroidFlower flower = wateredAt(0);
		flower.addToItemCount(AndroidFlower.ITEM_WARP_SPEED, 30 * MINUTE);
		// One real minute with 30 minutes of warp passes 30 flower minutes at 30 times speed. The
		// whole warp supply is used, and growth is 5*30min*2.
		assertEquals(MINUTE, flower.passTime(MINUTE, -1));
		assertEquals(12 * HOUR - 30 * MINUTE, flower.getSunTimeRemaining());
		assertEquals(0, flower.getItemCount(AndroidFlower.ITEM_WARP_SPEED));
		assertEquals(5L * 30 * MINUTE * 2, flower.getHeightCm10m());
	}

	@Test
	public void sunDownEndsTheDayAndUsesUpGrowthItems() throws Exception {
		AndroidFlower flower = wateredAt(0);
		flower.addToItemCount(AndroidFlower.ITEM_AUTO_WATER, 2);
		flower.addToItemCount(AndroidFlower.ITEM_FERTILIZER, 1);
		flower.addToItemCount(AndroidFlower.ITEM_SUN_DOWN, 1);
		// Sun-down ends daylight at once, uses one of the two auto-waters and uses up both kinds
		// of fertilizer.
		assertEquals(0, flower.getSunTimeRemaining());
		assertEquals(1, flower.getItemCount(AndroidFlower.ITEM_AUTO_WATER));
		assertEquals(0, flower.getItemCount(AndroidFlower.ITEM_FERTILIZER));
		assertEquals(0, flower.getItemCount(AndroidFlower.ITEM_SUPER_FERTILIZER));
	}

	@Test
	public void shieldsStayWithinTheirBoundsAndPurchasesCountOnce() {
		AndroidFlower flower = new AndroidFlower("p", "pw", 1, 1, "u", AndroidFlower.FLOWER_TYPE_ROSE, null);
		// A new flower starts with a full 25*10000000 shield, so a hit of 1 leaves one less.
		assertEquals(25 * 10000000L - 1, flower.affectShield(-1));
		assertEquals(AndroidFlower.DEFAULT_SHIELD_REGENERATION_10M_PER_Hr, flower.getShieldRegereationRate10mPerHr());
		// The maximum cannot fall below the default of 25.
		assertEquals(25, flower.changeMaxShield(-10));
		// Strength is clamped to the range 0 to the maximum in both directions.
		assertEquals(0, flower.affectShield(-Long.MAX_VALUE / 2));
		assertEquals(25 * 10000000L, flower.affectShield(Long.MAX_VALUE / 2));
		// Regeneration cannot drop below its default either.
		assertEquals(AndroidFlower.DEFAULT_SHIELD_REGENERATION_10M_PER_Hr, flower.changeShieldRegeneration10mPerHr(-5));

		assertFalse(flower.hasPurchasedSomething());
		assertTrue(flower.addPurchase(100));
		// A duplicate purchase id returns false and is stored only once.
		assertFalse(flower.addPurchase(100));
		assertTrue(flower.hasPurchased(100));
		assertEquals(1, flower.getPurchases().size());
	}

	@Test
	public void tallerFlowersSortFirstAndEqualHeightsTie() {
		AndroidFlower tall = sample();
		AndroidFlower sameHeight = sample();
		AndroidFlower small = new AndroidFlower("p", "pw", 1, 1, "u", AndroidFlower.FLOWER_TYPE_ROSE, null);
		// Taller sorts first: the sample is 123456 tall against the new flower's 0, so it compares
		// as -1.
		assertEquals(-1, tall.compareTo(small));
		assertEquals(1, small.compareTo(tall));
		assertEquals(0, tall.compareTo(sameHeight));
		assertEquals(0, tall.compareTo(tall));
	}

	@Test
	public void combatNeedsAgeAPlayAfterRestartAndTheSwitch() throws Exception {
		AndroidFlower fresh = new AndroidFlower("p", "pw", 1, 1, "u", AndroidFlower.FLOWER_TYPE_ROSE, null);
		fresh.setCombatEnabled(true);
		// A new flower cannot be attacked even with combat enabled.
		assertFalse(fresh.canBeAttacked(24 * HOUR));

		// a flower created two days ago, read back from its record
		byte[] bytes = write(fresh, 8);
		// Offset 15 skips the 4-byte version, three strings of 1, 2 and 1 bytes each with a 2-byte
		// length, and one more byte. The long stored at that point is overwritten to date the
		// flower two days back.
		int createdAt = 4 + (2 + 1) + (2 + 2) + (2 + 1) + 1;
		ByteBuffer.wrap(bytes).putLong(createdAt, System.currentTimeMillis() - 48 * HOUR);
		AndroidFlower old = read(bytes);
		assertFalse(old.canBeAttacked(HOUR));
		// The old flower is refused with one hour but accepted with 13. After attendFlower, one
		// hour is enough, until combat is switched off.
		assertTrue(old.canBeAttacked(13 * HOUR));
		old.attendFlower();
		assertTrue(old.canBeAttacked(HOUR));
		old.setCombatEnabled(false);
		assertFalse(old.canBeAttacked(HOUR));
	}
}
