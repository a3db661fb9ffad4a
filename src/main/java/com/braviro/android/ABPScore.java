/*
 * Computes a player's score from levels completed and game frames used, and caches its formatted
 * text. Every setter that changes either input recalculates at once. The stream form is player id,
 * name, levels and frames, in that order, and getFromStream reads the same order back and then
 * recalculates. The main method prints how a load counter wraps onto level indexes.
 */
package com.braviro.android;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ABPScore {

	/**
	 * Shared by all instances; it groups thousands using the default locale's separator.
	 */
	private static NumberFormat FORMATTER = new DecimalFormat("#,###,###");
	private long _lPlayerLid;
	private String _sPlayerName;
	private int _iLevelsCompleted;
	private long _lGameFramesTotal;
	private long _lCurrentScore;
	
	private String _sScoreString;
	
	public ABPScore(int iLevelsCompleted, long lGameFrames, String sPlayerName, long playerLid) {
		setScore(iLevelsCompleted, lGameFrames, sPlayerName, playerLid);
	}
	
	public void setScore(int iLevelsCompleted, long lGameFrames, String sPlayerName, long playerLid) {
		_iLevelsCompleted = iLevelsCompleted;
		_lGameFramesTotal = lGameFrames;
		_sPlayerName = sPlayerName;
		_lPlayerLid = playerLid;
		
		recalculateScore();
	}
	
	public void putIntoStream(DataOutputStream dataOut) throws Exception {
		dataOut.writeLong(_lPlayerLid);
		dataOut.writeUTF(_sPlayerName);
		dataOut.writeInt(_iLevelsCompleted);
		dataOut.writeLong(_lGameFramesTotal);
	}

	public static ABPScore getFromStream(DataInputStream dataIn, ABPScore score) throws Exception {
		if (score == null)
			score = new ABPScore(1, -1, null, -1);
		
		score._lPlayerLid = dataIn.readLong();
		score._sPlayerName = dataIn.readUTF();
		score._iLevelsCompleted = dataIn.readInt();
		score._lGameFramesTotal = dataIn.readLong();
		
		score.recalculateScore();
		return score;
	}
	
	public int getLevelsCompleted() {
		return _iLevelsCompleted;
	}
	
	public long getLid() {
		return _lPlayerLid;
	}
	
	public String getPlayerName() {
		return _sPlayerName;
	}
	
	public long getGameFrames() {
		return _lGameFramesTotal;
	}
	
	public void setLid(long lId) {
		_lPlayerLid = lId;
	}
	
	/**
	 * The name and id do not feed into the score, so these setters skip recalculation.
	 */
	public void setName(String s) {
		_sPlayerName = s;
	}
	
	public void setLevelCompleted(int i) {
		_iLevelsCompleted = i;
		recalculateScore();
	}
	
	public void setFramesTotal(long l) {
		_lGameFramesTotal = l;
		recalculateScore();
	}
	
	// recalculate the score based on levels completed and game frames used
	private void recalculateScore() {
		// Example: 3 levels and 4,500 frames give 30,000 - 4,500 = 25,500. Slow play can push the
		// score below zero.
		_lCurrentScore = (
				// start with 10k for each level completed
				((long) _iLevelsCompleted * 10000l)
				// and subtract one point for each game frame
				 - _lGameFramesTotal
				);
		// Clearing the cache makes the next toString reformat the new value.
		_sScoreString = null;
	}
	
	@Override
	public String toString() {
		if (_sScoreString == null)
			_sScoreString = FORMATTER.format(_lCurrentScore);
		return _sScoreString;
	}
	
	public long getScore() {
		return _lCurrentScore;
	}



	// prints which level index each load counter maps to
	public static void main(String[] args) {
		int maxLevel = 211;
		int minLevel = 1;
		int iTotalLevels = maxLevel - minLevel + 1;
		for (int i = 0; i < 10000; i++) {
			// Java's remainder keeps the dividend's sign, so i=0 gives -1+1 = 0, i=1 gives 1,
			// i=211 gives 211, and i=212 wraps to 1.
			int levelIndex = (i - 1) % iTotalLevels + 1;
			
	    System.out.println("load(" + i + ") = level index[" + levelIndex + "]");
		}
	}

}
