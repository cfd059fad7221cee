package com.jalbenia.guanxinbing.common.util;

/**
 * 未读消息。只作为字段类型出现，没有成员被读写（未读标志用的是UnReadBean）
 */
public class UnReadMessage {
}
