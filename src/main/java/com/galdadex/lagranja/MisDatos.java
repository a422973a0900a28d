package com.galdadex.lagranja;

import com.actionbarsherlock.app.SherlockActivity;

// SKELETON: no behaviour yet
public class MisDatos extends SherlockActivity {
}
