/*
 * Switches the settings screen to the common category's items, info callback and button.
 */
package com.xx.blbl.ui.fragment

fun showCommonSettings(fragment: SettingFragment) {
    fragment.selectedCategory = 0
    fragment.adapter.setItems(fragment.dataSourceCommon)
    fragment.adapter.setInfoCallback(fragment.commonInfoCallback)
    fragment.buttonCategoryCommon.isSelected = true
}
