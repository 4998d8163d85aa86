package com.zenvetec.kkalyan567;

import androidx.appcompat.app.AppCompatActivity;

/** Opened from the login and history screens; its own screen is not part of this code. */
public class ZENVETECMain_Screen extends AppCompatActivity {
}
