/*
 * An empty activity whose behaviour comes only from the platform Activity.
 */
package com.fenvarix.lewsbarbershop.integration;

import android.app.Activity;

public class MyStylists extends Activity {
}
