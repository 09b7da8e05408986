/*
 * An empty class with no members; it does not extend Activity.
 */
package com.evmelin.wclm1041.UI.activity;

public class ShareActivity {

}
