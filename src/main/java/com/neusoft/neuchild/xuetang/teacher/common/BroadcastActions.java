/*
 * String constants used as broadcast action names. A sender and a receiver are matched only by
 * exact string equality, so both sides must use these constants.
 */
package com.neusoft.neuchild.xuetang.teacher.common;

public class BroadcastActions {
    /**
     * Changing any value here breaks receivers that still register the old string. The values are
     * plain keys and carry no data of their own.
     */
    public static final String ACTION_BROADCAST_EVERYDAY_UPDATE = "xt_broadcast_local_everyday_update";

    public static final String ACTION_CLASS_INFO_CHANGED = "xt_local_broadcast_action_class_info_changed";
    public static final String ACTION_CHANGE_MONITOR = "xt_local_broadcast_action_change_monitor";
    public static final String ACTION_EXIT_APP = "xt_local_exit_app";
    public static final String ACTION_TEACHER_CHANGE_NAME = "xt_action_teacher_changename";
    public static final String ACTION_CHANGE_STUDENT  = "xt_action_change_student";
    public static final String ACTION_REFRESH_STUDENT_LIST  = "xt_action_refresh_student_list";
    public static final String ACTION_CHANGE_STUDENT_NUM = "xt_action_change_student_num";
    public static final String ACTION_STUDENT_CHANGE_INFO  = "xt_action_student_change_info";
    public static final String ACTION_STUDENT_CHANGE_SEX  = "xt_action_student_change_sex";
}
