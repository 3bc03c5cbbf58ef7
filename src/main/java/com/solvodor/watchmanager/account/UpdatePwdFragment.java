/*
 * Password-change screen: it reads the old password, a new password and its confirmation, and
 * checks them locally. For a logged-in user it sends the account name and both passwords, each
 * passed through MD5Utils.encrypt, via HttpAsyn under tag 3. onRequestComplete turns the JSON
 * reply into a Message for handler, which either shows success and leaves the screen or shows a
 * failure reason. A reply that is not valid JSON is reported to the user as a request failure.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.util.TUtils;
import com.solvodor.watchmanager.view.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码的Fragment
 * 
 *
 */
@SuppressLint("HandlerLeak")
public class UpdatePwdFragment extends Fragment implements HttpAsyn.CallBack {
    private HttpAsyn httpAsync;
    private CircleImageView backButton;
    EditText oldPwdInput, newPwdInput, confirmPwdInput;
    private Button submitButton;
    String oldPwd, newPwd, confirmPwd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            @SuppressWarnings("deprecation") Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update_pwd, container,
                false);
        httpAsync = new HttpAsyn(getActivity());
        backButton = (CircleImageView) view.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        oldPwdInput = (EditText) view.findViewById(R.id.old_pwd);
        newPwdInput = (EditText) view.findViewById(R.id.user_pwd);
        confirmPwdInput = (EditText) view.findViewById(R.id.user_pwd_);
        submitButton = (Button) view.findViewById(R.id.update_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set only when the old password is non-empty and the new and confirmation fields
                // are non-empty and equal, and each failing check shows its own toast. For
                // example, old "abc", new "xyz1" and confirm "xyz2" show contrast_pwd_hint and
                // send nothing.
                boolean flage = false;
                oldPwd = oldPwdInput.getText().toString().trim();
                if (oldPwd != null && !"".equals(oldPwd)) {
                    newPwd = newPwdInput.getText().toString().trim();
                    confirmPwd = confirmPwdInput.getText().toString().trim();
                    if (newPwd != null && !"".equals(newPwd) && confirmPwd != null && !"".equals(confirmPwd)) {
                        if (newPwd.equals(confirmPwd)) {
                            flage = true;
                        } else {
                            TUtils.showToast(getActivity(), R.string.contrast_pwd_hint,
                                    Gravity.CENTER);
                        }
                    } else {
                        TUtils.showToast(getActivity(), R.string.verification_pwd,
                                Gravity.CENTER);
                    }
                } else {
                    TUtils.showToast(getActivity(), R.string.verification_pwd,
                            Gravity.CENTER);
                }
                // With no logged-in user nothing is sent and no toast is shown. confirmPwd is sent
                // as the new password, and it equals newPwd at this point.
                if (flage && PersonalManager.isLogin()) {
                    httpAsync.doGetAsyn(
                            "/account/editpsd/?account="
                                    + Uri.encode(PersonalManager.Personal.getAccountName())
                                    + "&psd=" + MD5Utils.encrypt(oldPwd)
                                    + "&psdNew=" + MD5Utils.encrypt(confirmPwd),
                            UpdatePwdFragment.this, 3);
                }
            }
        });

        return view;
    }

    /**
     * Code 1 shows update_success and pops the screen. Code -1 shows msg.obj, which is either the
     * server reason or the request_failed text. Other codes are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    TUtils.showToast(getActivity(), R.string.update_success,
                            Gravity.CENTER);
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                   }
                   break;

                case -1:
                    String reason = (String) msg.obj;
                    TUtils.showToast(getActivity(), reason);
                    break;

                default:
                    break;
            }

        }
    };


    @Override
    public void onRequestComplete(String resultJson, int tag) {
        if (resultJson != null) {
            // Created before the try so that the catch block can reuse it to send a failure
            // message.
            Message message = new Message();
            try {
                JSONObject jsobj = new JSONObject(resultJson);
                int resultCode = jsobj.getInt("resultCode");
                String reason = null;
                if (resultCode != 1 && !jsobj.isNull("reason")) {
                    reason = jsobj.getString("reason");
                }
                message.what = resultCode;
                message.obj = reason;
                // Only tag 3 is dispatched; replies with any other tag are parsed but dropped.
                switch (tag) {
                case 3:
                    handler.sendMessage(message);
                default:
                    break;
                }

            } catch (JSONException e) {
                // On malformed JSON the handler still receives code -1 with the request_failed
                // string, provided the fragment is attached so the resources can be read. A null
                // reply sends nothing.
                e.printStackTrace();
                if (getActivity() != null) {
                    message.obj = getActivity().getResources().getString(R.string.request_failed);
                    message.what = -1;
                    handler.sendMessage(message);
                }
                
            }
        }
    }
}
