package com.soltaren.view;

/**
 * 选择车辆弹窗
 */
public class ChooseCarWindow {
}
