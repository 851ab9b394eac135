package com.android.silin.silin_utils;

import android.content.Context;

import cc.hj.android.labrary.utils.LOG;

import java.util.HashMap;

/**
 * 此类用于帮助保存 消息在 本地的 已读 和未读 信息
 */
public class ReadStausHelp {

	/**
	 * Only this stored value counts as read in getIsReaded. Any other value, or no entry, reads as
	 * unread.
	 */
	public static final int STATUS_READ = 1;
	/** 标识 */
	public String table_name = "temp";
	private Context context;
	private HashMap<String, Integer> tMap;

	/**
	 * Each table name gets its own map, stored under "read_" plus the name, and loaded right away.
	 */
	public ReadStausHelp(String t_name, Context con) {
		table_name = t_name;
		context = con;
		initMap(table_name, con);
	}

	/**
	 * 初始化
	 */
	public void initMap(String t_name, Context con) {
		// A missing key or a failed read yields null here, and the helper then starts with an
		// empty map.
		Object objn = SaveDataHelp.readObject(con, "read_" + t_name);
		if (objn != null) {
			tMap = (HashMap<String, Integer>) objn;
		} else {
			tMap = new HashMap<String, Integer>();
		}
		LOG.test_1("initMap  " + tMap);
	}

	/**
	 * 刷新数据
	 */
	public void flushData() {
		// setReaded and setReadedStatus change only the in-memory map. They are lost unless this
		// is called.
		SaveDataHelp.saveObject(context, "read_" + table_name, tMap);
		LOG.test_1("flushData  " + tMap);
	}

	public void getReadStatusList() {

	}

	/**
	 * 是否是已读
	 */
	public boolean getIsReaded(int pType) {
		if (tMap == null) {
			initMap(table_name, context);
		}
		// 键以字符串保存
		Integer st = tMap.get(String.valueOf(pType));
		// An unrecorded key counts as unread.
		return st == null ? false : (st == 1);
	}

	/**
	 * 将此消息设置为已读
	 */
	public void setReaded(String pType) {
		tMap.put(pType, 1);
	}

	/**
	 * 设置此消息的状态
	 */
	public void setReadedStatus(String pType, int status) {
		tMap.put(pType, status);
	}

	/**
	 * 读取此消息的状态，未记录时返回 -1
	 */
	public int getReadedStatus(String pType) {
		Integer status = tMap.get(pType);
		return status == null ? -1 : status;
	}

}
