package app.chat;

import app.message.ClipCanvas;

/**
 * 保存组件的文本
 */
public final class TextHolder {

	// 保存的文本
	private String text = "";

	String[] lines = null;

	/**
	 * 计算字符串长度
	 * 
	 * @param canvas
	 *            画笔
	 * @param maximumWidth
	 *            最大长度
	 * @return 最大长度
	 */
	public final int measureText(ClipCanvas canvas, int maximumWidth) {
		return canvas.measureEllipsized(text, maximumWidth);
	}

	/**
	 * get text data
	 * 
	 * @return 文本
	 */
	public final String getText() {
		return text;
	}

	/**
	 * 设置文本信息
	 * 
	 * @param value
	 *            文本值
	 */
	public final void setText(String value) {
		// null becomes "", so text is never null and hasText, getMasked and measureText need no
		// null checks.
		if (value == null) {
			value = "";
		}
		// 若文本发生变化
		if (!value.equals(text)) {
			// 更新保存的文本
			text = value;
		}
	}

	/**
	 * 返回隐藏字符的字符串
	 * 
	 * @return 掩码后的字符串
	 */

	public final String getMasked() {
		// One asterisk per char, so the mask length matches the text length in chars.
		char[] mc = new char[text.length()];
		for (int i = 0; i < text.length(); i++) {
			mc[i] = '*';
		}
		return new String(mc);
	}

	/**
	 * 是否有文本
	 * 
	 * @return 是否有文本
	 */
	public final boolean hasText() {
		return !"".equals(text);
	}
}
