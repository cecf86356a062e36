/*
 * Stand-in for the Open Camera screen (net.sourceforge.opencamera) the app embeds for smart
 * glasses, which no registry serves here. The camera and its glass layout are not rebuilt: it
 * takes and hands back its capture as PicomtoCameraActivity does.
 */
package net.sourceforge.opencamera;

public class GlassCameraActivity extends PicomtoCameraActivity {
}
