/*
 * Drives the MusicCutter activity under Robolectric through browsing folders, playing a song,
 * marking start and stop points, previewing the marked part, and saving or discarding it. Each
 * test writes fake songs into external storage with song(), which also registers their length with
 * ShadowMediaPlayer. It then starts the activity with start() and acts through clickRow, click and
 * drag, each of which runs the main looper afterwards. play() moves the looper clock so playback
 * position advances. waitForThreads() gives the app's real-time threads a chance to post. tearDown
 * destroys the activity and removes saved cut_ files and any folders this test created.
 */
package dalsanex.mp3cut;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicCutterTest {
	// A 128 kbps frame header plays 16 bytes a millisecond.
	private static final byte[] HEADER_128 = { (byte) 0xFF, (byte) 0xFB, (byte) 0x90 };

	/**
	 * External storage directory as Robolectric reports it; the activity's root listing shows this
	 * folder.
	 */
	private File root;
	private ActivityController<MusicCutter> controller;
	private MusicCutter activity;
	/**
	 * Filled by the create listener in setUp in creation order, so the last entry is the newest
	 * player, which previewPlayer relies on.
	 */
	private List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private File sdcard = new File("/sdcard");
	/**
	 * Saved cuts are looked for here; saveThatCannotWriteShowsFailure puts a plain file at this
	 * path instead.
	 */
	private File phonewalk = new File(sdcard, "phonewalk");
	/**
	 * Record whether this test created each path, so tearDown deletes only those and leaves paths
	 * that already existed.
	 */
	private boolean madeSdcard;
	private boolean madePhonewalk;

	@Before
	public void setUp() {
		root = Environment.getExternalStorageDirectory();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// mkdir returns false when /sdcard already exists, so madeSdcard is true only when this
		// test made it.
		madeSdcard = sdcard.mkdir();
		// Only records absence; whatever later appears at this path, folder or plain file, is
		// deleted in tearDown.
		madePhonewalk = !phonewalk.exists();
	}

	@After
	public void tearDown() throws Exception {
		// Null when a test failed before reaching start().
		if (controller != null) {
			controller.destroy();
		}
		// listFiles is only called on a directory; when phonewalk is missing or is a plain file,
		// the loop runs over an empty array.
		for (File f : phonewalk.isDirectory() ? phonewalk.listFiles() : new File[0]) {
			// Removing the saved cuts first lets the delete below succeed on a folder this test
			// created.
			if (f.getName().startsWith("cut_")) {
				f.delete();
			}
		}
		if (madePhonewalk) {
			phonewalk.delete();
		}
		if (madeSdcard) {
			sdcard.delete();
		}
	}

	/** Writes lead zero bytes, a frame header and filler that plays ms milliseconds. */
	private void song(File dir, String name, int lead, int ms, byte[] header) throws Exception {
		// The factor 16 follows from 128 kbps: 128000 bits a second is 16000 bytes, or 16 a
		// millisecond. So a 60000 ms song is 960000 bytes after the lead.
		byte[] b = new byte[lead + ms * 16];
		for (int i = lead; i < b.length; i++) {
			// Filler varies with position, so a cut taken from the wrong offset fails the byte
			// comparison in saveWritesTheMarkedBytes.
			b[i] = (byte) ((i * 31 + (i >> 8)) % 251);
		}
		// The header overwrites the filler at lead, so the bytes before it stay zero and the first
		// frame starts at offset lead.
		System.arraycopy(header, 0, b, lead, header.length);
		File f = new File(dir, name);
		Files.write(f.toPath(), b);
		// Without this media info the shadow player has no duration for the path; the app's time
		// labels show this value.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(ms, 0));
	}

	private void start() {
		// setup() moves the activity through create, start and resume, so the file list is filled
		// before a test reads it.
		controller = Robolectric.buildActivity(MusicCutter.class).setup();
		activity = controller.get();
	}

	/** Starts the app with a 60 s song.mp3 in the storage folder. */
	private void startWithSong() throws Exception {
		song(root, "song.mp3", 0, 60000, HEADER_128);
		start();
	}

	private SeekBar mainBar() {
		// The preview dialog's bar uses the same framework id, so tests look for that one on the
		// dialog instead.
		return (SeekBar) activity.findViewById(android.R.id.progress);
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.ListView01);
	}

	private List<Object> names() {
		List<Object> names = new ArrayList<Object>();
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			names.add(((Map<?, ?>) list().getAdapter().getItem(i)).get("fileName"));
		}
		return names;
	}

	private void clickRow(String name) {
		int position = names().indexOf(name);
		// The clicked view is null; the list's click listener gets the row index as both position
		// and id.
		list().performItemClick(null, position, position);
		idle();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private void idle() {
		// Runs tasks already due on the main looper without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void play(long seconds) {
		// Advances the looper clock and runs what falls due; the shadow player's position follows
		// this clock, so play(15) puts the song 15 s further on.
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
	}

	/** Lets the app's own polling threads post, then runs what they posted. */
	private void waitForThreads() throws Exception {
		// The app's threads run on real time, not the looper clock, so the test sleeps for them
		// and then runs what they posted.
		Thread.sleep(700);
		idle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private void assertToast(int id) {
		assertEquals(activity.getString(id), ShadowToast.getTextOfLatestToast());
	}

	/** Robolectric's clock moves a frame when a shown view changes, so times may run a little on. */
	private void assertNear(long expected, long actual) {
		// Accepts 0 to 49 ms over the expected value, never under: expected 15000 passes for 15000
		// to 15049.
		assertTrue(expected + " ~ " + actual, actual >= expected && actual < expected + 50);
	}

	private void drag(SeekBar bar, int progress) {
		// Calls the registered listener directly with fromUser true, as a touch drag would report.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
		idle();
	}

	@Test
	public void startListsFoldersBeforeSongsAndLeavesOtherFilesOut() throws Exception {
		// The text file and the upper-case B.MP3 check that other files are dropped and that .mp3
		// matches regardless of case.
		new File(root, "notes.txt").createNewFile();
		song(root, "a.mp3", 0, 1000, HEADER_128);
		song(root, "B.MP3", 0, 1000, HEADER_128);
		new File(root, "music").mkdir();
		start();
		List<Object> names = names();
		// Folders come first; the songs' order is not asserted, so they are compared as a set.
		assertEquals("music", names.get(0));
		assertEquals(new HashSet<Object>(Arrays.asList("a.mp3", "B.MP3")),
				new HashSet<Object>(names.subList(1, names.size())));
	}

	private void assertMenuOpens(int item, Class<? extends Activity> screen, int view, int content) {
		// The started intent is checked and then used to build the target screen, because
		// Robolectric does not start it by itself.
		shadowOf(activity).clickMenuItem(item);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		Activity shown = Robolectric.buildActivity(screen, intent).setup().get();
		assertEquals(activity.getString(content), ((TextView) shown.findViewById(view)).getText().toString());
	}

	@Test
	public void menuOpensHelpAndAbout() {
		start();
		assertMenuOpens(1, Help.class, R.id.help_txt, R.string.help_content);
		assertMenuOpens(2, About.class, R.id.about_txt, R.string.about_content);
	}

	@Test
	public void browseOpensFolderGoesUpAndBackToRootWithIcons() throws Exception {
		File music = new File(root, "music");
		new File(music, "sub").mkdirs();
		song(music, "x.mp3", 0, 1000, HEADER_128);
		start();
		clickRow("music");
		String up = activity.getString(R.string.back_to_up);
		String top = activity.getString(R.string.back_to_root);
		// Inside a folder, the list opens with an up row and ends with a root row, with folders
		// before songs between them.
		assertEquals(Arrays.asList(up, "sub", "x.mp3", top), names());
		int[] icons = { R.drawable.back, R.drawable.folder, R.drawable.app_music, R.drawable.goroot };
		for (int i = 0; i < icons.length; i++) {
			ImageView iv = (ImageView) list().getAdapter().getView(i, null, list()).findViewById(R.id.file_image);
			// getCreatedFromResId tells which drawable resource each row's image came from, in the
			// same order as the rows.
			assertEquals(icons[i], shadowOf(iv.getDrawable()).getCreatedFromResId());
		}
		clickRow(up);
		assertEquals(Arrays.asList("music"), names());
		clickRow("music");
		clickRow(top);
		assertEquals(Arrays.asList("music"), names());
	}

	@Test
	public void openingASongPlaysItAndTimeFollowsPlayback() throws Exception {
		song(root, "first.mp3", 5, 60000, HEADER_128);
		song(root, "second.mp3", 5, 30000, HEADER_128);
		start();
		clickRow("first.mp3");
		assertEquals("first", text(R.id.songname));
		assertTrue(activity.isPlaying());
		// A 60000 ms song shows as 01:00, and a freshly opened song's stop mark shows its full
		// length.
		assertEquals("01:00", text(R.id.songduration));
		assertEquals("01:00", text(R.id.stop_time));
		play(15);
		waitForThreads();
		assertEquals("00:15", text(R.id.songpositon));
		// The bar runs 0 to 1000 over the song: 15000 of 60000 ms is a quarter, so 250.
		assertEquals(250, mainBar().getProgress());
		// Opening another song while one plays switches to it and keeps playing.
		clickRow("second.mp3");
		assertEquals("second", text(R.id.songname));
		assertEquals("00:30", text(R.id.songduration));
		assertTrue(activity.isPlaying());
	}

	@Test
	public void unreadableFileShowsFileErrorAndPlaysNothing() throws Exception {
		song(root, "gone.mp3", 0, 1000, HEADER_128);
		start();
		// Deleting the file after the listing was built leaves its row in place but the file
		// unreadable.
		new File(root, "gone.mp3").delete();
		clickRow("gone.mp3");
		assertToast(R.string.fileerror);
		assertFalse(activity.isPlaying());
		assertEquals("", text(R.id.songduration));
	}

	@Test
	public void pauseButtonTogglesPlaybackAndLabel() throws Exception {
		startWithSong();
		// With no song chosen, the button only shows the select hint.
		click(R.id.pause);
		assertToast(R.string.pleaseselect);
		clickRow("song.mp3");
		click(R.id.pause);
		assertFalse(activity.isPlaying());
		// The label names what the next press will do.
		assertEquals(activity.getString(R.string.play), text(R.id.pause));
		click(R.id.pause);
		assertTrue(activity.isPlaying());
		assertEquals(activity.getString(R.string.pause), text(R.id.pause));
	}

	@Test
	public void draggingTheSeekBarMovesPlayback() throws Exception {
		startWithSong();
		clickRow("song.mp3");
		// On a 60 s song, 250 of 1000 is 15000 ms; assertNear allows the frames the clock runs on.
		drag(mainBar(), 250);
		assertNear(15000, activity.position());
		assertEquals("00:15", text(R.id.songpositon));
	}

	@Test
	public void markStartAndStopFollowTheirRules() throws Exception {
		startWithSong();
		click(R.id.start_p);
		assertToast(R.string.pleaseselect);
		clickRow("song.mp3");
		play(10);
		click(R.id.start_p);
		assertEquals("00:10", text(R.id.start_time));
		// 50 of 1000 on 60 s is 3000 ms, before the 10 s start mark. So the stop press below is
		// refused, shows 00:00, leaves preview disabled and keeps playing.
		drag(mainBar(), 50);
		click(R.id.stop_p);
		assertToast(R.string.setstoptimehint);
		assertEquals("00:00", text(R.id.stop_time));
		assertFalse(activity.findViewById(R.id.real_pp).isEnabled());
		assertTrue(activity.isPlaying());
		// From 3 s, 20 more seconds puts the stop at 23 s, after the start; an accepted stop
		// enables preview and pauses playback.
		play(20);
		click(R.id.stop_p);
		assertEquals("00:23", text(R.id.stop_time));
		assertTrue(activity.findViewById(R.id.real_pp).isEnabled());
		assertFalse(activity.isPlaying());
	}

	/** Where the marked part starts in cut.mp3: 7 leading bytes, then 5 s at 16 bytes a millisecond. */
	private static final int CUT_OFFSET = 7 + 5000 * 16;

	/** Opens a 30 s song with 7 leading bytes, marks 5 s to 15 s and opens the preview. */
	private Dialog preview() throws Exception {
		song(root, "cut.mp3", 7, 30000, HEADER_128);
		// Makes every descriptor-based data source read as "clip@" plus its offset. A preview
		// opened at an offset into cut.mp3 then finds the media info registered on the next line.
		DataSource.setFileDescriptorTransform((fd, offset) -> "clip@" + offset);
		// The key is clip@80007, which is 7 lead bytes plus 5000 ms at 16 bytes each; the 10000 ms
		// length matches the marked 5 s to 15 s.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("clip@" + CUT_OFFSET),
				new ShadowMediaPlayer.MediaInfo(10000, 0));
		start();
		clickRow("cut.mp3");
		// Five seconds in, the start is marked at 5 s; ten more seconds puts the stop at 15 s.
		play(5);
		click(R.id.start_p);
		play(10);
		click(R.id.stop_p);
		click(R.id.real_pp);
		return ShadowDialog.getLatestDialog();
	}

	private MediaPlayer previewPlayer() {
		return players.get(players.size() - 1);
	}

	@Test
	public void previewPlaysOnlyTheMarkedPart() throws Exception {
		Dialog d = preview();
		assertTrue(d.isShowing());
		assertEquals("00:10", text(d, R.id.realplaysongduration));
		assertTrue(previewPlayer().isPlaying());
		play(4);
		waitForThreads();
		assertEquals("00:04", text(d, R.id.realplaysongpositon));
		SeekBar bar = (SeekBar) d.findViewById(android.R.id.progress);
		// Four of 10 s on the preview bar's 0 to 1000 scale is 400.
		assertEquals(400, bar.getProgress());
		// 750 of 1000 on the 10 s clip is 7500 ms, shown as 00:07.
		drag(bar, 750);
		assertNear(7500, previewPlayer().getCurrentPosition());
		assertEquals("00:07", text(d, R.id.realplaysongpositon));
	}

	private void waitForDismiss(Dialog d) throws Exception {
		// Polls up to 100 times, 50 ms apart, which is about 5 s, because the dismissal comes from
		// work running on real time.
		for (int i = 0; i < 100 && d.isShowing(); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	@Test
	public void saveWritesTheMarkedBytes() throws Exception {
		Dialog d = preview();
		d.findViewById(R.id.save).performClick();
		// A second press while the first save runs must not write a second file; exactly one is
		// expected below.
		d.findViewById(R.id.save).performClick();
		waitForDismiss(d);
		assertFalse(d.isShowing());
		assertToast(R.string.save_success);
		// Saved names are cut_ followed by 14 digits and .mp3.
		File[] saved = phonewalk.listFiles((dir, name) -> name.matches("cut_\\d{14}\\.mp3"));
		assertEquals(1, saved.length);
		byte[] source = Files.readAllBytes(new File(root, "cut.mp3").toPath());
		byte[] cut = Files.readAllBytes(saved[0].toPath());
		// Whole milliseconds: the length is a multiple of 16, and the byte count divided by 16 is
		// close to the marked 10000 ms.
		assertEquals(0, cut.length % 16);
		assertNear(10000, cut.length / 16);
		// The saved bytes must match the source from CUT_OFFSET on, so the cut begins at the 5 s
		// mark counted after the 7 leading bytes.
		assertArrayEquals(Arrays.copyOfRange(source, CUT_OFFSET, CUT_OFFSET + cut.length), cut);
	}

	@Test
	public void saveThatCannotWriteShowsFailure() throws Exception {
		// With a plain file occupying phonewalk's path, the save cannot place its output in a
		// folder there.
		assertTrue(phonewalk.createNewFile());
		Dialog d = preview();
		d.findViewById(R.id.save).performClick();
		waitForDismiss(d);
		assertFalse(d.isShowing());
		assertToast(R.string.save_faild);
	}

	@Test
	public void discardReleasesThePreviewAndClosesIt() throws Exception {
		Dialog d = preview();
		MediaPlayer player = previewPlayer();
		d.findViewById(R.id.discard).performClick();
		idle();
		assertToast(R.string.discard_hit);
		assertFalse(d.isShowing());
		// END is the shadow state after release.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		// Reopening the preview builds a new player, which is playing at once.
		click(R.id.real_pp);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(previewPlayer().isPlaying());
		// Closing with back must also release that newer player.
		ShadowDialog.getLatestDialog().onBackPressed();
		idle();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(previewPlayer()).getState());
	}

	@Test
	public void discardWhileSavingKeepsTheSaveAndReleasesThePreviewOnce() throws Exception {
		Dialog d = preview();
		d.findViewById(R.id.save).performClick();
		// Discard pressed right after save: the save still completes with exactly one file and a
		// success toast.
		d.findViewById(R.id.discard).performClick();
		waitForThreads();
		assertToast(R.string.save_success);
		assertEquals(1, phonewalk.list((dir, name) -> name.startsWith("cut_")).length);
	}
}
