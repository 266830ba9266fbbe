/*
 * Converts OperatorNetwork to and from JSON with Moshi. fromJson matches each name against a fixed
 * options list and rejects a null or missing networkId or name. It also records in a bitmask which
 * optional fields appeared. When all four were present it calls the primary constructor. Otherwise
 * it calls a cached, reflectively found defaults constructor, so absent fields take their Kotlin
 * default of "". toJson writes all six fields in a fixed order.
 */
package meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OperatorNetworkJsonAdapter(moshi: Moshi) : JsonAdapter<OperatorNetwork>() {
    /**
     * selectName returns the position in this list (0 networkId through 5 logoUrlLarge), and the
     * `when` below depends on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("networkId", "name", "hexColor",
            "twitterHandle", "logoUrlSmall", "logoUrlLarge")

    private val networkIdAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "networkId")
    private val nameAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "name")
    /**
     * One nullable-string adapter serves all four optional fields.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "hexColor")

    @Volatile
    private var constructorRef: Constructor<OperatorNetwork>? = null
    override fun fromJson(reader: JsonReader): OperatorNetwork {
        var networkId: Int? = null
        var name: String? = null
        var hexColor: String? = null
        var twitterHandle: String? = null
        var logoUrlSmall: String? = null
        var logoUrlLarge: String? = null
        // All bits start set, and a set bit means that parameter still needs its default. Bits 2–5
        // (values 4, 8, 16, 32) are cleared as the optional fields are read.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown names and their values are skipped.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    val value = networkIdAdapter.fromJson(reader)
                    if (value == null) {
                        // An explicit JSON null for a required field throws the exception built by
                        // Util.unexpectedNull.
                        throw Util.unexpectedNull("networkId", "networkId", reader)
                    } else {
                        networkId = value
                    }
                }
                1 -> {
                    val value = nameAdapter.fromJson(reader)
                    if (value == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    } else {
                        name = value
                    }
                }
                2 -> {
                    // An explicit null is kept as null and still clears the bit, so JSON null
                    // yields null, not "".
                    hexColor = nullableStringAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    twitterHandle = nullableStringAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    logoUrlSmall = nullableStringAdapter.fromJson(reader)
                    mask = mask and 16.inv()
                }
                5 -> {
                    logoUrlLarge = nullableStringAdapter.fromJson(reader)
                    mask = mask and 32.inv()
                }
            }
        }
        reader.endObject()

        // All optional properties were read: no defaults needed
        if (mask == -61) {
            return OperatorNetwork(
                    networkId = networkId ?: throw Util.missingProperty("networkId", "networkId", reader),
                    name = name ?: throw Util.missingProperty("name", "name", reader),
                    hexColor = hexColor,
                    twitterHandle = twitterHandle,
                    logoUrlSmall = logoUrlSmall,
                    logoUrlLarge = logoUrlLarge)
        } else {
            val localConstructor: Constructor<OperatorNetwork>? = constructorRef
            return if (localConstructor == null) {
                // Kotlin's synthetic defaults constructor takes the six values, an Int bitmask and
                // a marker. It applies defaults for parameters whose bit is set.
                val constructor = OperatorNetwork::class.java.getDeclaredConstructor(Int::class.java,
                        String::class.java, String::class.java, String::class.java, String::class.java,
                        String::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER)
                constructorRef = constructor
                constructor
            } else {
                localConstructor
            }.newInstance(
                    networkId ?: throw Util.missingProperty("networkId", "networkId", reader),
                    name ?: throw Util.missingProperty("name", "name", reader), hexColor,
                    twitterHandle, logoUrlSmall, logoUrlLarge, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: OperatorNetwork?) {
        // Null values are refused here; wrapping the adapter with nullSafe() handles them instead.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("networkId")
        networkIdAdapter.toJson(writer, value.networkId)
        writer.name("name")
        nameAdapter.toJson(writer, value.name)
        writer.name("hexColor")
        // Null optional values go out via nullValue, which Moshi's writer drops, along with the
        // name, unless serializeNulls is on.
        nullableStringAdapter.toJson(writer, value.hexColor)
        writer.name("twitterHandle")
        nullableStringAdapter.toJson(writer, value.twitterHandle)
        writer.name("logoUrlSmall")
        nullableStringAdapter.toJson(writer, value.logoUrlSmall)
        writer.name("logoUrlLarge")
        nullableStringAdapter.toJson(writer, value.logoUrlLarge)
        writer.endObject()
    }

    /**
     * The 39 is only an initial capacity hint for the builder.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("OperatorNetwork").append(')')
    }
}
