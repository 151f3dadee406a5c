package com.neusoft.neuchild.activity;

/**
 * Writing a comment on a pad: the same form, shown as a dialog over the book page (its manifest
 * theme).
 */
public class SendCommentForPadActivity extends SendCommentActivity {
}
