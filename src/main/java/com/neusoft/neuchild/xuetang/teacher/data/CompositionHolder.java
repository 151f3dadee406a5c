package com.neusoft.neuchild.xuetang.teacher.data;

/**
 * The placeholder entry of a moment list that no delegate draws.
 */
public class CompositionHolder extends BaseItem {
}
