package com.braviro.android;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Holds a player name and a purchase count per upgrade id, and reads and writes them as a
 * versioned binary record.
 */
public class ABPAccount {
	
	// DO NOT CHANGE ANY OF THE CONSTANTS ONCE THEY'RE SET!!
	// only append to the end and increase MAX_UPGRADES
	public static final int MAX_UPGRADES = 16;
	/**
	 * Upgrade ids index the purchase array directly, so each must stay below MAX_UPGRADES unless a
	 * loaded stream has grown the array.
	 */
	public static final int UPGRADE_BALLS = 0;
	public static final int UPGRADE_STARTING_LEVELS = 1;
	public static final int UPGRADE_PADDLE_SIZE = 2;
	public static final int UPGRADE_NO_ADS = 3;
	public static final int UPGRADE_IMMUNITIES = 4;
	public static final int UPGRADE_MULTI_SHOT = 5;
	
	private String _sName;
	
	// Master list of upgrades so we can scale up
	private int[] _upgradesPurchased = new int[MAX_UPGRADES]; // initializes to 0 by default
	
	public ABPAccount() {
		_sName = "Anonymous";
	}
	
	public String getName() {
		return _sName;
	}
	
	public void setName(String sName) {
		_sName = sName;
	}
	
	// returns null if the stream holds an unknown version
	public static ABPAccount getFromStream(DataInputStream dataIn, ABPAccount account) throws Exception {
		ABPAccount loaded = null;
		if (account == null)
			account = new ABPAccount();
		
		// The first int is the version that putIntoV1Stream writes; any version other than 1
		// returns null and leaves the account untouched.
		int iVersion = dataIn.readInt();
		
		switch (iVersion) {
			case 1:
				loaded = ABPAccount.getFromV1Stream(dataIn, account);
				break;
		}
		
		return loaded;
	}
	
	public static ABPAccount getFromV1Stream(DataInputStream dataIn, ABPAccount account) throws Exception {
		account._sName = dataIn.readUTF();
		int iNumUpgrades = dataIn.readInt();
		// The array grows to fit the stream but never shrinks, so on a reused account any slots
		// past the stored count keep their old values.
		if (account._upgradesPurchased.length < iNumUpgrades)
			account._upgradesPurchased = new int[iNumUpgrades];
		
		for (int i = 0; i < iNumUpgrades; i++)
			account._upgradesPurchased[i] = dataIn.readInt();
		
		return account;
	}
	
	public synchronized void putIntoV1Stream(DataOutputStream dataOut) throws Exception {
		dataOut.writeInt(1); // v1
		dataOut.writeUTF(_sName);
		
		// The length is written before the counts so the reader knows how many ints follow.
		dataOut.writeInt(_upgradesPurchased.length);
		for (int i = 0; i < _upgradesPurchased.length; i++)
			dataOut.writeInt(_upgradesPurchased[i]);
	}
	
	public synchronized void putIntoStream(DataOutputStream dataOut, boolean bMangle) throws Exception {
		if (bMangle) {
			// a mangled stream only carries an invalid version marker
			dataOut.writeInt(-1);
		} else {
			putIntoV1Stream(dataOut);
		}
	}
	
	public void setItemCount(int item, int count) {
		_upgradesPurchased[item] = count;
	}
	
	public int getItemCount(int item) {
		return _upgradesPurchased[item];
	}
}
