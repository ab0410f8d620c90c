/*
 * Common parent fragment type; each concrete subclass must implement refresh().
 */
package com.lannera.center.seven.minute.workout.weight;

import android.app.Fragment;

public abstract class BaseFragment extends Fragment {

    public abstract void refresh();
}
