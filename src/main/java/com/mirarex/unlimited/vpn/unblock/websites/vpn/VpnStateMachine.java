/*
 * Tracks the VPN connection state through an ObservableEnum whose conditional setters move to a
 * target state only when the current state is in, or not in, a given set. On each change it posts
 * the new state as a sticky EventBus event and sends a broadcast limited to the app's own package
 * with the state name. It starts in IDLE.
 */
package com.mirarex.unlimited.vpn.unblock.websites.vpn;

import android.content.Context;
import android.content.Intent;

import com.mirarex.unlimited.vpn.unblock.websites.util.ObservableEnum;

import org.greenrobot.eventbus.EventBus;

public class VpnStateMachine {

    private ObservableEnum<VpnState> stateHolder = new ObservableEnum<>();

    public VpnStateMachine(final Context context) {
        stateHolder.setListener(new ObservableEnum.StateListener<VpnState>() {
            @Override
            public void onChanged(VpnState from, VpnState to) {
                EventBus.getDefault().postSticky(to);

                Intent intent = new Intent("action.vpn.state.UPDATE");
                intent.setPackage(context.getPackageName());
                intent.putExtra("extra.vpn.state", to.name());
                context.sendBroadcast(intent);
            }
        });
        stateHolder.set(VpnState.IDLE);
    }

    /**
     * Succeeds only from IDLE or FAILED.
     */
    public boolean beginConnecting() {
        return stateHolder.setIfCurrentIn(VpnState.CONNECTING, VpnState.IDLE, VpnState.FAILED) != null;
    }

    /**
     * Succeeds only from CONNECTING.
     */
    public boolean becomeConnected() {
        return stateHolder.setIfCurrentIn(VpnState.CONNECTED, VpnState.CONNECTING) != null;
    }

    public boolean isConnected() {
        return stateHolder.get() == VpnState.CONNECTED;
    }

    /**
     * VpnSession reads a non-null result as the prior state; from IDLE or FAILED no transition
     * happens.
     */
    public VpnState beginDisconnecting() {
        return stateHolder.setIfCurrentNotIn(VpnState.DISCONNECTING, VpnState.IDLE, VpnState.FAILED);
    }

    /**
     * Excludes DISCONNECTING and IDLE, so a failure during disconnect cannot undo it.
     */
    public boolean failConnecting() {
        return stateHolder.setIfCurrentNotIn(VpnState.FAILED, VpnState.DISCONNECTING, VpnState.IDLE) != null;
    }

    /**
     * Returns to IDLE from DISCONNECTING or FAILED.
     */
    public boolean finishDisconnecting() {
        return stateHolder.setIfCurrentIn(VpnState.IDLE, VpnState.DISCONNECTING, VpnState.FAILED) != null;
    }

    VpnState getState() {
        return stateHolder.get();
    }
}
