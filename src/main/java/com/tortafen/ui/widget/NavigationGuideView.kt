/*
 * A compound guidance panel shows the current turn icon, its distance split into number and unit,
 * the current road name and a traffic bar. A second row shows the following turn. refresh pulls
 * the current and next route items from RouteDataManager and the distance already travelled from
 * EngineApi, so the panel changes only when a caller invokes refresh. The second row is hidden on
 * a highway or junction, or when there is no next item.
 */
package com.tortafen.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tortafen.R
import com.tortafen.model.RouteItem
import com.tortafen.navi.jni.EngineApi
import guide.RouteDataManager
import java.util.ArrayList
import util.DistanceFormatter

class NavigationGuideView : LinearLayout {

    private var turnImage: ImageView? = null
    private var nextExitText: TextView? = null
    private var turnDistanceText: TextView? = null
    private var turnDistanceUnitText: TextView? = null
    private var nextSecondRoadLayout: LinearLayout? = null
    private var currentRoadText: TextView? = null
    private var firstTmcBar: TmcView? = null
    private var secondTmcBar: TmcView? = null
    private var secondRoadNameText: TextView? = null
    private var secondRoadDistanceText: TextView? = null
    private var secondTurnImage: ImageView? = null

    /**
     * A field stays null if its id is missing from the layout; the ?. calls below then skip that
     * view.
     */
    private fun bindViews(view: View) {
        turnImage = view.findViewById(R.id.imageViewGuideTurn)
        turnDistanceText = view.findViewById(R.id.textViewTurnDistance)
        nextExitText = view.findViewById(R.id.textNextExidId)
        nextSecondRoadLayout = view.findViewById(R.id.next_second_road_lay)
        turnDistanceUnitText = view.findViewById(R.id.textViewTurnDistanceUnit)
        currentRoadText = view.findViewById(R.id.textViewGuideCurrentRoad)
        firstTmcBar = view.findViewById(R.id.firstItemTmcBar)
        secondTmcBar = view.findViewById(R.id.secondItemTmcBar)
        secondRoadNameText = view.findViewById(R.id.secondTopTextGuideRoadName)
        secondRoadDistanceText = view.findViewById(R.id.secondTopTextGuideRoadDistance)
        secondTurnImage = view.findViewById(R.id.secondTopImageViewGuideTurn)
    }

    private fun inflateLayout(context: Context) {
        // Passing this as the root attaches the inflated views directly to this layout.
        val view = inflate(context, R.layout.navigation_guide_view, this)
        bindViews(view)
    }

    private fun updateNextRoads(nextRoads: ArrayList<RouteItem>?) {
        val itemCount : Int? = nextRoads?.count()

        // A null or empty list hides the second row and leaves its views as they were.
        if (nextRoads == null || itemCount == null || itemCount <= 0) {
            setNextRoadVisible(false)
            return
        }

        setNextRoadVisible(true)

        val item = nextRoads[0]
        // The distance is how far the next turn lies beyond the distance already travelled. For
        // example, 5400 minus 5000 gives 400; once the point is passed the negative value becomes
        // 0.
        var distance: Int? = item?.dist_from_start?.minus(EngineApi.RG_GetPastDist().toInt())

        if (distance == null || distance < 0) {
            distance = 0
        }

        secondTurnImage?.setImageResource(item.turnResId)
        secondRoadDistanceText?.text = DistanceFormatter.format(distance)
        secondRoadNameText?.text = item.roadName
        // The dot is shown only when this is the last remaining item.
        secondTmcBar?.setDot(itemCount == 1)
        secondTmcBar?.setTmcSpeed(item)
    }

    fun setNextRoadVisible(isVisible: Boolean) {
        if (isVisible) {
            nextSecondRoadLayout?.visibility = View.VISIBLE
        } else {
            nextSecondRoadLayout?.visibility = View.GONE
        }
    }

    fun refresh() {
        // With no current item, nothing on the panel is updated.
        val currentRoadItem = RouteDataManager.getCurrentItem() ?: return

        var distance: Int = currentRoadItem.dist_from_start - EngineApi.RG_GetPastDist().toInt()

        if (distance < 0) {
            distance = 0
        }

        // Index 0 holds the number and index 1 the unit, which go to separate text views.
        val distanceStrings = DistanceFormatter.formatParts(distance)

        turnImage?.setImageResource(currentRoadItem.turnResId)
        turnDistanceText?.text = distanceStrings[0]
        turnDistanceUnitText?.text = distanceStrings[1]
        currentRoadText?.text = currentRoadItem.roadName

        val nextRoadList = RouteDataManager.getNextItems()

        // The first bar shows the dot when the current item has nothing after it.
        firstTmcBar?.setDot(nextRoadList.size == 0)
        firstTmcBar?.setTmcSpeed(currentRoadItem)

        // On a highway or junction, the second row is hidden even if next items exist.
        if (EngineApi.RG_IsHiwayOrJC()) {
            setNextRoadVisible(false)
        } else {
            updateNextRoads(nextRoadList)
        }
    }

    /**
     * This is the only constructor, so the view needs an AttributeSet, as when it is inflated from
     * layout XML.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateLayout(context)
    }
}
