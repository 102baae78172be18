package com.valronor.universal.adapter;

/**
 * 兴趣领域二级菜单：InterAreaActivity declares a field of this type but never builds one.
 */
public class InterestLv2Adapter {
}
