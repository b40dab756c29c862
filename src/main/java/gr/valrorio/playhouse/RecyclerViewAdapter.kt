/*
 * Binds Nea items to cell_nea rows. Each row shows the bold nameEl, the datein date reformatted
 * through UtilitiesWorx, and an image loaded by Picasso with a placeholder. onCreateViewHolder
 * keeps the parent's measured width. onBindViewHolder uses that width only when lang is "main",
 * making each cell 44% of it. For any other lang value the cells keep the size set in the layout.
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

import gr.valrorio.playhouse.Models.Nea

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList

class RecyclerViewAdapter(
        private val activity: Activity,
        private val data: ArrayList<Nea>,
        protected var mContext: Context,
        internal var lang: String
) : RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder>() {

    /**
     * Rewritten by each onCreateViewHolder and 0 until the first one, so "main" cells before
     * measurement get width 0.
     */
    internal var screenwidht: Float = 0.toFloat()
    /**
     * Each adapter keeps its own, so no static field holds on to a destroyed activity.
     */
    private var inflater: LayoutInflater? = null

    init {
        inflater = activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_nea, parent, false)
        screenwidht = parent.measuredWidth.toFloat()

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val nea = data[position]
        val name = nea.nameEl
        val imageUrl = "https://www.appserver.example/Images/News/" + nea.img1
        // The text must look like date, literal T, time, then a dot and fractional digits; a new
        // formatter is built on every bind.
        val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS")
        // Stays empty if parsing fails, so that row simply shows no date.
        var datename = ""
        try {
            val date = sdf.parse(nea.datein)

            // get date in proper format
            datename = UtilitiesWorx.getDateToString(date)

        } catch (e: ParseException) {
            // Only ParseException is caught here; the bind still goes on with an empty date.
            e.printStackTrace()
        }


        holder.datename!!.text = datename
        holder.catname!!.text = Html.fromHtml("<strong>$name</strong>")

        Picasso.with(activity).load(imageUrl).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(holder.thumb_image)


        // lang is compared by value; only the exact string "main" resizes the cell.
        if (lang.equals("main")) {
            val percent = 0.44
            // For example, a 1080 px parent gives 475 px cells, since 475.2 is truncated.
            val width = (screenwidht * percent).toInt()



            val cellLayoutParams = TableRow.LayoutParams(
                    width, ViewGroup.LayoutParams.MATCH_PARENT)

            // Rows bound while lang is not "main" keep whatever params they already had, including
            // after recycling.
            holder.rlayout!!.layoutParams = cellLayoutParams
        }

    }

    override fun getItemCount(): Int {

        return data.size
    }


    /**
     * Caches the row's views per holder. datename, catname and rlayout are dereferenced with !!,
     * so cell_nea must contain their ids.
     */
    class ViewHolder(var mView: View) : RecyclerView.ViewHolder(mView) {

        val catname: TextView? = mView.findViewById<View>(R.id.name) as TextView?

        val datename: TextView? = mView.findViewById<View>(R.id.datename) as TextView?


        val thumb_image: ImageView? = mView
                .findViewById<View>(R.id.mimageView2) as ImageView?


        val rlayout: RelativeLayout? = mView.findViewById<View>(R.id.rlayout) as RelativeLayout?

    }
}
