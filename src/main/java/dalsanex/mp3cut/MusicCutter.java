/*
 * An Android activity that browses external storage for MP3 files, plays the chosen one, lets the
 * user mark start and stop points while it plays, then previews and saves the byte range between
 * them. A list click runs Mp3Util.GetMP3Info and then open(), which resets and prepares
 * mMediaPlayer. The prepared listener posts PREPARED_ENDED to mMediaplayerHandler, which fills in
 * the total time and the stop point, starts playback and launches a thread that posts REFRESH
 * every 500 ms while state is PLAY or PAUSE. The start and stop buttons copy the player position
 * into start_duration and stop_duration. The preview button opens a dialog that plays that range
 * through a second MediaPlayer and can copy it to a new file. Worker threads touch the UI only by
 * posting messages to handlers on the main thread, and they read the shared flags state and
 * isDialogDestroyed to know when to stop.
 */
package dalsanex.mp3cut;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicCutter extends Activity {
	private static final String TAG = "MusicCetter";
	private TextView view_startPointTime;
	private TextView view_stopPointTime;
	private TextView view_songName;
	private TextView view_currentTime;
	private TextView view_totalTime;
	/**
	 * Created once with the activity; setDataSource swaps in a fresh instance only after a
	 * RuntimeException, and onDestroy releases whichever instance is current.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	private Button btn_start;
	private Button btn_stop;
	private Button btn_pause;
	private Button btn_realplay;
	/**
	 * Set once a source is prepared and cleared by stop() or a player error; play() does nothing
	 * while it is false.
	 */
	private boolean mIsInitialized = false;
	private ProgressBar mProgressBar;
	private long mDuration;
	// state
	private static final int PAUSE = 0;
	private static final int PLAY = 1;
	/**
	 * A message code for mMediaplayerHandler rather than a value of state, even though it is
	 * declared next to PAUSE and PLAY.
	 */
	private static final int REFRESH = 3;
	public boolean isPreparing = false;
	/**
	 * -1 means nothing is loaded or the player was stopped. The refresh thread keeps looping only
	 * while this is PLAY or PAUSE, so setting it to -1 ends that thread.
	 */
	private int state = -1;
	
	/**
	 * Both points are player positions in milliseconds; preview and save both measure the cut as
	 * stop_duration minus start_duration.
	 */
	private long start_duration = 0;
	private long stop_duration = 0;

	private String str_songName = "";
	/**
	 * Absolute path of the selected MP3; both the preview and the save thread open this file
	 * directly.
	 */
	private String fileToCut = "";
	private static final String savePath ="/sdcard/phonewalk/";
	
	private ListView fileList;
	/**
	 * Each entry holds "fileName" (the label shown) and "AbsolutePath" (a target path, which may
	 * end in "/.." for the up entry).
	 */
	private ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private MySimpleAdapter adapter;
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			if (!fromuser) {
				// We're not interested in programmatically generated changes to
				// the progress bar's position.
				return;
			}
			// Progress runs from 0 to 1000 (per mille). For example, a 200000 ms track with
			// progress 250 seeks to 50000 ms, and the label then reads "00:50".
			long mPosOverride = mDuration * progress / 1000;
			seek(mPosOverride);
			view_currentTime.setText(makeTimeToString(mPosOverride / 1000));
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
		}
	};

	/**
	 * Codes handled by mMediaplayerHandler. They share numeric values with the state constants but
	 * are a separate set.
	 */
	private static final int ERROR_OCCURRED = 0;
	private static final int TRACK_ENDED = 1;
	private static final int PREPARED_ENDED = 2;
	
	/**
	 * Codes handled by the preview dialog's own handler.
	 */
	private static final int REALPLAYREFRESH = 4;
	private static final int SAVE_SUCCEEDED = 5;
	private static final int SAVE_FAILED = 6;
	MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Dropping any queued TRACK_ENDED first keeps at most one of them waiting in the
			// queue.
			mMediaplayerHandler.removeMessages(TRACK_ENDED);
			mMediaplayerHandler.sendMessage(mMediaplayerHandler
					.obtainMessage(TRACK_ENDED));
			
		}
	};

	MediaPlayer.OnErrorListener errorlistener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			mMediaplayerHandler.sendMessage(mMediaplayerHandler
					.obtainMessage(ERROR_OCCURRED));
			// Returning true marks the error as handled, so MediaPlayer does not go on to call the
			// completion listener.
			return true;
		}
	};

	MediaPlayer.OnPreparedListener preparelistener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			// Runs before the handler message, so isInitialized() is already true when
			// PREPARED_ENDED is processed and play() starts.
			isPreparing = false;
			mIsInitialized = true;
			mMediaplayerHandler.removeMessages(PREPARED_ENDED);
			mMediaplayerHandler.sendMessage(mMediaplayerHandler
					.obtainMessage(PREPARED_ENDED));
		}
	};

	/**
	 * Created on the main thread, so every case here runs on the UI thread even when a background
	 * thread sent the message.
	 */
	private Handler mMediaplayerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERROR_OCCURRED:
				clearInitialized();
				break;

			case PREPARED_ENDED:
				// 加载完后才能拖动滑块
				mProgressBar.setEnabled(true);
				mDuration = mMediaPlayer.getDuration();
				view_totalTime.setText(makeTimeToString(mDuration / 1000));
				// 设置剪切结束时间
				stop_duration = mDuration;
				view_stopPointTime.setText(makeTimeToString(stop_duration / 1000));
				if (isInitialized()) {
					play();
					// Each successful prepare starts a new poller. An older poller keeps running
					// only if state stays PLAY or PAUSE across the reload, because stop() sets it
					// to -1.
					new Thread() { // thread
						public void run() {
							while (state == PLAY || state == PAUSE) {
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								mMediaplayerHandler
										.sendMessage(mMediaplayerHandler
												.obtainMessage(REFRESH));
							}
						}
					}.start();
				}
				break;
			case REFRESH:// update totaltime currentime and progressbar
				refresh();
				break;
			}
		}
	};

	private void refresh() {
		try {

			// Any exception here is ignored, including a zero duration in the division below or a
			// call on a player that has been reset.
			long pos = position(); // 获得当前播放到的位置 position
			view_currentTime.setText(makeTimeToString(pos / 1000));
			if (isPlaying()) {

				view_currentTime.setVisibility(android.view.View.VISIBLE);
			} else {
				// blink the counter
				if (pos > 0) {
					// While paused at a position past zero, each 500 ms refresh toggles
					// visibility, so the current time blinks.
					int vis = view_currentTime.getVisibility();
					view_currentTime
							.setVisibility((vis == android.view.View.INVISIBLE ? android.view.View.VISIBLE
									: android.view.View.INVISIBLE));
				}

			}
			// The reverse of the seek formula: position 50000 ms of 200000 ms sets progress to
			// 250.
			mProgressBar.setProgress((int) (1000 * pos / duration()));
		} catch (Exception ex) {

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		view_startPointTime = (TextView) findViewById(R.id.start_time);
		view_stopPointTime = (TextView) findViewById(R.id.stop_time);
		view_songName = (TextView) findViewById(R.id.songname);
		view_currentTime = (TextView) findViewById(R.id.songpositon);
		view_totalTime = (TextView) findViewById(R.id.songduration);
		view_startPointTime.setText(makeTimeToString(0));// 初始化剪切开始时间
		view_currentTime.setText(makeTimeToString(0));
		mProgressBar = (ProgressBar) findViewById(android.R.id.progress);
		mProgressBar.setMax(1000);
		mProgressBar.setEnabled(false);

		// Seeking by drag only works if the layout supplies a SeekBar; a plain ProgressBar just
		// displays progress.
		if (mProgressBar instanceof SeekBar) {
			SeekBar seeker = (SeekBar) mProgressBar;
			seeker.setOnSeekBarChangeListener(mSeekListener);
		}

		btn_start = (Button) findViewById(R.id.start_p);
		btn_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(isPlaying()){
					// A start point can be taken only while audio is playing. If the existing stop
					// point is at or before it, the stop point is reset to 0 and preview stays
					// disabled until a new stop point is set.
					start_duration = position();
					//开始时间变化后，若结束时间不晚于开始时间，则清零结束时间
					if(stop_duration<=start_duration){
						stop_duration = 0;
						mToast=Toast.makeText(MusicCutter.this, R.string.setstoptimehint, Toast.LENGTH_LONG);  
						mToast.show(); 
						view_stopPointTime.setText(makeTimeToString(stop_duration / 1000));
						btn_realplay.setEnabled(false);
					}else{
						btn_realplay.setEnabled(true);
					}
					view_startPointTime.setText(makeTimeToString(start_duration / 1000));
				}else{
					mToast=Toast.makeText(MusicCutter.this, R.string.pleaseselect, Toast.LENGTH_LONG);  
					mToast.show(); 
				}
			}
		});

		btn_stop = (Button) findViewById(R.id.stop_p);
		btn_stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(isPlaying()){
					// A valid stop point, later than the start, enables preview and pauses
					// playback. An invalid one is stored as 0 and disables preview.
					stop_duration = position();
					//结束时间不晚于开始时间时，清零结束时间
					if(stop_duration<=start_duration){
						stop_duration = 0;
						mToast=Toast.makeText(MusicCutter.this, R.string.setstoptimehint, Toast.LENGTH_LONG);  
						mToast.show(); 
						btn_realplay.setEnabled(false);
					}else{
						btn_realplay.setEnabled(true);
						pause();
					}
					view_stopPointTime.setText(makeTimeToString(stop_duration / 1000));	
				}else{
				   mToast=Toast.makeText(MusicCutter.this, R.string.pleaseselect, Toast.LENGTH_LONG);  
				   mToast.show(); 
				}
			}
		});

		btn_pause = (Button) findViewById(R.id.pause);
		btn_pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Toggles on state rather than isPlaying(); with state -1 (nothing loaded) only a
				// hint toast is shown.
				if (state == PAUSE) {
					play();
				} else if (state == PLAY) {
					pause();
				} else {
					mToast=Toast.makeText(MusicCutter.this, R.string.pleaseselect, Toast.LENGTH_LONG);  
				    mToast.show(); 
				}
			}
		});

		btn_realplay = (Button) findViewById(R.id.real_pp);
		btn_realplay.setEnabled(false);
		btn_realplay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Pausing the main player first stops its audio from overlapping the preview.
				pause();
				realplayDialog();
			}
		});

		// The from and to arrays are empty because getView binds the icon and label itself from
		// list.
		adapter = new MySimpleAdapter(this, list, R.layout.file_row,
				new String[] {}, new int[] {});
		
		
		// Fills list before the ListView exists; the adapter already wraps list, so setAdapter
		// below shows those entries.
		filldata(Environment.getExternalStorageDirectory().toString());
		fileList=(ListView)findViewById(R.id.ListView01);
		fileList.setAdapter(adapter);
		fileList.setOnItemClickListener(itemClicklistener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// add menu itemes.
		// groupId, itemId, order, title
		menu.add(0, 1, 0, R.string.help).setIcon(
				android.R.drawable.ic_menu_help);
		// Item ids 1 and 2 match the cases in onOptionsItemSelected.
		menu.add(0, 2, 0, R.string.about).setIcon(
				android.R.drawable.ic_menu_preferences);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			Intent helpIntent = new Intent();
			helpIntent.setClass(MusicCutter.this, Help.class);
			startActivity(helpIntent);
			break;
		case 2:
			Intent aboutIntent = new Intent();
			aboutIntent.setClass(MusicCutter.this, About.class);
			startActivity(aboutIntent);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Stops the player before the activity goes away so the refresh thread's loop condition
		// fails, then frees it.
		stop();
		release();
		super.onDestroy();
	}

	public void setDataSource(String path) {

		try {

			// reset() returns the player to its idle state so it can take a new data source. The
			// listeners are set again each time.
			mMediaPlayer.reset();
			mMediaPlayer.setOnErrorListener(errorlistener);
			mMediaPlayer.setOnPreparedListener(preparelistener);
			mMediaPlayer.setOnCompletionListener(listener);
			// Content URIs need the Context overload; anything else is treated as a file path.
			if (path.startsWith("content://")) {
				mMediaPlayer.setDataSource(this, Uri.parse(path));
			} else {
				mMediaPlayer.setDataSource(path);
			}
			// Prepares synchronously on the calling thread, which is the UI thread when called
			// from a list click.
			mMediaPlayer.prepare();
			mMediaPlayer.setLooping(true);
			mIsInitialized = true;

		} catch (IOException | IllegalArgumentException ex) {

			String title = getCurrentName();
			String message = getApplication().getString(
					R.string.song_can_not_play, title);
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		} catch (RuntimeException re) {
			// A RuntimeException (for example an illegal player state) discards this player and
			// creates a new one.
			mMediaPlayer.release();
			mMediaPlayer = new MediaPlayer();
			stop();
			String title = getCurrentName();
			String message = getApplication().getString(
					R.string.song_can_not_play, title);
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}
/**
 * 
 * @param path : 选择的文件路径
 */
	public void open(String path) {
		synchronized (this) {
			// A null path leaves the current player untouched; otherwise any prior source is
			// stopped before the new one loads.
			if (path == null) {
				return;
			}
			stop();
			setDataSource(path);
		}
	}

	public boolean isInitialized() {
		return mIsInitialized;
	}

	public void clearInitialized() {
		this.mIsInitialized = false;
	}

	public void start() {
		btn_pause.setText(R.string.pause);
		mMediaPlayer.start();
		mProgressBar.setEnabled(true);
	}

	public void stop() {
		// Only an initialized player is stopped and reset. Setting state to -1 here also ends the
		// refresh thread.
		if (mIsInitialized) {
			this.mIsInitialized = false;
			mMediaPlayer.stop();

			state = -1;
			mMediaPlayer.reset();
		}
	}

	public void pause() {
		btn_pause.setText(R.string.play);
		// PAUSE keeps the refresh thread looping, which is what makes the paused time blink.
		state = PAUSE;
		mProgressBar.setEnabled(false);
		mMediaPlayer.pause();
	}

	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}

	public long duration() {
		return mMediaPlayer.getDuration();
	}

	public long position() {
		return mMediaPlayer.getCurrentPosition();
	}

	/**
	 * MediaPlayer.seekTo takes an int, so the millisecond position is narrowed here.
	 */
	public long seek(long whereto) {
		mMediaPlayer.seekTo((int) whereto);
		return whereto;
	}

	public void release() {
		mMediaPlayer.release();
	}

	public String getCurrentName() {
		return "song name";
	}

	Toast mToast;
	public void play() {
		if (isInitialized()) {
			start();
			state = PLAY;
		}
	}

	public int getPlayState() {
		return state;
	}
/**
 * 弹出实时播放Dialog
 */
	private void realplayDialog() {
		// Cleared for each new dialog so its polling thread and handler act until reset() sets the
		// flag again.
		isDialogDestroyed=false;
		final Dialog d = new Dialog(this);
		// 不显示标题，必须写在setContentView前面，否则不起作用
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 加载布局文件
		d.setContentView(R.layout.real_play_dialog);
		

		// 要剪切的MP3的长度
		final long ringtoneDuration = (stop_duration - start_duration);

		File mp3File = new File(fileToCut);

		final MediaPlayer rMediaPlayer = new MediaPlayer();
		final ProgressBar seekbar = (ProgressBar) d
				.findViewById(android.R.id.progress);
		seekbar.setMax(1000);
		seekbar.setEnabled(false);
		final TextView view_realplay_current = (TextView) d
				.findViewById(R.id.realplaysongpositon);
		TextView view_realplay_total = (TextView) d
				.findViewById(R.id.realplaysongduration);
		view_realplay_current.setText(makeTimeToString(0));
		// ringtoneDuration is in milliseconds; for example, 30000 ms shows as "00:30".
		view_realplay_total.setText(makeTimeToString(ringtoneDuration / 1000));
		final Handler realPlayHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case REALPLAYREFRESH:// update totaltime currentime and
										// progressbar
					if (!isDialogDestroyed&&rMediaPlayer.isPlaying()) {
						long pos = rMediaPlayer.getCurrentPosition();
						view_realplay_current.setText(makeTimeToString(pos / 1000));
						// Progress within the cut range only, on the same 0 to 1000 scale as the
						// main seek bar.
						seekbar.setProgress((int) (1000 * pos / ringtoneDuration));
					}
					break;
				case SAVE_SUCCEEDED:
					mToast = Toast.makeText(MusicCutter.this, R.string.save_success, Toast.LENGTH_SHORT);  
		            mToast.show(); 
		            // Discard or Back during the save has already released the player.
		            if (d.isShowing()) {
		            	reset(rMediaPlayer);
		            	d.dismiss();
		            }
					break;
				case SAVE_FAILED:
					mToast = Toast.makeText(MusicCutter.this, R.string.save_faild, Toast.LENGTH_SHORT);  
		            mToast.show(); 
		            if (d.isShowing()) {
		            	reset(rMediaPlayer);
		            	d.dismiss();
		            }
					break;
				}
			}
		};
		rMediaPlayer
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						seekbar.setEnabled(true);
						// Starts only after the prepare() at the end of this method; the poll
						// thread below stops once playback ends or the dialog is closed.
						rMediaPlayer.start();
						new Thread() { //
							public void run() {
								// Polls every 500 ms only while the dialog is open and the preview
								// is playing; reset() ends the loop by setting isDialogDestroyed.
								while (!isDialogDestroyed&&rMediaPlayer.isPlaying()) {
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									realPlayHandler
											.sendMessage(realPlayHandler
													.obtainMessage(REALPLAYREFRESH));
								}
							}
						}.start();
					}
				});

		if (seekbar instanceof SeekBar) {
			SeekBar seeker = (SeekBar) seekbar;
			seeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					if (!fromUser) {
						// We're not interested in programmatically generated
						// changes to
						// the progress bar's position.
						return;
					}
					long mPosOverride = ringtoneDuration * progress / 1000;
					rMediaPlayer.seekTo((int) mPosOverride);
					view_realplay_current.setText(makeTimeToString(mPosOverride / 1000));

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}
			});
		}

		Button save = (Button) d.findViewById(R.id.save);
		Button discard = (Button) d.findViewById(R.id.discard);
		final Thread saveThread = new Thread() {
			@Override
			public void run() {
				InputStream ins = null;
				OutputStream outs = null;
				try {
					ins = new FileInputStream(mp3File);
					// Mp3Util.getBratekbps()/8 gives bytes per millisecond, so at 128 kbps, 16
					// bytes per ms, a start of 10000 ms skips 160000 bytes plus the data frame
					// header offset. The same rate sizes the cut.
					byte[] skip_bytes = new byte[(int) start_duration
							* (Mp3Util.getBratekbps() / 8)
							+ Mp3Util.getDataFrameHeaderPos()];
					byte[] ringtone = new byte[(int) ringtoneDuration
							* (Mp3Util.getBratekbps() / 8)];
					// 跳过起始部分
					ins.read(skip_bytes);
					// 读取要保存的数据
					ins.read(ringtone);
					// 保存铃声
					File path = new File(savePath);
					if (!path.exists()) {
						path.mkdir();
					}
					Date date = new Date();
					DateFormat format = new SimpleDateFormat(
							"_yyyyMMddHHmmss");
					// Files are named after the song plus a timestamp to the second, so repeated
					// saves of one song get distinct names.
					File fileToSave = new File(savePath + str_songName
							+ format.format(date) + ".mp3");
					outs = new FileOutputStream(fileToSave);
					outs.write(ringtone);
					outs.flush();
					
					// 释放文件流
					ins.close();
					outs.close();

					// The result goes back to the UI thread through the dialog handler, which
					// shows the toast and closes the dialog.
					realPlayHandler.sendMessage(realPlayHandler
							.obtainMessage(SAVE_SUCCEEDED));
					// 退出

				} catch (FileNotFoundException e) {
					realPlayHandler.sendMessage(realPlayHandler.obtainMessage(SAVE_FAILED));
					Log.d("musiccut", e.getMessage());
				} catch (IOException e) {
					realPlayHandler.sendMessage(realPlayHandler.obtainMessage(SAVE_FAILED));
					Log.d("musiccut", e.getMessage());
				}catch (Exception e) {
					realPlayHandler.sendMessage(realPlayHandler.obtainMessage(SAVE_FAILED));
					Log.d("musiccut", e.getMessage());
				} finally {
					// A failed read or write closes the streams too.
					try {
						if (ins != null) {
							ins.close();
						}
						if (outs != null) {
							outs.close();
						}
					} catch (IOException e) {
					}
				}

			}
		};

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second tap while the save runs is ignored; a thread starts only once.
				if (saveThread.getState() == Thread.State.NEW) {
					saveThread.start();
				}
			}
		});

		discard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mToast = Toast.makeText(MusicCutter.this, R.string.discard_hit, Toast.LENGTH_SHORT);  
	            mToast.show(); 
				reset(rMediaPlayer);
				d.dismiss();
			}
		});
		// Back or a touch outside closes the dialog too: stop and free the preview.
		d.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				reset(rMediaPlayer);
			}
		});
		d.show();

		FileInputStream fis;
		try {
			fis = new FileInputStream(mp3File);
			// The player is given only the byte window that the save thread copies (same offset
			// and length formula), so the preview plays exactly what will be saved.
			FileDescriptor fd = fis.getFD();
			// ////实时播放从这里开始
			rMediaPlayer.setDataSource(
					fd,
					Mp3Util.getDataFrameHeaderPos() + start_duration
							* (Mp3Util.getBratekbps() / 8),
					(Mp3Util.getBratekbps() / 8) * ringtoneDuration);
			// The player holds its own copy of the descriptor.
			fis.close();
			rMediaPlayer.prepare();
			
			
		} catch (IllegalArgumentException e) {
			Log.d("musiccut", e.getMessage());
		} catch (IllegalStateException e) {
			Log.d("musiccut", e.getMessage());
		} catch (IOException e) {
			Log.d("musiccut", e.getMessage());
		}

		System.gc();
	}
	boolean isDialogDestroyed=false;

	/**
	 * The flag is raised before the player is released so the poll loop and the refresh handler
	 * stop touching it.
	 */
	private void reset(MediaPlayer mp) {
		isDialogDestroyed=true;
		mp.reset();
		mp.release();
	}

	// 时间转换函数
	public static String makeTimeToString(long seconds) {

		String timetext = null;
		// Formats whole seconds as mm:ss: 125 gives "02:05" and 0 gives "00:00"; minutes of 100 or
		// more print with three digits.
		int minute = (int) seconds / 60;
		int second = (int) seconds % 60;
		String secondtime;
		String minutetime;
		if (minute == 0 && second == 0) {
			timetext = "00:00";
		} else {
			if (second < 10) {
				secondtime = "0" + second;
			} else {
				secondtime = second + "";
			}
			if (minute < 10) {
				minutetime = "0" + minute;
			} else {
				minutetime = minute + "";
			}
			timetext = minutetime + ":" + secondtime;
		}
		return timetext;
	}


	/**
	 * 从完整URL中获取名称
	 * 
	 * @param furl
	 *            URL
	 * @return 如果返回为null，表示获取名字字符串异常，否则正常
	 */
	public static String getFileNameFromUrl(String furl) {

		String s = null;

		try {

			// Takes the text between the last '/' and the last '.': "/sdcard/a/song.mp3" gives
			// "song", and a name with no dot is returned whole. A dot before the last slash makes
			// substring throw, and the result is null.
			int start_index = furl.lastIndexOf("/");
			int end_index = furl.lastIndexOf(".");

			if (end_index == -1) {
				s = furl.substring(start_index + 1, furl.length());
			} else {
				s = furl.substring(start_index + 1, end_index);
			}
		} catch (Exception ex) {
			s = null;
		}

		return s;
	}

	/**
	 * filldata from a directory
	 * 
	 * @param dir
	 */
	private void filldata(String dir) {
		// A null or empty directory falls back to the external storage root.
		if (dir == null || dir.equals("")) {

			dir = Environment.getExternalStorageDirectory().toString();

		}
		File f = new File(dir);

		File[] fs = f.listFiles();
		list.clear();
		// The filesystem root shows only two fixed entries instead of its real contents.
		if (dir.equalsIgnoreCase("/")) {

			HashMap<String, Object> local = new HashMap<String, Object>();
			local.put("fileName", getString(R.string.local_dir));
			local.put("AbsolutePath", "/local");
			list.add(local);

			File fsdcard = new File("/sdcard");
			if (fsdcard.isDirectory()) {

				HashMap<String, Object> sdcard = new HashMap<String, Object>();
				sdcard.put("fileName",
						getString(R.string.sdcard_dir));
				sdcard.put("AbsolutePath", "/sdcard");
				list.add(sdcard);
			}

			adapter.notifyDataSetChanged();

		} else {

			// show file list in dir
			if (!dir.equalsIgnoreCase(Environment
					.getExternalStorageDirectory().toString())) {

				// An up entry is added everywhere except the storage root. Its path ends in "/..",
				// which the click listener and getView recognize.
				HashMap<String, Object> up = new HashMap<String, Object>();
				up.put("fileName", getString(R.string.back_to_up));
				up.put("AbsolutePath",
						f.getAbsolutePath() + "/..");
				list.add(up);
			}

			if (fs != null) {
				for (File file : fs) {

					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("fileName", file.getName());
					item.put("AbsolutePath",
							file.getAbsolutePath());

					// Directories are inserted just after the up entry (index 0 at the storage
					// root), so they come before files, in reverse of listFiles order.
					if (file.isDirectory()) {
						if (!dir.equalsIgnoreCase(Environment
								.getExternalStorageDirectory().toString())) {
							list.add(1, item);
						} else {
							list.add(0, item);
						}
					} else {

						// Only files ending in .mp3 or .MP3 are listed; other files are skipped.
						if (file.getName().endsWith(".mp3")
								|| file.getName().endsWith(".MP3")) {
							list.add(item);
						}
					}
				}

				// Outside the storage root, a back to root entry goes last.
				if (!dir.equalsIgnoreCase(Environment
						.getExternalStorageDirectory().toString())) {

					HashMap<String, Object> top = new HashMap<String, Object>();
					top.put("fileName",
							getString(R.string.back_to_root));
					top.put("AbsolutePath", Environment
							.getExternalStorageDirectory().toString());
					list.add(top);
				}

				adapter.notifyDataSetChanged();
				
			} else {
				adapter.notifyDataSetChanged();
			}
		}

	}

	private AdapterView.OnItemClickListener itemClicklistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			fileList.setItemChecked(position, true);
			String aurl = (String) ((HashMap<String, Object>) fileList
					.getAdapter().getItem(position)).get("AbsolutePath");

			Log.d(TAG, "aurl: " + aurl);

			// An entry such as "/sdcard/music/.." becomes "/sdcard/music" and then "/sdcard", one
			// level up; index > 0 excludes a bare "/..".
			int index = aurl.lastIndexOf("/..");
			if (index > 0 && aurl.length() == index + 3) {

				String dir = aurl.substring(0, index);
				Log.d(TAG, "dir1: " + dir);
				index = dir.lastIndexOf('/');
				if (index >= 0) {
					dir = dir.substring(0, index);
				}
				Log.d(TAG, "dir2: " + dir);

				filldata(dir);

			} else {

				File f = new File(aurl);

				if(f.isDirectory()) {

					filldata(aurl);

				} else {
					// Updates the song label and the name used for saved files before checking the
					// file.
					view_songName.setText(getFileNameFromUrl(f.getName()));
					str_songName=getFileNameFromUrl(f.getName());
					fileToCut = aurl;
					/******************下面这句必须带上********************************/
					Mp3Util.filename=fileToCut;
					// open() runs only when GetMP3Info succeeds; on failure the current player is
					// left as it was and a file error toast is shown.
					if(Mp3Util.GetMP3Info()){
						open(fileToCut);	
					}else{
						mToast=Toast.makeText(MusicCutter.this, R.string.fileerror, Toast.LENGTH_SHORT);  
	                    mToast.show(); 
					}
					
				}

			}

		}

	};

	/**
	 * Binds rows by hand from the outer list field, choosing an icon from the kind of path each
	 * entry holds.
	 */
	private class MySimpleAdapter extends SimpleAdapter{

		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public int getCount(){
			// Counts the outer list directly, so clearing and refilling it in filldata changes the
			// row count once notifyDataSetChanged runs.
			return list.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){

			// Recycles a passed-in row and inflates file_row only when none is given.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.file_row, null);
			}

			if(position<list.size()){
				
				String aurl = (String) list.get(position).get("AbsolutePath");

				ImageView iv = (ImageView) convertView.findViewById(R.id.file_image);
				TextView file_name = (TextView) convertView.findViewById(R.id.songname);
				
				// Checked in order: storage root gives the root icon, a "/.." path the back icon,
				// a directory the folder icon, and an MP3 the music icon.
				if(aurl.equals(Environment.getExternalStorageDirectory()
						.toString())) {

					file_name.setText((String) list.get(position).get("fileName"));
					iv.setImageDrawable(getResources().getDrawable(R.drawable.goroot));

				}else {

					int index = aurl.lastIndexOf("/..");
					if(index>0&&aurl.length()==index+3) {
						file_name.setText((String) list.get(position).get("fileName"));
						iv.setImageDrawable(getResources().getDrawable(R.drawable.back));

					}else {

						File f=new File(aurl);

						if(f.isDirectory()){
							
							file_name.setText((String) list.get(position).get("fileName"));
							iv.setImageDrawable(getResources().getDrawable(R.drawable.folder));

						}else if(f.getName().endsWith(".mp3")||f.getName().endsWith(".MP3")){
							iv.setImageDrawable(getResources().getDrawable(R.drawable.app_music));
							
							String songName = getFileNameFromUrl(f.getName());
							if(songName != null) {
								file_name.setText((String) list.get(position).get("fileName"));
							}
						}

					}

				}

			}

			return convertView;
		}

	}
}
