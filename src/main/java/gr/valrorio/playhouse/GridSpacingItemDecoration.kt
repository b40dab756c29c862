/*
 * Gives each cell left and right offsets that depend on its column, so that every gap between
 * cells equals spacing, and with includeEdge every outer margin does too. With spanCount 3,
 * spacing 30 and includeEdge, columns 0, 1 and 2 get left/right offsets of 30/10, 20/20 and 10/30,
 * so each gap is 10+20=30.
 */
package gr.valrorio.playhouse

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Spaces the cells of a list of spanCount columns by spacing pixels; includeEdge adds the spacing
 * on the outer edges too.
 */
class GridSpacingItemDecoration(
        private val spanCount: Int,
        private val spacing: Int,
        private val includeEdge: Boolean
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount
            // Only the first row gets top spacing; the rows below are separated by the bottom
            // offsets.
            if (position < spanCount) {
                outRect.top = spacing
            }
            outRect.bottom = spacing
        } else {
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            if (position >= spanCount) {
                outRect.top = spacing
            }
        }
    }
}
