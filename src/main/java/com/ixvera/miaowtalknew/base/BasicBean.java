package com.ixvera.miaowtalknew.base;

import java.io.Serializable;

/**
 * 基类对象
 */
public class BasicBean implements Serializable {


}
