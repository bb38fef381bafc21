package com.melvilin.exchange.bll.listener;

import com.melvilin.exchange.bll.ClientReceive;
import com.melvilin.exchange.model.Document;

/**
 * 下载监听器：由调用方实现并交给接收器。
 */
public interface DownLoadListener {
	/**
	 * 公文及其附件已下载，在向服务端提交接收确认之前调用
	 */
	void afterDownload(Document document, ClientReceive receiver);

	/**
	 * 接收确认提交失败
	 */
	void commitFailed(String unid, Exception e, ClientReceive receiver);

	/**
	 * 接收失败后向服务端报告错误也失败
	 */
	void rollbackFailed(String unid, Exception e, ClientReceive receiver);
}
