package com.neusoft.neuchild.xuetang.teacher.data;

import java.io.Serializable;

/**
 * An entry of a class-circle list: a moment, the user header or the list footer.
 */
public class BaseItem implements Serializable {
}
