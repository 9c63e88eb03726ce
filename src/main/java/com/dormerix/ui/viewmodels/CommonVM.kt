/*
 * View model with one flag, isSoundPlaying, which starts as true.
 */
package com.dormerix.ui.viewmodels

import androidx.lifecycle.MutableLiveData
import com.dormerix.base.BaseVM

class CommonVM : BaseVM() {

    val isSoundPlaying = MutableLiveData<Boolean>().apply { value = true }
}
