/*
 * Empty Serializable base for the reply beans.
 */
package com.lorvedex.xiaoyu.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
}
