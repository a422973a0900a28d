package com.galdadex.lagranja;

import android.support.v4.app.Fragment;

// SKELETON: no behaviour yet
public class MenuLateral extends Fragment {
}
