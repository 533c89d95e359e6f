/*
 * Packs a set of transferable data types into one Int bit mask and unpacks it again, and checks
 * that a selection holds at least one type besides I_AM_RENEGADE_FLAG_APPEND.
 */
package ru.talnelia.transfer

/**
 * Перечисление для свойств девайса, которые могут быть отправлены и
 * получены
 */
enum class DataType constructor(val mask: Int) {

    PREFERENCES(1), GARAGE(2), PAY_HISTORY(4), I_AM_RENEGADE_FLAG_APPEND(8);

    companion object {

        /**
         * Bits outside the four masks are ignored, and a mask of 0 gives an empty set.
         */
        fun fromMask(mask: Int): Set<DataType> {
            val dataTypeSet = HashSet<DataType>()
            if (mask and PREFERENCES.mask != 0) dataTypeSet.add(PREFERENCES)
            if (mask and GARAGE.mask != 0) dataTypeSet.add(GARAGE)
            if (mask and PAY_HISTORY.mask != 0) dataTypeSet.add(PAY_HISTORY)
            if (mask and I_AM_RENEGADE_FLAG_APPEND.mask != 0) dataTypeSet.add(I_AM_RENEGADE_FLAG_APPEND)
            return dataTypeSet
        }

        fun isValidSelection(dataTypes: Set<DataType>): Boolean =
            (containsRenegadeFlag(dataTypes) && dataTypes.size > 1)
                    || (!containsRenegadeFlag(dataTypes) && dataTypes.isNotEmpty())

        fun containsRenegadeFlag(dataTypes: Set<DataType>): Boolean =
            dataTypes.contains(I_AM_RENEGADE_FLAG_APPEND)

        /**
         * Each mask is a distinct single bit, so the sum equals a bitwise OR: {GARAGE,
         * PAY_HISTORY} gives 6.
         */
        fun combineMasks(dataTypeSet: Set<DataType>): Int = dataTypeSet.sumBy { it.mask }

    }
}
