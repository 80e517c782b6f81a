/*
 * Reified extensions return the ViewModel of type T scoped to the activity or fragment, so
 * getViewModel<TutorialViewModel>() returns the same instance while that owner lives.
 */
package com.dalrolin.checkme.viewmodels

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

inline fun <reified T : ViewModel> FragmentActivity.getViewModel() = ViewModelProvider(this).get(T::class.java)

inline fun <reified T : ViewModel> Fragment.getViewModel() = ViewModelProvider(this).get(T::class.java)
