package com.neusoft.neuchild.data;

import java.io.Serializable;

/**
 * A story role shown as an avatar in the store's category lists.
 */
public class CategoryRoleAvatar implements Serializable {
}
