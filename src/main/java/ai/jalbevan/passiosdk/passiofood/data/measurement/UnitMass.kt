/*
 * Mass amount in a unit; adding mixed units converts both sides to grams, and dividing gives a
 * unitless ratio of grams.
 */
package ai.jalbevan.passiosdk.passiofood.data.measurement

data class UnitMass(
    val unit: Unit = Grams,
    val value: Double = 0.0
) {
    operator fun plus(add: UnitMass?): UnitMass {
        add ?: return this

        return if (unit == add.unit)
            UnitMass(unit = unit, value = value + add.value)
        else
            UnitMass(unit = Grams, value = gramsValue() + add.gramsValue())
    }

    operator fun times(mult: Double): UnitMass {
        return UnitMass(unit, value * mult)
    }

    override fun toString() = value.toString() + unit.symbol

    fun gramsValue(): Double {
        // Coefficients are per kilogram, hence the ×1000, so 2 oz gives 2 × 0.0283495 × 1000 =
        // 56.699 g.
        return value * unit.converter.coefficient * 1000
    }

    /**
     * A zero-gram divisor gives Infinity or NaN, not an exception.
     */
    operator fun div(dividend: UnitMass): Double {
        return this.gramsValue() / dividend.gramsValue()
    }
}
