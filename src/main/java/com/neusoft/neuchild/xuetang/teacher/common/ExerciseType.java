/*
 * Four exercise kinds as plain constants with no attached values.
 */
package com.neusoft.neuchild.xuetang.teacher.common;

public enum ExerciseType {
    PINYIN,
    HANZI,
    READING,
    ACCUMULATE
}
