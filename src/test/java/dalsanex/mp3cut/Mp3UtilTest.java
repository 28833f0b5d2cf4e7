package dalsanex.mp3cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class Mp3UtilTest {

	@Test
	public void readsBitrateAndFirstFramePositionOfMpeg1AndMpeg2LayerIII() throws Exception {
		// { second header byte, third header byte, leading bytes, kbps }
		int[][] cases = { { 0xFB, 0x90, 10, 128 }, { 0xF3, 0x80, 3, 64 } };
		for (int[] c : cases) {
			byte[] b = new byte[4096];
			b[c[2]] = (byte) 0xFF;
			b[c[2] + 1] = (byte) c[0];
			b[c[2] + 2] = (byte) c[1];
			File f = File.createTempFile("header", ".mp3");
			f.deleteOnExit();
			Files.write(f.toPath(), b);
			Mp3Util.filename = f.getPath();
			assertTrue(Mp3Util.GetMP3Info());
			assertEquals(c[3], Mp3Util.getBratekbps());
			assertEquals(c[2], Mp3Util.getDataFrameHeaderPos());
		}
	}
}
