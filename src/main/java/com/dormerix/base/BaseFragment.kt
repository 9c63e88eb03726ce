/*
 * Base for fragments that inflate a fixed layout and lazily build a typed view model through
 * buildViewModel. After the activity is created it calls initViews and then initLiveDataObservers.
 * setBaseViewModel links a BaseVM so its error text appears as a snackbar over the root view, and
 * showAlert offers a finish or try-again dialog.
 */
package com.dormerix.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.google.android.material.snackbar.Snackbar
import com.dormerix.R
import com.dormerix.ui.views.CustomDialog

abstract class BaseFragment<T : BaseVM>(private val layoutId: Int) : Fragment() {

    /**
     * Created on first access rather than at construction.
     */
    protected val viewModel by lazy {
        buildViewModel()
    }

    private var errorSnackBar: Snackbar? = null
    private lateinit var baseViewModel: BaseVM
    private lateinit var rootView: View

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Kept for showError, which anchors the snackbar here; an error arriving before
        // onViewCreated would hit an uninitialized lateinit.
        rootView = view
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
        initLiveDataObservers()
    }

    protected abstract fun buildViewModel(): T

    protected open fun initLiveDataObservers() {

    }

    protected open fun initViews() {

    }

    fun setBaseViewModel(viewModel: BaseVM, isLoadingRequire: Boolean) {
        this.baseViewModel = viewModel

        // The fragment is the lifecycle owner, so these observers last until it is destroyed.
        baseViewModel.errorMessage.observe(this, Observer {
            if (it != null) showError(it) else hideError()
        })

        baseViewModel.loadingVisibility.observe(this, Observer {
        })
    }

    private fun showError(errorMessage: String) {
        if (errorMessage.isNotEmpty()) {
            errorSnackBar = Snackbar.make(rootView, errorMessage, Snackbar.LENGTH_SHORT)
            errorSnackBar?.show()
            // Resetting to an empty string stops LiveData from replaying the same message; the
            // empty value comes back through the observer and is skipped by the isNotEmpty check.
            baseViewModel.errorMessage.value = ""
        }
    }

    private fun hideError() {
        errorSnackBar?.dismiss()
    }

    /**
     * Show alert dialog when finish and try again
     */
    fun showAlert() {
        val dialog = CustomDialog(activity, false)
        dialog.setContentView(R.layout.dialog_finish)
        val tvFinish = dialog.findViewById(R.id.tvFinish) as TextView
        val tvTryAgain = dialog.findViewById(R.id.tvTryAgain) as TextView

        tvFinish.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Finish leaves the screen through the activity's back handling, while Try Again
                // only closes the dialog.
                activity?.onBackPressed()
                dialog.dismiss()
            }
        })

        tvTryAgain.setOnClickListener {
            // for dialog dismiss
            dialog.dismiss()
        }
        dialog.showDialog()
    }

}
