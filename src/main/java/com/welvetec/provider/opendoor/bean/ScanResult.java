package com.welvetec.provider.opendoor.bean;

/**
 * 扫描结果: one door found by a scan.
 */
public class ScanResult {
}
