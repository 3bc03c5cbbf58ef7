/*
 * Shows one radio button per version from UpdateManager's list and checks the one equal to the
 * stored "displayid". When another button is picked, it tells the listener that version and
 * whether it lies after the current one in the list. The view registers with UpdateManager only
 * while attached. It rebuilds the buttons when a sync reports result 0, and the download callbacks
 * do nothing here.
 */
package com.solvodor.watchmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.ota.UpdateManager;
import com.solvodor.watchmanager.ota.UpdateUtils;

import java.util.List;

/**
 * Lists the versions UpdateManager offers the watch (its current one checked) and reports the one
 * chosen. The list is refilled after each update check.
 */
public class OtaVersionListView extends LinearLayout implements UpdateManager.managerCallback,
		RadioGroup.OnCheckedChangeListener {

	public interface OnVersionCheckedListener {
		/** isUpdate: the version is above the watch's current one (else a rollback). */
		void OnVersionChanged(String version, boolean isUpdate);
	}

	private RadioGroup group;
	private OnVersionCheckedListener listener;
	private List<String> versions;
	/**
	 * This is the position of the current version in versions, or -1 when the stored id is not in
	 * the list.
	 */
	private int current;

	public OtaVersionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.ota_version_list_view, this);
		group = (RadioGroup) findViewById(R.id.rg_version_list);
	}

	public void setOnVersionCheckedListener(OnVersionCheckedListener listener) {
		this.listener = listener;
	}

	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		UpdateManager.getInstance(getContext()).registCallback(this);
		fill();
	}

	protected void onDetachedFromWindow() {
		UpdateManager.getInstance(getContext()).unRegistCallback(this);
		super.onDetachedFromWindow();
	}

	private void fill() {
		// The listener is detached while rebuilding, so clearing the buttons and re-checking the
		// current one are not reported as user choices.
		group.setOnCheckedChangeListener(null);
		group.removeAllViews();
		versions = UpdateManager.getInstance(getContext()).getVersionListBaseCurrent();
		current = versions.indexOf(UpdateUtils.getStringFromSP(getContext(), "displayid"));
		for (int i = 0; i < versions.size(); i++) {
			RadioButton button = new RadioButton(getContext());
			// Button ids are the list index plus 1, and onCheckedChanged subtracts 1 to get the
			// index back.
			button.setId(i + 1);
			button.setText(versions.get(i));
			group.addView(button);
		}
		if (current >= 0) {
			// When current is -1, nothing is checked.
			group.check(current + 1);
		}
		group.setOnCheckedChangeListener(this);
	}

	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		int index = checkedId - 1;
		// A cleared group reports -1, which gives index -2 and is skipped, and checking the
		// current one again is not reported. isUpdate compares list positions: with current 2,
		// index 4 reports true and index 0 reports false. If current is -1, every pick reports
		// true.
		if (listener != null && index >= 0 && index != current) {
			listener.OnVersionChanged(versions.get(index), index > current);
		}
	}

	public void syncFinished(int result) {
		if (result == 0) {
			fill();
		}
	}

	public void updateDownloadProgress(int percent) {
	}

	public void downloadUpgrade(int message) {
	}
}
