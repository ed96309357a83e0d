/*
 * Gives every page the same inflate-then-setup flow: onCreateView inflates the layout id that the
 * subclass returns, and onViewCreated then passes that view to the subclass's setupViews, so
 * setupViews always gets a freshly inflated view. Two coroutine scopes are offered. uiScope lives
 * until onDestroy cancels it. viewScope follows the view's lifecycle and may only be read while a
 * view exists, since viewLifecycleOwner throws otherwise.
 */
package com.xx.blbl.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * A page: inflates getLayoutId() and hands the view to setupViews.
 */
abstract class BaseFragment : Fragment() {

    /** Main-thread scope, cancelled with the fragment. */
    val uiScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** Scope of the current view's life. */
    val viewScope: CoroutineScope
        get() = viewLifecycleOwner.lifecycleScope

    abstract fun getLayoutId(): Int

    abstract fun setupViews(view: View)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
    }

    fun setTitle(title: String) {
        activity?.title = title
    }

    override fun onDestroy() {
        uiScope.cancel()
        super.onDestroy()
    }
}
