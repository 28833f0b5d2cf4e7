/*
 * Finds the first MPEG audio frame header in the first 10 KB of the file named by the static
 * filename field. It stores that frame's bitrate and byte offset in static fields, which the
 * getters then return. Callers set filename, call GetMP3Info, and then read the getters; each call
 * overwrites both values.
 */
package dalsanex.mp3cut;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class Mp3Util {

	public static String filename;

	private static int bratekbps = 128;
	
	private static int dataFrameHeaderPos = 0;

	public static int getBratekbps() {
		return bratekbps;
	}
	
	public static int getDataFrameHeaderPos(){
		return dataFrameHeaderPos;
	}

	public static boolean GetMP3Info (){

		boolean result=false;

		int[][] Bitrate = { { 32,  64,  96,  128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448 },	//V1, L1
				{ 32,  48,  56,  64,  80,  96,  112, 128, 160, 192, 224, 256, 320, 384 },	//V1, L2
				{ 32,  40,  48,  56,  64,  80,  96,  112, 128, 160, 192, 224, 256, 320 },	//V1, L3
				{ 32,  64,  96,  128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448 },	//V2, L1
				{ 32,  48,  56,  64,  80,  96,  112, 128, 160, 192, 224, 256, 320, 384 },	//V2, L2
				{ 8,   16,  24,  32,  40,  48,  56,  64,  80,  96,  112, 128, 144, 160 } };//V2, L3

		int i = 0;
		int Layer = 0;
		int tableRow=0;
		float Mpeg = 0;
		int brate = 0;
		File mp3_file = new File(filename);
		byte[] b = new byte[10 * 1024];
		int length;
		// Reset to defaults so that a scan finding no frame does not keep values from a previous
		// file.
		bratekbps = 128;
		dataFrameHeaderPos = 0;

		try (InputStream is = new FileInputStream(mp3_file)) {
			length=is.read(b);

			if (length != -1) {

				// scan the first block for an MPEG frame sync with a bitrate index of 1 to 14 and
				// decode its header
				while (i + 2 < length) {
					if (((b[i] & 0xFF) == 0xFF) && ((b[i + 1] & 0xFF) > 0xE0) && ((b[i + 1] & 0xFF) < 0xFF)
							&& ((b[i + 2] & 0xF0) != 0x00) && ((b[i + 2] & 0xF0) != 0xF0)) {
						dataFrameHeaderPos = i;

						// The shift works on the sign-extended int, and masking with 0x3 keeps
						// only the version bits; value 1 matches no case, so Mpeg stays 0 and
						// tableRow stays 0.
						int version = b[i + 1] >>> 3;

						switch (version & 0x3) {
							case 0:
								Mpeg = 2.5f;
								break;
							case 2:
								Mpeg = 2;
								break;
							case 3:
								Mpeg = 1;
								break;
						}

						Layer = b[i + 1] >>> 1;
						Layer = (Layer & 0x3);

						// The header's layer code runs backwards: 1 means Layer III and 3 means
						// Layer I; 0 matches no case and stays 0.
						switch (Layer) {
							case 1:
								Layer = 3;
								break;
							case 2:
								Layer = 2;
								break;
							case 3:
								Layer = 1;
								break;
						}

						brate = b[i + 2] >>> 4;
						brate = (brate & 0xf);

						if ((Mpeg == 1) && (Layer == 1)) {
							tableRow = 0;
						}
						if ((Mpeg == 1) && (Layer == 2)) {
							tableRow = 1;
						}
						if ((Mpeg == 1) && (Layer == 3)) {
							tableRow = 2;
						}
						if ((Mpeg >= 2) && (Layer == 1)) {
							tableRow = 3;
						}
						if ((Mpeg >= 2) && (Layer == 2)) {
							tableRow = 4;
						}
						if ((Mpeg >= 2) && (Layer == 3)) {
							tableRow = 5;
						}

						// The sync check limits brate to 1..14, so brate - 1 is a valid index; for
						// example, byte 0x90 gives brate 9, and MPEG-1 Layer III (row 2) yields
						// 128.
						bratekbps = Bitrate[tableRow][brate - 1];
						break;
					}
					i++;
				}
			}
			// True even when no sync was found, with the default bitrate and position; only an
			// exception gives false.
			result = true;
		}catch(Exception e){
			e.printStackTrace();
			result = false;
		}

		return result;

	}
}
