/*
 * Shows a YouTube player screen. initViews sets up the host activity's bar with this screen's
 * title, a visible back button and a hidden timer, then binds the view model and ties the player
 * view to the view lifecycle. onDestroy releases the player only if the fragment's view still
 * exists.
 */
package com.dormerix.ui.fragments

import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.dormerix.R
import com.dormerix.base.BaseActivity
import com.dormerix.base.BaseFragment
import com.dormerix.ui.viewmodels.CommonVM
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

class VideoFragment : BaseFragment<CommonVM>(R.layout.fragment_video), View.OnClickListener {

    private lateinit var mActivity: BaseActivity

    override fun buildViewModel(): CommonVM {
        return ViewModelProvider(this).get(CommonVM::class.java)
    }

    override fun initViews() {
        // The cast throws ClassCastException if the fragment is hosted by an activity that is not
        // a BaseActivity.
        mActivity = activity as BaseActivity

        val title = getString(R.string.lbl_video)
        mActivity.setTitle(title)
        mActivity.visibleBackButton(View.VISIBLE)
        mActivity.visibleTimerButton(View.GONE,null)
        mActivity.visibleTimer(0)

        setBaseViewModel(viewModel, true)

        // The player is tied to viewLifecycleOwner, not the fragment, so it follows the view being
        // created and destroyed across back-stack changes.
        viewLifecycleOwner.lifecycle.addObserver(requireView().findViewById(R.id.youtubePlayer) as YouTubePlayerView)

        super.initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The fragment's view may already be gone by the time onDestroy runs
        view?.findViewById<YouTubePlayerView>(R.id.youtubePlayer)?.release()
    }

    override fun onClick(view: View) {
    }
}
