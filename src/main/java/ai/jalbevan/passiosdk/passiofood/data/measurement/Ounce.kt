package ai.jalbevan.passiosdk.passiofood.data.measurement

object Ounce : Unit(Converter(0.035274), "oz")
