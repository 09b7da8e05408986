/*
 * An empty platform Activity subclass that adds no members or behavior.
 */
package com.evmelin.wclm1041.UI.main;

import android.app.Activity;

public class FindFragment extends Activity {

}
