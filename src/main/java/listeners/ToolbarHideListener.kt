package listeners

import android.view.View

/** The listener left on the toolbar's cross once it is hidden: it does nothing. */
class ToolbarHideListener : View.OnClickListener {
    override fun onClick(view: View) {
    }
}
