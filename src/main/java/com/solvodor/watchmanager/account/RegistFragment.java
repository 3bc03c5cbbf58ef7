/*
 * Registration screen: it reads an account name and password, checks both locally, and uses
 * HttpAsyn to ask the server whether the name is free or to create the account. Both requests
 * report back through onRequestComplete. It parses the JSON reply and routes it by tag, 1 for the
 * name check and 0 for registration, to one of two Handlers. Those Handlers recolour the hint text
 * or show a toast. The fields accountName and pwd are shared by the listeners and are refreshed
 * from the inputs each time a listener runs. A successful registration leaves the screen through
 * onBackPressed.
 */
package com.solvodor.watchmanager.account;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.Color;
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
import android.widget.TextView;

import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.util.TUtils;
import com.solvodor.watchmanager.view.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册的Fragment
 *
 */
@SuppressLint("HandlerLeak")
public class RegistFragment extends Fragment implements HttpAsyn.CallBack {
    EditText nameInput, pwdInput;
    private CircleImageView backButton;
    private Button registButton;
    TextView nameHint,pwdHint;
    String accountName, pwd;
    HttpAsyn httpAsync;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            @SuppressWarnings("deprecation") Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_regist, container,
                false);
        httpAsync = new HttpAsyn(getActivity());
        backButton = (CircleImageView) view.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        nameInput = (EditText) view.findViewById(R.id.regist_name);
        nameHint = (TextView) view.findViewById(R.id.name_hint);
        // hasFocus is not read, so this runs on both focus gain and focus loss. A tag-1 check is
        // sent whenever the trimmed name has at least 4 characters and the network is reachable.
        // For example, "  abcd " becomes "abcd" and is checked, while "abc" sends nothing and
        // leaves the hint unchanged.
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                accountName = nameInput.getText().toString().trim();
                if (accountName != null && accountName.length()>=4) {
                    if (httpAsync.checkNetwork()) {
                        // Uri.encode escapes the name so that characters such as & or spaces
                        // cannot break the query string.
                        httpAsync.doGetAsyn("/account/check/?account="
                                + Uri.encode(accountName), RegistFragment.this,1);
                    }

                }
            }
        });
        pwdInput = (EditText) view.findViewById(R.id.regist_pwd);
        pwdHint = (TextView) view.findViewById(R.id.pwd_hint);
        registButton = (Button) view.findViewById(R.id.regist);
        registButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                accountName = nameInput.getText().toString().trim();
                pwd = pwdInput.getText().toString().trim();
                // Becomes true only when both the name and the password reach the 4-character
                // minimum. The password is checked only after the name passes, so with a short
                // name only the name hint turns red.
                boolean flage = false;
                if (accountName!=null &&accountName.length()>=4) {
                    nameHint.setText("");
                    if (pwd!=null &&pwd.length()>=4) {
                        pwdHint.setText("");
                        flage = true;
                    }else{
                        pwdHint.setTextColor(Color.RED);
                        pwdHint.setText(getActivity().getResources()
                                .getString(R.string.regist_pwd_hint));
                    }
                }else{
                    nameHint.setTextColor(Color.RED);
                    nameHint.setText(getActivity().getResources()
                            .getString(R.string.regist_name_hint));
                }
                
                if (flage) {
                    if (httpAsync.checkNetwork()) {
                        // Tag 0 routes the reply to registHandler. The password goes through
                        // MD5Utils.encrypt rather than being sent as typed.
                        httpAsync.doGetAsyn("/account/reg/?account="
                                + Uri.encode(accountName) + "&psd=" + MD5Utils.encrypt(pwd),
                                RegistFragment.this,0);
                    } else {
                        TUtils.showToast(getActivity(), R.string.network_connection,
                                Gravity.CENTER);
                    }
                    
                }
            }
        });
        return view;
    }

    /**
     * Handles registration replies: resultCode 1 shows success and leaves the screen, -1 shows the
     * server's reason, and any other code is ignored.
     */
    Handler registHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    TUtils.showToast(getActivity(), R.string.regist_success, Gravity.CENTER);
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                    break;
                case -1:
                    String reason = (String) msg.obj;
                    // msg.obj holds the reason only when the reply had a non-null reason field;
                    // otherwise it is null.
                    TUtils.showToast(getActivity(), reason);
                    break;

                default:
                    break;
            }
            
        }
    };

    /**
     * Handles name-check replies by turning the hint green for code 1 or red for -1. The text
     * lookup needs the activity, which is null once the fragment is detached, hence the
     * getActivity() checks.
     */
    Handler nameCheckHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                nameHint.setTextColor(Color.GREEN);
                if (getActivity() != null) {
                    nameHint.setText(getActivity().getResources().getString(R.string.name_available));
                }
                break;
            case -1:
                nameHint.setTextColor(Color.RED);
                if (getActivity() != null) {
                    nameHint.setText(getActivity().getResources().getString(R.string.name_not_available));
                }
                break;
            default:
                break;
            }
            
        }
    };

    /**
     * Reads resultCode and, for codes other than 1, the optional reason, then wraps both in a
     * Message posted to the handler chosen by tag. Posting runs the view updates on the looper the
     * handlers were created on. A null reply sends nothing, and malformed JSON is only printed.
     */
    @Override
    public void onRequestComplete(String resultJson,int tag) {
        if (resultJson != null) {
            try {
                JSONObject jsobj = new JSONObject(resultJson);
                int resultCode = jsobj.getInt("resultCode");
                String reason = null;
                if (resultCode != 1 && !jsobj.isNull("reason")) {
                    reason = jsobj.getString("reason");
                }
                Message message = new Message();
                message.what = resultCode;
                message.obj = reason;
                switch (tag) {
                case 0:
                    registHandler.sendMessage(message);
                    break;
                case 1:
                    nameCheckHandler.sendMessage(message);
                default:
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        
    }

}
