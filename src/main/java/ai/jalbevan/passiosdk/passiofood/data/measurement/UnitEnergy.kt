/*
 * Energy amount in a unit; adding two amounts in different units converts both to kilocalories
 * through each unit's coefficient.
 */
package ai.jalbevan.passiosdk.passiofood.data.measurement

class UnitEnergy(val unit: Unit = KiloCalories, val value: Double = 0.0) {
    operator fun plus(add: UnitEnergy?): UnitEnergy {
        add ?: return this

        // Units compare by reference, and with mixed units 100 kj + 50 kcal gives 23.9006 + 50 =
        // 73.9006 kcal.
        return if (unit == add.unit)
            UnitEnergy(unit = unit, value = value + add.value)
        else
            UnitEnergy(unit = KiloCalories, value = kcalValue() + add.kcalValue())
    }

    operator fun times(mult: Double): UnitEnergy {
        return UnitEnergy(unit, value * mult)
    }

    override fun toString() = value.toString() + unit.symbol

    fun kcalValue(): Double {
        return value * unit.converter.coefficient
    }
}
