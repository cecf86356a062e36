/*
 * Operator variant of AuthQRCodeActivity that adds nothing and inherits all its behaviour.
 */
package com.elvovik.peoplbrain.libraries.operator;

import com.elvovik.peoplbrain.libraries.user.AuthQRCodeActivity;

public class OperatorAuthQRCodeActivity extends AuthQRCodeActivity {
}
