package com.rensalix.baai.fragment;

import android.support.v4.app.Fragment;

import com.rensalix.baai.event.LoginEvent;

/**
 * Base of the app's support fragments.
 */
public class BaseFragment extends Fragment {

    /**
     * Sign-in hook: a subclass registered on the EventBus gets every LoginEvent here, on the main
     * thread. It also gives EventBus 2.4 the public onEvent method it needs before it accepts a
     * subscriber, so a subclass may register without declaring one. Does nothing here.
     */
    public void onEventMainThread(LoginEvent event) {
    }
}
