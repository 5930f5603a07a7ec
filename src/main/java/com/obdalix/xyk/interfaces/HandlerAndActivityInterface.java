package com.obdalix.xyk.interfaces;

/**
 * 
 *         <p>
 *         HandlerAndActivityInterface
 *         </p>
 *         <p>
 *         handler与activity接口
 *         </p>
 */
public interface HandlerAndActivityInterface {
	/**
	 * 
	 * @param action
	 *            执行操作
	 * @param data
	 *            附带信息
	 */
	public void send(int action, Object data);

}
