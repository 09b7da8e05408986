/*
 * An empty support-library Fragment that adds no members or behavior.
 */
package com.evmelin.wclm1041.UI.main;

import android.support.v4.app.Fragment;

public class AdFragment extends Fragment {

}
