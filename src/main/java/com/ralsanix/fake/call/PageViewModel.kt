package com.ralsanix.fake.call

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Holds the index of the page a fragment shows. */
class PageViewModel : ViewModel() {
    private val index = MutableLiveData<Int>()

    fun setIndex(index: Int) {
        this.index.value = index
    }
}
