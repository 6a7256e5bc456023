/*
 * Builds the update prompt as an AlertDialog inside a DialogFragment, so the fragment manager
 * controls its showing, and both buttons close it through dismiss().
 */
package com.pelnodor.version.update;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.pelnodor.R;

/**
 * 新版本提示框：arguments 里 "updateMessage" 是更新说明，"url" 是安装包地址；
 * 确定后由 DownloadService 下载并安装。
 */
public class Dialog extends DialogFragment {

	@Override
	public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
		// The fragment must be given its arguments before it is shown, since the message is read
		// from them when the dialog is built.
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.newUpdateAvailable)
				.setMessage(getArguments().getString("updateMessage"))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The url is read from the arguments only on the click and passed on under
						// the same key the service reads.
						Intent intent = new Intent(getActivity(), DownloadService.class);
						intent.putExtra("url", getArguments().getString("url"));
						getActivity().startService(intent);
						dismiss();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
					}
				}).create();
	}
}
