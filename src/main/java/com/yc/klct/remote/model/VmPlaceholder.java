package com.yc.klct.remote.model;

/**
 * 占位类
 */
public class VmPlaceholder {
}
