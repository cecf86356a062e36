/*
 * Declares an operator-side activity that adds nothing to GlassUserHandlerSignatureActivity and
 * inherits all of its behavior.
 */
package com.elvovik.peoplbrain.libraries.operator.player;

import com.elvovik.peoplbrain.player.libraries.guide.page.elements.glass.GlassUserHandlerSignatureActivity;

public class OperatorUserHandlerSignatureActivity extends GlassUserHandlerSignatureActivity {

}
