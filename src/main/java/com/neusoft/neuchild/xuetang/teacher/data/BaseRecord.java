package com.neusoft.neuchild.xuetang.teacher.data;

import java.io.Serializable;

/**
 * An entry of a homework page: the homework, the hand-in, a recording or a composition.
 */
public class BaseRecord implements Serializable {
}
