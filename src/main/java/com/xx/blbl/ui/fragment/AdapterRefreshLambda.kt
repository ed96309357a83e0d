package com.xx.blbl.ui.fragment

/**
 * Selects the common tab (category 0) and shows its rows.
 */
fun AdapterRefreshLambda(fragment: SettingsFragment) {
    fragment.selectedCategory = 0
    fragment.adapter.setDataSource(fragment.dataSourceCommon)
    fragment.adapter.callback = fragment.commonInfoCallback
    fragment.buttonCategoryCommon.isSelected = true
}
