/*
 * Checks that MtDebug writes trace, warning, error and info lines under the given tag at verbose,
 * warn, error and info levels while enabled, and nothing once disabled.
 */
package jp.co.melvinor.mtdebug;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MtDebugTest {

	@Test
	public void writesEachLevelOnlyWhenEnabled() {
		MtDebug.SetEnable(true);
		MtDebug.trace("T", "t");
		MtDebug.warning("T", "w");
		MtDebug.error("T", "e");
		MtDebug.info("T", "i");
		MtDebug.info("T", null);
		MtDebug.SetEnable(false);
		MtDebug.error("T", "off");

		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("T");
		// Six calls leave four lines: the null info message and the error after disabling add
		// none, so the loop can match entries by position.
		assertEquals(4, logs.size());
		int[] levels = { Log.VERBOSE, Log.WARN, Log.ERROR, Log.INFO };
		String[] messages = { "t", "w", "e", "i" };
		for (int i = 0; i < 4; i++) {
			assertEquals(levels[i], logs.get(i).type);
			assertEquals(messages[i], logs.get(i).msg);
		}
	}
}
