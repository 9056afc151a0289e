/*
 * Runs the diagnostic routines in Tests, which print to standard output, and checks the printed
 * lines. System.out is redirected to a buffer before each test and restored afterwards.
 */
package com.garlenia.dev.SkeletonKey;

import static com.garlenia.dev.SkeletonKey.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;

import com.garlenia.dev.SkeletonKey.DomainModel.ExpirationPeriod;
import com.garlenia.dev.SkeletonKey.Tests.Tests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {
	private final PrintStream console = System.out;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void capture() throws Exception {
		resetApp();
		// Autoflush makes each println reach the buffer at once.
		System.setOut(new PrintStream(printed, true));
	}

	@After
	public void release() {
		System.setOut(console);
	}

	private String[] printedLines() {
		// Splits on newlines only and clears the buffer, so each call sees just what was printed
		// since the last call; an empty buffer still yields one empty line.
		String[] lines = printed.toString().split("\n");
		printed.reset();
		return lines;
	}

	@Test
	public void showBackupFilesPrintsEachBackupOrNone() {
		Tests.showBackupFiles(context);
		assertArrayEquals(new String[] {"showBackupFiles called", "no files to show"}, printedLines());
		addPlace("A", "a", ExpirationPeriod.Never);
		addPlace("B", "b", ExpirationPeriod.Never);
		// Drops anything printed while the places were being added, so only the second listing is
		// checked.
		printed.reset();
		Tests.showBackupFiles(context);
		String[] lines = printedLines();
		// A header line and one line for the only backup, number 2.
		assertEquals(2, lines.length);
		assertTrue(lines[1].startsWith("accounts.backup.json.2 - "));
	}

	@Test
	public void variationTestsPrintAHundredPasswords() {
		Tests.testVariations(context);
		Tests.testVariationsReadable(context);
		Tests.testVariationsReadable2(context);
		String[] lines = printedLines();
		assertEquals(300, lines.length);
		for (int i = 0; i < 300; i++) {
			// Each routine prints lines numbered 1 to 100; for example line index 150 must read
			// "51. " followed by 4 to 15 non-space characters.
			assertTrue(lines[i], lines[i].matches((i % 100 + 1) + "\\. \\S{4,15}"));
		}
		// The third routine's hundredth line must hold only 4 to 6 lowercase letters.
		assertTrue(lines[299].matches("100\\. [a-z]{4,6}"));
	}
}
