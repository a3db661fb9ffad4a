/*
 * Holds one player's flower: its height, sun and water timers, item counts, shield and combat
 * settings, star streak and one-time point purchases. passTime moves the flower from its last
 * access stamp to a new stamp in phases. Each phase is cut short so that no sun, water,
 * water-bonus, warp or night-threshold boundary falls inside it, and growth or shrinkage is
 * applied at one fixed rate for the whole phase. attendFlower refills the sun and water timers,
 * and addToItemCount adjusts the stock that passTime reads and uses up. GetFlowerFromStream reads
 * any of eight versioned binary layouts into a new or supplied instance. putFlowerIntoStream
 * writes the version 8 layout, or a -1 no-flower marker that the reader turns back into null.
 */
package com.braviro.android;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * Implements Comparable on height alone, so sorting a list of flowers puts the tallest first.
 */
public class AndroidFlower implements Comparable<AndroidFlower>
{
	///////////////////////////////
	// CONSTANTS
	///////////////////////////////
	//item descriptions, determines available items:
	
	public static final String [] ITEM_DESCRIPTIONS = {"Auto-Water: soil stays moist until sundown (%87 min)",
														"Fertilizer: 3x growth until sundown",
														"Remove ads",
														"Never shrink: even when dry or after days of neglect.",
														"Put the sun down right away.",
														"Warp Speed: Speed up time for a short period",
														"Super Fertilizer: 5x until sundown. Combine with normal fertilizer for 8x!"};
	//========================
	//indices into ITEM_DESCRIPTIONS and the item counts
	//===================
	public static final int ITEM_AUTO_WATER = 0;
	/**
	 * Item indices are positions in ITEM_DESCRIPTIONS and in _itemCounts. Streams store counts by
	 * position, so reordering these constants would give loaded counts to the wrong items.
	 */
	public static final int ITEM_FERTILIZER = 1;
	public static final int ITEM_NO_ADS = 2;
	public static final int ITEM_NEVER_SHRINK = 3;
	public static final int ITEM_SUN_DOWN = 4;
	public static final int ITEM_WARP_SPEED = 5;
	public static final int ITEM_SUPER_FERTILIZER = 6;

	
	//indices into FLOWER_TYPE_NAMES
	public static final byte FLOWER_TYPE_TULIP =0;
	/**
	 * Flower types are written with writeByte and read back with readByte, so only values from
	 * -128 to 127 survive a save and reload.
	 */
	public static final byte FLOWER_TYPE_ROSE =1;
	public static final byte FLOWER_TYPE_ORCHID =2;
	public static final byte FLOWER_TYPE_DAISY =3;
	public static final byte FLOWER_TYPE_DAFFODIL =4;
	public static final byte FLOWER_TYPE_SUNFLOWER =5;
	/**
	 * Indexed by the FLOWER_TYPE_ constants above.
	 */
	public static final String [] FLOWER_TYPE_NAMES = {"Tulip","Rose", "Orchid","Daisy","Daffodil","Sunflower"};
		
	/**
	 * When a flower has both fertilizers, passTime adds the two multipliers, giving 5 + 3 = 8,
	 * before multiplying by any water bonus.
	 */
	public static final int FERTILIZER_MULTIPLIER = 3;
	public static final int FERTILIZER_SUPER_MULTIPLIER = 5;
	/**
	 * The warp item count is measured in virtual milliseconds. Each real millisecond under warp
	 * passes 30 virtual ones, so 6 hours of warp stock covers 12 real minutes.
	 */
	public static final int WARP_SPEED_MULTIPLIER = 30;
	
	// FLOWER GROWTH RATES IN CM10M PER MS
	public static final int GROWTH_CM10M_PER_MS = 5;
	/**
	 * Each phase changes the height by its rate times the phase length. The rates are growth 5,
	 * sun-up dry shrink 2 and night shrink 1 per millisecond; growth is then multiplied by the
	 * bonus and fertilizer factors.
	 */
	public static final int NIGHT_SHRINK_CM10M_PER_MS = 1;
	public static final int SUN_SHRINK_CM10M_PER_MS = 2;
	
	//IN MILLISECONDS
	public static final long WATER_LENGTH_MS = 1000 * 60 * 60 * 4;
	/**
	 * 12 hours, or 43,200,000 ms; attendFlower refills the sun timer to this value once it has run
	 * out.
	 */
	public static final long SUN_LENGTH_MS = 1000 * 60 * 60 * 12;
	public static final long WARP_LENGTH_MS = 1000 * 60 * 3;
	/**
	 * The first 30 minutes (1,800,000 ms) after the water timer is set to WATER_LENGTH_MS double
	 * growth.
	 */
	public static final long WATER_BONUS_LENGTH_MS = 1000 * 60 * 30;

	/**
	 * A dry flower at night only starts to shrink once the sun has been down this long, 36 hours.
	 * The 1000L literal keeps the product in long arithmetic.
	 */
	public static final long NO_SHRINK_NIGHT_LENGTH_MS = 1000L * 60 * 60 * 36;

	/**
	 * The water bonus doubles growth for as long as the bonus window lasts.
	 */
	public static final int WATER_BONUS_MULTIPLIER = 2;
	
	/**
	 * Lowest value changeShieldRegeneration10mPerHr allows; the private constructor also uses it
	 * as the starting rate.
	 */
	public static final long DEFAULT_SHIELD_REGENERATION_10M_PER_Hr = 40000000L;
	/**
	 * Lowest value changeMaxShield allows, and the starting maximum. Stored shield strength for 25
	 * is 25 × 10,000,000 = 250,000,000.
	 */
	public static final int DEFAULT_SHIELD_MAX = 25;
	
	/**
	 * canBeAttacked refuses attacks for 24 hours after creation. It also refuses them for the
	 * first 12 hours of server uptime if the owner has not played since the restart.
	 */
	public static final long NOOB_IMMUNITY_LENGTH_MS = 1000L * 60 * 60 * 24;
	public static final long SERVER_RESTART_IMMUNITY_LENGTH_MS = 1000L * 60 * 60 * 12;


	
	
/**
 * The most recent target and attacker links are kept in memory only; no stream method writes or
 * reads them.
 */
private AndroidFlower _mostRecentTargetFlower = null;
private AndroidFlower _mostRecentAttackerFlower = null;
/**
 * Set by attendFlower and passTime. It is never serialized, so a flower read into a fresh instance
 * starts false and keeps restart immunity until its owner acts.
 */
private boolean _bHasPlayedSinceRestart = false;
/**
 * Time of the last real change to _bCombatEnabled; setCombatEnabled leaves it alone when the value
 * does not change.
 */
private long _combatToggleStamp;
private boolean _bCombatEnabled;

/**
 * Only the version 8 layout stores this field; older layouts leave it at whatever the instance
 * already held.
 */
public long _lLastSaveStamp;
/**
 * The star income stamp is read from version 4 onwards; a version 3 load seeds it from the last
 * access stamp instead.
 */
private long _lStarIncomeStamp;
/**
 * passTime sets the streak back to 0 whenever the flower spends a phase dry at night past the
 * 36-hour threshold.
 */
private int _iStarStreak;
private int _iIncomeUpgrades;

/**
 * Point amounts already bought. Being a set, buying the same amount twice is recorded once;
 * addPurchase, hasPurchased and getPurchases lock on it.
 */
private HashSet<Integer> _pointPurchases = new HashSet<Integer>();


///////////////////////////////
// FIELDS
///////////////////////////////
private String _sPlayerName;
private String _sPassword; 
private String _sPlayerUID;
private int _flowerType;
private long _lCreatedStamp;
private long _lLastAccessStamp;
/**
 * Height in cm10m units. passTime clamps it to at least 0 after every phase.
 */
private long _lHeightCm10m;
/**
 * Goes negative after sundown. While the sun is down its absolute value is the number of
 * milliseconds since sundown, which the night rules measure against NO_SHRINK_NIGHT_LENGTH_MS.
 */
private long _lSunTimeRemainingMs;
/**
 * Also goes negative once the soil is dry. It can rise above WATER_LENGTH_MS through
 * addToWaterTimeRemaining, which lengthens the water bonus window.
 */
private long _lWaterTimeRemainingMs;

/**
 * One count per ITEM_DESCRIPTIONS entry. addToItemCount keeps every count at 0 or more and the
 * never-shrink count at 0 or 1; the warp count holds virtual milliseconds of warp left.
 */
private long [] _itemCounts;
/**
 * Set by each passTime phase: a positive growth factor, 0 for no change in height, or -1 while
 * shrinking. _lastGrowthSpeed10mPerMs holds the base rate that factor applies to.
 */
private int _lastGrowthMultiplier;
private int _lastGrowthSpeed10mPerMs;


/**
 * Public and never serialized, so a flower read from a stream keeps whatever user reference the
 * instance already had.
 */
public AndroidUser _user;
/**
 * Stored at 10,000,000 per unit of _iMaxShield, so a full shield at the default maximum of 25 is
 * 250,000,000.
 */
private long _lShieldStrength10m;

private long _lShieldRegeneration10mPerHr;
private int _iMaxShield;

/**
 * Used directly by the stream readers when no instance is supplied; it sets the shield to full
 * default strength and rate before any stream values overwrite them.
 */
private AndroidFlower()
{
	_itemCounts = new long[ITEM_DESCRIPTIONS.length];
	_user = null;
	_lShieldStrength10m = DEFAULT_SHIELD_MAX * 10000000L;
	_lShieldRegeneration10mPerHr = DEFAULT_SHIELD_REGENERATION_10M_PER_Hr;
	_iMaxShield = DEFAULT_SHIELD_MAX;
}

/**
 * Creation and last access stamps are both set to the current time. Sun and water start at 0, so
 * the flower cannot grow until attendFlower refills them.
 */
public AndroidFlower(String sPlayerName, String sPassword, long lPlayerId, long lPlayerPid, String sPlayerUID, int flowerType, AndroidUser user)
{
	this();
	_sPlayerName = sPlayerName;
	_sPassword = sPassword;
	_sPlayerUID = sPlayerUID;
	_flowerType = flowerType;
	_lCreatedStamp = System.currentTimeMillis();
	_lLastAccessStamp = _lCreatedStamp;
	_lHeightCm10m = 0;
	_lSunTimeRemainingMs = 0;
	_lWaterTimeRemainingMs = 0;
	_itemCounts = new long[ITEM_DESCRIPTIONS.length];
	_user = user;
	_lLastSaveStamp = _lCreatedStamp;
}
	
/**
 * Checks three gates in order: the 24-hour new-flower window, then restart immunity, then the
 * combat setting. Only a flower past both immunity windows with combat turned on can be attacked.
 */
public boolean canBeAttacked(long lServerUptime)
{
	if(System.currentTimeMillis() - _lCreatedStamp < NOOB_IMMUNITY_LENGTH_MS)
		return false;
	// if the player hasn't played since the server came up recently,
	// they are immune for now
	if( ! _bHasPlayedSinceRestart
	   			&& lServerUptime < SERVER_RESTART_IMMUNITY_LENGTH_MS )
	{
		return false;
	}
	return _bCombatEnabled;
}

/**
 * Records the last flower to attack this one; the setter and getters below only store and return
 * the links.
 */
public void setMostRecentAttacker(AndroidFlower otherFlower)
{
	_mostRecentAttackerFlower = otherFlower;
}
public void setMostRecentTarget(AndroidFlower otherFlower)
{
	_mostRecentTargetFlower = otherFlower;
}
public AndroidFlower getMostRecentTargetFlower()
{
	return _mostRecentTargetFlower;
}
public AndroidFlower getMostRecentAttackerFlower()
{
	return _mostRecentAttackerFlower;	
}

//update and return the new value
//returned value will be between 0 and the max shield strength
//even if input would make it <0 or >max
public long affectShield(long lAmount)
{
	// Adds the signed amount, then clamps the result to between 0 and the current maximum times
	// 10,000,000. For example, with max 25 and strength 250,000,000, adding -300,000,000 gives
	// -50,000,000, which is clamped to 0.
	_lShieldStrength10m += lAmount;
	_lShieldStrength10m = Math.max(_lShieldStrength10m, 0);
	_lShieldStrength10m = Math.min(_lShieldStrength10m, _iMaxShield*10000000L);
	return _lShieldStrength10m;
}
/**
 * Fills the shield to the current maximum, on the same 10,000,000 scale.
 */
public void forceShieldToMax()
{
	_lShieldStrength10m = _iMaxShield * 10000000L;
}
public int changeMaxShield(int iChange)
{
	// The maximum can fall no lower than DEFAULT_SHIELD_MAX and has no upper bound. Current
	// strength is not lowered here; it is only brought under the new cap the next time
	// affectShield runs.
	_iMaxShield += iChange;
	_iMaxShield = Math.max(DEFAULT_SHIELD_MAX, _iMaxShield);
	return _iMaxShield;
}

public long changeShieldRegeneration10mPerHr(long changeAmount)// in cm10m
{
	// The rate cannot fall below DEFAULT_SHIELD_REGENERATION_10M_PER_Hr. Passing 0, as the stream
	// readers do, just raises any stored value below that floor.
	_lShieldRegeneration10mPerHr += changeAmount;
	_lShieldRegeneration10mPerHr = Math.max(DEFAULT_SHIELD_REGENERATION_10M_PER_Hr, _lShieldRegeneration10mPerHr);
	return _lShieldRegeneration10mPerHr;
}


public long getShieldStrength10m()
{
	return _lShieldStrength10m;
}
public int getMaxShield()
{
	return _iMaxShield;
}
public long getShieldRegereationRate10mPerHr()
{
	return _lShieldRegeneration10mPerHr;
}
public boolean isCombatEnabled()
{
	return _bCombatEnabled;
}
public long getCombatToggleStamp()
{
	return _combatToggleStamp;
}
public void setCombatEnabled(boolean bEnabled)
{
	// Records a toggle time only when the value really changes, so setting the same value again
	// keeps the older stamp.
	if(bEnabled != _bCombatEnabled)
		_combatToggleStamp = System.currentTimeMillis();
	_bCombatEnabled = bEnabled;
}

/////////////////////////////////////
//static "constructor", reads any known version
/////////////////////////////////////
public static AndroidFlower GetFlowerFromStream(DataInputStream dataIn, AndroidFlower flowerInstance) throws Exception
{
	AndroidFlower flower = null;
	// Every layout starts with a version int. It picks the reader, which then reads exactly the
	// fields that version's writer produced, in the same order. When flowerInstance is not null it
	// is filled in place and returned.
	int version = dataIn.readInt();
	switch (version)
	{
		// -1 is the marker putFlowerIntoStream writes when mangling, so reading it gives null and
		// consumes nothing more.
		case -1:
		{
			flower = null;
			break;
		}
		case 1:
		{
			//Version 1
			flower = getFlowerFromV1Stream(dataIn, flowerInstance);
			break;
		}
		case 2:
		{
			//Version 2
			flower = getFlowerFromV2Stream(dataIn, flowerInstance);
			break;
		}
		case 3:
		{
			//Version 3
			flower = getFlowerFromV3Stream(dataIn, flowerInstance);
			break;
		}
		case 4:
		{
			//Version 4
			flower = getFlowerFromV4Stream(dataIn, flowerInstance);
			break;
		}
		case 5:
		{
			//Version 5
			flower = getFlowerFromV5Stream(dataIn, flowerInstance);
			break;
		}
		case 6:
		{
			//Version 6
			flower = getFlowerFromV6Stream(dataIn, flowerInstance);
			break;
		}
		case 7:
		{
			//Version 7
			flower = getFlowerFromV7Stream(dataIn, flowerInstance);
			break;
		}
		case 8:
			//Version 8
			flower = getFlowerFromV8Stream(dataIn, flowerInstance);
			break;
		// Any other version aborts the load with an exception, leaving the stream part-way through
		// its data.
		default:
			throw new Exception("Unknown flower version("+version+")");
	}
	return flower;
}

  /**
   * Version 1 layout: strings, type byte, five longs, then a count-prefixed list of int item
   * counts, with no shield or combat data. Shield fields keep the constructor defaults, or the
   * values of the reused instance.
   */
  private static AndroidFlower getFlowerFromV1Stream(DataInputStream dataIn, AndroidFlower flowerInstance) throws Exception
  {
	AndroidFlower flower = flowerInstance;
	if(flower==null)
		flower = new AndroidFlower();
	
	flower._sPlayerName = dataIn.readUTF();
	flower._sPassword = dataIn.readUTF();
	flower._sPlayerUID = dataIn.readUTF();

	flower._flowerType = dataIn.readByte();
	flower._lCreatedStamp = dataIn.readLong();
	flower._lLastAccessStamp = dataIn.readLong();
	flower._lHeightCm10m = dataIn.readLong();
	flower._lSunTimeRemainingMs = dataIn.readLong();
	flower._lWaterTimeRemainingMs = dataIn.readLong();
	
	// The stored count can differ from ITEM_DESCRIPTIONS.length. Every stored entry is read so the
	// stream stays aligned, but only indices inside the array are kept, and items not in the
	// stream keep their previous values.
	int iNumItems = dataIn.readInt(); //item counts length
	for(int i = 0; i < iNumItems; i++)
	{
		long lItemCount = dataIn.readInt();
		if(i < flower._itemCounts.length)
			flower._itemCounts[i] = lItemCount;
	}

	// Angle brackets in the name become braces on every load, the same way putFlowerIntoStream
	// does before writing.
	flower._sPlayerName = flower._sPlayerName.replaceAll("<", "{");
	flower._sPlayerName = flower._sPlayerName.replaceAll(">", "}");
	//call these methods with "0" value just so it ensures valid values for these fields in the flower
	flower.changeShieldRegeneration10mPerHr(0);
	flower.changeMaxShield(0);
	return flower;
  }
  
  /**
   * Version 2 adds the maximum shield, regeneration rate and current strength after the item
   * counts.
   */
  private static AndroidFlower getFlowerFromV2Stream(DataInputStream dataIn, AndroidFlower flowerInstance) throws Exception
  {
	AndroidFlower flower = flowerInstance;
	if(flower==null)
		flower = new AndroidFlower();

	flower._sPlayerName = dataIn.readUTF();
	flower._sPassword = dataIn.readUTF();
	flower._sPlayerUID = dataIn.readUTF();
	
	flower._flowerType = dataIn.readByte();
	flower._lCreatedStamp = dataIn.readLong();
	flower._lLastAccessStamp = dataIn.readLong();
	flower._lHeightCm10m = dataIn.readLong();
	flower._lSunTimeRemainingMs = dataIn.readLong();
	flower._lWaterTimeRemainingMs = dataIn.readLong();
	
	int iNumItems = dataIn.readInt(); //item counts length
	for(int i = 0; i < iNumItems; i++)
	{
		long lItemCount = dataIn.readInt();
		if(i < flower._itemCounts.length)
			flower._itemCounts[i] = lItemCount;
	}
	
	flower._sPlayerName = flower._sPlayerName.replaceAll("<", "{");
	flower._sPlayerName = flower._sPlayerName.replaceAll(">", "}");
	
	// The stored values are taken as they are; the calls below raise the maximum and rate to their
	// floors but do not clamp strength.
	flower._iMaxShield = dataIn.readInt();
	flower._lShieldRegeneration10mPerHr = dataIn.readLong();
	flower._lShieldStrength10m = dataIn.readLong();
	
	//call these methods with "0" value just so it ensures valid values for these fields in the flower
	flower.changeShieldRegeneration10mPerHr(0);
	flower.changeMaxShield(0);
	return flower;
  }
  
  /**
   * Version 3 adds the combat flag after the shield fields.
   */
  private static AndroidFlower getFlowerFromV3Stream(DataInputStream dataIn, AndroidFlower flowerInstance) throws Exception
  {
	AndroidFlower flower = flowerInstance;
	if(flower==null)
		flower = new AndroidFlower();

	flower._sPlayerName = dataIn.readUTF();
	
	flower._sPassword = dataIn.readUTF();

	flower._sPlayerUID = dataIn.readUTF();
	
	flower._flowerType = dataIn.readByte();
	flower._lCreatedStamp = dataIn.readLong();
	flower._lLastAccessStamp = dataIn.readLong();
	flower._lHeightCm10m = dataIn.readLong();
	flower._lSunTimeRemainingMs = dataIn.readLong();
	flower._lWaterTimeRemainingMs = dataIn.readLong();
	
	int iNumItems = dataIn.readInt(); //item counts length
	for(int i = 0; i < iNumItems; i++)
	{
		long lItemCount = dataIn.readInt();
		if(i < flower._itemCounts.length)
			flower._itemCounts[i] = lItemCount;
	}
	
	flower._sPlayerName = flower._sPlayerName.replaceAll("<", "{");
	flower._sPlayerName = flower._sPlayerName.replaceAll(">", "}");
	
	flower._iMaxShield = dataIn.readInt();
	flower._lShieldRegeneration10mPerHr = dataIn.readLong();
	flower._lShieldStrength10m = dataIn.readLong();
	//call these methods with "0" value just so it ensures valid values for these fields in the flower
	flower.changeShieldRegeneration10mPerHr(0);
	flower.changeMaxShield(0);
	flower._bCombatEnabled = dataIn.readBoolean();
	// This layout has no star income stamp, so the last access stamp stands in for it.
	flower._lStarIncomeStamp = flower._lLastAccessStamp;
	return flower;
  }
  
  /**
   * Version 4 adds the star income stamp and the star streak after the combat flag.
   */
  private static AndroidFlower getFlowerFromV4Stream(DataInputStream dataIn, AndroidFlower flowerInstance) throws Exception
  {
	AndroidFlower flower = flowerInstance;
	if(flower==null)
		flower = new AndroidFlower();

	flower._sPlayerName = dataIn.readUTF();
	
	flower._sPassword = dataIn.readUTF();

	flower._sPlayerUID = dataIn.readUTF();
	
	flower._flowerType = dataIn.readByte();
	flower._lCreatedStamp = dataIn.readLong();
	flower._lLastAccessStamp = dataIn.readLong();
	flower._lHeightCm10m = dataIn.readLong();
	flower._lSunTimeRemainingMs = dataIn.readLong();
	flower._lWaterTimeRemainingMs = dataIn.readLong();
	
	int iNumItems = dataIn.readInt(); //item counts length
	for(int i = 0; i < iNumItems; i++)
	{
		long lItemCount = dataIn.readInt();
		if(i < flower._itemCounts.length)
			flower._itemCounts[i] = lItemCount;
	}
	
	flower._sPlayerName = flower._sPlayerName.replaceAll("<", "{");
	flower._sPlayerName = flower._sPlayerName.replaceAll(">", "}");
	
	flower._iMaxShield = dataIn.readInt();
	flower._lShieldRegeneration10mPerHr = dataIn.readLong();
	flower._lShieldStrength10m = dataIn.readLong();
	//call these methods with "0" value just so it ensures valid values for these fields in the flower
	flower.changeShieldRegeneration10mPerHr(0);
	flower.changeMaxShield(0);
	flower._bCombatEnabled = dataIn.readBoolean();
	flower._lStarIncomeStamp = dataIn.readLong();
	flower._iStarStreak = dataIn.readInt();
	return flower;
  }
  
  /**
   * Version 5 adds the income upgrade count.
   */
  private static AndroidFlower getFlowerFromV5Stream(DataInputStream dataIn, AndroidFlower flowerInstance) throws Exception
  {
	AndroidFlower flower = flowerInstance;
	if(flower==null)
		flower = new AndroidFlower();

	flower._sPlayerName = dataIn.readUTF();
	
	flower._sPassword = dataIn.readUTF();

	flower._sPlayerUID = dataIn.readUTF();
	
	flower._flowerType = dataIn.readByte();
	flower._lCreatedStamp = dataIn.readLong();
	flower._lLastAccessStamp = dataIn.readLong();
	flower._lHeightCm10m = dataIn.readLong();
	flower._lSunTimeRemainingMs = dataIn.readLong();
	flower._lWaterTimeRemainingMs = dataIn.readLong();
	
	int iNumItems = dataIn.readInt(); //item counts length
	for(int i = 0; i < iNumItems; i++)
	{
		long lItemCount = dataIn.readInt();
		if(i < flower._itemCounts.length)
			flower._itemCounts[i] = lItemCount;
	}
	
	flower._sPlayerName = flower._sPlayerName.replaceAll("<", "{");
	flower._sPlayerName = flower._sPlayerName.replaceAll(">", "}");
	
	flower._iMaxShield = dataIn.readInt();
	flower._lShieldRegeneration10mPerHr = dataIn.readLong();
	flower._lShieldStrength10m = dataIn.readLong();
	//call these methods with "0" value just so it ensures valid values for these fields in the flower
	flower.changeShieldRegeneration10mPerHr(0);
	flower.changeMaxShield(0);
	flower._bCombatEnabled = dataIn.readBoolean();
	flower._lStarIncomeStamp = dataIn.readLong();
	flower._iStarStreak = dataIn.readInt();
	flower._iIncomeUpgrades = dataIn.readInt();
	return flower;
  }
  
  /**
   * Version 6 adds a count-prefixed list of purchased point amounts.
   */
  private static AndroidFlower getFlowerFromV6Stream(DataInputStream dataIn, AndroidFlower flowerInstance) throws Exception
  {
	AndroidFlower flower = flowerInstance;
	if(flower==null)
		flower = new AndroidFlower();

	flower._sPlayerName = dataIn.readUTF();
	
	flower._sPassword = dataIn.readUTF();

	flower._sPlayerUID = dataIn.readUTF();
	
	flower._flowerType = dataIn.readByte();
	flower._lCreatedStamp = dataIn.readLong();
	flower._lLastAccessStamp = dataIn.readLong();
	flower._lHeightCm10m = dataIn.readLong();
	flower._lSunTimeRemainingMs = dataIn.readLong();
	flower._lWaterTimeRemainingMs = dataIn.readLong();
	
	int iNumItems = dataIn.readInt(); //item counts length
	for(int i = 0; i < iNumItems; i++)
	{
		long lItemCount = dataIn.readInt();
		if(i < flower._itemCounts.length)
			flower._itemCounts[i] = lItemCount;
	}
	
	flower._sPlayerName = flower._sPlayerName.replaceAll("<", "{");
	flower._sPlayerName = flower._sPlayerName.replaceAll(">", "}");
	
	flower._iMaxShield = dataIn.readInt();
	flower._lShieldRegeneration10mPerHr = dataIn.readLong();
	flower._lShieldStrength10m = dataIn.readLong();
	//call these methods with "0" value just so it ensures valid values for these fields in the flower
	flower.changeShieldRegeneration10mPerHr(0);
	flower.changeMaxShield(0);
	flower._bCombatEnabled = dataIn.readBoolean();
	flower._lStarIncomeStamp = dataIn.readLong();
	flower._iStarStreak = dataIn.readInt();
	flower._iIncomeUpgrades = dataIn.readInt();
	//read in the purchases
	int iNumPurchases = dataIn.readInt();
	// Each amount is added to the existing set, so duplicates collapse. A reused instance keeps
	// any purchases it already held.
	for(int i = 0; i < iNumPurchases; i++)
	{
		int iNumPointsThisPurchase = dataIn.readInt();
		flower._pointPurchases.add(iNumPointsThisPurchase);
	}
	return flower;
  }
  
  /**
   * Version 7 is version 6 with item counts stored as longs instead of ints.
   */
  private static AndroidFlower getFlowerFromV7Stream(DataInputStream dataIn, AndroidFlower flowerInstance) throws Exception
  {
	AndroidFlower flower = flowerInstance;
	if(flower==null)
		flower = new AndroidFlower();

	flower._sPlayerName = dataIn.readUTF();
	
	flower._sPassword = dataIn.readUTF();

	flower._sPlayerUID = dataIn.readUTF();
	
	flower._flowerType = dataIn.readByte();
	flower._lCreatedStamp = dataIn.readLong();
	flower._lLastAccessStamp = dataIn.readLong();
	flower._lHeightCm10m = dataIn.readLong();
	flower._lSunTimeRemainingMs = dataIn.readLong();
	flower._lWaterTimeRemainingMs = dataIn.readLong();
	
	int iNumItems = dataIn.readInt(); //item counts length
	for(int i = 0; i < iNumItems; i++)
	{
		// Reads 8 bytes per count here, against 4 bytes in versions 1 to 6; picking the wrong
		// width would shift every later field.
		long lItemCount = dataIn.readLong();
		if(i < flower._itemCounts.length)
			flower._itemCounts[i] = lItemCount;
	}
	
	flower._sPlayerName = flower._sPlayerName.replaceAll("<", "{");
	flower._sPlayerName = flower._sPlayerName.replaceAll(">", "}");
	
	flower._iMaxShield = dataIn.readInt();
	flower._lShieldRegeneration10mPerHr = dataIn.readLong();
	flower._lShieldStrength10m = dataIn.readLong();
	//call these methods with "0" value just so it ensures valid values for these fields in the flower
	flower.changeShieldRegeneration10mPerHr(0);
	flower.changeMaxShield(0);
	flower._bCombatEnabled = dataIn.readBoolean();
	flower._lStarIncomeStamp = dataIn.readLong();
	flower._iStarStreak = dataIn.readInt();
	flower._iIncomeUpgrades = dataIn.readInt();
	//read in the purchases
	int iNumPurchases = dataIn.readInt();
	for(int i = 0; i < iNumPurchases; i++)
	{
		int iNumPointsThisPurchase = dataIn.readInt();
		flower._pointPurchases.add(iNumPointsThisPurchase);
	}
	return flower;
  }
  
  /**
   * Version 8, the layout putFlowerIntoStream writes, is version 7 followed by the last save
   * stamp.
   */
  private static AndroidFlower getFlowerFromV8Stream(DataInputStream dataIn, AndroidFlower flowerInstance) throws Exception
  {
	AndroidFlower flower = flowerInstance;
	if(flower==null)
		flower = new AndroidFlower();

	flower._sPlayerName = dataIn.readUTF();
	
	flower._sPassword = dataIn.readUTF();

	flower._sPlayerUID = dataIn.readUTF();
	
	flower._flowerType = dataIn.readByte();
	flower._lCreatedStamp = dataIn.readLong();
	flower._lLastAccessStamp = dataIn.readLong();
	flower._lHeightCm10m = dataIn.readLong();
	flower._lSunTimeRemainingMs = dataIn.readLong();
	flower._lWaterTimeRemainingMs = dataIn.readLong();
	
	int iNumItems = dataIn.readInt(); //item counts length
	for(int i = 0; i < iNumItems; i++)
	{
		long lItemCount = dataIn.readLong();
		if(i < flower._itemCounts.length)
			flower._itemCounts[i] = lItemCount;
	}
	
	flower._sPlayerName = flower._sPlayerName.replaceAll("<", "{");
	flower._sPlayerName = flower._sPlayerName.replaceAll(">", "}");
	
	flower._iMaxShield = dataIn.readInt();
	flower._lShieldRegeneration10mPerHr = dataIn.readLong();
	flower._lShieldStrength10m = dataIn.readLong();
	//call these methods with "0" value just so it ensures valid values for these fields in the flower
	flower.changeShieldRegeneration10mPerHr(0);
	flower.changeMaxShield(0);
	flower._bCombatEnabled = dataIn.readBoolean();
	flower._lStarIncomeStamp = dataIn.readLong();
	flower._iStarStreak = dataIn.readInt();
	flower._iIncomeUpgrades = dataIn.readInt();
	//read in the purchases
	int iNumPurchases = dataIn.readInt();
	for(int i = 0; i < iNumPurchases; i++)
	{
		int iNumPointsThisPurchase = dataIn.readInt();
		flower._pointPurchases.add(iNumPointsThisPurchase);
	}
	flower._lLastSaveStamp = dataIn.readLong();
	
	return flower;
  }
  
  
  ////////////////////////
  //populateStream methods
  ////////////////////////
  public void putFlowerIntoV1Stream(DataOutputStream dataOut) throws Exception
  {
	// Each writer begins with its version number so GetFlowerFromStream can choose the matching
	// reader.
	dataOut.writeInt(1);
	dataOut.writeUTF(_sPlayerName);
	dataOut.writeUTF(_sPassword);
	dataOut.writeUTF(_sPlayerUID);
	dataOut.writeByte(_flowerType);
	dataOut.writeLong(_lCreatedStamp);
	dataOut.writeLong(_lLastAccessStamp);
	dataOut.writeLong(_lHeightCm10m);
	dataOut.writeLong(_lSunTimeRemainingMs);
	dataOut.writeLong(_lWaterTimeRemainingMs);
	
	// Writes the current item array length so readers can skip or keep entries when the array size
	// has changed.
	dataOut.writeInt(AndroidFlower.ITEM_DESCRIPTIONS.length);
	for(int i = 0; i < ITEM_DESCRIPTIONS.length; i++)
		dataOut.writeInt((int)_itemCounts[i]);
  }
  
  /**
   * Cleans up the name on this instance before writing, so the stored name changes even when only
   * the marker is written.
   */
  public void putFlowerIntoStream(DataOutputStream dataOut, boolean bMangle) throws Exception
  {
	//replace angle brackets in the player name
	_sPlayerName = _sPlayerName.replaceAll("<", "{");
	_sPlayerName = _sPlayerName.replaceAll(">", "}");

	// With bMangle the stream holds only -1, which GetFlowerFromStream reads back as null;
	// otherwise the full version 8 layout is written.
	if(bMangle)//write only the "no flower" marker
		dataOut.writeInt(-1);
	else
		putFlowerIntoV8Stream(dataOut);
  }
  
  /**
   * Older-layout writers; each mirrors its reader. Versions 1 to 6 narrow item counts to int to
   * match readInt on the read side.
   */
  public void putFlowerIntoV2Stream(DataOutputStream dataOut) throws Exception
  {
	dataOut.writeInt(2);
	dataOut.writeUTF(_sPlayerName);
	dataOut.writeUTF(_sPassword);
	dataOut.writeUTF(_sPlayerUID);
	dataOut.writeByte(_flowerType);
	dataOut.writeLong(_lCreatedStamp);
	dataOut.writeLong(_lLastAccessStamp);
	dataOut.writeLong(_lHeightCm10m);
	dataOut.writeLong(_lSunTimeRemainingMs);
	dataOut.writeLong(_lWaterTimeRemainingMs);
	
	dataOut.writeInt(AndroidFlower.ITEM_DESCRIPTIONS.length);
	for(int i = 0; i < ITEM_DESCRIPTIONS.length; i++)
		dataOut.writeInt((int)_itemCounts[i]);

	dataOut.writeInt(_iMaxShield);
	dataOut.writeLong(_lShieldRegeneration10mPerHr);
	dataOut.writeLong(_lShieldStrength10m);
  }
  
  public void putFlowerIntoV3Stream(DataOutputStream dataOut) throws Exception
  {
	dataOut.writeInt(3);
	dataOut.writeUTF(_sPlayerName);
	dataOut.writeUTF(_sPassword);
	dataOut.writeUTF(_sPlayerUID);
	dataOut.writeByte(_flowerType);
	dataOut.writeLong(_lCreatedStamp);
	dataOut.writeLong(_lLastAccessStamp);
	dataOut.writeLong(_lHeightCm10m);
	dataOut.writeLong(_lSunTimeRemainingMs);
	dataOut.writeLong(_lWaterTimeRemainingMs);
	
	dataOut.writeInt(AndroidFlower.ITEM_DESCRIPTIONS.length);
	for(int i = 0; i < ITEM_DESCRIPTIONS.length; i++)
		dataOut.writeInt((int)_itemCounts[i]);

	dataOut.writeInt(_iMaxShield);
	dataOut.writeLong(_lShieldRegeneration10mPerHr);
	dataOut.writeLong(_lShieldStrength10m);
	
	dataOut.writeBoolean(_bCombatEnabled);
  }
  
  public void putFlowerIntoV4Stream(DataOutputStream dataOut) throws Exception
  {
	dataOut.writeInt(4);
	dataOut.writeUTF(_sPlayerName);
	dataOut.writeUTF(_sPassword);
	dataOut.writeUTF(_sPlayerUID);
	dataOut.writeByte(_flowerType);
	dataOut.writeLong(_lCreatedStamp);
	dataOut.writeLong(_lLastAccessStamp);
	dataOut.writeLong(_lHeightCm10m);
	dataOut.writeLong(_lSunTimeRemainingMs);
	dataOut.writeLong(_lWaterTimeRemainingMs);
	
	dataOut.writeInt(AndroidFlower.ITEM_DESCRIPTIONS.length);
	for(int i = 0; i < ITEM_DESCRIPTIONS.length; i++)
		dataOut.writeInt((int)_itemCounts[i]);

	dataOut.writeInt(_iMaxShield);
	dataOut.writeLong(_lShieldRegeneration10mPerHr);
	dataOut.writeLong(_lShieldStrength10m);
	
	dataOut.writeBoolean(_bCombatEnabled);
	dataOut.writeLong(_lStarIncomeStamp);
	dataOut.writeInt(_iStarStreak);
  }
  
  public void putFlowerIntoV5Stream(DataOutputStream dataOut) throws Exception
  {
	dataOut.writeInt(5);
	dataOut.writeUTF(_sPlayerName);
	dataOut.writeUTF(_sPassword);
	dataOut.writeUTF(_sPlayerUID);
	dataOut.writeByte(_flowerType);
	dataOut.writeLong(_lCreatedStamp);
	dataOut.writeLong(_lLastAccessStamp);
	dataOut.writeLong(_lHeightCm10m);
	dataOut.writeLong(_lSunTimeRemainingMs);
	dataOut.writeLong(_lWaterTimeRemainingMs);
	
	dataOut.writeInt(AndroidFlower.ITEM_DESCRIPTIONS.length);
	for(int i = 0; i < ITEM_DESCRIPTIONS.length; i++)
		dataOut.writeInt((int)_itemCounts[i]);

	dataOut.writeInt(_iMaxShield);
	dataOut.writeLong(_lShieldRegeneration10mPerHr);
	dataOut.writeLong(_lShieldStrength10m);
	
	dataOut.writeBoolean(_bCombatEnabled);
	dataOut.writeLong(_lStarIncomeStamp);
	dataOut.writeInt(_iStarStreak);
	dataOut.writeInt(_iIncomeUpgrades);
  }
  
  public void putFlowerIntoV6Stream(DataOutputStream dataOut) throws Exception
  {
	dataOut.writeInt(6);
	dataOut.writeUTF(_sPlayerName);
	dataOut.writeUTF(_sPassword);
	dataOut.writeUTF(_sPlayerUID);
	dataOut.writeByte(_flowerType);
	dataOut.writeLong(_lCreatedStamp);
	dataOut.writeLong(_lLastAccessStamp);
	dataOut.writeLong(_lHeightCm10m);
	dataOut.writeLong(_lSunTimeRemainingMs);
	dataOut.writeLong(_lWaterTimeRemainingMs);
	
	dataOut.writeInt(AndroidFlower.ITEM_DESCRIPTIONS.length);
	for(int i = 0; i < ITEM_DESCRIPTIONS.length; i++)
		dataOut.writeInt((int)_itemCounts[i]);

	dataOut.writeInt(_iMaxShield);
	dataOut.writeLong(_lShieldRegeneration10mPerHr);
	dataOut.writeLong(_lShieldStrength10m);
	
	dataOut.writeBoolean(_bCombatEnabled);
	dataOut.writeLong(_lStarIncomeStamp);
	dataOut.writeInt(_iStarStreak);
	dataOut.writeInt(_iIncomeUpgrades);
	
	////////////////////////////////////////
	dataOut.writeInt(_pointPurchases.size());
	// HashSet iteration order is unspecified, but readers add entries back into a set, so the
	// order written does not matter.
	if(_pointPurchases.size() > 0)
	{
		Iterator<Integer> purchasesItr = _pointPurchases.iterator();
		while(purchasesItr.hasNext())
			dataOut.writeInt(purchasesItr.next());
	}
	////////////////////////////////////////
  }
  
  public void putFlowerIntoV7Stream(DataOutputStream dataOut) throws Exception
  {
	dataOut.writeInt(7);
	dataOut.writeUTF(_sPlayerName);
	dataOut.writeUTF(_sPassword);
	dataOut.writeUTF(_sPlayerUID);
	dataOut.writeByte(_flowerType);
	dataOut.writeLong(_lCreatedStamp);
	dataOut.writeLong(_lLastAccessStamp);
	dataOut.writeLong(_lHeightCm10m);
	dataOut.writeLong(_lSunTimeRemainingMs);
	dataOut.writeLong(_lWaterTimeRemainingMs);
	
	dataOut.writeInt(AndroidFlower.ITEM_DESCRIPTIONS.length);
	// Versions 7 and 8 write the full long counts, matching readLong in their readers.
	for(int i = 0; i < ITEM_DESCRIPTIONS.length; i++)
		dataOut.writeLong(_itemCounts[i]);
		
	dataOut.writeInt(_iMaxShield);
	dataOut.writeLong(_lShieldRegeneration10mPerHr);
	dataOut.writeLong(_lShieldStrength10m);
	
	dataOut.writeBoolean(_bCombatEnabled);
	dataOut.writeLong(_lStarIncomeStamp);
	dataOut.writeInt(_iStarStreak);
	dataOut.writeInt(_iIncomeUpgrades);
	
	////////////////////////////////////////
	dataOut.writeInt(_pointPurchases.size());
	if(_pointPurchases.size() > 0)
	{
		Iterator<Integer> purchasesItr = _pointPurchases.iterator();
		while(purchasesItr.hasNext())
			dataOut.writeInt(purchasesItr.next());
	}
	////////////////////////////////////////
  }
  /**
   * Current layout, used by putFlowerIntoStream; any change here needs a new version number and
   * reader to keep older saves readable.
   */
  public void putFlowerIntoV8Stream(DataOutputStream dataOut) throws Exception
  {
	dataOut.writeInt(8);
	dataOut.writeUTF(_sPlayerName);
	dataOut.writeUTF(_sPassword);
	dataOut.writeUTF(_sPlayerUID);
	dataOut.writeByte(_flowerType);
	dataOut.writeLong(_lCreatedStamp);
	dataOut.writeLong(_lLastAccessStamp);
	dataOut.writeLong(_lHeightCm10m);
	dataOut.writeLong(_lSunTimeRemainingMs);
	dataOut.writeLong(_lWaterTimeRemainingMs);
	
	dataOut.writeInt(AndroidFlower.ITEM_DESCRIPTIONS.length);
	for(int i = 0; i < ITEM_DESCRIPTIONS.length; i++)
		dataOut.writeLong(_itemCounts[i]);

	dataOut.writeInt(_iMaxShield);
	dataOut.writeLong(_lShieldRegeneration10mPerHr);
	dataOut.writeLong(_lShieldStrength10m);
	
	dataOut.writeBoolean(_bCombatEnabled);
	dataOut.writeLong(_lStarIncomeStamp);
	dataOut.writeInt(_iStarStreak);
	dataOut.writeInt(_iIncomeUpgrades);
	
	////////////////////////////////////////
	dataOut.writeInt(_pointPurchases.size());
	if(_pointPurchases.size() > 0)
	{
		Iterator<Integer> purchasesItr = _pointPurchases.iterator();
		while(purchasesItr.hasNext())
			dataOut.writeInt(purchasesItr.next());
	}
	////////////////////////////////////////
	dataOut.writeLong(_lLastSaveStamp);
  }
  
  
/*
 * Compare heights by default, taller flowers first
 */
@Override
public int compareTo(AndroidFlower otherFlower) {
	
	// Returns 1 when the other flower is taller, so an ascending sort puts taller flowers first.
	// For heights 10 and 20, compare(10-flower, 20-flower) is 1 and the 20 sorts ahead; equal
	// heights give 0.
	if(otherFlower._lHeightCm10m > _lHeightCm10m )
		return 1;
	return otherFlower._lHeightCm10m < _lHeightCm10m ? -1 : 0;
}

/**
 * Returns the last access stamp that passTime measures elapsed time from.
 */
public long getStampMs()
{
	return _lLastAccessStamp;
}

public String getPlayerUID()
{
	return _sPlayerUID;
}

public void setPlayerUID(String pid)
{
	_sPlayerUID = pid;
}

public int getType()
{
  return _flowerType;
}

public long getHeightCm10m()
{
  return _lHeightCm10m;
}

public String getName()
{
  return _sPlayerName;
}

public void setPlayerName(String sNewName)
{
	_sPlayerName = sNewName;
}

public long getWaterTimeRemaining()
{
  return _lWaterTimeRemainingMs;
}

/**
 * Adds a signed amount with no clamping; passTime reads this value later as water time left, in
 * virtual milliseconds.
 */
public synchronized void addToWaterTimeRemaining(long l)
{
  _lWaterTimeRemainingMs += l;
}

public long getSunTimeRemaining()
{
  return _lSunTimeRemainingMs;
}

public synchronized void addToSunTimeRemaining(long l)
{
  _lSunTimeRemainingMs += l;
}

/**
 * Synchronized, and the lock is reentrant, so the nested calls for the sun-down item run without
 * blocking.
 */
public synchronized void addToItemCount(int item, long iAmountToAdd)
{
	/*Can't subtract from below zero*/
	if(item == ITEM_SUN_DOWN)
	{
		// The sun-down item never changes its own count. It ends daylight at once and uses up one
		// of each growth item through the clamped branches below, so counts already at 0 stay at
		// 0.
		_lSunTimeRemainingMs = 0;
		
		//consume all the growth items:
		addToItemCount(ITEM_AUTO_WATER, -1);
		addToItemCount(ITEM_FERTILIZER, -1);
		addToItemCount(ITEM_SUPER_FERTILIZER, -1);
	}
	else if(item == ITEM_NEVER_SHRINK)
	{
		/*Never shrink shall not stack!*/
		_itemCounts[item] += iAmountToAdd;
		// Never-shrink is held between 0 and 1: adding 3 to a count of 1 gives 4, which is clamped
		// back to 1.
		_itemCounts[item] = Math.max(0, _itemCounts[item]);
		_itemCounts[item] = Math.min(1, _itemCounts[item]);
	}
	else
	{
		// Other items only have a floor of 0; subtracting 5 from 2 leaves 0.
		_itemCounts[item] += iAmountToAdd;
		_itemCounts[item] = Math.max(0, _itemCounts[item]);
	}
}

public long getItemCount(int item)
{
  return _itemCounts[item];
}

/**
 * If the sun has run out, sun goes back to 12 hours and water to at least 4 hours. Otherwise only
 * water is topped up, and Math.max never lowers a larger remaining value. Setting water to exactly
 * 4 hours starts the 30-minute water bonus.
 */
public synchronized void attendFlower()
{
	_bHasPlayedSinceRestart = true;
  //you can refill the bars back up
  //if they're out of the sun
  //to a 12 hour sunlight
  if (_lSunTimeRemainingMs <= 0 )
  {
    _lSunTimeRemainingMs = Math.max(SUN_LENGTH_MS, _lSunTimeRemainingMs);
    _lWaterTimeRemainingMs = Math.max(WATER_LENGTH_MS, _lWaterTimeRemainingMs);
  }//you can only refill the water bar to 4 hours
  else
  {
    _lWaterTimeRemainingMs = Math.max(WATER_LENGTH_MS, _lWaterTimeRemainingMs);
  }

}

public void setLastStarIncomeStamp(long lStamp)
{
	_lStarIncomeStamp = lStamp;
}

public long getLastStarIncomeStamp()
{
	return _lStarIncomeStamp;
}

/**
 * Adds the signed amount with no bounds; passTime is the only code here that resets the streak.
 */
public void incrementStarStreak(int i)
{
	_iStarStreak += i;
}

public int getStarStreak()
{
	return _iStarStreak;
}

/*
 * iMaxPasses:
 * Number of virtual passes to perform, or -1 to pass until lNewAccessStamp is reached
 * return REAL TIME PASSED MS
 */
public synchronized long passTime(long lNewAccessStamp, int iMaxPasses)
{
	// Returns real milliseconds passed, which is less than virtual time while warp runs.
	// iMaxPasses limits the number of phases; -1 keeps going until the virtual time is used up.
	_bHasPlayedSinceRestart = true;
	long lTimePassedReal = 0;
	// A gap of zero or less skips the loop, but still marks the flower as played since restart.
	long lTotalTimeRemainingToPass = lNewAccessStamp - _lLastAccessStamp;
	//can't go back in time
	if(lTotalTimeRemainingToPass <= 0)
	{
		//nothing to pass
	}
	else
	{
		
		// Warp stock in virtual ms divided by 30 gives how many real ms it can cover. For example,
		// 21,600,000 ms of stock covers 720,000 real ms.
		long lRealTimeWarpingMax = getItemCount(ITEM_WARP_SPEED) / WARP_SPEED_MULTIPLIER;
		//first: do any warping
		long lWarpRealTimeMS = Math.min(lTotalTimeRemainingToPass, lRealTimeWarpingMax);
		if(lWarpRealTimeMS > 0)
		{
			long lNonWarpMS = lTotalTimeRemainingToPass - lWarpRealTimeMS;
			// Warped real time is stretched 30 times and added to the rest. A 360,000 ms gap fully
			// under warp becomes 10,800,000 virtual ms.
			lTotalTimeRemainingToPass = (lWarpRealTimeMS * WARP_SPEED_MULTIPLIER) + lNonWarpMS;
		}
		
		//pass time, one phase at a time
		long lTimePassedVirtual = 0;
		lTimePassedReal = 0;
	
		// The stamp moves to the target before any phase runs, so a call limited by iMaxPasses
		// still advances the stamp by the whole gap.
		_lLastAccessStamp = lNewAccessStamp;
		boolean bHasAutoWater;
		boolean bHasNeverShrink;
		boolean bHasFertilizer;
		boolean bHasSuperFertilizer;
		boolean bHasWarpSpeed;
		boolean bSunUp;
		boolean bMoist;
		boolean bHasWaterBonus;
		int phaseNum = 0;
		// Each pass re-reads item counts and timers, because the previous pass may have used up
		// warp or growth items or crossed sundown.
		while(lTotalTimeRemainingToPass > 0 && iMaxPasses != 0)
		{

			//set the status flags;
			bHasAutoWater = ( getItemCount(ITEM_AUTO_WATER) > 0);
			bHasNeverShrink = ( getItemCount(ITEM_NEVER_SHRINK) > 0);
			bHasFertilizer =  ( getItemCount(ITEM_FERTILIZER) > 0);
			bHasSuperFertilizer =  ( getItemCount(ITEM_SUPER_FERTILIZER) > 0);
			bHasWarpSpeed  = ( getItemCount(ITEM_WARP_SPEED) > 0);
			bSunUp = ( _lSunTimeRemainingMs > 0);
			bMoist = ( _lWaterTimeRemainingMs > 0 );
			
			//water bonus is only valid for the first WATER_BONUS_LENGTH_MS after a full watering
			//so this will return false when the bonus length has expired
			long lWaterTimeUsed = WATER_LENGTH_MS - _lWaterTimeRemainingMs;
			// Water used is measured from a full 4-hour fill. With 3h45m left, 15 minutes are used
			// and the bonus holds for 15 more minutes; with more than 4h left the used value is
			// negative and the bonus lasts longer.
			bHasWaterBonus = (lWaterTimeUsed < WATER_BONUS_LENGTH_MS );
			// Only read when the bonus is active, where it is positive.
			long lWaterBonusRemaining = WATER_BONUS_LENGTH_MS - lWaterTimeUsed;
			
			_lastGrowthMultiplier = 0;
			
			//how much time can we pass?
			long lTimeToPassThisLoop = lTotalTimeRemainingToPass;
			// The phase cannot outlast the warp stock, so the phase's real-time share is worked
			// out at one fixed rate.
			if(bHasWarpSpeed)
			{
				//only passing as many ms as warp allows
				lTimeToPassThisLoop = Math.min(lTimeToPassThisLoop, getItemCount(ITEM_WARP_SPEED));
			}
			//growth items have no effect while the sun is down
			if(bSunUp)
			{
				// Ending the phase exactly at sundown lets the sun timer reach 0, which the
				// sundown check below relies on to use up the growth items.
				lTimeToPassThisLoop = Math.min(lTimeToPassThisLoop, _lSunTimeRemainingMs);
			}
			else
			{
				// Clearing these flags at night turns off their growth effect and the auto-water
				// top-up, and lets the water limit below apply.
				bHasAutoWater = false;
				bHasFertilizer = false;
				bHasSuperFertilizer = false;
			}

			if(bHasWaterBonus)
			{
				// Ends the phase at the end of the bonus window, so doubled growth is not applied
				// past it.
				lTimeToPassThisLoop = Math.min(lTimeToPassThisLoop, lWaterBonusRemaining);
			}
			//you can grow only until you go dry if not autowatered
			if(bMoist && !bHasAutoWater)
			{
				// Without auto-water the phase stops when the soil dries out, and the dry rules
				// take over on the next pass.
				lTimeToPassThisLoop = Math.min(lTimeToPassThisLoop, _lWaterTimeRemainingMs);
			}
			
			//GROW MODE:
			if(bSunUp)//when the sun is up:
			{
				//IS IT MOIST?
				if(bMoist)
				{
					// The multiplier starts at 1, is doubled by the water bonus, then multiplied
					// by 3 for fertilizer, 5 for super fertilizer, or 8 for both. Bonus plus both
					// gives 16; no items gives 1.
					int totalMultiplier = 1;
					if(bHasWaterBonus)
						totalMultiplier *= WATER_BONUS_MULTIPLIER;
					if(bHasFertilizer)
					{
						if(bHasSuperFertilizer)
							totalMultiplier *= (FERTILIZER_SUPER_MULTIPLIER + FERTILIZER_MULTIPLIER);
						else
							totalMultiplier *= FERTILIZER_MULTIPLIER;
					}
					else
					{
						if(bHasSuperFertilizer)
							totalMultiplier *= FERTILIZER_SUPER_MULTIPLIER;
					}
					// For example, 10,800,000 ms at multiplier 6 adds 5 × 10,800,000 × 6 =
					// 324,000,000 to the height.
					_lHeightCm10m += GROWTH_CM10M_PER_MS * lTimeToPassThisLoop * totalMultiplier;
					_lastGrowthMultiplier = totalMultiplier;
					_lastGrowthSpeed10mPerMs = GROWTH_CM10M_PER_MS;
				}
				else if(bHasNeverShrink)
				{
					// With never-shrink, a dry flower in daylight keeps its height.
					_lastGrowthMultiplier = 0;
					_lastGrowthSpeed10mPerMs = GROWTH_CM10M_PER_MS;
					//just maintain the current height
				}
				else//SHRINK, not moist
				{
					// Dry in daylight shrinks 2 per ms; the clamp at the end of the pass stops the
					// height below 0.
					_lHeightCm10m -= SUN_SHRINK_CM10M_PER_MS * lTimeToPassThisLoop;
					_lastGrowthMultiplier = -1;
					_lastGrowthSpeed10mPerMs = SUN_SHRINK_CM10M_PER_MS;
				}
			}
			else//NIGHT MODE
			{
				// The sun timer is 0 or negative here, so its absolute value is the time since
				// sundown.
				long lTotalMsSunDown = Math.abs(_lSunTimeRemainingMs);
				if(bMoist)
				{
					_lastGrowthMultiplier = 0;
					_lastGrowthSpeed10mPerMs = SUN_SHRINK_CM10M_PER_MS;
				}
				else if(lTotalMsSunDown < NO_SHRINK_NIGHT_LENGTH_MS)//dry, but the night hasn't lasted long enough to shrink yet
				{
					// Dry before the 36-hour mark: no shrinkage, and the phase is cut to end at
					// that mark. For example, 30 hours after sundown it runs at most 6 hours.
					lTimeToPassThisLoop = Math.min(lTimeToPassThisLoop, NO_SHRINK_NIGHT_LENGTH_MS - lTotalMsSunDown);
					_lastGrowthMultiplier = 0;
					_lastGrowthSpeed10mPerMs = SUN_SHRINK_CM10M_PER_MS;
				}
				else
				{
					// Past 36 hours dry at night the star streak is reset whether or not
					// never-shrink keeps the height.
					if(bHasNeverShrink)
					{
						_lastGrowthMultiplier = 0;
						_lastGrowthSpeed10mPerMs = NIGHT_SHRINK_CM10M_PER_MS;
						//if you have never shrink, you'll maintain your current height
					}
					else//shrinkage is inevitable
					{
						// Night shrinkage is 1 per ms, half the daylight dry rate.
						_lHeightCm10m -= NIGHT_SHRINK_CM10M_PER_MS * lTimeToPassThisLoop;
						
						_lastGrowthMultiplier = -1;
						_lastGrowthSpeed10mPerMs = NIGHT_SHRINK_CM10M_PER_MS;
					}
					//reset your streak because you were left in the dark too long
					_iStarStreak=0;	
				}
			}
			//check exit conditions
			lTotalTimeRemainingToPass -= lTimeToPassThisLoop;
			lTimePassedVirtual += lTimeToPassThisLoop;
			// The warp flag covers the whole phase, since the phase was cut to fit the warp stock;
			// 10,800,000 virtual ms then counts as 360,000 real ms.
			if(bHasWarpSpeed)
				lTimePassedReal += lTimeToPassThisLoop/WARP_SPEED_MULTIPLIER;
			else
				lTimePassedReal += lTimeToPassThisLoop;
			
			//time is passing
			_lSunTimeRemainingMs -= lTimeToPassThisLoop;
			// Both timers count down by the virtual time passed. With auto-water, water is then
			// raised to at least 12,599,999 ms, just past the bonus window, so it stays moist
			// without getting the bonus.
			_lWaterTimeRemainingMs -= lTimeToPassThisLoop;

			//autowater keeps the soil moist, just past the water bonus window
			if(bHasAutoWater)
				_lWaterTimeRemainingMs = Math.max(_lWaterTimeRemainingMs, WATER_LENGTH_MS - WATER_BONUS_LENGTH_MS - 1);
			
			//use up warp time
			if(bHasWarpSpeed)
			{
				// Takes the virtual milliseconds passed from the warp stock, and never takes more
				// than the stock holds.
				long lWarpUsed = Math.min(getItemCount(ITEM_WARP_SPEED), lTimeToPassThisLoop);
				addToItemCount(ITEM_WARP_SPEED, -lWarpUsed );
			}
			//the sun just went down
			if(_lSunTimeRemainingMs == 0)
			{
				//consume all the growth items:
				addToItemCount(ITEM_AUTO_WATER, -1);
				// Runs only when a phase ends exactly at sundown; it uses up one of each growth
				// item, so each one lasts a single day.
				addToItemCount(ITEM_FERTILIZER, -1);
				addToItemCount(ITEM_SUPER_FERTILIZER, -1);
			}
			// Height cannot go below 0, however long the flower has been shrinking.
			_lHeightCm10m = Math.max(0, _lHeightCm10m);
			
			// From -1 the counter only moves further from 0, so an unlimited call ends when the
			// virtual time runs out.
			iMaxPasses--;
			phaseNum++;
		}
	}
	// Real time covered, to set against the caller's elapsed wall-clock gap.
	return lTimePassedReal;
}

/**
 * Reports the last pass of the latest passTime call; a call that passes no time leaves the earlier
 * value in place.
 */
public int getLastGrowthMultiplier()
{
	return _lastGrowthMultiplier;
}

public int getLastGrowthSpeed10mPerMs()
{
	return _lastGrowthSpeed10mPerMs;
}

/**
 * Sets height directly, with no check for a negative value.
 */
public void forceHeight(long lNewHeight)
{
	_lHeightCm10m = lNewHeight;
}

public int getIncomeUpgrades()
{
	return _iIncomeUpgrades;
}

public void setIncomeUpgrades(int i)
{
	_iIncomeUpgrades = i;
}

public static double getIncomePerHour(int iUpgrades)
{
	// Income rises by a tenth per upgrade from a base of 1.0; 5 upgrades give 1.5 per hour.
	double dIncomePerHour = 1.0 + 0.1*iUpgrades;
	return dIncomePerHour;
}

/////////////////////////////////////////
//ONE TIME ONLY PURCHASES
////////////////////////////////////////
public boolean hasPurchasedSomething()
{
	// Reads the set without taking its lock, unlike the methods below.
	return !_pointPurchases.isEmpty();
}

//adds the amount so we know it was purchased
//return true if successful, false if already purchased
public boolean addPurchase(int i)
{
	// Checks and adds under one lock, so two calls with the same amount cannot both return true.
	synchronized (_pointPurchases) {
		if(!_pointPurchases.contains(i))
		{
			_pointPurchases.add(i);
			return true;
		}
		else
			return false;
	}
}

public boolean hasPurchased(int i)
{
	boolean bHas = false;
	synchronized (_pointPurchases)
	{
		bHas = _pointPurchases.contains(i);	
	}
	return bHas;
}

public Vector<Integer> getPurchases()
{
	// Copies into a new Vector under the lock, so callers can iterate without holding it; the
	// order follows the HashSet.
	Vector<Integer> purchases = new Vector<Integer>();
	synchronized (_pointPurchases)
	{
		Iterator<Integer> pointsItr = _pointPurchases.iterator();
		while(pointsItr.hasNext())
		{
			purchases.add(pointsItr.next());
		}	
	}
	return purchases;
}

/**
 * Changes the base passTime measures from, so the next call passes time from this stamp.
 */
public void setLastAccessStamp(long l)
{
	_lLastAccessStamp = l;
}

@Override
public String toString()
{
	// Debug text showing type index, name, raw cm10m height and last access stamp.
	String s = "flowerType("+_flowerType+"), name("+_sPlayerName+"), height("+_lHeightCm10m+") lastStamp("+_lLastAccessStamp+")";
	return s;
}


//main
public static void main(String[] args) throws Exception
{
	// Demo: the player id, pid and user arguments do not affect the flower's growth.
	AndroidFlower flower = new AndroidFlower("player1", "pass", 0, 0, "uid", AndroidFlower.FLOWER_TYPE_ROSE, null);
	flower.attendFlower();
	flower.addToItemCount(ITEM_FERTILIZER, 2);
	flower.addToItemCount(ITEM_AUTO_WATER, 3);
	
	long oneHr = 1000 * 60 * 60;
	// The new stamp is 360,000 ms, a tenth of an hour after the stamp set to 0 below.
	long lNewStamp = (long) (oneHr * (.1));
	flower.setLastAccessStamp(0);
	// After attendFlower, water is 14,400,000. Adding 14,040,000 gives 28,440,000, which keeps the
	// water bonus active for 15,840,000 ms.
	flower.addToWaterTimeRemaining((long) (oneHr * 3.9));
	// 21,600,000 ms of warp covers 720,000 real ms, more than the 360,000 ms gap, so the whole gap
	// runs warped.
	flower.addToItemCount(ITEM_WARP_SPEED, 6 * oneHr);
	
	long lRealTimePassed = 0;
	
	
	System.out.println("BEFORE:");
	System.out.println("autoWater("+flower.getItemCount(ITEM_AUTO_WATER)+")");
	System.out.println("fertilizerCount("+flower.getItemCount(ITEM_FERTILIZER)+")");
	System.out.println("sunRemaining("+flower._lSunTimeRemainingMs+") = ("+(double)flower._lSunTimeRemainingMs/(oneHr)+")");
	System.out.println("real time passed("+((double)lRealTimePassed/(oneHr))+") hours");
	
	System.out.println("\npass time");
	// Traced: 10,800,000 virtual ms pass in one phase at multiplier 6, adding 324,000,000 height.
	// Sun drops to 32,400,000 and warp to 10,800,000, item counts stay at 3 and 2, and 0.1 real
	// hours are reported.
	long lRealTimePassed1 = flower.passTime(lNewStamp, -1);
	System.out.println("autoWater("+flower.getItemCount(ITEM_AUTO_WATER)+")");
	System.out.println("fertilizerCount("+flower.getItemCount(ITEM_FERTILIZER)+")");
	System.out.println("sunRemaining("+flower._lSunTimeRemainingMs+") = ("+(double)flower._lSunTimeRemainingMs/(oneHr)+")");
	System.out.println("real time passed("+(double)lRealTimePassed1/oneHr+") hours");
	
}

/**
 * Sets the stamp that only the version 8 layout saves.
 */
public void setLastSaveStamp(long lSaveStamp) {
	_lLastSaveStamp = lSaveStamp;
}

public long getLastSaveStamp() {
	return _lLastSaveStamp;
}
}
