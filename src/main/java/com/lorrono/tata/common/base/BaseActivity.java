package com.lorrono.tata.common.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the plain activities (CommonHeaderActivity).
 */
public class BaseActivity extends AppCompatActivity {
}
