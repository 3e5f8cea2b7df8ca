/*
 * A dialog with three login choices: each tap passes index 0, 1 or 2 to LoginUtil.login, matching
 * the tapped view, and then closes the dialog.
 */
package com.rensalix.baai.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensalix.baai.R;
import com.rensalix.baai.utils.LoginUtil;

public class SelectLoginMethodDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    public final static String TAG = SelectLoginMethodDialogFragment.class.getName();

    String title;

    /**
     * Use this factory rather than the constructor, so the dialog gets no title bar and uses the
     * DialogSlideAnim style.
     */
    public static SelectLoginMethodDialogFragment getInstance() {
        SelectLoginMethodDialogFragment dlg = new SelectLoginMethodDialogFragment();
        dlg.setStyle(STYLE_NO_TITLE, R.style.DialogSlideAnim);
        return dlg;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.select_login, container, false);
    	
    	TextView useWeiBoLogin = (TextView) view.findViewById(R.id.use_wei_bo_login);
    	TextView useWeiXinLogin = (TextView) view.findViewById(R.id.use_wei_xin_login);
    	TextView useQqLogin = (TextView) view.findViewById(R.id.use_qq_login);
    	
    	useWeiBoLogin.setOnClickListener(this);
    	useWeiXinLogin.setOnClickListener(this);
    	useQqLogin.setOnClickListener(this);
    	
        return view;
    }
    
    @Override
    public void onClick(View v) {
    	
    	// A new LoginUtil is built from the host activity on each tap.
    	LoginUtil loginUtil = new LoginUtil(getActivity());
    	
    	switch(v.getId()){
    	
    	case R.id.use_wei_bo_login:
    		loginUtil.login(0);
    		break;
    	case R.id.use_wei_xin_login:
    		loginUtil.login(1);
    		break;
    	case R.id.use_qq_login:
    		loginUtil.login(2);
    		break;
    	}
    	
		// The dialog is dismissed after every click, including a click on an id outside the three
		// cases, which starts no login.
		this.dismiss();
    	
    }
	
}
