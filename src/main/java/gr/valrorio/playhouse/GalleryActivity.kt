/*
 * Pages through the image URLs passed in the launching intent, one full-page ImageView per page,
 * and opens on the requested page. The pager asks the adapter for the count and builds a page with
 * instantiateItem as it nears the screen. It drops the page again with destroyItem. Picasso fills
 * each ImageView in the background, so a page can appear before its image.
 */
package gr.valrorio.playhouse

import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.squareup.picasso.Picasso

/** Shows the images of "ePimagesarray" one a page, starting at "index", titled "name". */
class GalleryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
        // A missing extra gives an empty list, so the pager shows no pages instead of failing.
        val images = intent.getStringArrayListExtra("ePimagesarray") ?: ArrayList()
        title = intent.getStringExtra("name")

        val pager = findViewById<ViewPager>(R.id.pager)
        pager.adapter = object : PagerAdapter() {
            override fun getCount(): Int {
                return images.size
            }

            override fun isViewFromObject(view: View, item: Any): Boolean {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // check is enough to pair a page with its view.
                return view === item
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val image = ImageView(this@GalleryActivity)
                // The same drawable shows while loading and stays in place when a load fails.
                Picasso.with(this@GalleryActivity).load(images[position]).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(image)
                container.addView(image)
                return image
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                container.removeView(item as View)
            }
        }
        // Set only after the adapter is in place, so the pager has pages to move to; without the
        // extra the first page opens.
        pager.currentItem = intent.getIntExtra("index", 0)
    }
}
