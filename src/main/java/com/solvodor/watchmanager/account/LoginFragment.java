/*
 * Runs the login screen and turns a login attempt into a GET request whose JSON reply fills the
 * shared profile in PersonalManager. Click handlers check the fields, build the request path and
 * pass it to HttpAsyn with this fragment as the callback. onRequestComplete wraps the reply in a
 * Message, and the handler parses it. On success it stores the profile fields, tells
 * AccountActivity's static listener and goes back; every failure path reports false to that
 * listener instead.
 */
package com.solvodor.watchmanager.account;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.util.TUtils;
import com.solvodor.watchmanager.view.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginFragment extends Fragment implements HttpAsyn.CallBack {
	private Button registButton;
	private Button loginButton;
	private Button anonymousLoginButton;
	private Button forgetPwdButton;
	private CircleImageView backButton;

	EditText accountField;
	EditText pwdField;
	String accountName;
	String password;

	/**
	 * Created in onCreateView, so every click handler below relies on the view having been built
	 * first.
	 */
	HttpAsyn httpAsyn;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_login, container,
				false);
		httpAsyn = new HttpAsyn(getActivity());
		backButton = (CircleImageView) view.findViewById(R.id.back);
		backButton.bringToFront();
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				getActivity().onBackPressed();
			}
		});
		accountField = (EditText) view.findViewById(R.id.name);
		pwdField = (EditText) view.findViewById(R.id.pwd);

		registButton = (Button) view.findViewById(R.id.regist_button);
		registButton.setOnClickListener(new OnClickListener() {

			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				// Registration reuses the host activity's own intent: the extras are written onto
				// it and initFragment rebuilds from it, which requires the host to be an
				// AccountActivity for the cast below.
				getActivity().getIntent().putExtra("fragment",
						RegistFragment.class.getName());
				getActivity().getIntent().putExtra("canBack", false);
				((AccountActivity) getActivity())
						.initFragment(getActivity().getIntent());

			}
		});

		loginButton = (Button) view.findViewById(R.id.login_button);
		loginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Both values are trimmed, so whitespace-only input counts as empty. The account
				// is checked first and the password only when the account is present, so at most
				// one toast appears per click.
				boolean doVerification = true;
				accountName = accountField.getText().toString().trim();
				password = pwdField.getText().toString().trim();
				if (accountName.isEmpty()) {
					doVerification = false;
					TUtils.showToast(getActivity(), R.string.verification_name,
							Gravity.CENTER);
				} else if (password.isEmpty()) {
					doVerification = false;
					TUtils.showToast(getActivity(), R.string.verification_pwd,
							Gravity.CENTER);
				}
				// The && short-circuits, so the network check runs only after both fields pass.
				if (doVerification && httpAsyn.checkNetwork()) {
					// The account is URL-encoded and the trimmed password is sent only as its MD5
					// hex digest; identifier 2 is passed but onRequestComplete ignores it.
					final String url = "/account/load/?account=" + Uri.encode(accountName)
							+ "&psd=" + MD5Utils.encrypt(password);
					httpAsyn.doGetAsyn(url, LoginFragment.this, 2);
				}
			}
		});
		anonymousLoginButton = (Button) view
				.findViewById(R.id.anonymous_login);
		anonymousLoginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (httpAsyn.checkNetwork()) {
					// Anonymous login skips field checks and sends a fixed guest account through
					// the same request and reply handling.
					final String url = "/account/load/?account=guest&psd="
							+ MD5Utils.encrypt("123456");
					httpAsyn.doGetAsyn(url, LoginFragment.this, 2);
				}
			}
		});
		forgetPwdButton = (Button) view.findViewById(R.id.forget_pwd);
		forgetPwdButton.setOnClickListener(new OnClickListener() {
			@SuppressLint("ShowToast")
			@Override
			public void onClick(final View v) {
				TUtils.showToast(getActivity(), "暂未开发！");
			}
		});
		return view;
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public final void handleMessage(Message msg) {
			String result = (String) msg.obj;
			if (result != null) {
				try {
					final JSONObject resultjs = new JSONObject(result);
					// Only resultCode 1 is success; any other code is a failure, and a missing
					// resultCode or accountInfo throws JSONException, which the catch below also
					// reports as failure.
					if (resultjs.getInt("resultCode") == 1) {
						final JSONObject dataJson = resultjs
								.getJSONObject("accountInfo");
						// isNull is also true for absent keys, so a field the reply leaves out
						// keeps its earlier value in the shared profile.
						if (!dataJson.isNull("account")) {
							PersonalManager.Personal.setAccountName(dataJson
									.getString("account"));
						}
						if (!dataJson.isNull("nickname")) {
							PersonalManager.Personal
									.setNickname(dataJson.getString("nickname"));
						}
						if (!dataJson.isNull("headIcon")) {
							PersonalManager.Personal.setHeadloadUrl(dataJson
									.getString("headIcon"));
						}
						// The listener is told before the attachment check, so it still hears the
						// result if this fragment was detached in the meantime.
						AccountActivity.listener.loginResult(true);
						if (getActivity() != null) {
							TUtils.showToast(getActivity(),
									R.string.login_success, Gravity.CENTER);
							getActivity().onBackPressed();
						}
					} else {
						if (!resultjs.isNull("reason")) {
							TUtils.showToast(getActivity(),
									resultjs.getString("reason"));
						} else {
							TUtils.showToast(getActivity(),
									R.string.login_failure, Gravity.CENTER);
						}
						AccountActivity.listener.loginResult(false);
					}
				} catch (final JSONException e) {
					TUtils.showToast(getActivity(), R.string.login_abnormal,
							Gravity.CENTER);
					e.printStackTrace();
					AccountActivity.listener.loginResult(false);
				}
			} else {
				TUtils.showToast(getActivity(), R.string.login_abnormal,
						Gravity.CENTER);
				AccountActivity.listener.loginResult(false);
			}
		}
	};

	@Override
	public void onRequestComplete(final String result, final int Identifier) {
		// The reply is only forwarded here, and all parsing and UI work happens in handleMessage
		// on the handler's thread; what is not read there.
		final Message message = new Message();
		message.what = 0;
		message.obj = result;
		handler.sendMessage(message);
	}
}
