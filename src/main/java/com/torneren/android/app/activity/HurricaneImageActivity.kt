/*
 * Shows one hurricane image full screen with its credit and caption, taken from a MediaStub in the
 * "hurricaneMedia" extra. Without that extra the activity finishes at once. The quit text, the
 * home item and back all close it.
 */
package com.torneren.android.app.activity

import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.facebook.drawee.view.SimpleDraweeView
import com.elnefen.magnumapi.network.model.content.support.MediaStub
import com.torneren.android.app.R
import com.torneren.android.app.utils.ImageUtils
import com.torneren.android.app.utils.ViewUtils
import com.torneren.android.app.utils.content.getBestCrop

class HurricaneImageActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hurricane_image)
        findViewById<TextView>(R.id.quitHurricane).setOnClickListener {
            finish()
        }

        // An absent extra gives null and closes the screen; an extra of another type fails this
        // cast.
        val hurricaneImageMedia = intent.getSerializableExtra("hurricaneMedia") as MediaStub?
        if (hurricaneImageMedia != null) {
            renderContent(hurricaneImageMedia)
        } else {
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Back only finishes, without calling super.
        finish()
    }

    private fun renderContent(hurricaneMedia: MediaStub) {
        val displayWidth = ViewUtils.getDisplayDimensions(this).width
        // The crop is chosen for the display's width; when crops is null, the safe call hands null
        // to getBestCrop.
        val crop =
            hurricaneMedia.crops?.values.getBestCrop(displayWidth)
        val imageView = findViewById<SimpleDraweeView>(R.id.screen_image)
        ImageUtils.setImage(imageView, crop, true)
        findViewById<TextView>(R.id.creditTv).text = hurricaneMedia.copyright
        findViewById<TextView>(R.id.captionTv).text = hurricaneMedia.headline

    }
}
