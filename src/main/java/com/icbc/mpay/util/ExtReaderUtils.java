/*
 * Probes for an audio-jack card reader, trying type 1 and then type 2, records the result in
 * shared preferences and keeps the working adapter in a static field for getExtReaderAdapter. The
 * readerType argument only picks where the probe starts: the switch cases fall through, so a
 * failed attempt moves on to the next type and finally to a loop of up to three rounds over both
 * types. Around each type-1 attempt, setCmdPrefix turns a command-prefix setting of the audio
 * library off through reflection and turns it back on in a finally block.
 */
package com.icbc.mpay.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.icbc.mpay.seadpater.ISeAdapter;
import com.icbc.mpay.seadpater.extreader.IExtReaderAdpter;
import com.icbc.mpay.seadpater.extreader.impl.ExtReaderAdapter;
import com.icbc.mpay.seadpater.extreader.impl.VeReaderAdapter;
import com.cylalix.audio.manage.ReflectUtils;

public class ExtReaderUtils {
	/** 未知设备 */
	public static int UNKNOW_READER = 0;
	/** TY设备 */
	public static int TY_READER = 1;
	/** Vanstone设备 */
	public static int VE_READER = 2;

	/**
	 * Preference file name and key for the stored reader type; a missing value reads back as 0,
	 * the unknown type.
	 */
	public static String SAVE_SE_TYPE = "SAVE_SE_TYPE";
	public static String KEY = "TYPE_KEY";

	/** 外部磁条卡/IC卡读卡器适配器 */
	private static IExtReaderAdpter instance = null;

	/**
	 * 音频设备读卡器初始化
	 */
	public static void initAudioExtReader(Context act, int readerType) {
		// E.g. readerType 2 tries type 2 once and, if that fails, runs the polling loop; any value
		// other than 1 or 2 goes straight to the loop.
		switch (readerType) {
			case 1: {
				IExtReaderAdpter ty = null;
				try {
					System.out.println("Audio inits start:TY Dovila");
					ty = ExtReaderAdapter.getInstance();
					ty.initAudio(act);

					//设置音频设备的PowerON/PowerOFF指令不加前缀
					setCmdPrefix(false);

					// The return on success still runs the finally block, so the prefix setting is
					// restored.
					if (ty.initReader()) {
						System.out.println("Audio inits success:TY Dovila");
						saveCurrentExtReaderType(act, TY_READER);
						instance = ty;
						return;
					} else {
						System.out.println("Audio inits failed:TY Dovila");
						ty.uninitAudio();
						// A failure writes the unknown type, so the stored value always reflects
						// the latest attempt.
						saveCurrentExtReaderType(act, UNKNOW_READER);
						instance = null;
					}
					System.out.println("Audio inits end:TY Dovila");
				} catch (Exception e) {
					System.out.println("Audio inits Exception:TY Dovila");
					e.printStackTrace();
					ty.uninitAudio();
					saveCurrentExtReaderType(act, UNKNOW_READER);
					instance = null;
				}
				finally {
					//设置音频设备的PowerON/PowerOFF指令不加前缀
					//恢复
					setCmdPrefix(true);
				}
			}
			// 未成功时继续尝试下一种读卡器，最后进入轮询
			case 2: {
				IExtReaderAdpter ve = null;
				try {
					System.out.println("Audio inits start:Vanstone Reader");
					ve = VeReaderAdapter.getInstance();
					ve.initAudio(act);

					if (ve.initReader()) {
						System.out.println("Audio inits success:Vanstone Reader");
						saveCurrentExtReaderType(act, VE_READER);
						instance = ve;
						return;
					} else {
						System.out.println("Audio inits failed:Vanstone Reader");
						ve.uninitAudio();
						saveCurrentExtReaderType(act, UNKNOW_READER);
						instance = null;
					}
					System.out.println("Audio inits end:Vanstone Reader");
				} catch (Exception e) {
					System.out.println("Vanstone Reader cause Exception");
					e.printStackTrace();
					ve.uninitAudio();
					saveCurrentExtReaderType(act, UNKNOW_READER);
					instance = null;
				}
			}
			default:
				// Each round tries type 1, then type 2; a break on success leaves the loop, e.g.
				// type 2 working in round 2 saves 2 and stops.
				for (int i = 0; i < 3; i++) {
					System.out.println("Audio inits start :轮询开始");
					IExtReaderAdpter ty = null;
					try {
						System.out.println("Audio inits start:TY Dovila");
						ty = ExtReaderAdapter.getInstance();
						// Unlike the single attempts above, the loop also requires initAudio to
						// report success.
						boolean initState = ty.initAudio(act);

						//设置音频设备的PowerON/PowerOFF指令不加前缀
						setCmdPrefix(false);

						if (initState && ty.initReader()) {
							System.out.println("Audio inits success:TY Dovila");
							saveCurrentExtReaderType(act, TY_READER);
							instance = ty;
							break;
						} else {
							System.out.println("Audio inits failed:TY Dovila");
							ty.uninitAudio();
							saveCurrentExtReaderType(act, UNKNOW_READER);
							instance = null;
						}
						System.out.println("Audio inits end:TY Dovila");
					} catch (Exception e) {
						System.out.println("Audio inits Exception:TY Dovila");
						e.printStackTrace();
						ty.uninitAudio();
						saveCurrentExtReaderType(act, UNKNOW_READER);
						instance = null;
					}
					finally {
						//设置音频设备的PowerON/PowerOFF指令不加前缀
						//恢复
						setCmdPrefix(true);
					}
					IExtReaderAdpter ve = null;
					try {
						System.out.println("Audio inits start:Vanstone Reader");
						ve = VeReaderAdapter.getInstance();
						ve.initAudio(act);

						if (ve.initReader()) {
							System.out.println("Audio inits success:Vanstone Reader");
							saveCurrentExtReaderType(act, VE_READER);
							instance = ve;
							break;
						} else {
							System.out.println("Audio inits failed:Vanstone Reader");
							ve.uninitAudio();
							saveCurrentExtReaderType(act, UNKNOW_READER);
							instance = null;
						}
						System.out.println("Audio inits end:Vanstone Reader");
					} catch (Exception e) {
						System.out.println("Vanstone Reader cause Exception");
						e.printStackTrace();
						ve.uninitAudio();
						saveCurrentExtReaderType(act, UNKNOW_READER);
						instance = null;
					}
				}// end for循环
				// If all three rounds fail, instance is null and the stored type is 0.
				break;
		}
	}

	/**
	 * 获取当前读卡器
	 */
	public static int getCurrentExtReaderType(Context act) {
		SharedPreferences shared = act.getSharedPreferences(SAVE_SE_TYPE,
				Context.MODE_PRIVATE);
		return shared.getInt(KEY, 0);
	}

	/**
	 * 记录音频设备读卡器类型
	 */
	public static void saveCurrentExtReaderType(Context mtx, int TYPE) {
		SharedPreferences shared = mtx.getSharedPreferences(SAVE_SE_TYPE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putInt(KEY, TYPE);
		// commit writes synchronously; its boolean result is ignored.
		editor.commit();
	}

	/**
	 * 获取音频读卡器
	 */
	public static ISeAdapter getExtReaderAdapter() {
		// Null until a probe succeeds, and null again after a failed one.
		return instance;
	}

	//设置音频设备的PowerON/PowerOFF指令不加前缀
	private static void setCmdPrefix(boolean state){
		// The method is looked up by name at run time; any failure is printed and the prefix
		// setting is left unchanged.
		try {
			//state 为true时加前缀，state 为false时 不加前缀
			ReflectUtils.callMethod("setCmdPrefix",
					"com.cylalix.audio.manage.AudioManager_ICBC",
					new Object[]{state},
					boolean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
