// Stand-in for the maker's Bluetooth door library (com.welvetec.qdaccess): a pass record read from a door.
// The door stand-in keeps no records, so none is ever made.
package com.welvetec.qdaccess;

public class QDPassRecordEntity {
}
