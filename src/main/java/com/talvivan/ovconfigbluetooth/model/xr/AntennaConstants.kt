package com.talvivan.ovconfigbluetooth.model.xr

/**
 * Holds the antenna modes, label colour masks, timeouts and device codes used across the bluetooth
 * configuration screens.
 */
class AntennaConstants {
    companion object{
        enum class AntennaType(val label: String) {
            Attached("1W Antenna Attached"),
            Remote("1W Antenna Remote"),
            HighPower("High Power");
        }

        /**
         * REMOTE_MODE and ONE_MODE are both 1, and ATTACHED_MODE and DEFAULT_MODE are both 0, so a
         * switch on these values cannot tell each pair apart.
         */
        val COUNT = 1
        val REMOTE_MODE = 1
        val ATTACHED_MODE = 0
        val DEFAULT_MODE = 0
        val ONE_MODE = 1
        val HIGH_POWER_MODE = 2
        val WIRED_MODE = 3

        /**
         * Each mask is a 24-bit value with one byte per colour channel.
         */
        val WHITE_MASK = 0xFFFFFF
        val RED_MASK = 0xFF0000
        val GREEN_MASK = 0x00FF00

        val SIX_SECONDS = 6L
        val FIVE_SECONDS = 5L
        val FOUR_SECONDS = 4L
        private val TWO_SECONDS = 2L
        val ONE_SECOND = 1L

        val SINGLE_FLAG = 1
        val DEFAULT_FLAG = 1

        val THREE_VALUE = 3
        val FIVE_VALUE = 5
        val SEVEN_VALUE = 7
        val NINE_VALUE = 9
        val ELEVEN_VALUE = 11
        val THIRTEEN_VALUE = 13
        val FIFTEEN_VALUE = 15
        val SEVENTEEN_VALUE = 17
        val NINETEEN_VALUE = 19

        val TX400_MODEL = "TX400"
        val DEVICE_NAMES= arrayOf("IB401","IB402","IB403")


        val NONE_LABEL = "None"
        val NONE_UPPER = "NONE"
        val NONE_NAME = "None"

        /**
         * These codes are deliberately unsorted, so lookups must scan the whole array rather than
         * binary search it.
         */
        val SUPPORTED_CODES = arrayOf(17,18,19,20,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,51,21,52,22,53,23,54,24,55,25,56,57,58,59,60,61,62,63,64,65,66,67,68,69,70,71,72,73,74)


        private val WIRELESS_LABEL = "Wireless"
        private val WIRED_LABEL = "Wired"
    }
}
