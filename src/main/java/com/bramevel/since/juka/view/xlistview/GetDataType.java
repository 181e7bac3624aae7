/*
 * Integer codes that mark first load, refresh and load-more data requests.
 */
package com.bramevel.since.juka.view.xlistview;

public class GetDataType {

	public static final int FIRST_GET_DATA = 0x01; // 第一次获取数据、恢复现场（如:服务器挂了）

	public static final int REFRESH_GET_DATA = 0x02; // 刷新

	public static final int LOAD_GET_DATA = 0x03; // 加载更多

}
