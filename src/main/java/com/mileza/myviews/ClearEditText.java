/*
 * An auto-complete text field that shows a clear icon at its right edge only while it has focus
 * and holds text, and empties itself when that icon is tapped. One TextWatcher, added in init,
 * handles every edit: it can regroup the text into blocks of four, then updates the icon and fires
 * EmptyInterface when the text goes from non-empty to empty. The formatting flag keeps the watcher
 * from acting on its own rewrite, and wasEmpty carries the previous emptiness from one edit to the
 * next.
 */
package com.mileza.myviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * 带清除按钮的输入框：有内容且有焦点时右侧显示清除图标，点它清空内容。
 * 内容变为空时回调EmptyInterface。showType为true时按银行卡号每4位加一个空格显示。
 */
public class ClearEditText extends AutoCompleteTextView {
	/**
	 * 是否按卡号格式显示（每4位一个空格）
	 */
	public boolean showType = false;

	private Drawable clearDrawable;
	private EmptyInterface emptyInterface;
	// 正在格式化文字，避免TextWatcher重入
	private boolean formatting = false;
	/**
	 * Emptiness after the last handled edit, compared with the new state so doEmpty fires only on
	 * the transition and not on every edit that leaves the field empty.
	 */
	private boolean wasEmpty = true;

	public ClearEditText(Context context) {
		super(context);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The layout's right drawable is the clear icon; without one the system delete icon is used.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(android.R.drawable.ic_delete);
		}
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
				clearDrawable.getIntrinsicHeight());
		// Seeds wasEmpty from any text set by the layout, so a field that starts filled still
		// reports its first clearing.
		wasEmpty = getText().length() == 0;
		setClearIconVisible(false);
		addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The nested call caused by s.replace in formatCardNumber exits here, and the
				// outer call goes on to update the icon and emptiness.
				if (formatting) {
					return;
				}
				if (showType) {
					formatCardNumber(s);
				}
				boolean empty = s.length() == 0;
				setClearIconVisible(hasFocus() && !empty);
				// Called once each time the content goes from something to nothing.
				if (empty && !wasEmpty && emptyInterface != null) {
					emptyInterface.doEmpty();
				}
				wasEmpty = empty;
			}
		});
	}

	/**
	 * 每4位加一个空格，光标留在原来的数字后面
	 */
	private void formatCardNumber(Editable s) {
		String text = s.toString();
		int cursor = getSelectionEnd();
		if (cursor < 0 || cursor > text.length()) {
			cursor = text.length();
		}
		// Counts the characters before the cursor that stay after formatting.
		int keptBeforeCursor = 0;
		StringBuilder raw = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == ' ') {
				continue;
			}
			raw.append(c);
			if (i < cursor) {
				keptBeforeCursor++;
			}
		}
		StringBuilder formatted = new StringBuilder();
		int newCursor = 0;
		for (int i = 0; i < raw.length(); i++) {
			if (i > 0 && i % 4 == 0) {
				formatted.append(' ');
			}
			formatted.append(raw.charAt(i));
			// Example: "12345" with the cursor at 5 keeps 5 digits before it and becomes "1234 5",
			// and the cursor lands at 6, after the 5.
			if (i < keptBeforeCursor) {
				newCursor = formatted.length();
			}
		}
		// Text that is already grouped is left untouched, so no replace or cursor move happens.
		if (formatted.toString().equals(text)) {
			return;
		}
		formatting = true;
		s.replace(0, s.length(), formatted);
		formatting = false;
		setSelection(Math.min(newCursor, s.length()));
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setClearIconVisible(focused && getText().length() > 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The right drawable is non-null only while the icon is shown, so taps are checked against
		// the icon only when it is visible.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// The icon occupies the right edge between the padding and the text area.
			int right = getWidth() - getPaddingRight();
			int left = right - clearDrawable.getBounds().width();
			if (event.getX() >= left && event.getX() <= right) {
				// Clearing runs the TextWatcher, which hides the icon and fires doEmpty if there
				// was text.
				setText("");
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null,
				drawables[3]);
	}

	/**
	 * 设置内容被清空时的回调
	 */
	public void setEmptyInterface(EmptyInterface emptyInterface) {
		this.emptyInterface = emptyInterface;
	}

	/**
	 * 内容清空回调
	 */
	public interface EmptyInterface {
		public void doEmpty();
	}
}
