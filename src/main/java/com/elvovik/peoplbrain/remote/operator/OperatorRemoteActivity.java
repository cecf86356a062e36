package com.elvovik.peoplbrain.remote.operator;

import com.elvovik.peoplbrain.remote.RemoteMainActivity;

/**
 * Remote expert screen opened from the operator parameters. It takes the same client and server
 * extras as RemoteMainActivity and shows the same tabs; the operator flag of the user hides the
 * notifications tab there.
 */
public class OperatorRemoteActivity extends RemoteMainActivity {
}
