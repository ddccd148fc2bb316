/*
 * A Fragment with no behaviour of its own.
 */
package com.sylefen.pwjar.fragments;

import android.app.Fragment;

public class EmptyFragment extends Fragment {
}
