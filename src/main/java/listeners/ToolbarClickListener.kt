package listeners

import android.view.View
import androidx.fragment.app.Fragment

/** The toolbar's cross closes the screen. [id] tells listeners of one screen apart. */
class ToolbarClickListener(private val id: Int, private val fragment: Fragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.requireActivity().onBackPressed()
    }
}
