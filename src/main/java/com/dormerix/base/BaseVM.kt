/*
 * Holds a loading flag, set false at construction, and error text that BaseFragment shows as a
 * snackbar.
 */
package com.dormerix.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

abstract class BaseVM : ViewModel() {
    val loadingVisibility: MutableLiveData<Boolean> = MutableLiveData()

    val errorMessage: MutableLiveData<String> = MutableLiveData()

    init {
        loadingVisibility.value = false
    }
}
