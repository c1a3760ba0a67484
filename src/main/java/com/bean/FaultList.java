package com.bean;

/**
 * 故障清单。调用处只创建它，不读写任何内容。
 */
public class FaultList {
}
