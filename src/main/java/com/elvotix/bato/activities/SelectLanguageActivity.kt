/*
 * Lets the user pick English or Arabic on an immersive full-screen page, saves the choice through
 * AppPrefs, then opens the next screen. onCreate hides the system bars, inflates the layout, finds
 * both buttons and registers the activity as their shared click listener, so idMappings must run
 * before setOnClickListeners. onClick saves the locale, the language id and the selected flag,
 * then uses the login state to choose MainActivity or LoginActivity.
 */
package com.elvotix.bato.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.elvotix.bato.R
import com.elvotix.bato.util.AppPrefs
import com.elvotix.bato.util.MyApplication

class SelectLanguageActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Both buttons stay null until idMappings runs, and setOnClickListeners dereferences them with
     * !!.
     */
    var btnEnglish : Button? = null
    var btnArabic : Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        hideSystemUI()

        setContentView(R.layout.select_language_activity)

        idMappings()
        setOnClickListeners()

    }

    private fun idMappings() {

        btnArabic = findViewById(R.id.btnArabic)
        btnEnglish = findViewById(R.id.btnEnglish)
    }


    private fun setOnClickListeners() {
        btnArabic!!.setOnClickListener(this)
        btnEnglish!!.setOnClickListener(this)
    }



    /**
     * Both branches take the same steps and differ only in the locale constant and the id: "1" for
     * English and "2" for Arabic. Once the selected flag is saved, SplashActivity skips this
     * screen on later launches.
     */
    override fun onClick(v: View) {
        when(v.id){

            R.id.btnEnglish -> {


                AppPrefs.setLocale(this@SelectLanguageActivity, MyApplication.LOCALE_ENGLISH)

                AppPrefs.setLanguageId(this@SelectLanguageActivity,"1")
                AppPrefs.setLanguageSelected(this@SelectLanguageActivity, true)

                // Only the logged-in path finishes this activity, so pressing Back in
                // LoginActivity returns here.
                if (AppPrefs.isLoggedIn(this@SelectLanguageActivity)) {
                    var intent = Intent(this@SelectLanguageActivity, MainActivity::class.java)
                    startActivity(intent)
                    finish()
                } else {
                    var intent = Intent(this@SelectLanguageActivity, LoginActivity::class.java)
                    startActivity(intent)
                }
            }
            R.id.btnArabic -> {

                AppPrefs.setLocale(this@SelectLanguageActivity, MyApplication.LOCALE_ARABIC)
                AppPrefs.setLanguageId(this@SelectLanguageActivity,"2")
                AppPrefs.setLanguageSelected(this@SelectLanguageActivity, true)


                if (AppPrefs.isLoggedIn(this@SelectLanguageActivity)) {
                    var intent = Intent(this@SelectLanguageActivity, MainActivity::class.java)
                    startActivity(intent)
                    finish()
                } else {
                    var intent = Intent(this@SelectLanguageActivity, LoginActivity::class.java)
                    startActivity(intent)
                }




            }
        }


    }




    /**
     * Immersive sticky mode keeps the navigation and status bars hidden; a swipe shows them
     * briefly, then they hide again.
     */
    @SuppressLint("ObsoleteSdkInt")
    private fun hideSystemUI() {
        // Set the IMMERSIVE flag.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or // hide nav bar
                View.SYSTEM_UI_FLAG_FULLSCREEN or // hide status bar
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }



}
