/*
 * Base class for the network commands. It holds the Context and the default EventBus and supplies
 * two 401 checks that response handlers call before reporting a failure. Both return true only for
 * status 401, and only the int overload also posts a NetEvent with a re-login message on the bus.
 */
package com.rensalix.baai.cmd;

import android.content.Context;

import com.rensalix.baai.event.NetEvent;

import de.greenrobot.event.EventBus;

import org.apache.http.client.HttpResponseException;

public abstract class RoboCmd<T> implements Cmd<T> {
    private Context context;
    /**
     * This is the process-wide default bus, so any subscriber registered for NetEvent receives the
     * re-login event.
     */
    protected EventBus bus = EventBus.getDefault();

    protected RoboCmd(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    protected boolean unAuth(Throwable throwable) {
        if (throwable instanceof HttpResponseException) {
            HttpResponseException e = ((HttpResponseException) throwable);
            if (e.getStatusCode() == 401) {
                return true;
            }
        }
        return false;
    }

    protected boolean unAuth(int statusCode) {
        if (statusCode == 401) {
            bus.post(new NetEvent("未登录或cookie失效请重新登陆"));
            return true;
        }
        return false;
    }
}
