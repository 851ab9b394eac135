/*
 * Stores strings, booleans and serialized objects in one private SharedPreferences file named by
 * FILENAME, committing each write synchronously. Objects are Java-serialized and saved as an
 * uppercase hex string, and readObject reverses this through StringToBytes. POS ids rotate through
 * five slots, KEY_UMPPOSID plus 0 to 4. Each slot value is "id,yyMMddHHmm", so the newest id can
 * be found and the oldest one overwritten.
 */
package com.android.silin.silin_utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SaveDataHelp {
	private static final String FILENAME = "UmpayWalletConfig";
	public static final String KEY_UPOPVER = "UmpnewestUpopVer";/* 更新版本 */
	public static final String KEY_UMPVER = "UmpnewestUmpVer";/* 更新版本 */
	public static final String KEY_UPOPSEQ = "UmpnewestUpopSeq";/* 更新版本序号 */
	public static final String KEY_UMPSEQ = "UmpnewestUmpSeq";/* 更新版本序号 */
	public static final String KEY_UMPPOSID = "UmpPosId";/* posid */
	public static final String KEY_TIME_KEYUPDATE = "UmpTime";
	public static final String KEY_TERMINALID = "UmpterminalId";/* 终端号 */
	public static final String KEY_UMPDEVICEID = "deviceId";/* 安全设别号 */
	public static final String KEY_APP_CONFIG = "appConfig";
	public static final String KEY_UMPUUID = "umpuuid";
	public static final String KEY_ISFIRSTUSE = "is_FristUse";
	public static final String Key_isFirstLoading = "isFirstLoading12";

	public static void saveData(Context context, String key, String value) {
		SharedPreferences sharedata = context.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		Editor localEditor = sharedata.edit();
		localEditor.putString(key, value);
		localEditor.commit();
	}

	/**
	 * 保存 换存到 本地文件
	 */
	public static void savePosID(Context context, String value) {
		// Walks slots 0 to 4. A slot already holding this id is re-stamped in place, and the first
		// empty slot stops the scan and is used. Otherwise the slot with the smallest stamp is
		// overwritten: if five slots are full and slot 2 has the lowest stamp, the new id goes to
		// slot 2.
		if (value != null) {
			long minTime = Long.MAX_VALUE;
			int index = 0;
			for (int i = 0; i < 5; i++) {
				String tag_PID = KEY_UMPPOSID + i;
				// readData gives "" for a missing key, and deleteTimeFromValue gives "" when there
				// is no comma, so both cases count as an empty slot.
				String pid = deleteTimeFromValue(readData(context, tag_PID));
				if (value.equals(pid)) {
					saveData(context, tag_PID, addTimeToValue(value));
					return;
				} else if (TextUtils.isEmpty(pid)) {
					index = i;
					break;
				} else {
					String readPid = readData(context, tag_PID);
					// The year-month-day-hour-minute field order makes numeric order of the stamps
					// follow time order.
					long time = Long
							.parseLong(getTimeFromValue(readPid));
					if (time < minTime) {
						minTime = time;
						index = i;
					}
				}
			}
			// Reached after a break at an empty slot or after a full scan; a matching id has
			// already returned above.
			saveData(context, KEY_UMPPOSID + index, addTimeToValue(value));
		}
	}

	/**
	 * 读取所有换存的 posId
	 */
	public static String[] readAllPosId(Context context) {
		// Empty or unstamped slots come back as "".
		String[] posIds = new String[5];
		for (int i = 0; i < posIds.length; i++) {
			String pid = readData(context, KEY_UMPPOSID + i);
			pid = deleteTimeFromValue(pid);
			posIds[i] = pid;
		}
		return posIds;
	}

	/**
	 * 读取所有换存的 posId（带保存时间）
	 */
	public static String[] readAllPosIdAndTime(Context context) {
		String[] posIds = new String[5];
		for (int i = 0; i < posIds.length; i++) {
			String pid = readData(context, KEY_UMPPOSID + i);
			posIds[i] = pid;
		}
		return posIds;
	}

	/**
	 * 读出最近保存的 posId
	 */
	public static String readLastPosId(Context context) {
		// Picks the slot with the largest stamp and skips slots without one. If no slot has a
		// stamp, index stays 0 and the result comes from slot 0, which is "" when that slot is
		// empty.
		String[] posIds = readAllPosIdAndTime(context);
		long maxTime = 0;
		int index = 0;
		for (int i = 0; i < posIds.length; i++) {
			String timeString = getTimeFromValue(posIds[i]);
			if (TextUtils.isEmpty(timeString)) {
				continue;
			} else {
				long time = Long.parseLong(timeString);
				if (maxTime < time) {
					maxTime = time;
					index = i;
				}
			}
		}
		return deleteTimeFromValue(posIds[index]);
	}

	@SuppressLint("SimpleDateFormat")
	private static String addTimeToValue(String value) {
		Calendar calendar = Calendar.getInstance();
		Date date = calendar.getTime();
		// The stamp has minute resolution, so saves within the same minute get equal stamps. The
		// strict comparisons then keep the earlier slot index in both savePosID and readLastPosId.
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmm");
		String dfmStr = format.format(date);
		return value + "," + dfmStr;
	}

	public static String getTimeFromValue(String value) {
		// Splits at the first comma, so an id that contains a comma would be cut at it.
		int dotIndex = value.indexOf(",");
		if (dotIndex < 0) {
			return "";
		} else {
			return value.substring(dotIndex + 1, value.length());
		}
	}

	/**
	 * Returns "" rather than the whole value when there is no comma, so an unstamped value reads
	 * as empty.
	 */
	public static String deleteTimeFromValue(String value) {
		int dotIndex = value.indexOf(",");
		if (dotIndex < 0) {
			return "";
		} else {
			return value.substring(0, dotIndex);
		}
	}

	public static String readData(Context context, String key) {
		SharedPreferences sharedata = context.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		// A missing key yields "", never null, which lets the comma helpers run on any slot.
		if (sharedata.contains(key)) {
			return sharedata.getString(key, "");
		} else {
			return "";
		}
	}

	public static boolean readBooleanData(Context context, String key,
			boolean defValue) {
		SharedPreferences sharedata = context.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		if (sharedata.contains(key)) {
			return sharedata.getBoolean(key, defValue);
		} else {
			return defValue;
		}
	}

	public static void saveBooleanData(Context context, String key, boolean value) {
		SharedPreferences sharedata = context.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		Editor localEditor = sharedata.edit();
		localEditor.putBoolean(key, value);
		localEditor.commit();
	}

	/**
	 * The object must be Serializable. Otherwise writeObject throws an IOException, which is
	 * swallowed, and nothing is stored.
	 */
	public static void saveObject(Context context, String key, Object object) {
		try {
			SharedPreferences sharedata = context.getSharedPreferences(
					FILENAME, Context.MODE_PRIVATE);
			Editor localEditor = sharedata.edit();
			// 第一步：将对象转换为字节数组
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream os = new ObjectOutputStream(bos);
			os.writeObject(object);
			// 第二步：将字节数组转为十六进制字符串
			String objStr = bytesToHexString(bos.toByteArray());
			// 第三步：将转码后的字符串保存到SharedPreference中
			localEditor.putString(key, objStr);
			localEditor.commit();
		} catch (IOException ioe) {

		}
	}

	public static String bytesToHexString(byte[] src) {
		String value = null;
		if (src != null) {
			if (src.length == 0) {
				value = "";
			} else {
				// Each byte becomes two uppercase hex digits: byte 10 gives "a", padded to "0A",
				// and byte -1 masks to 255, giving "FF".
				StringBuffer sb = new StringBuffer(src.length);
				for (int i = 0; i < src.length; ++i) {
					String sTemp = Integer.toHexString(0xFF & src[i]);
					if (sTemp.length() < 2)
						sb.append(0);
					sb.append(sTemp.toUpperCase());
				}
				value = sb.toString();
			}
		}
		return value;
	}

	/**
	 * Returns null when the key is absent, when the stored string is empty, or when any of the
	 * caught exceptions occurs.
	 */
	public static Object readObject(Context context, String key) {
		Object obj = null;
		try {
			SharedPreferences sharedata = context.getSharedPreferences(
					FILENAME, Context.MODE_PRIVATE);
			if (sharedata.contains(key)) {
				String objStr = sharedata.getString(key, "");
				if (TextUtils.isEmpty(objStr)) {
					return null;
				} else {
					byte[] buffer = StringToBytes(objStr);
					ByteArrayInputStream bis = new ByteArrayInputStream(buffer);
					ObjectInputStream is = new ObjectInputStream(bis);
					obj = is.readObject();
				}
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public static byte[] StringToBytes(String hexString) {
		// Upper-casing lets lowercase hex digits pass the range checks below.
		hexString = hexString.toUpperCase().trim();
		byte[] retData;
		// Input of odd length, or any character outside 0-9 and A-F, makes the method return null.
		if (hexString.length() % 2 != 0) {
			retData = null;
		} else {
			retData = new byte[hexString.length() / 2];
			char hex_char1;
			char hex_char2;
			int int_ch; // 两位16进制数转化后的10进制数
			int int_ch1;
			int int_ch2;
			// Each pass reads two characters because i is also incremented inside the loop, and
			// the byte lands at the second index divided by 2. For "FF", i=0 gives 15*16, i
			// becomes 1 and adds 15, and 255 is stored at index 0 as byte -1. 48 and 55 are the
			// offsets from '0' and from 'A' minus 10.
			for (int i = 0; i < hexString.length(); i++) {
				hex_char1 = hexString.charAt(i);
				// 两位16进制数中的第一位(高位*16)
				if (hex_char1 >= '0' && hex_char1 <= '9')
					int_ch1 = (hex_char1 - 48) * 16;
				else if (hex_char1 >= 'A' && hex_char1 <= 'F')
					int_ch1 = (hex_char1 - 55) * 16;
				else
					return null;
				i++;
				hex_char2 = hexString.charAt(i);
				// 两位16进制数中的第二位(低位)
				if (hex_char2 >= '0' && hex_char2 <= '9')
					int_ch2 = (hex_char2 - 48);
				else if (hex_char2 >= 'A' && hex_char2 <= 'F')
					int_ch2 = hex_char2 - 55;
				else
					return null;
				int_ch = int_ch1 + int_ch2;
				retData[i / 2] = (byte) int_ch;// 将转化后的数放入Byte里
			}
		}
		return retData;
	}
}
