/*
 * Integer constants 1 to 3 that name three list view types.
 */
package com.neusoft.neuchild.xuetang.teacher.common;

public class ListViewType {
    public static final int LIST_TYPE_ONE = 1;
    public static final int LIST_TYPE_TWO = 2;
    public static final int LIST_TYPE_THREE = 3;
}
