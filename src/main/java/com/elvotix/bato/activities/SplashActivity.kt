/*
 * Shows a splash image for three seconds, then opens the next screen based on stored preferences.
 * onCreate hides the system bars, forces the English locale onto the base context's resources,
 * loads the image with Glide and posts the routing step. With no saved language choice the route
 * goes to SelectLanguageActivity; otherwise the login flag picks MainActivity or LoginActivity.
 */
package com.elvotix.bato.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.elvotix.bato.R
import com.elvotix.bato.util.AppPrefs
import java.util.Locale

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        hideSystemUI()

        setContentView(R.layout.splash_activity)

        // Every launch resets the default locale and the base resources to English, because this
        // code does not read the stored choice.
        val locale = Locale("en")
        Locale.setDefault(locale)
        val config = Configuration()
        config.setLocale(locale)
        baseContext.resources.updateConfiguration(config, baseContext.resources.displayMetrics)

        val splashImgView: ImageView = findViewById(R.id.splashImgView)
        // RoundedCorners takes a radius in pixels, so after center-cropping the corners are
        // rounded by a single pixel.
        Glide.with(this).load(R.drawable.splash_screen).transform(CenterCrop(), RoundedCorners(1)).into(splashImgView)

        // Every branch calls finish, so pressing Back on the next screen does not return to the
        // splash.
        Handler().postDelayed({
            if (AppPrefs.isLanguageSelected(this)) {

                if (AppPrefs.isLoggedIn(this)) {
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                } else {
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }


            }else{

                startActivity(Intent(this, SelectLanguageActivity::class.java))
                finish()

            }
        }, 3000)
    }




    @SuppressLint("ObsoleteSdkInt")
    private fun hideSystemUI() {
        // Set the IMMERSIVE flag.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or // hide nav bar
                View.SYSTEM_UI_FLAG_FULLSCREEN or // hide status bar
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

}
