package ai.jalbevan.passiosdk.passiofood.data.model.internal

import ai.jalbevan.passiosdk.passiofood.data.model.IconDefaults
import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanIDEntityType

/**
 * When omitted, the icon comes from IconDefaults.jalbevanFoodItemIcon and the entity type is item.
 */
data class FoodEntityResult(
    val jalbevanID: String,
    val displayName: String,
    val filenameIcon: String = IconDefaults.jalbevanFoodItemIcon.iconName,
    val entityType: JalbevanIDEntityType = JalbevanIDEntityType.item
)
