package com.solvodor.watchmanager.market;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.solvodor.iwds.utils.IwdsLog;
import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.app.SimpleImplListener;

/**
 * Drives the send and install dialogs for an install request.
 */
final class DownloadFinishFragment$3$2 extends SimpleImplListener.SimpleAppCallback {

	final DownloadFinishFragment$3 this$1;

	DownloadFinishFragment$3$2(DownloadFinishFragment$3 downloadfinishmanagerfragment$31) {
		super();
		this$1 = downloadfinishmanagerfragment$31;
	}

	@Override
	public final void onDoneInstallApp(String pkgName, int resultCode) {

		IwdsLog.d(DownloadFinishFragment.TAG, (new StringBuilder("install app ---> packageName: "))
				.append(pkgName).append("  returnCode: ").append(resultCode).toString());
		// instDialog exists only after a progress callback reached 100; a reply without one has
		// none to dismiss.
		if (this$1.this$0.instDialog != null) {
			this$1.this$0.instDialog.dismiss();
		}
		// Result code 1 counts as success; the stored status then changes to "I", which keeps the
		// entry in the finished list.
		if (1 == resultCode) {

			Toast
					.makeText(
							this$1.this$0.getActivity(),
							this$1.this$0.getActivity().getString(
									R.string.install_success),
									Toast.LENGTH_SHORT).show();

			DownloadService.changeDownloadInfoStatus(this$1.this$0.getActivity(),
					pkgName, "I");

			IwdsLog.d(DownloadFinishFragment.TAG, this$1.this$0.getActivity()
					.getString(R.string.install_success));
		} else {

			Toast.makeText(this$1.this$0.getActivity(),
					this$1.this$0.getActivity().getString(R.string.install_fail),
					Toast.LENGTH_SHORT).show();

			IwdsLog.d(DownloadFinishFragment.TAG, this$1.this$0.getActivity()
					.getString(R.string.install_fail));
		}

		this$1.this$0.sendProgressDialog.dismiss();
	}

	@Override
	public final void onSendFileProgressForInstall(String pkgName, int progress) {
		IwdsLog.d(DownloadFinishFragment.TAG,
				(new StringBuilder("onSendFileProgressForInstall  --> packageName: "))
						.append(pkgName).append("  progress: ").append(progress)
						.toString());
		this$1.this$0.sendProgressDialog.setProgress(progress);
		// At exactly 100 the transfer dialog is replaced by an indeterminate installing dialog.
		if (100 == progress) {

			this$1.this$0.sendProgressDialog.dismiss();

			this$1.this$0.instDialog = ProgressDialog.show(this$1.this$0.getActivity(), null,
					this$1.this$0.getActivity().getString(R.string.installing), true);

			this$1.this$0.instDialog.setCancelable(false);
			this$1.this$0.instDialog.show();
		}
	}
}
