/*
 * Passes a color picked in a ColorPickerDialog on to that dialog's own listener, then closes the
 * dialog.
 */
package com.brivanix.kuaiya.paintpad.view;

final class DialogColorListener implements ColorSelectListener {
	final ColorPickerDialog dialog;

	DialogColorListener(ColorPickerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onColorSelected(int color) {
		dialog.mListener.onColorSelected(color);
		dialog.dismiss();
	}
}
