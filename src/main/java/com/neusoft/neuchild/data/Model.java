package com.neusoft.neuchild.data;

/**
 * An answer that carries only its status.
 */
public class Model extends BaseModel {
}
