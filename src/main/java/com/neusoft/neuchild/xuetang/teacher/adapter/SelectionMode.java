/*
 * Selection modes; NONE turns selection off, the other two show checkboxes.
 */
package com.neusoft.neuchild.xuetang.teacher.adapter;

public enum SelectionMode {

	NONE, DOWNLOAD, DELETE
}
