/*
 * Process-wide singleton that wraps MediaFile recording and playback and switches audio between
 * speaker and earpiece. init keeps the application context and looks up the proximity sensor;
 * startRecord and startPlay call it lazily through checkInit. The isRecording and isPlaying flags
 * gate each start and stop, so repeated calls do nothing. Playback also starts proximity handling.
 * Stopping and destory put audio back in normal mode and unregister the sensor listener.
 */
package cn.branonex.common.voice;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;

import cn.branonex.common.voice.listener.VoicePlayListener;
import cn.branonex.common.voice.listener.VoiceRecordListener;

import com.dratetia.support.download.DownloadManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class VoiceRecorder {

	private static final String SETTING_OPEN_VOICE_MODE = "setting_open_voice_mode";//打开耳机模式
	private static final String SETTING_CONFIG_PREFS = "setting_config_prefs";//配置存储文件
	private static final String ERROR_NOT_INIT = "VoiceRecorder must be init before using";

	private Context mContext;
	/**
	 * Static, so after destory clears it the next init call runs its setup again.
	 */
	private volatile static boolean isInit = false;
	private volatile static VoiceRecorder instance;
	private boolean isPlaying;
	private boolean isRecording;

	private String currentMedia;

	private SensorManager sensorManager;
	private Sensor sensor;

	/**
	 * Records whether mListener is registered; getAndSet makes each register or unregister happen
	 * at most once per cycle.
	 */
	private AtomicBoolean sensorListenerisOpen = new AtomicBoolean(false);

	private VoiceRecorder() {
	}


	/**
	 * Double-checked locking; instance is volatile, so a thread that sees it non-null sees a fully
	 * built object.
	 */
	public static VoiceRecorder getInstance() {
		if (instance == null) {
			synchronized (VoiceRecorder.class) {
				if (instance == null) {
					instance = new VoiceRecorder();
				}
			}
		}
		return instance;
	}

	public void init(Context context) {
		// Only the first call after construction or destory does any work; later calls, even with
		// another context, are ignored.
		if (!isInit) {
			isInit = true;
			MediaFile.init();
			if (context != null) {
				// The application context is kept so the singleton does not hold on to an
				// activity.
				mContext = context.getApplicationContext();
			}
			if (mContext != null) {
				sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
				if (sensorManager != null) {
					mListener = new DistanceSensorListener();
					sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
				}
			}
		}
	}

	public void destory() {
		stopPlay();
		stopRecord();
		MediaFile.clean();
		// getAndSet(false) reads and clears the flag together, so unregister runs only if the
		// listener was registered.
		if (sensorListenerisOpen.getAndSet(false) && sensorManager != null) {
			sensorManager.unregisterListener(mListener);
		}
		recoverVoiceMode();
		// Flags are cleared only after stopPlay and stopRecord have used them; clearing isInit
		// lets a later init rebuild state.
		isInit = false;
		isRecording = false;
		isPlaying = false;
	}

	/**
	 * 获取分贝
	 */
	public int getRecordLevel() {
		return MediaFile.getrecordlevel();
	}

	/**
	 * 开始录音
	 */
	public boolean startRecord(int voiceRecordType, String recordFile, VoiceRecordListener voiceRecordListener) {
		checkInit();

		boolean status = false;
		if (!isRecording && mContext != null) {
			AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);


			// Recording runs in normal mode with the speakerphone on; stopRecord undoes this
			// through recoverVoiceMode.
			audioManager.setMode(AudioManager.MODE_NORMAL);

			audioManager.setSpeakerphoneOn(true);
			isRecording = true;
			// A return of 0 counts as success; isRecording is already true here whatever the
			// result, so stopRecord will still call stoprecord.
			status = MediaFile.startrecordex(recordFile, voiceRecordListener, voiceRecordType, 4) == 0;
		}

		return status;
	}

	/**
	 * 停止录音
	 */
	public boolean stopRecord() {
		// True when nothing was recording; false only when stoprecord returns a non-zero code.
		boolean status = true;
		if (isRecording) {
			recoverVoiceMode();
			isRecording = false;
			int ret = MediaFile.stoprecord();
			if (ret != 0) {
				status = false;
			}
		}
		return status;
	}

	/**
	 * 开始播放
	 */
	public boolean startPlay(int voiceRecordType, String playFile, VoicePlayListener voicePlayListener) {
		boolean status = false;
		if (!TextUtils.isEmpty(playFile)) {
			checkInit();
			// A second start while playing does not restart anything. For example, while a.amr
			// plays, asking for a.amr returns true and asking for b.amr returns false; a.amr keeps
			// playing in both cases.
			if (isPlaying) {
				status = playFile.equals(currentMedia);
			} else {
				// The route is set before playback starts, so the first sound already goes to the
				// chosen output.
				startDistanceetection();
				status = MediaFile.startplay(playFile, voicePlayListener, voiceRecordType) == 0;
				if (status) {
					isPlaying = true;
					currentMedia = playFile;
				}
			}
		}
		return status;
	}

	/**
	 * 停止播放
	 */
	public boolean stopPlay() {
		boolean status = true;
		// Nothing is touched before init or after destory, and the call then returns true.
		if (isInit() && isPlaying) {
			isPlaying = false;
			currentMedia = null;
			stopDistanceetection();
			int ret = MediaFile.stopplay();
			if (ret != 0) {
				status = false;
			}
		}
		return status;
	}

	/**
	 * 生成录音文件
	 */
	public File genericRecordFile() {
		DownloadManager downloadManager = DownloadManager.getInstance();
		String path = downloadManager.getSavePath();
		// Named only by the current time in milliseconds, so two calls in the same millisecond
		// give the same path.
		File destDir = new File(path, String.valueOf(System.currentTimeMillis()));
		return destDir;
	}

	private void checkInit() {
		if (!isInit()) {
			// Passes the stored context. If init was never called with one, this runs with null:
			// no context or sensor is kept, and startRecord then returns false.
			init(mContext);
		}
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public boolean isInit() {
		return isInit;
	}

	public boolean isRecording() {
		return isRecording;
	}

	public void recoverVoiceMode() {
		if (mContext != null) {
			AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(false);
		}
	}


	///////////////////////////////////////////////////////////////////////////////
	// 距离传感器感应，自动切换音频模式
	///////////////////////////////////////////////////////////////////////////////

	private void startDistanceetection() {
		boolean useSpeaker = getVoiceModeConfig();
		setVoiceMode(useSpeaker);
		// The listener is registered only when the stored flag is false (speaker route). With the
		// flag true, the earpiece route stays fixed and the sensor is not used.
		if (!useSpeaker && !sensorListenerisOpen.getAndSet(true) && sensor != null && sensorManager != null) {
			sensorManager.registerListener(mListener, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	private DistanceSensorListener mListener;

	private void stopDistanceetection() {
		recoverVoiceMode();
		// Uses the same condition as startDistanceetection, re-reading the stored flag.
		if (!getVoiceModeConfig() && sensorListenerisOpen.getAndSet(false) && sensorManager != null) {
			sensorManager.unregisterListener(mListener);
		}
	}


	private class DistanceSensorListener implements SensorEventListener {

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (sensor != null && mContext != null) {
				float distance = event.values[0];
				AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
				if (distance >= sensor.getMaximumRange()) {// 设置扬声器 没有遮挡物
					// The mode is set only when it differs, so a run of readings in the same state
					// makes no further audio calls.
					if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
						audioManager.setMode(AudioManager.MODE_NORMAL);
						audioManager.setSpeakerphoneOn(true);
					}
				} else {// 其他：听筒模式
					// MODE_IN_COMMUNICATION does not exist before HONEYCOMB, so MODE_IN_CALL is
					// used there.
					int mode = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? AudioManager.MODE_IN_CALL : AudioManager.MODE_IN_COMMUNICATION;
					if (audioManager.getMode() != mode) {
						audioManager.setMode(mode);
						audioManager.setSpeakerphoneOn(false);
					}
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	}


	/**
	 * 获取配置文件中的音频模式
	 * true:听筒模式
	 * false:扬声器模式
	 */
	private boolean getVoiceModeConfig() {
		if (mContext != null) {
			// A missing preference counts as false, which means the speaker route with proximity
			// switching.
			return mContext.getSharedPreferences(SETTING_CONFIG_PREFS, Context.MODE_PRIVATE).getBoolean(SETTING_OPEN_VOICE_MODE, false);
		}
		return false;
	}

	/**
	 * 配置音频模式
	 * true:听筒模式
	 * false:扬声器模式
	 */
	private void setVoiceMode(Boolean useSpeaker) {
		// A null argument falls back to the stored setting; the one caller here always passes a
		// value.
		if (useSpeaker == null) {
			useSpeaker = getVoiceModeConfig();
		}
		if (mContext != null) {
			AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			if (useSpeaker) {// 听筒
				// 11 is HONEYCOMB, the same version split as in the sensor listener.
				audioManager.setMode(Build.VERSION.SDK_INT < 11 ? AudioManager.MODE_IN_CALL
						: AudioManager.MODE_IN_COMMUNICATION);
				audioManager.setSpeakerphoneOn(false);
			} else {// 扬声器
				audioManager.setMode(AudioManager.MODE_NORMAL);
				audioManager.setSpeakerphoneOn(true);
			}
		}
	}
}
