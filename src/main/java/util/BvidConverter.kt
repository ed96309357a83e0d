/*
 * Converts a numeric av id to a twelve-character BV id and back: av2bv sets a high bit, xors with
 * a constant, writes base-58 digits from the right end, then swaps two position pairs; bv2av
 * undoes the swaps, reads the base-58 digits, masks and xors.
 */
package util

/** Converts between a video's numeric av id and its BV id. */
object BvidConverter {
    private const val XOR_CODE = 23442827791579L
    private const val MASK_CODE = 2251799813685247L
    private const val MAX_AID = 1L shl 51
    private const val BASE = 58L
    private const val TABLE = "FcwAPNKTMug3GV5Lj7EJnHpWsx4tb8haYeviqBz6rkCy12mUSDQX9RdoZf"

    @JvmStatic
    fun av2bv(aid: Long): String {
        val bytes = "BV1000000000".toCharArray()
        var index = bytes.size - 1
        var tmp = (MAX_AID or aid) xor XOR_CODE
        while (tmp > 0) {
            bytes[index--] = TABLE[(tmp % BASE).toInt()]
            tmp /= BASE
        }
        swap(bytes, 3, 9)
        swap(bytes, 4, 7)
        return String(bytes)
    }

    @JvmStatic
    fun bv2av(bvid: String): Long {
        val bytes = bvid.toCharArray()
        // Any length other than 12, or a character outside the table, gives 0 instead of throwing.
        if (bytes.size != 12) return 0L
        swap(bytes, 3, 9)
        swap(bytes, 4, 7)
        var tmp = 0L
        for (i in 3 until bytes.size) {
            val digit = TABLE.indexOf(bytes[i])
            if (digit < 0) return 0L
            tmp = tmp * BASE + digit
        }
        return (tmp and MASK_CODE) xor XOR_CODE
    }

    private fun swap(bytes: CharArray, a: Int, b: Int) {
        val c = bytes[a]
        bytes[a] = bytes[b]
        bytes[b] = c
    }
}
