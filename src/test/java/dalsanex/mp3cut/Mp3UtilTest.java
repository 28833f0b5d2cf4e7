package dalsanex.mp3cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class Mp3UtilTest {

	private static boolean analyse(byte[] b) throws Exception {
		File f = File.createTempFile("header", ".mp3");
		f.deleteOnExit();
		Files.write(f.toPath(), b);
		Mp3Util.filename = f.getPath();
		return Mp3Util.GetMP3Info();
	}

	@Test
	public void readsBitrateAndFirstFramePositionOfMpeg1AndMpeg2LayerIII() throws Exception {
		// { second header byte, third header byte, leading bytes, kbps }
		int[][] cases = { { 0xFB, 0x90, 10, 128 }, { 0xF3, 0x80, 3, 64 } };
		for (int[] c : cases) {
			byte[] b = new byte[4096];
			b[c[2]] = (byte) 0xFF;
			b[c[2] + 1] = (byte) c[0];
			b[c[2] + 2] = (byte) c[1];
			assertTrue(analyse(b));
			assertEquals(c[3], Mp3Util.getBratekbps());
			assertEquals(c[2], Mp3Util.getDataFrameHeaderPos());
		}
	}

	@Test
	public void skipsSyncsWithoutABitrateAndForgetsThePreviousFile() throws Exception {
		// A tag with bitrate index 0 and 15 syncs, then a 64 kbps MPEG-2 header at 20.
		byte[] b = { 0, (byte) 0xFF, (byte) 0xFB, 0x00, (byte) 0xFF, (byte) 0xFB, (byte) 0xF0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 0xFF, (byte) 0xF3, (byte) 0x80, 0 };
		assertTrue(analyse(b));
		assertEquals(64, Mp3Util.getBratekbps());
		assertEquals(20, Mp3Util.getDataFrameHeaderPos());
		// No sync at all: the defaults, not the last file's values.
		assertTrue(analyse(new byte[4096]));
		assertEquals(128, Mp3Util.getBratekbps());
		assertEquals(0, Mp3Util.getDataFrameHeaderPos());
	}
}
