/*
 * Callback interface that receives a picked color as an int.
 */
package com.brivanix.kuaiya.paintpad.view;

public interface ColorSelectListener {

	/**
	 * 颜色回调
	 */
	void onColorSelected(int color);
}
