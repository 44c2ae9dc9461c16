/*
 * Callback pair reporting how a download ended, each with a message.
 */
package com.tallara.update;

public interface DonwLoadListener {
	void downLoadSuccess(String msg);

	void downLoadFail(String msg);
}
