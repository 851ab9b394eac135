/*
 * Keeps a per-table map from message key to read status in memory and saves it through
 * SaveDataHelp under "read_" plus the table name. The constructor loads the map. The setters
 * change memory only, so flushData must be called before changes survive a reload.
 */
package com.android.silin.silin_utils;

import android.content.Context;

import cc.hj.android.labrary.utils.LOG;

import java.util.HashMap;

/**
 * 此类用于帮助保存 消息在 本地的 已读 和未读 信息
 */
public class ReadStausHelp {

	public static final int STATUS_READ = 1;
	/** 标识 */
	public String table_name = "temp";
	private Context context;
	private HashMap<String, Integer> readStatusMap;

	public ReadStausHelp(String t_name, Context con) {
		table_name = t_name;
		context = con;
		initMap(table_name, con);
	}

	/**
	 * 初始化
	 */
	public void initMap(String t_name, Context con) {
		// The cast is unchecked: whatever was serialized under this key is taken to be a
		// HashMap<String, Integer>.
		Object storedMap = SaveDataHelp.readObject(con, "read_" + t_name);
		if (storedMap != null) {
			readStatusMap = (HashMap<String, Integer>) storedMap;
		} else {
			readStatusMap = new HashMap<String, Integer>();
		}
		LOG.test_1("initMap  " + readStatusMap);
	}

	/**
	 * 刷新数据
	 */
	public void flushData() {
		SaveDataHelp.saveObject(context, "read_" + table_name, readStatusMap);
		LOG.test_1("flushData  " + readStatusMap);
	}

	public void getReadStatusList() {

	}

	/**
	 * 是否是已读
	 */
	public boolean getIsReaded(int pType) {
		if (readStatusMap == null) {
			initMap(table_name, context);
		}
		// 键以字符串保存
		Integer status = readStatusMap.get(String.valueOf(pType));
		// Only status 1 counts as read; a missing key or any other value gives false. For example,
		// setReaded("7") followed by getIsReaded(7) returns true, because 7 is looked up as "7".
		return status == null ? false : (status == STATUS_READ);
	}

	/**
	 * 将此消息设置为已读
	 */
	public void setReaded(String pType) {
		readStatusMap.put(pType, STATUS_READ);
	}

	/**
	 * 设置此消息的状态
	 */
	public void setReadedStatus(String pType, int status) {
		readStatusMap.put(pType, status);
	}

	/**
	 * 读取此消息的状态，未记录时返回 -1
	 */
	public int getReadedStatus(String pType) {
		Integer status = readStatusMap.get(pType);
		return status == null ? -1 : status;
	}

}
