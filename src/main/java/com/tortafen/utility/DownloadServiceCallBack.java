/*
 * Four notifications, each carrying a start mode and a Bundle of details: UI update, stopped
 * download, app restart and finish.
 */
package com.tortafen.utility;

import android.os.Bundle;

public interface DownloadServiceCallBack {

	void 	onUpdateUI(int startMode, Bundle bundle);
	void 	onStopDownload(int startMode, Bundle bundle);
	void 	onRestartApp(int startMode, Bundle bundle);
	void 	onFinish(int startMode, Bundle bundle);
	
}
