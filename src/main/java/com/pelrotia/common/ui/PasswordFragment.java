/*
 * Collects a six-character pay password, plus the current one when changing it, and posts their
 * MD5 hashes to one of two account endpoints through the application's NetworkManager. The reply
 * comes back through dataLoaded, which lets ActivityUtils.prehandleNetworkData screen it before
 * the success toast and the callback run. type and userType travel in the arguments Bundle, while
 * the callback is held only in a field that create sets.
 */
package com.pelrotia.common.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.R;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.listener.ApplicationProxy;
import com.pelrotia.common.network.ApiUtils;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.common.utils.MD5;

import java.util.HashMap;
import java.util.Map;

/**
 * The pay password form. Type 243 sets the first password, 972 changes it (the current one is
 * asked too), 22 sets a new one once the phone's code was checked. The password (6 digits) goes to
 * the server as its MD5 hash; callBackToDo runs once the server has taken it.
 */
public class PasswordFragment extends Fragment implements HttpListener<String>, View.OnClickListener {
    public static final int TYPE_CHANGE = 972;
    /**
     * The callback id of the save request, passed back to dataLoaded.
     */
    private static final int CALLBACK_SAVE = 1;
    private PasswordCallBackToDo callBack;
    private int type, userType;
    private EditText oldView, newView, confirmView;

    public interface PasswordCallBackToDo {
        void callBackToDo();
    }

    public static PasswordFragment create(int type, int userType, PasswordCallBackToDo callBack) {
        PasswordFragment fragment = new PasswordFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("userType", userType);
        fragment.setArguments(args);
        // The callback is not in the Bundle, so it is lost when the system recreates the fragment;
        // dataLoaded then falls back to the activity.
        fragment.callBack = callBack;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are read here, so the fragment must be made through create or be given the
        // same two keys.
        type = getArguments().getInt("type");
        userType = getArguments().getInt("userType");
        View view = inflater.inflate(R.layout.password_fragment_layout, container, false);
        oldView = (EditText) view.findViewById(R.id.et_old_password);
        newView = (EditText) view.findViewById(R.id.et_new_password);
        confirmView = (EditText) view.findViewById(R.id.et_confirm_password);
        // Only the change type asks for the current password; every other type hides that field.
        oldView.setVisibility(type == TYPE_CHANGE ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        String password = newView.getText().toString();
        // && binds tighter than ||, so the current password's length counts only for TYPE_CHANGE,
        // while the new one must be exactly 6 characters for every type; only the length is
        // checked, not the kind of character.
        if (type == TYPE_CHANGE && oldView.length() != 6 || password.length() != 6) {
            Toast.makeText(getActivity(), R.string.paypassword_invalid, Toast.LENGTH_SHORT).show();
        } else if (!password.equals(confirmView.getText().toString())) {
            Toast.makeText(getActivity(), R.string.paypassword_differ, Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("user_id", PrfUtils.getUserId(getActivity()));
            params.put("user_type", String.valueOf(userType));
            params.put("pay_password", MD5.getMD5(password));
            // These relative paths are joined to the stored service host by generatorUrl; every
            // type other than TYPE_CHANGE uses set_paypassword.
            String url = "accounts/set_paypassword";
            if (type == TYPE_CHANGE) {
                params.put("old_pay_password", MD5.getMD5(oldView.getText().toString()));
                url = "accounts/update_paypassword";
            }
            NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(getActivity(), url), params, getActivity());
            ((ApplicationProxy) getActivity().getApplication()).getNetworkManager().load(CALLBACK_SAVE, path, this);
        }
    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        // A reply that arrives after the fragment has left its activity is dropped; otherwise the
        // code goes on only when prehandleNetworkData returns true.
        if (getActivity() == null || !ActivityUtils.prehandleNetworkData(getActivity(), this, callbackId, path, rootData, true)) {
            return;
        }
        Toast.makeText(getActivity(), R.string.paypassword_saved, Toast.LENGTH_SHORT).show();
        // A fragment the system made again has no callBack; its activity then answers, if it can.
        if (callBack == null && getActivity() instanceof PasswordCallBackToDo) {
            callBack = (PasswordCallBackToDo) getActivity();
        }
        if (callBack != null) {
            callBack.callBackToDo();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onResponse(String s) {
    }
}
