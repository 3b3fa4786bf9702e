package com.jalrimex.activity.bean;

/**
 * 微话栏目页UI的卡片数据类（已抽象）
 */
public abstract class MicroSliderCardBean {
}
