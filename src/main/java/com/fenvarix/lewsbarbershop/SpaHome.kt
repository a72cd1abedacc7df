/*
 * Shows the home layout and wires its two buttons, each starting one screen as a new activity on
 * top of this one; home stays in the back stack, so Back from either screen returns here.
 */
package com.fenvarix.lewsbarbershop

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.fenvarix.lewsbarbershop.integration.MyProfile
import com.fenvarix.lewsbarbershop.integration.MyStylists

/** The home screen: opens My Profile and My Stylists. */
class SpaHome : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_spa_home)
        findViewById<Button>(R.id.my_profile).setOnClickListener { startActivity(Intent(this, MyProfile::class.java)) }
        findViewById<Button>(R.id.my_stylists).setOnClickListener { startActivity(Intent(this, MyStylists::class.java)) }
    }
}
