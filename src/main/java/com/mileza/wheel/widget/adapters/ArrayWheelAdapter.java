/*
 * Wraps an array for WheelView, giving its length as the item count and each element's text, with
 * a null array, a null element or an out-of-range index shown as empty.
 */
package com.mileza.wheel.widget.adapters;

import android.content.Context;

/**
 * 数组数据的滚轮适配器，每项显示元素的toString()
 */
public class ArrayWheelAdapter<T> {
	private T[] items;

	/**
	 * The texts are drawn by WheelView itself, so the context is not kept.
	 */
	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	/**
	 * 第index项的文字，越界或为null时返回空串
	 */
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return "";
		}
		T item = items[index];
		// CharSequence elements are returned as they are, so styled text keeps its spans.
		if (item instanceof CharSequence) {
			return (CharSequence) item;
		}
		return item == null ? "" : item.toString();
	}
}
