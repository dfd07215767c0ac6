/*
 * Holds what is known about one entity identified by a jalbevanID: its name, its kind, related
 * alternatives and either single-food data or a recipe. The secondary constructors all feed the
 * primary one, for an ID with child IDs only, a copy with new relations, item-only or recipe-only
 * data, and data built from an IngredientResponse with a type-prefixed ID. The parent and child ID
 * lists are worked out once when the object is built. The two ForGroup methods change the objects
 * held here, so deepCopy should run first when the original must stay as it was.
 */
package ai.jalbevan.passiosdk.passiofood.data.model

import ai.jalbevan.passiosdk.IngredientResponse

data class JalbevanIDAttributes internal constructor(
    val jalbevanID: String,
    val name: String,
    val entityType: JalbevanIDEntityType,
    val parents: List<JalbevanAlternative>?,
    val children: List<JalbevanAlternative>?,
    val siblings: List<JalbevanAlternative>?,
    val jalbevanFoodItemData: JalbevanFoodItemData?,
    val jalbevanFoodRecipe: JalbevanFoodRecipe?,
    val condiments: List<JalbevanFoodItemData>? = null,
    val confusionAlternatives: List<String>? = null,
    val invisibleIngredients: List<String>? = null,
) {
    /**
     * Set only in init, from the lists given to the primary constructor; data class copy() goes
     * through that constructor, so it works them out again.
     */
    val parentsJalbevanIDs: List<String>?
    val childrenJalbevanIDs: List<String>?

    init {
        // Null parents give null here rather than an empty list, while an empty list gives an
        // empty list.
        parentsJalbevanIDs = parents?.map { it.jalbevanID }
        childrenJalbevanIDs = children?.map { it.jalbevanID }
    }

    /**
     * @suppress
     */
    internal constructor(
        jalbevanID: String,
        children: List<String>?,
    ) : this(
        jalbevanID,
        "", JalbevanIDEntityType.item, null,
        children?.map { JalbevanAlternative(it, "") },
        null, null, null, null, null,
    )

    /**
     * @suppress
     */
    internal constructor(
        copy: JalbevanIDAttributes,
        jalbevanID: String,
        name: String,
        children: List<JalbevanAlternative>?,
        parents: List<JalbevanAlternative>?,
        siblings: List<JalbevanAlternative>?,
        confusionAlternatives: List<String>? = null,
        invisibleIngredients: List<String>? = null,
    ) : this(
        jalbevanID,
        name,
        copy.entityType,
        parents,
        children, siblings, copy.jalbevanFoodItemData, copy.jalbevanFoodRecipe, copy.condiments,
        confusionAlternatives,
        invisibleIngredients,
    )

    /**
     * This constructor differs from the next one only in the type of its seventh parameter, so a
     * call that passes a bare null there needs a named argument or a cast to choose between them.
     */
    internal constructor(
        jalbevanID: String,
        name: String,
        entityType: JalbevanIDEntityType,
        parents: List<JalbevanAlternative>? = null,
        children: List<JalbevanAlternative>? = null,
        siblings: List<JalbevanAlternative>? = null,
        jalbevanFoodRecipe: JalbevanFoodRecipe?,
        confusionAlternatives: List<String>? = null,
        invisibleIngredients: List<String>? = null,
    ) : this(
        jalbevanID,
        name, entityType, parents, children, siblings, null, jalbevanFoodRecipe, null, confusionAlternatives,
        invisibleIngredients,
    )

    /**
     * @suppress
     */
    internal constructor(
        jalbevanID: String,
        name: String,
        entityType: JalbevanIDEntityType,
        parents: List<JalbevanAlternative>? = null,
        children: List<JalbevanAlternative>? = null,
        siblings: List<JalbevanAlternative>? = null,
        jalbevanFoodItemDataForDefault: JalbevanFoodItemData?,
        confusionAlternatives: List<String>? = null,
        invisibleIngredients: List<String>? = null,
    ) : this(
        jalbevanID,
        name, entityType, parents, children, siblings, jalbevanFoodItemDataForDefault, null, null, confusionAlternatives,
        invisibleIngredients,
    )

    /**
     * @suppress
     */
    internal constructor(
        responseIngredient: IngredientResponse,
        type: JalbevanIDEntityType,
        localAttrs: JalbevanIDAttributes? = null,
    ) :
        this(
            jalbevanID = "${type.value}${responseIngredient.identity?.id}",
            name = responseIngredient.name ?: "",
            entityType = type,
            parents = localAttrs?.parents,
            children = localAttrs?.children,
            siblings = localAttrs?.siblings,
            jalbevanFoodItemData = JalbevanFoodItemData(responseIngredient),
            jalbevanFoodRecipe = null,
            condiments = null,
            confusionAlternatives = null,
            invisibleIngredients = null,
        )

    /**
     * Only the item data and the recipe get copies of their own; the relation lists, condiments
     * and string lists are the same references as in this object.
     */
    internal fun deepCopy(): JalbevanIDAttributes =
        JalbevanIDAttributes(
            jalbevanID,
            name, entityType, parents, children, siblings,
            jalbevanFoodItemData?.deepCopy(),
            jalbevanFoodRecipe?.deepCopy(),
            condiments,
            confusionAlternatives,
            invisibleIngredients,
        )

    fun foodRecipeForGroup(): JalbevanFoodRecipe? {
        // This changes the stored recipe in place and returns that same object, so
        // jalbevanFoodRecipe also shows the new ID and name. Call deepCopy first to keep the
        // original unchanged.
        return jalbevanFoodRecipe?.apply {
            // The label is needed because inside apply a plain jalbevanID or name would mean the
            // recipe's own property, which would leave the value unchanged.
            this.jalbevanID = this@JalbevanIDAttributes.jalbevanID
            name = this@JalbevanIDAttributes.name
        }
    }

    /**
     * The item's license comes first; only when there is none is the recipe searched, and then the
     * first ingredient that has a license is used, e.g. the second one if the first has null.
     */
    val openFoodLicense: String?
        get() = jalbevanFoodItemData?.openFoodLicense ?: jalbevanFoodRecipe?.foodItems?.firstOrNull { it.openFoodLicense != null }?.openFoodLicense

    fun isOpenFood(): Boolean {
        // The item data decides on its own when present; the recipe is asked only when there is no
        // item data, and false comes back when both are null.
        return jalbevanFoodItemData?.isOpenFood() ?: jalbevanFoodRecipe?.isOpenFood() ?: false
    }

    /**
     * This works like foodRecipeForGroup: the held item data is changed in place and returned, and
     * null comes back when there is none.
     */
    fun jalbevanFoodItemDataForGroup(): JalbevanFoodItemData? {
        return jalbevanFoodItemData?.apply {
            this.jalbevanID = this@JalbevanIDAttributes.jalbevanID
            this.name = this@JalbevanIDAttributes.name
        }
    }
}
