/*
 * Empty support-library fragment with no views or behaviour of its own.
 */
package com.wellanex.onthego.main;

import android.support.v4.app.Fragment;

public class MeFragment extends Fragment {

}
