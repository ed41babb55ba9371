package pager

import androidx.viewpager2.widget.ViewPager2
import com.dalralia.client.ui.RoomActivity

/** Keeps the room's current page (0 full screen, 1 grid). */
class VideoPageCallback(private val activity: RoomActivity) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        activity.currentPage = position
    }
}
