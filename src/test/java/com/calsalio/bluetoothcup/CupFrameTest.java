/*
 * Plain JUnit checks, with no Android runtime, of CupProtocol framing and TimeUtils date stepping.
 */
package com.calsalio.bluetoothcup;

import static org.junit.Assert.assertEquals;

import com.calsalio.ble.manager.CupProtocol;
import com.calsalio.bluetoothcup.utils.TimeUtils;

import java.util.Arrays;

import org.junit.Test;

/** The rules the cup link and the day walk rest on. */
public class CupFrameTest {
	@Test
	public void syncFrameIsHeaderOnlyAndParsesBack() throws Exception {
		CupProtocol protocol = new CupProtocol();
		byte[] frame = protocol.toBytes(new CupProtocol.SyncData().head);
		// A sync frame with no body is 18 bytes, with the start marker first and the end marker
		// last.
		assertEquals(18, frame.length);
		assertEquals(CupProtocol.PROTOCOL_START, frame[0]);
		assertEquals(CupProtocol.PROTOCOL_END, frame[17]);
		// DataHead is given the frame zero-padded to 27 bytes, and reads back the command, version
		// 1 and a body length of 0.
		CupProtocol.DataHead head = new CupProtocol.DataHead(Arrays.copyOf(frame, 27));
		assertEquals(CupProtocol.COMMAND_SYNC_DATA, head.command);
		assertEquals(1, head.terminalVersion);
		assertEquals(0, head.bodyLength);
	}

	@Test
	public void nextDateCrossesMonthsAndYears() {
		assertEquals("2027-01-01", TimeUtils.getNextDate("2026-12-31"));
		// 2028 is a leap year, so the 29th follows February 28.
		assertEquals("2028-02-29", TimeUtils.getNextDate("2028-02-28"));
	}
}
