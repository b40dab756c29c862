/*
 * Binds a list of Company items to cell_shop rows. Each row shows the name in bold and an image
 * loaded by Picasso, with the placeholder shown while loading and on error. onCreateViewHolder
 * records the parent's measured height. onBindViewHolder then sets each row to 31% of the last
 * height recorded there.
 */
package gr.valrorio.playhouse

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TableRow
import android.widget.TextView

import com.squareup.picasso.Picasso

import gr.valrorio.playhouse.Models.Company

import java.util.ArrayList

class RecycleShopAdapter (
        private val activity: Activity,
        private val data: ArrayList<Company>,
        protected var mContext: Context,
        internal var lang: String
) : RecyclerView.Adapter<RecycleShopAdapter.ViewHolder>() {

    /**
     * Rewritten by each onCreateViewHolder and 0 before the first one, so a parent not yet
     * measured yields rows of height 0.
     */
    internal var screenheight: Float = 0.toFloat()
    /**
     * Each adapter keeps its own, so no static field holds on to a destroyed activity.
     */
    private var inflater: LayoutInflater? = null

    init {
        inflater = activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_shop, parent, false)
        screenheight = parent.measuredHeight.toFloat()

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val shop = data[position]
        val name = shop.name
        // img1 is appended to the companies image path exactly as stored.
        val imageUrl = "https://www.appserver.example/Images/companies/" + shop.img1

        println(imageUrl)

        // fromHtml renders the strong tag, and any markup inside name is interpreted as well.
        holder.catname!!.text = Html.fromHtml("<strong>$name</strong>")

        Picasso.with(activity).load(imageUrl).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(holder.thumb_image)


        val percent = 0.31
        // For example, a parent height of 1000 px gives 310 px rows, since toInt drops the
        // fraction.
        val height = (screenheight * percent).toInt()



        val cellLayoutParams = TableRow.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height)

        // This replaces the layout params of rlayout on every bind: full width, fixed height.
        holder.rlayout!!.layoutParams = cellLayoutParams


    }

    override fun getItemCount(): Int {

        return data.size
    }


    /**
     * Looks up the row's views once per holder. catname and rlayout are dereferenced with !!, so
     * cell_shop must contain the name and rlayout ids.
     */
    class ViewHolder(var mView: View) : RecyclerView.ViewHolder(mView) {

        val catname: TextView? = mView.findViewById<View>(R.id.name) as TextView?


        val thumb_image: ImageView? = mView
                .findViewById<View>(R.id.mimageView2) as ImageView?


        val rlayout: RelativeLayout? = mView.findViewById<View>(R.id.rlayout) as RelativeLayout?

    }
}
