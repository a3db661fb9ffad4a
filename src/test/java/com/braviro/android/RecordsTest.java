/*
 * Round-trips ABPAccount, ABPScore and LevelSave through their streams and checks the score
 * arithmetic. The stream helper turns whatever a writer puts into a DataOutputStream into a
 * DataInputStream over exactly those bytes. Each getFromStream then reads the bytes back and the
 * fields are compared one by one. The refusal cases check that a null result leaves the target
 * object unchanged.
 */
package com.braviro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.braviro.abppaid.LevelSave;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.text.DecimalFormatSymbols;

import org.junit.Test;

/**
 * ABPAccount, ABPScore and LevelSave streams and the score rule.
 */
public class RecordsTest {
	/**
	 * DataOutputStream writes throw IOException, which standard functional interfaces cannot. This
	 * interface lets lambdas and method references such as score::putIntoStream be passed in.
	 */
	private interface Writer {
		void write(DataOutputStream out) throws Exception;
	}

	private static DataInputStream stream(Writer writer) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		writer.write(new DataOutputStream(bytes));
		return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
	}

	@Test
	public void accountRoundTripsAndRefusesOtherVersions() throws Exception {
		ABPAccount account = new ABPAccount();
		account.setName("Bo");
		account.setItemCount(ABPAccount.UPGRADE_MULTI_SHOT, 4);
		ABPAccount into = new ABPAccount();
		// Given a target object, getFromStream fills it and returns that same object. Item counts
		// that were never set read back as 0.
		assertSame(into, ABPAccount.getFromStream(stream(out -> account.putIntoStream(out, false)), into));
		assertEquals("Bo", into.getName());
		assertEquals(4, into.getItemCount(ABPAccount.UPGRADE_MULTI_SHOT));
		assertEquals(0, into.getItemCount(ABPAccount.UPGRADE_BALLS));

		// Writing with true produces a stream this reader refuses. So does a stream holding only
		// the int 2, even with a null target. Afterwards `into` still has the name read earlier.
		assertNull(ABPAccount.getFromStream(stream(out -> account.putIntoStream(out, true)), into));
		assertNull(ABPAccount.getFromStream(stream(out -> out.writeInt(2)), null));
		assertEquals("Bo", into.getName());
	}

	@Test
	public void scoreIsTenThousandALevelLessFramesAndFormatted() throws Exception {
		// The score is 10000 per completed level minus frames: 3 * 10000 - 4500 = 25500.
		ABPScore score = new ABPScore(3, 4500, "Cy", 12);
		assertEquals(25500, score.getScore());
		// toString groups digits with the default locale's separator, so the expected text is
		// built from that separator instead of a fixed comma.
		char comma = DecimalFormatSymbols.getInstance().getGroupingSeparator();
		assertEquals("25" + comma + "500", score.toString());
		score.setFramesTotal(500);
		assertEquals("29" + comma + "500", score.toString());
		// 300000 * 10000 - 500 = 2999999500, which is above Integer.MAX_VALUE (2147483647). The
		// score must therefore be computed and returned as a long.
		score.setLevelCompleted(300000);
		assertEquals(2999999500L, score.getScore());

		// With a null target, getFromStream returns a new object filled from the stream.
		ABPScore copy = ABPScore.getFromStream(stream(score::putIntoStream), null);
		assertEquals(12, copy.getLid());
		assertEquals("Cy", copy.getPlayerName());
		assertEquals(300000, copy.getLevelsCompleted());
		assertEquals(500, copy.getGameFrames());
		assertEquals(2999999500L, copy.getScore());
	}

	@Test
	public void levelSaveRoundTripsAndRefusesOtherVersions() throws Exception {
		LevelSave save = new LevelSave();
		// Every field gets a distinct value, so a swapped pair of fields on the write or read side
		// would fail an assert. The asserts below show the order in which these arguments land in
		// the fields.
		save.setProgress(7, 6, 9000, 120, 40, 2, 11, 22, 33, true);
		save.addBrick(3, 5, 4, 20, 7, true, false);
		save.addBall(100, 200, 300, 400, 1);
		LevelSave copy = LevelSave.getFromStream(stream(save::putIntoStream), null);
		assertEquals(7, copy._iLevelNum);
		assertEquals(6, copy._iLevelsCompleted);
		assertEquals(9000, copy._lFramesTotal);
		assertEquals(120, copy._lFramesTotalThisLevel);
		assertEquals(40, copy._iBallsRemaining);
		assertEquals(2, copy._iSkipsRemaining);
		assertEquals(11, copy._iPaddleBottomGLK);
		assertEquals(22, copy._iPaddleXGLK);
		assertEquals(33, copy._iPaddleWidthDiv2GLK);
		assertEquals(true, copy._bPaddleMagnetized);
		assertEquals(1, copy.getNumBricks());
		assertEquals(3, copy._liveBricksHealth[0]);
		assertEquals(5, copy._liveBricksPowerups[0]);
		assertEquals(4, copy._liveBricksGridX[0]);
		assertEquals(20, copy._liveBricksGridY[0]);
		assertEquals(7, copy._liveBricksType[0]);
		assertEquals(true, copy._liveBricksRegenerator[0]);
		assertEquals(false, copy._liveBricksVisible[0]);
		assertEquals(1, copy.getNumBalls());
		assertEquals(100, copy._liveBallXGLK[0]);
		assertEquals(200, copy._liveBallYGLK[0]);
		assertEquals(300, copy._liveBallSpeedGLK[0]);
		assertEquals(400, copy._liveBallDirectionK[0]);
		assertEquals(1, copy._liveBallType[0]);

		// The stream holding only 2 is refused, and copy keeps the level number it read before.
		assertNull(LevelSave.getFromStream(stream(out -> out.writeInt(2)), copy));
		assertEquals(7, copy._iLevelNum);
	}
}
