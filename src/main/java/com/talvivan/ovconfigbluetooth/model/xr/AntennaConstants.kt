/*
 * Holds shared antenna constants in a companion object: type labels, mode numbers, color masks,
 * default IDs, durations in seconds, fault codes, model names and a list of supported codes.
 */
package com.talvivan.ovconfigbluetooth.model.xr

class AntennaConstants {
    companion object{
        /**
         * Each type has a display label, which holds spaces, unlike the enum name.
         */
        enum class AntennaType(val label: String) {
            Attached("1W Antenna Attached"),
            Remote("1W Antenna Remote"),
            HighPower("High Power");
        }

        /**
         * REMOTE_MODE and ONE_MODE are both 1, and GPS_MODE and DEFAULT_MODE are both 0, so a
         * switch on these values cannot tell each pair apart.
         */
        val COUNT = 1
        val REMOTE_MODE = 1
        val GPS_MODE = 0
        val DEFAULT_MODE = 0
        val ONE_MODE = 1
        val NTP_MODE = 2
        val REPEATER_MODE = 3

        /**
         * The masks cover the 24-bit RGB part of a color. RED_MASK keeps the top byte and
         * GREEN_MASK the middle byte.
         */
        val WHITE_MASK = 0xFFFFFF
        val RED_MASK = 0xFF0000
        val GREEN_MASK = 0x00FF00

        val DEFAULT_SECURITY_TYPE_ID = 6L
        val DEFAULT_AUTHENTICATION_TYPE_ID = 5L
        val FOUR_SECONDS = 4L
        private val TWO_SECONDS = 2L
        val ONE_SECOND = 1L

        val TIME_SYNC_FAILURE = 1
        val DEFAULT_FLAG = 1

        /**
         * The fault codes are the odd numbers from 3 through 19, each two above the one before.
         */
        val BAD_OUTPUT_POWER = 3
        val PLL_UNLOCKED = 5
        val VSWR_ERROR = 7
        val INVALID_GPS_TIME = 9
        val PPS_NOT_PRESENT = 11
        val GPS_CONNECTION_ERROR = 13
        val MASTER_TIME_SYNC_ERROR = 15
        val BAD_GPS_DATE = 17
        val RADIO_PPS_NOT_SYNCED = 19

        val TX400_MODEL = "TX400"
        val INFO_BOARD_MODELS= arrayOf("IB401","IB402","IB403")


        val NONE_LABEL = "None"
        val NONE_UPPER = "NONE"
        val NONE_NAME = "None"

        /**
         * This array is neither sorted nor contiguous, so checking a code needs contains rather
         * than a range test.
         */
        val SUPPORTED_CODES = arrayOf(17,18,19,20,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,51,21,52,22,53,23,54,24,55,25,56,57,58,59,60,61,62,63,64,65,66,67,68,69,70,71,72,73,74)


        private val WIRELESS_LABEL = "Wireless"
        private val WIRED_LABEL = "Wired"
    }
}
