package com.galnefen.kindergarten.view;

/**
 * 状态变化监听
 */
public interface OnChangedListener
{
	/**
	 * @param flag:区分是哪一项的监听
	 * @param CheckState:是否选中
	 */
	public void OnChanged(String flag,boolean CheckState);
}
